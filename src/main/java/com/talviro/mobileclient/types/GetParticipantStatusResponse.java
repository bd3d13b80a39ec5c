package com.talviro.mobileclient.types;

/**
 * No caller reads more than the code.
 */
public class GetParticipantStatusResponse extends Response {

}

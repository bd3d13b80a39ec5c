/*
 * Adds nothing to Response; it only gives the logout reply its own type.
 */
package com.talviro.mobileclient.types;

public class LogoutResponse extends Response {
}

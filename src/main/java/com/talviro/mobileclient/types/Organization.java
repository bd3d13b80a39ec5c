package com.talviro.mobileclient.types;

/**
 * The organization a GetOrganizationResponse carries. No caller reads any of its fields.
 */
public class Organization {

}

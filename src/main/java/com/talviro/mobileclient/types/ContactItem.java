/*
 * Pairs an int type code with an untyped object so entries of mixed kinds can share one list.
 * Callers compare getContactType with the constants before casting getContactObject to the
 * matching class.
 */
package com.talviro.mobileclient.types;

public class ContactItem {

    final public static int ENDUSER = 0;
    final public static int CONTACT = 1;
    final public static int SERVICENUMBER = 2;
    final public static int SIP_CONTACT = 3;
    final public static int SERVICE_NUMBER_CALL_LOG = 4;
    final public static int USER_CALL_LOG = 5;
    final public static int SECTION_ITEM = 6;

    int contactType;
    Object contactObject;

    /**
     * Stores both arguments as passed; the type is not checked against the constants.
     */
    public ContactItem(int contactType, Object contactObject) {
        this.contactType = contactType;
        this.contactObject = contactObject;
    }

    public int getContactType() {
        return contactType;
    }

    public Object getContactObject() {
        return contactObject;
    }

}

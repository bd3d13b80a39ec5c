/*
 * Holds one list entry: an on/off flag, an index, a name, a number and an optional email.
 * getNumber adds a leading '+' to bare numbers, and toString joins the name, the display-formatted
 * number and the email into one label, using the client's configured country.
 */
package com.talviro.mobileclient.types;

import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.utils.NumberUtil;

public class ListEntry {
    protected boolean enabled;
    protected int index;
    protected String name;
    protected String number;
    protected String email;

    /**
     * Leaves every field at its default: false, 0 or null.
     */
    public ListEntry() {
    }

    /**
     * Leaves email null, and toString then leaves the email line out.
     */
    public ListEntry(boolean enabled, int index, String name, String number) {
        this.enabled = enabled;
        this.index = index;
        this.name = name;
        this.number = number;
    }

    /**
     * Same as the four-argument constructor, but it also sets email.
     */
    public ListEntry(boolean enabled, int index, String name, String number, String email) {
        this.enabled = enabled;
        this.index = index;
        this.name = name;
        this.number = number;
        this.email = email;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Adds '+' only when the number is non-empty and starts with neither '+' nor '00'. For example
     * "12345" reads as "+12345", while "+12345", "0012345", "" and null come back unchanged. The
     * stored field is never modified.
     */
    public String getNumber() {
        return number != null
                && !number.equals("")
                && !number.startsWith("+")
                && !number.startsWith("00") ?
                "+" + number : number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // The label is built piece by piece and each part is skipped when it is null or empty, so
        // an entry with no data yields "".
        String contactInfo = "";

        if (name != null && !name.equals("")) {

            contactInfo += name;
        }
        if (number != null && !number.equals("")) {
            // Formats getNumber() rather than the raw field, so the formatter sees the
            // plus-prefixed form. The parentheses follow the name with no space, so name "Desk"
            // gives "Desk(" + formatted + ")".
            contactInfo += "(" + NumberUtil.formatNumberForDisplay(getNumber(), ClientInitializer.country) + ")";
        }

        if (email != null && !email.equals("")) {
            // The email goes on its own line after a newline.
            contactInfo += "\n" + email;
        }

        return contactInfo;
    }
}

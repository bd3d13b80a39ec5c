/*
 * Holds a named service number with a pattern string. getNumber adds a '+' to bare numbers, and
 * toString builds a display label from the name and the formatted number, using the client's
 * configured country.
 */
package com.talviro.mobileclient.types;

import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.utils.NumberUtil;

public class ServiceNumber {
    protected String name;
    protected String number;
    protected String pattern;

    /**
     * The only constructor; all three values must be passed, and none is checked.
     */
    public ServiceNumber(String name, String number, String pattern) {
        this.name = name;
        this.number = number;
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * The '+' is added only when the number is non-empty and starts with neither '+' nor '00', so
     * "8000" reads as "+8000".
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

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String value) {
        this.pattern = value;
    }

    @Override
    public String toString() {
        String displayNumber = getNumber();

        // Formats the prefixed number for display. An empty name gives just the formatted number,
        // otherwise the result is "name (number)". Name must not be null here, because equals is
        // called on it.
        return name.equals("") ? NumberUtil.formatNumberForDisplay(displayNumber, ClientInitializer.country) :
                name + " (" + NumberUtil.formatNumberForDisplay(displayNumber, ClientInitializer.country) + ")";
    }
}

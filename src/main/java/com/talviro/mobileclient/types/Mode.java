/*
 * Holds a mode value, a pattern value and a display number, all supplied through the only
 * constructor. The display number reads back with a '+' when it starts with neither '+' nor '00'.
 */
package com.talviro.mobileclient.types;

public class Mode {
    protected int mode;
    protected int pattern;
    protected String displayNumber;

    /**
     * There is no no-argument constructor, so every instance needs all three values.
     */
    public Mode(int mode, int pattern, String displayNumber) {
        this.mode = mode;
        this.pattern = pattern;
        this.displayNumber = displayNumber;
    }

    /**
     * Only the returned value gets the '+'; the field stays as stored, and null or empty values
     * come back unchanged.
     */
    public String getDisplayNumber() {
        return displayNumber != null
                && !displayNumber.equals("")
                && !displayNumber.startsWith("+")
                && !displayNumber.startsWith("00") ?
                "+" + displayNumber : displayNumber;
    }

    public void setDisplayNumber(String value) {
        this.displayNumber = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) {
        this.mode = value;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int value) {
        this.pattern = value;
    }

}

/*
 * Holds a start and an end Date, kept by reference. Both may be null, and nothing checks that
 * start comes before end.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class TimeInterval {

    protected Date end;
    protected Date start;

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date value) {
        this.end = value;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date value) {
        this.start = value;
    }
}

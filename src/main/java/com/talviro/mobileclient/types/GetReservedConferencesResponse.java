/*
 * Response holding the reserved conferences as a list.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetReservedConferencesResponse extends Response {
    protected List<Conference> reservedConferences;

    public List<Conference> getReservedConferences() {
        // A list is created here when none was set, so callers never get null.
        if (reservedConferences == null) {
            reservedConferences = new ArrayList<>();
        }
        return this.reservedConferences;
    }
}

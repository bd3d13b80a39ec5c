/*
 * Response holding the unavailable reasons as a list.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetUnavailableReasonsResponse extends Response {
    protected List<UnavailableReason> unavailableReasons;

    public List<UnavailableReason> getUnavailableReasons() {
        // The first read with no list set creates an empty one, so the getter never returns null.
        if (unavailableReasons == null) {
            unavailableReasons = new ArrayList<>();
        }
        return this.unavailableReasons;
    }

}

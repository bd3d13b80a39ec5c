/*
 * Response holding the whitelist entries.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetWhitelistResponse extends Response {
    protected List<ListEntry> whitelist;

    public List<ListEntry> getWhitelist() {
        // An empty list is created on first read, and the returned list is the stored field
        // itself.
        if (whitelist == null) {
            whitelist = new ArrayList<>();
        }
        return this.whitelist;
    }
}

/*
 * Response with a list of Boolean reports that the getter creates empty on first use, so it never
 * returns null.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class SendSMSResponse extends Response {
    protected List<Boolean> reports;

    public List<Boolean> getReports() {
        if (reports == null) {
            reports = new ArrayList<>();
        }
        return this.reports;
    }

}

/*
 * Response holding a list of Boolean reports, created empty on first read so the getter never
 * returns null.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class SendEmailResponse extends Response {
    protected List<Boolean> reports;

    public List<Boolean> getReports() {
        if (reports == null) {
            reports = new ArrayList<>();
        }
        return this.reports;
    }

}

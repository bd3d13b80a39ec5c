/*
 * Response holding a list of service numbers.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetServiceNumbersResponse extends Response {
    protected List<ServiceNumber> serviceNumbers;

    public List<ServiceNumber> getServiceNumbers() {
        // A missing list is replaced with an empty ArrayList, and callers add to the same list
        // that is returned.
        if (serviceNumbers == null) {
            serviceNumbers = new ArrayList<>();
        }
        return this.serviceNumbers;
    }
}

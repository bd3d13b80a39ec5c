/*
 * Response carrying one boolean flag, enabled, which is false until setEnabled is called.
 */
package com.talviro.mobileclient.types;

public class GetTimeRoutingActivatedForMobileResponse extends Response {

    protected boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}

/*
 * Response from a login call, holding the session identifier and the user's data; both stay null
 * until set.
 */
package com.talviro.mobileclient.types;

public class LoginResponse extends Response {

    protected String sessionId;

    protected UserData userData;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData value) {
        this.userData = value;
    }
}

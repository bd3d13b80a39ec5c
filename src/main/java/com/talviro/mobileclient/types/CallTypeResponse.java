/*
 * Extends Response with two boolean call-type flags, both false until their setters are called.
 */
package com.talviro.mobileclient.types;

public class CallTypeResponse extends Response{

    protected boolean imgCall;
    protected boolean mspCall;
    
    public boolean isImgCall() {
        return imgCall;
    }

    public void setImgCall(boolean value) {
        this.imgCall = value;
    }

    public boolean isMspCall() {
        return mspCall;
    }

    public void setMspCall(boolean value) {
        this.mspCall = value;
    }

}

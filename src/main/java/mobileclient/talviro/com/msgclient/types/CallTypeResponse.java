/*
 * Response subtype carrying two independent boolean flags, each read and written through its own
 * getter and setter.
 */
package mobileclient.talviro.com.msgclient.types;

public class CallTypeResponse
        extends Response {


	/**
	 * Both flags default to false until their setters are called.
	 */
	protected boolean imgCall;
	protected boolean mspCall;


    public boolean isImgCall() {
        return imgCall;
    }

    public boolean isMspCall() {
        return mspCall;
    }

    public void setImgCall(boolean imgCall) {
        this.imgCall = imgCall;
    }

    public void setMspCall(boolean mspCall) {
        this.mspCall = mspCall;
    }
}

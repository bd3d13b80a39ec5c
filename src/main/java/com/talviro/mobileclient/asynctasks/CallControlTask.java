/*
 * Runs phone call control actions in the background. doInBackground picks an action from its first
 * string argument. Each action method sends a request through the shared MSGClient and turns the
 * HTTP status into an integer result code, which the task returns. Organization, login and full
 * number are read from the shared preferences on every request. Active call lists come from
 * CallsData; updateActiveCalls refreshes them, and the transfer, consultation and connect methods
 * read them. The CallStateListener consultation flags are set when consultationCall succeeds and
 * cleared when connectAtoC succeeds.
 */
package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.datahandlers.CallsData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.Call;
import com.talviro.mobileclient.types.CallDto;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.TransferCallResponse;
import com.talviro.mobileclient.types.TransferDto;
import mobileclient.talviro.com.util.CallUtil;

import java.util.List;

public class CallControlTask extends AbstractAsyncTask {

    /**
     * Tag used for the Crashlytics and debug log lines written by this task.
     */
    private static String TAG = CallControlTask.class.getSimpleName();

    /**
     * Used only to get the CallUtil instance that ends the local calls after a successful transfer
     * or A-to-C connect.
     */
    Context context;

    public CallControlTask(SharedPreferences prefs, OnTaskCompleteListener listener, Context context) {
        super(prefs, listener);
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... data) {

        // Codes set here: 3 when offline, 2 for an unknown action or any exception. Every other
        // code comes from the chosen action method.
        Integer result = 0;
        try {

            action = data[0];

            // The connectivity check runs before any argument is read. When offline, the task
            // returns 3 even if the arguments are malformed.
            if (!ConnectivityListener.CONNECTED)
                result = 3;
            else {
                if (action.equals("clicktocall")) {
                    result = clickToCallWithDto(data[1], data[2]);
                } else if (action.equals("transfercall")) {
                    result = transferCallWithSession(data[1]);
                } else if (action.equals("consultationcall")) {
                    result = consultationCall(data[1]);
                } else if (action.equals("connectAtoC")) {
                    result = connectAtoC();
                } else if (action.equals("updateactivecalls")) {
                    result = updateActiveCalls();
                } else if (action.equals("parkcall")) {
                    // A non-numeric session id throws NumberFormatException, and too few arguments
                    // throw ArrayIndexOutOfBoundsException. Both are caught below and give 2.
                    result = parkCall(Long.parseLong(data[1]));
                } else if (action.equals("retrievecall")) {
                    result = retrieveCall(Long.parseLong(data[1]), data[2]);
                } else if (action.equals("disconnectcall")) {
                    result = disconnectCall(Long.parseLong(data[1]), data[2]);
                } else if (action.equals("togglecall")) {
                    result = toggleCall(Long.parseLong(data[1]), data[2]);
                } else
                    result = 2;
            }
        } catch (Exception e) {
            result = 2;
            Crashlytics.log(6, TAG, e.toString());
        }
        return result;
    }

    /**
     * Returns 40 when the server accepts the call, 43 for a self-call, 4 when the session can't be
     * renewed, and 41 for any other status or exception.
     */
    public int clickToCallWithDto(String callee, String displayNumber) {
        int result;

        // Calling the user's own full number is refused with 43 before any request is sent. The
        // callee comes in database form, without the "+" the stored full number has.
        if (callee.equals(prefs.getString("full_number", "").replace("+", ""))) {
            result = 43;
        } else {
            try {
                MSGClient client = MSGClient.getInstance();
                CallDto call = new CallDto();
                call.setCallee(callee);
                // The caller is sent as the stored full number, with its "+" kept.
                call.setCaller(prefs.getString("full_number", ""));
                // Strips separators from the display number. For example "+49 (30) 123-45" becomes
                // "+493012345".
                call.setDisplayNumber(displayNumber.replaceAll("[^\\d^\\+]", ""));

                Response response = client.clickToCallWithDto(prefs.getString("organization", ""), prefs.getString("login", ""), call);

                if (response.getCode() == 200) {
                    try {
                        // On success the task waits 3 seconds before reporting 40. The task runs
                        // in the background, so the pause is not on the UI thread.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    result = 40;
                } else if (response.getCode() == 401) {
                    // After a 401, one successful session renewal starts a whole new attempt. A
                    // failed renewal, or a second 401, ends with 4.
                    if (renewSessionOnce()) {
                        result = clickToCallWithDto(callee, displayNumber);
                    } else
                        result = 4;
                } else
                    result = 41;
            } catch (Exception e) {
                Crashlytics.log(6, TAG, e.toString());
                result = 41;
            }
        }

        return result;
    }

    /**
     * Transfers one active incoming call by its session id. Results: 47 when the target is the
     * user's own login, 48 when there is no incoming call or on an unexpected status or exception,
     * 46 on 404, 44 on success.
     */
    public int transferCallWithSession(String number) {
        int result;

        if (number.equals(prefs.getString("login", ""))) {
            result = 47;
        } else {
            try {
                MSGClient client = MSGClient.getInstance();
                List<Call> activeCalls = CallsData.getActiveIncomingCalls();

                if (activeCalls.size() >= 1) {
                    // Selection trace: for calls [A tp2 t10, B tp2 t5, C tp1 t1], A is taken
                    // first. B replaces it (same trigger point, earlier). C is skipped because its
                    // trigger point differs from the current target's. The result is B. A tp0 call
                    // anywhere in the list wins at once.
                    Call targetCall = null;
                    for (int i = 0; i < activeCalls.size(); i++) {
                        // a call with trigger point 0 is taken right away
                        if (activeCalls.get(i).getTriggerPoint() == 0) {
                            targetCall = activeCalls.get(i);
                            break;
                        } else if (targetCall != null) {
                            // otherwise prefer the earliest created call with the same trigger point
                            if ((activeCalls.get(i).getTriggerPoint() == targetCall.getTriggerPoint())
                                    && (activeCalls.get(i).getCreationTime().compareTo(targetCall.getCreationTime()) < 0)) {
                                targetCall = activeCalls.get(i);
                            }
                        }
                        // This runs after the comparison, so the first call examined becomes the
                        // target. Later calls are compared with it.
                        if (targetCall == null)
                            targetCall = activeCalls.get(i);
                    }

                    Log.d(TAG, "Transfer session id: " + targetCall.getSessionId());

                    // The trailing 0 is passed to the client as is.
                    Response response = client.transferCall(targetCall.getSessionId(), number, 0);
                    if (response.getCode() == 200) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The server has taken over the call, so the phone's own call legs are
                        // ended after the 3-second wait.
                        CallUtil.getInstance(context).endAllCalls();
                        result = 44;
                    } else if (response.getCode() == 401) {
                        if (renewSessionOnce()) {
                            result = transferCallWithSession(number);
                        } else
                            result = 4;
                    } else if (response.getCode() == 404) {
                        result = 46;
                    } else {
                        result = 48;
                    }
                } else {
                    result = 48;
                }
            } catch (Exception e) {
                Crashlytics.log(6, TAG, e.toString());
                result = 48;
            }
        }

        return result;
    }

    /**
     * A variant that sends a TransferDto instead of a session id. It uses the last call in the
     * incoming list, with its dialled number as callee and its calling number as caller.
     * doInBackground has no action that reaches it.
     */
    public int transferCallWithDto(String number) {
        int result;

        if (number.equals(prefs.getString("login", ""))) {
            return 47;
        } else {
            try {
                List<Call> activeCalls = CallsData.getActiveIncomingCalls();

                if (activeCalls.size() >= 1) {
                    Call lastCall = activeCalls.get(activeCalls.size() - 1);

                    MSGClient client = MSGClient.getInstance();
                    TransferDto transfer = new TransferDto();
                    transfer.setCallee(lastCall.getDialledNumber());
                    transfer.setCaller(lastCall.getCallingNumber());
                    transfer.setTransferee(number);

                    TransferCallResponse response = client.transferCallWithDto(prefs.getString("organization", ""), prefs.getString("login", ""), transfer);

                    // A 200 alone is not enough. The response must also report the call as
                    // transferred. A 200 without that flag gives 46, the same as a 404.
                    if (response.getCode() == 200 && response.isTransferred()) {
                        try {
                            // This variant waits 5 seconds instead of 3 and does not end the local
                            // calls.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        result = 44;
                    } else if (response.getCode() == 200 && !response.isTransferred()) {
                        result = 46;
                    } else if (response.getCode() == 401) {
                        if (renewSessionOnce()) {
                            result = transferCallWithDto(number);
                        } else
                            result = 4;
                    } else if (response.getCode() == 404) {
                        result = 46;
                    } else {
                        result = 48;
                    }
                } else {
                    result = 48;
                }
            } catch (Exception e) {
                Crashlytics.log(6, TAG, e.toString());
                result = 48;
            }
        }

        return result;
    }

    /**
     * Unlike clickToCallWithDto, the number is compared with the full number including its "+".
     */
    private int consultationCall(String calleeNo) {
        int result;

        if (calleeNo.equals(prefs.getString("full_number", ""))) {
            result = 47;
        } else {
            try {
                // The active call list is refreshed first. 57 is the only code treated as a
                // successful refresh; any other code gives 41 without a request.
                if (updateActiveCalls() == 57) {
                    List<Call> activeCalls = CallsData.getActiveIncomingCalls();

                    // Runs only with exactly one incoming call, so the session to consult from is
                    // unambiguous. Zero calls or two or more give 41.
                    if (activeCalls.size() == 1) {
                        Call activeCaller = activeCalls.get(0);
                        long sessionId = activeCaller.getSessionId();

                        MSGClient client = MSGClient.getInstance();

                        Response response = client.consultationCall(sessionId, calleeNo);
                        if (response.getCode() == 200) {
                            // Marks the consultation as open. connectAtoC clears this flag once
                            // the legs are joined.
                            CallStateListener.IN_CONSULTATION_CALL = true;
                            result = 40;
                        } else {
                            if (response.getCode() == 401) {
                                if (renewSessionOnce()) {
                                    result = consultationCall(calleeNo);
                                } else {
                                    result = 4;
                                }
                            } else
                                result = 41;
                        }
                    } else {
                        result = 41;
                    }
                } else
                    result = 41;
            } catch (Exception e) {
                Crashlytics.log(6, TAG, e.toString());
                result = 41;
            }
        }

        return result;
    }

    /**
     * Joins the held party with the consulted party. With exactly one incoming call and at least
     * one outgoing call, it completes a transfer on the first outgoing call's session. Otherwise
     * it asks the server to connect A to C by organization and login.
     */
    public int connectAtoC() {
        int result;

        try {
            MSGClient client = MSGClient.getInstance();
            List<Call> activeIncomingCalls = CallsData.getActiveIncomingCalls();
            List<Call> activeOutgoingCalls = CallsData.getActiveOutgoingCalls();

            Response response;
            if (activeIncomingCalls.size() == 1 && activeOutgoingCalls.size() >= 1) {
                Call lastCall = activeOutgoingCalls.get(0);
                long sessionId = lastCall.getSessionId();
                response = client.completeCallTransfer(sessionId);
            } else {
                response = client.connectAtoC(prefs.getString("organization", ""), prefs.getString("login", ""));
            }

            if (response.getCode() == 200) {
                // Resets all three consultation fields together, so the listener no longer treats
                // the phone as being in a consultation or transferable call.
                CallStateListener.IN_CONSULTATION_CALL = false;
                CallStateListener.IN_TRANSFERABLE_CALL = false;
                CallStateListener.CONSULTING_NUMBER = "";
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After joining, this phone leaves the call by ending its local legs. The result
                // is 44.
                CallUtil.getInstance(context).endAllCalls();
                result = 44;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = connectAtoC();
                } else

                    result = 4;
            } else if (response.getCode() == 404) {
                result = 46;
            } else {
                result = 48;
            }
        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 48;
        }

        return result;
    }

    /**
     * Switches between held and active legs of a session. Returns 55 on success and 56 on any
     * other status or exception.
     */
    public int toggleCall(long sessionId, String intendedLeg) {
        int result;

        try {
            MSGClient client = MSGClient.getInstance();

            Response response = client.toggleCall(sessionId, intendedLeg);

            if (response.getCode() == 200) {
                // Refreshes the active call list so readers of CallsData see the toggled state.
                // The refresh result is ignored, so a failed refresh still gives 55.
                updateActiveCalls();
                result = 55;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = toggleCall(sessionId, intendedLeg);
                } else
                    result = 4;
            } else {
                result = 56;
            }
        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 56;
        }

        return result;
    }

    /**
     * Result pair 49/50 follows the same pattern as toggleCall: 200, then a single renewal retry
     * on 401, then failure.
     */
    public int retrieveCall(long sessionId, String intendedLeg) {
        int result;

        try {
            MSGClient client = MSGClient.getInstance();

            Response response = client.retreiveCall(sessionId, intendedLeg);

            if (response.getCode() == 200) {
                result = 49;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = retrieveCall(sessionId, intendedLeg);
                } else
                    result = 4;
            } else {
                result = 50;
            }
        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 50;
        }

        return result;
    }

    /**
     * Result pair 51/52. The intendedLeg string is passed to the server unchanged.
     */
    public int disconnectCall(long sessionId, String intendedLeg) {
        int result;

        try {
            MSGClient client = MSGClient.getInstance();

            Response response = client.disconnectCall(sessionId, intendedLeg);

            if (response.getCode() == 200) {
                result = 51;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = disconnectCall(sessionId, intendedLeg);
                } else
                    result = 4;
            } else {
                result = 52;
            }
        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 52;
        }

        return result;
    }

    /**
     * Result pair 53/54. Only the session id is sent.
     */
    public int parkCall(long sessionId) {
        int result;

        try {
            MSGClient client = MSGClient.getInstance();

            Response response = client.parkCall(sessionId);

            if (response.getCode() == 200) {
                result = 53;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = parkCall(sessionId);
                } else
                    result = 4;
            } else {
                result = 54;
            }
        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 54;
        }

        return result;
    }

    /**
     * Here 4 is a result code from CallsData rather than an HTTP status. Renewal goes straight
     * through AuthenticationTask with the same preferences.
     */
    public int updateActiveCalls() {

        int result = CallsData.updateActiveCalls(prefs.getString("organization", ""), prefs.getString("login", ""));
        if (result == 4) {
            // Like the other methods, this retries exactly once. A second 4 is
            // returned as is.
            if (AuthenticationTask.renewSession(prefs))
                result = CallsData.updateActiveCalls(prefs.getString("organization", ""), prefs.getString("login", ""));
            else
                result = 4;
        }

        return result;
    }

}

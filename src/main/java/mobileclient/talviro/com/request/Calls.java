/*
 * Runs call-control requests against MSGClient on a background task and turns each server reply
 * into an integer result code. doInBackground picks the task from params[0], runs it through
 * doRequestedTask, and retries it once after a session renewal when it yields 103. Three static,
 * synchronized call lists and two CallStateListener flags are shared by every instance.
 * updateActiveCalls and updateAttendantActiveCalls clear and refill the lists and flags. The
 * transfer paths and the static getters read whatever the last refresh left, so a refresh must run
 * before a transfer. consultationCall refreshes the lists itself.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.callcontrol.Call;
import mobileclient.talviro.com.model.callcontrol.CallDto;
import mobileclient.talviro.com.model.callcontrol.TransferDto;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.TransferCallResponse;
import mobileclient.talviro.com.util.CallUtil;
import mobileclient.talviro.com.util.NetworkUtil;

/**
 * Each instance carries only the fields its constructor sets, so the task code passed to execute
 * must match the constructor used.
 */
public class Calls extends RequestTask {

    /**
     * Filled only by updateActiveCalls, with calls of trigger point 0, 2 or 5 in state 2 or 7;
     * updateAttendantActiveCalls leaves it untouched.
     */
    private static List<Call> incomingUnansweredCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Calls of trigger point 0, 2 or 5 in state 3, in the order the server returned them; the
     * transfer paths choose their target from this list.
     */
    private static List<Call> incomingCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Calls of trigger point 1 or 12 in state 3; only its last element is compared against the
     * last incoming call when the flags are set.
     */
    private static List<Call> outgoingCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set to true at the start of both transfer methods and connectAtoC, and reset to false on
     * each of their return paths, including the exception handlers.
     */
    public static boolean TRANSFER_ON_GOING = false;
    Context mContext;
    /**
     * mCallee and mDisplayNumber are used only by clickToCallWithDto; a task run on an instance
     * built by another constructor sees null here, the equals call throws, and the catch returns
     * the failure code.
     */
    private String mCallee;
    private String mDisplayNumber;
    /**
     * Used by both transfer methods and consultationCall; if it is null, transferCallWithSession
     * throws at equals, resets the flag in its catch and returns 608.
     */
    private String mTransferee;
    /**
     * mSessionId and mCallLeg feed toggle, retrieve and disconnect; park sends only the session
     * id.
     */
    private long mSessionId;
    private String mCallLeg;

    /**
     * Suits tasks that read only preferences, such as 622 and 623, and the public
     * updateAttendantActiveCalls.
     */
    public Calls(Context context) {
        this.mContext = context;
    }

    /**
     * Constructor for requests that act on a call leg of a session
     * (toggle, retrieve, disconnect, park).
     */
    public Calls(long sessionId, String callLeg, Context context) {
        this.mContext = context;
        this.mSessionId = sessionId;
        this.mCallLeg = callLeg;

    }

    /**
     * Sets the fields read by task 618.
     */
    public Calls(String callee, String displayNumber, Context context) {
        this.mContext = context;
        this.mCallee = callee;
        this.mDisplayNumber = displayNumber;

    }

    /**
     * Sets the field read by tasks 619, 620 and 621.
     */
    public Calls(String transferee, Context context) {
        this.mContext = context;
        this.mTransferee = transferee;
    }


    /**
     * Returns 603 without a request when the callee is the user's own stored full_number. On a 200
     * reply it blocks this background thread for 3 seconds before returning 600, and an interrupt
     * during that wait is ignored. Any exception is recorded and mapped to 601, the same code as a
     * non-200, non-401 reply.
     */
    private int clickToCallWithDto() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            if (mCallee.equals(sharedPreferences.getString("full_number", ""))) {
                return 603;
            }
            CallDto call = new CallDto();
            call.setCallee(mCallee);
            call.setCaller(sharedPreferences.getString("full_number", ""));
            call.setDisplayNumber(mDisplayNumber);
            // organization and login default to null when unset and are passed on unchanged.
            Response response = MSGClient.getInstance(mContext).clickToCallWithDto(
                    sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    call);
            if (response.getCode() == 200) {
                try {
                    Thread.sleep((long) 3 * 1000);
                } catch (InterruptedException e) {
                }
                return 600;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 601;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 601;
        }

    }

    /**
     * Does not refresh the lists; it works on incomingCalls as the last refresh left it. The first
     * call with trigger point 0 is chosen at once. Otherwise the first call is taken and is
     * replaced only by a later call with the same trigger point and an earlier creation time.
     * Example: A(tp 2, t10), B(tp 5, t5), C(tp 2, t3) picks A, skips B because its trigger point
     * differs, then picks C.
     */
    private int transferCallWithSession() {
        try {
            TRANSFER_ON_GOING = true;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            if (mTransferee.equals(sharedPreferences.getString("full_number", ""))) {
                TRANSFER_ON_GOING = false;
                return 607;
            }
            List<Call> calls = getActiveIncomingCalls();
            // With no incoming call it returns 608 and sends no request.
            if (calls.size() < 1) {
                TRANSFER_ON_GOING = false;
                return 608;
            }
            Call transDto = null;
            for (Call temp : calls) {
                if (temp.getTriggerPoint() == 0) {
                    transDto = temp;
                    break;
                }
                if (transDto != null) {
                    if (temp.getTriggerPoint() == transDto.getTriggerPoint()) {
                        if (temp.getCreationTime().compareTo(transDto.getCreationTime()) < 0) {
                            transDto = temp;
                        }
                    }
                }
                if (transDto == null) {
                    transDto = temp;
                }
            }
            // The transfer is addressed by the chosen call's session id rather than by numbers.
            Response response = MSGClient.getInstance(mContext).transferCall(transDto.getSessionId(), mTransferee, 0);
            if (response.getCode() == 200) {
                try {
                    Thread.sleep((long) 3 * 1000);
                    // endAllCalls runs only if the 3-second sleep completes; if the sleep is
                    // interrupted it is skipped, yet the method still returns 604.
                    CallUtil.getInstance(mContext).endAllCalls();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TRANSFER_ON_GOING = false;
                return 604;
            } else if (response.getCode() == 401) {
                TRANSFER_ON_GOING = false;
                return 103;
            } else if (response.getCode() == 404) {
                TRANSFER_ON_GOING = false;
                return 606;
            } else {
                TRANSFER_ON_GOING = false;
                return 608;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            TRANSFER_ON_GOING = false;
            return 608;
        }

    }

    /**
     * Its selection differs from transferCallWithSession: a call with trigger point 0 still wins
     * at once, but otherwise the earliest-created call wins regardless of trigger point. Example:
     * A(tp 2, t10), B(tp 5, t5) picks B, while A(tp 2, t10), B(tp 0, t20) also picks B because
     * trigger point 0 breaks the loop.
     */
    private int transferCallWithDto() {
        try {
            TRANSFER_ON_GOING = true;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            if (mTransferee.equals(sharedPreferences.getString("full_number", ""))) {
                TRANSFER_ON_GOING = false;
                return 607;
            }
            List<Call> calls = getActiveIncomingCalls();
            if (calls.size() < 1) {
                TRANSFER_ON_GOING = false;
                return 608;
            }
            Call transDto = null;
            for (Call temp : calls) {
                if (temp.getTriggerPoint() == 0) {
                    transDto = temp;
                    break;
                }
                if (transDto != null) {
                    if (temp.getCreationTime().compareTo(transDto.getCreationTime()) < 0) {
                        transDto = temp;
                    }

                } else {
                    transDto = temp;
                }
            }
            TransferDto transfer = new TransferDto();
            // The user's own number goes in as callee and the chosen call's calling number as
            // caller.
            transfer.setCallee(sharedPreferences.getString("full_number", ""));
            transfer.setCaller(transDto.getCallingNumber());
            transfer.setTransferee(mTransferee);
            TransferCallResponse response = MSGClient.getInstance(mContext).transferCallWithDto(
                    sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    transfer);
            // A 200 reply counts as success only when isTransferred is true. A 200 reply with
            // false returns 606, the same as 404.
            if (response.getCode() == 200 && response.isTransferred()) {
                try {
                    Thread.sleep((long) 3 * 1000);
                    // Only the active call is ended here, unlike endAllCalls in the session-based
                    // transfer.
                    CallUtil.getInstance(mContext).endActiveCall();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TRANSFER_ON_GOING = false;
                return 604;
            } else if (response.getCode() == 200 && response.isTransferred() == false) {
                TRANSFER_ON_GOING = false;
                return 606;
            } else if (response.getCode() == 401) {
                TRANSFER_ON_GOING = false;
                return 103;
            } else if (response.getCode() == 404) {
                TRANSFER_ON_GOING = false;
                return 606;
            } else {
                TRANSFER_ON_GOING = false;
                return 608;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            TRANSFER_ON_GOING = false;
            return 608;
        }


    }

    /**
     * Does the same as updateActiveCalls for an explicit company and number, but leaves
     * incomingUnansweredCalls with its previous contents. It is public and not reachable through
     * doRequestedTask.
     */
    public int updateAttendantActiveCalls(String companyId, String fullNumber) {
        try {
            int result = 0;
            // Clearing and resetting the flags before the request means that a non-200 reply or an
            // exception leaves empty lists and both flags false.
            incomingCalls.clear();
            outgoingCalls.clear();
            CallStateListener.IN_TRANSFERABLE_CALL = false;
            CallStateListener.IN_CONSULTATION_CALL = false;
            GetActiveCallsResponse activeCalls = MSGClient.getInstance(mContext).
                    getAttendantActiveCalls(companyId, fullNumber);
            // Codes other than 200, 401 and 403 fall through with 0, the same value the catch
            // returns.
            if (activeCalls.getCode() == 200) {
                List<Call> calls = activeCalls.getCalls();
                if (calls != null && calls.size() > 0) {
                    for (Call call : calls) {
                        // The two trigger-point sets do not overlap, so a call lands in at most
                        // one list.
                        if (call.getTriggerPoint() == 1 ||
                                call.getTriggerPoint() == 12) {
                            if (call.getState() == 3) {
                                outgoingCalls.add(call);
                            }
                        }
                        if (call.getTriggerPoint() == 0 ||
                                call.getTriggerPoint() == 2 ||
                                call.getTriggerPoint() == 5) {
                            if (call.getState() == 3) {
                                incomingCalls.add(call);
                            }
                        }
                    }
                    Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() + " Outgoing calls: " + outgoingCalls.size());

                    // Only the last element of each list, in server order, is compared. Both flags
                    // become true only if that incoming call was created before that outgoing
                    // call. Example: incoming at 10:00 and outgoing at 10:05 sets both; the
                    // reverse leaves both false.
                    if (outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
                        Call iCall = incomingCalls.get(incomingCalls.size() - 1);
                        Call oCall = outgoingCalls.get(outgoingCalls.size() - 1);
                        if (iCall.getCreationTime().before(oCall.getCreationTime())) {
                            CallStateListener.IN_CONSULTATION_CALL = true;
                            CallStateListener.IN_TRANSFERABLE_CALL = true;
                        }
                    } else if (outgoingCalls.size() < 1 && incomingCalls.size() > 0) {
                        CallStateListener.IN_CONSULTATION_CALL = false;
                        CallStateListener.IN_TRANSFERABLE_CALL = true;
                    }

                }
                // 617 is returned for any 200 reply, even when the call list is null or empty.
                result = 617;
            } else if (activeCalls.getCode() == 401) {
                result = 103;
            } else if (activeCalls.getCode() == 403) {
                result = 104;
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Reads organization and login from preferences. It is run directly by task 623 and internally
     * by consultationCall and toggleCall.
     */
    private int updateActiveCalls() {
        try {
            int result = 0;
            incomingUnansweredCalls.clear();
            incomingCalls.clear();
            outgoingCalls.clear();
            CallStateListener.IN_TRANSFERABLE_CALL = false;
            CallStateListener.IN_CONSULTATION_CALL = false;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            GetActiveCallsResponse activeCalls = MSGClient.getInstance(mContext).
                    getActiveCalls(
                            sharedPreferences.getString("organization", null),
                            sharedPreferences.getString("login", null)
                    );
            if (activeCalls.getCode() == 200) {
                List<Call> calls = activeCalls.getCalls();
                if (calls != null && calls.size() > 0) {
                    for (Call call : calls) {
                        if (call.getTriggerPoint() == 1 ||
                                call.getTriggerPoint() == 12) {
                            if (call.getState() == 3) {
                                outgoingCalls.add(call);
                            }
                        }
                        if (call.getTriggerPoint() == 0 ||
                                call.getTriggerPoint() == 2 ||
                                call.getTriggerPoint() == 5) {
                            if (call.getState() == 3) {
                                incomingCalls.add(call);
                            }
                        }
                        // A call with trigger point 0, 2 or 5 goes to incomingCalls in state 3,
                        // and to the unanswered list in state 2 or 7.
                        if (call.getTriggerPoint() == 0 ||
                                call.getTriggerPoint() == 2 ||
                                call.getTriggerPoint() == 5) {
                            if (call.getState() == 2 || call.getState() == 7) {
                                incomingUnansweredCalls.add(call);
                            }
                        }
                    }
                    Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() +
                            " Outgoing calls: " + outgoingCalls.size() +
                            " IncomingUnansweredCalls: " + incomingUnansweredCalls.size());

                    if (outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
                        Call iCall = incomingCalls.get(incomingCalls.size() - 1);
                        Call oCall = outgoingCalls.get(outgoingCalls.size() - 1);
                        if (iCall.getCreationTime().before(oCall.getCreationTime())) {
                            CallStateListener.IN_CONSULTATION_CALL = true;
                            CallStateListener.IN_TRANSFERABLE_CALL = true;
                        }
                    } else if (outgoingCalls.size() < 1 && incomingCalls.size() > 0) {
                        CallStateListener.IN_CONSULTATION_CALL = false;
                        CallStateListener.IN_TRANSFERABLE_CALL = true;
                    }

                }
                result = 617;
            } else if (activeCalls.getCode() == 401) {
                result = 103;
            } else if (activeCalls.getCode() == 403) {
                result = 104;
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Result 601 covers a failed refresh, zero or several incoming calls, any reply other than 200
     * or 401, and exceptions. A consultation is requested only when exactly one incoming call
     * exists, using that call's session id.
     */
    private int consultationCall() {
        try {
            int result = 601;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // The own-number check runs before the refresh, so this case sends no network request.
            if (mTransferee.equals(sharedPreferences.getString("full_number", ""))) {
                return 607;
            }
            if (updateActiveCalls() == 617) {
                List<Call> activeCalls = getActiveIncomingCalls();
                if (activeCalls.size() == 1) {
                    Response response = MSGClient.getInstance(mContext).consultationCall(activeCalls.get(0).getSessionId(), mTransferee);
                    if (response.getCode() == 200) {
                        // Only the consultation flag is set here; IN_TRANSFERABLE_CALL keeps the
                        // value from the refresh above.
                        CallStateListener.IN_CONSULTATION_CALL = true;
                        result = 600;
                    } else if (response.getCode() == 401) {
                        result = 103;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 601;
        }

    }

    /**
     * Sends only organization and login. On a 200 reply it clears both listener flags, waits 3
     * seconds, ends the active call and returns 604. Its other codes match the session-based
     * transfer.
     */
    private int connectAtoC() {
        try {
            TRANSFER_ON_GOING = true;
            MSGClient client = MSGClient.getInstance(mContext);
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Response response = client.connectAtoC(
                    sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null)
            );
            if (response.getCode() == 200) {
                CallStateListener.IN_CONSULTATION_CALL = false;
                CallStateListener.IN_TRANSFERABLE_CALL = false;
                try {
                    Thread.sleep((long) 3 * 1000);
                    CallUtil.getInstance(mContext).endActiveCall();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TRANSFER_ON_GOING = false;
                return 604;
            } else if (response.getCode() == 401) {
                TRANSFER_ON_GOING = false;
                return 103;
            } else if (response.getCode() == 404) {
                TRANSFER_ON_GOING = false;
                return 606;
            } else {
                TRANSFER_ON_GOING = false;
                return 608;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            TRANSFER_ON_GOING = false;
            return 608;
        }

    }

    /**
     * Any reply other than 200 or 401, and any exception, leaves the default 616. On success the
     * lists and flags are refreshed, and that refresh's own result is ignored.
     */
    private int toggleCall() {
        int result = 616;
        try {
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.toggleCall(mSessionId, mCallLeg);
            if (response.getCode() == 200) {
                updateActiveCalls();
                result = 615;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * 609 on a 200 reply, 103 on 401, and 610 for any other reply or exception.
     */
    private int retrieveCall() {
        int result = 610;
        try {
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.retreiveCall(mSessionId, mCallLeg);
            if (response.getCode() == 200) {
                result = 609;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * 611 on a 200 reply, 103 on 401, and 612 for any other reply or exception.
     */
    private int disconnectCall() {
        int result = 612;
        try {
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.disconnectCall(mSessionId, mCallLeg);
            if (response.getCode() == 200) {
                result = 611;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * 613 on a 200 reply, 103 on 401, and 614 otherwise; the call leg is not sent.
     */
    private int parkCall() {
        int result = 614;
        try {
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.parkCall(mSessionId);
            if (response.getCode() == 200) {
                result = 613;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Empties all three lists but leaves TRANSFER_ON_GOING and the CallStateListener flags as they
     * are.
     */
    public static void clearCalls() {
        incomingCalls.clear();
        outgoingCalls.clear();
        incomingUnansweredCalls.clear();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // When offline it returns 1 at once and no task runs.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }
        int result = doRequestedTask(params);
        // Retry once after renewing an expired session
        if (result == 103) {
            // The whole task is repeated, including its list clearing and its own-number checks. A
            // second 103, or a renewal that does not return 100, is returned unchanged.
            if (Authentication.renewSession(mContext) == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }


    /**
     * params needs at least one non-null element, because params[0] is unboxed for the switch. Any
     * code not listed returns 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;
        switch (params[0]) {
            case 618:
                result = clickToCallWithDto();
                break;
            case 619:
                result = transferCallWithDto();
                break;
            case 620:
                result = transferCallWithSession();
                break;
            case 621:
                result = consultationCall();
                break;
            case 622:
                result = connectAtoC();
                break;
            case 623:
                result = updateActiveCalls();
                break;
            case 624:
                result = parkCall();
                break;
            case 625:
                result = retrieveCall();
                break;
            case 626:
                result = disconnectCall();
                break;
            case 627:
                result = toggleCall();
                break;
        }
        return result;
    }

    /**
     * Returns the shared list itself, so callers see later clears and refills as they happen.
     */
    public static List<Call> getActiveIncomingCalls() {
        return incomingCalls;
    }

    /**
     * Also returns the live list; only updateActiveCalls and clearCalls change it.
     */
    public static List<Call> getActiveIncomingUnansweredCalls(){
        return incomingUnansweredCalls;
    }

    public static List<Call> getActiveOutgoingCalls(){
        return outgoingCalls;
    }
}

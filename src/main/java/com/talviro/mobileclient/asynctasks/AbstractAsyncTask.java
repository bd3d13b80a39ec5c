package com.talviro.mobileclient.asynctasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The basic abstract asyncTask of the application.
 */
public abstract class AbstractAsyncTask extends AsyncTask<String, Void, Integer> {
    /**
     * Number of tasks still outstanding per listener. The constructor adds one and onPostExecute
     * removes one. A listener is told it is complete only when its count falls below 1.
     */
    public static Map<OnTaskCompleteListener, Integer> counter = new HashMap<>();
    OnTaskCompleteListener listener;
    /**
     * This is static, so every new task overwrites it, and the static helpers in subclasses read
     * whichever value was set last.
     */
    static SharedPreferences prefs = null;
    String action;
    /**
     * Set once the session was renewed after a 401, so a task renews it at most once.
     */
    private boolean sessionRenewed;

    /**
     * Public constructor for the class.
     *
     * @param prefs    SharedPreferences holding data
     * @param listener Listener of the task result
     */
    public AbstractAsyncTask(SharedPreferences p, OnTaskCompleteListener l) {
        listener = l;
        prefs = p;
        Integer integer = counter.get(listener);
        if (integer == null) {
            Log.i("Update Task", "Unkown listener " + listener.getClass().getSimpleName() + " added");
            counter.put(listener, 1);
        } else {
            ++integer;
            Log.i("Update Task", "Listener " + listener.getClass().getSimpleName() + " incremented to " + integer);
            counter.put(listener, integer);
        }
    }

    /**
     * Renews the session after a 401, at most once for each task. Returns true only when this call
     * renewed it.
     */
    boolean renewSessionOnce() {
        if (sessionRenewed || !AuthenticationTask.renewSession(prefs))
            return false;
        sessionRenewed = true;
        return true;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Integer integer = counter.get(listener);
        // A listener with no entry is treated as having one outstanding task, so this result
        // reports complete.
        if (integer == null) {
            integer = 1;
            counter.put(listener, integer);
        }
        Log.i("Update Task", "Update Task Result for " + listener.getClass().getSimpleName() + ": " + result + " Counter: " + integer);
        integer = integer - 1;
        Log.i("Update Task", "Listener " + listener.getClass().getSimpleName() + " decremented to " + integer);
        boolean isComplete = integer < 1;
        listener.onTaskCompleted(isComplete, result);
        if (isComplete) {
            counter.remove(listener);
        } else {
            counter.put(listener, integer);
        }
    }
}

/*
 * Base class for the request tasks, which posts each code that doInBackground returns to the
 * default EventBus as a MessageEvent on the main thread.
 */
package mobileclient.talviro.com.request;

import android.os.AsyncTask;

import mobileclient.talviro.com.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class RequestTask extends AsyncTask<Integer, Void, Integer> {
    @Override
    protected void onPostExecute(Integer responseCode) {
        EventBus.getDefault().post(new MessageEvent(responseCode));
    }
}

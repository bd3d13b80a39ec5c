package mobileclient.talviro.com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import mobileclient.talviro.com.events.Event;
import mobileclient.talviro.com.events.MessageEvent;

/**
 * Watches the network for the activity that owns it, between register() (onResume) and
 * unregister() (onPause). It posts MessageEvent(2) (Event.OFFLINE) when the connection is lost
 * and MessageEvent(3) (Event.ONLINE) when it is back. The connectivity broadcast is sticky, so
 * registering reports the current state once.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final Context mContext;
    private boolean registered;
    /** The state last posted since register(); null when nothing was posted yet. */
    private Boolean lastConnected;

    public ConnectivityReceiver(Context context) {
        mContext = context;
    }

    public void register() {
        if (!registered) {
            lastConnected = null;
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            mContext.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtil.isConnected(context);
        // Only changes are posted, so the activity does not stack messages.
        if (lastConnected == null || lastConnected != connected) {
            lastConnected = connected;
            EventBus.getDefault().post(new MessageEvent(connected ? Event.ONLINE : Event.OFFLINE));
        }
    }
}

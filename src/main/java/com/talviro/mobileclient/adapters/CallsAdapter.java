/*
 * Binds ActiveCall items to list rows with a direction icon, the other party's contact name and
 * formatted number, and buttons to toggle or end the call. For an outgoing call the other party is
 * the answering number; for an incoming one it is the calling number. Each button starts a
 * CallControlTask with the call's session id and a one-letter code, and the task reports to the
 * listener passed in. The letters chosen for each button are mirrored between outgoing and
 * incoming calls.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.ActiveCall;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.List;

public class CallsAdapter extends ArrayAdapter<ActiveCall> {

  /**
   * Static, so every construction replaces the instance shared by all adapters; each button's task
   * receives it.
   */
  protected static SharedPreferences prefs;

  protected Context context;
  OnTaskCompleteListener             listener;
  private List<ActiveCall>           callList;
  private int                        textViewResourceId;

  public CallsAdapter(Context context, int textViewResourceId, List<ActiveCall> callList, OnTaskCompleteListener listener) {
    super(context, textViewResourceId, callList);
    this.context = context;
    this.listener = listener;
    this.callList = callList;
    this.textViewResourceId = textViewResourceId;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Caches the five row views so findViewById runs only when a row is first inflated.
   */
  private class ViewHolder {
    ImageView   callImage;
    TextView    participantName;
    TextView    participantNumber;
    ImageButton btnParkCall;
    ImageButton btnEndCall;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = vi.inflate(textViewResourceId, null);

      holder = new ViewHolder();
      holder.callImage = (ImageView) convertView.findViewById(R.id.callImage);
      holder.participantName = (TextView) convertView.findViewById(R.id.participantName);
      holder.participantNumber = (TextView) convertView.findViewById(R.id.participantNumber);
      holder.btnParkCall = (ImageButton) convertView.findViewById(R.id.btnParkCall);
      holder.btnEndCall = (ImageButton) convertView.findViewById(R.id.btnEndCall);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    final ActiveCall call = callList.get(position);

    // All content and click listeners are rebound on each call, so a recycled row acts on the call
    // it now shows.
    setCallInfo(holder.callImage, holder.participantName, holder.participantNumber, holder.btnParkCall, holder.btnEndCall, call);

    return convertView;
  }

  public void setCallInfo(ImageView callImage, TextView participantName, TextView participantNumber, ImageButton btnParkCall, ImageButton btnEndCall, final ActiveCall call) {

    // An active call shows the pause icon; any other call shows play.
    if (call.isActiveCall()) {
      btnParkCall.setImageResource(R.drawable.pause);
    }
    else {
      btnParkCall.setImageResource(R.drawable.play);
    }
    if (call.isOutGoingCall()) {
      callImage.setImageResource(R.drawable.outgoing);

      String answeringName = ListUtils.getContactName(call.getAnsweringNumber());
      // An empty contact name from getContactName is shown as "(Unknown)".
      participantName.setText(answeringName.equals("") ? "(Unknown)" : answeringName);
      participantNumber.setText(NumberUtil.formatNumberForDisplay(call.getAnsweringNumber(), context.getString(R.string.COUNTRY)));
      btnParkCall.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // isActiveCall is read when clicked, not when bound. Example: an active outgoing call
          // with session id 42 sends {"togglecall", "42", "A"}, and "C" when not active.
          new CallControlTask(prefs, listener, context).execute(new String[] { "togglecall", Long.toString(call.getSessionId()), call.isActiveCall() ? "A" : "C" });
        }
      });

      btnEndCall.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Ending an outgoing call always sends "C", whatever the call's state.
          new CallControlTask(prefs, listener, context).execute(new String[] { "disconnectcall", Long.toString(call.getSessionId()), "C" });
        }

      });
    }
    else {
      callImage.setImageResource(R.drawable.incoming);

      String callingName = ListUtils.getContactName(call.getCallingNumber());
      participantName.setText(callingName.equals("") ? "(Unknown)" : callingName);
      participantNumber.setText(NumberUtil.formatNumberForDisplay(call.getCallingNumber(), context.getString(R.string.COUNTRY)));
      btnParkCall.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Mirrors the outgoing case: an active incoming call sends "C", an inactive one "A".
          new CallControlTask(prefs, listener, context).execute(new String[] { "togglecall", Long.toString(call.getSessionId()), call.isActiveCall() ? "C" : "A" });
        }
      });

      btnEndCall.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Ending an incoming call always sends "A".
          new CallControlTask(prefs, listener, context).execute(new String[] { "disconnectcall", Long.toString(call.getSessionId()), "A" });
        }

      });
    }
  }
}

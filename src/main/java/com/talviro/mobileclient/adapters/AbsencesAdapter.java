/*
 * Binds AbsenceEntry items to list rows with the reason's text and color, the start and end time,
 * and a delete button. Row content is read from a private copy of the list taken in the
 * constructor, so later changes to the caller's list don't reach getView. Deleting shows the
 * shared progress dialog and runs AbsenceManagementTask with the entry id, and the result goes to
 * the listener passed in.
 */
package com.talviro.mobileclient.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AbsencesAdapter extends ArrayAdapter<AbsenceEntry> {

  /**
   * Static, so each construction replaces the instance all adapters share; the delete task
   * receives it.
   */
  protected static SharedPreferences prefs;
  protected Context context;
  OnTaskCompleteListener             listener;
  private List<AbsenceEntry>         absenceList;
  private int                        textViewResourceId;
  private ProgressDialog             progressDialog;
  SimpleDateFormat                   sdfDate;

  public AbsencesAdapter(Context context, int textViewResourceId, List<AbsenceEntry> absenceList, OnTaskCompleteListener listener, ProgressDialog progressDialog) {
    super(context, textViewResourceId, absenceList);
    this.context = context;
    this.listener = listener;
    // Copies the entries, so rows read a snapshot of the list as it was at construction.
    this.absenceList = new ArrayList<AbsenceEntry>();
    this.absenceList.addAll(absenceList);

    this.textViewResourceId = textViewResourceId;
    this.progressDialog = progressDialog;

    // Locale.ENGLISH keeps month and day names in English whatever the device language.
    sdfDate = new SimpleDateFormat(context.getResources().getString(R.string.date_format), Locale.ENGLISH);
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  private class ViewHolder {
    TextView  absenceReason;
    TextView  absenceTime;
    ImageView absenceImage;
    Button    btnDel;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = vi.inflate(textViewResourceId, null);

      holder = new ViewHolder();
      holder.absenceReason = (TextView) convertView.findViewById(R.id.listAbsenceReason);
      holder.absenceTime = (TextView) convertView.findViewById(R.id.listAbsenceTime);
      holder.absenceImage = (ImageView) convertView.findViewById(R.id.reasonIcon);
      holder.btnDel = (Button) convertView.findViewById(R.id.btnDelAbsence);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    final AbsenceEntry absence = absenceList.get(position);

    setAbsenceInfo(holder.absenceReason, holder.absenceImage, absence);
    // An entry missing either time shows "Unknown" for that side, so a missing end reads as the
    // start time followed by " - Unknown".
    String start = "Unknown";
    String stop = "Unknown";
    if (absence.getStartTime() != null)
      start = sdfDate.format(absence.getStartTime());
    if (absence.getEndTime() != null)
      stop = sdfDate.format(absence.getEndTime());

    holder.absenceTime.setText(start + " - " + stop);
    // A new listener is set on every bind, because a recycled row would otherwise delete the entry
    // it showed before.
    holder.btnDel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        progressDialog.setMessage(context.getString(R.string.deletingAbsence));
        progressDialog.show();
        AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, listener, context);
        // The entry id goes to the task as a decimal string after the command name.
        absenceTask.execute(new String[] { "removeabsence", Integer.toString(absence.getId()) });
      }
    });

    return convertView;
  }

  /**
   * The first reason with a matching id wins. If none matches, the text is cleared and the color
   * is transparent.
   */
  public void setAbsenceInfo(TextView absenceReason, ImageView absenceImage, AbsenceEntry absence) {
    // Text and color are reset before the search so a recycled row keeps nothing from its last
    // entry; the cast below assumes the icon's background is a GradientDrawable.
    List<AbsenceReason> list = AbsenceData.getAbsenceReasons();
    absenceReason.setText("");
    ((GradientDrawable) absenceImage.getBackground()).setColor(0);

    for (AbsenceReason reason : list) {

      if (reason.getId() == absence.getReasonId()) {
        absenceReason.setText(reason.getValue());

        GradientDrawable frame = (GradientDrawable) absenceImage.getBackground();

        int bgcolor = 0;

        // A null, empty or unparsable color leaves bgcolor at 0, drawing a transparent frame; a
        // parse failure is only logged.
        if (reason.getColor() != null && !"".equals(reason.getColor()))
          try{
            bgcolor = Color.parseColor(reason.getColor());
          }
          catch(Exception ex){
            Log.e("AbsenceReason", ex.toString());
          }

        frame.setColor(bgcolor);
        break;
      }
    }
  }
}

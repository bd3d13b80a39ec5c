/*
 * Binds AbsenceReason items to list rows showing the reason text, an icon and, when
 * displayDefaultSettings is set, a second line built from the reason's default mode in
 * AbsenceData. getView reuses inflated rows through a ViewHolder stored as the row tag. It resets
 * the optional line on every bind, since a recycled row may still hold another reason's text.
 * setAbsenceIcon draws the reason's own Base64 image or a stock absence icon over a background
 * tinted with the reason's color.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.List;

public class AbsenceReasonAdapter extends ArrayAdapter<AbsenceReason> {
  public static String TAG = AbsenceReasonAdapter.class.getSimpleName();
  /**
   * Static, so every new adapter overwrites the one instance shared by all of them.
   */
  protected static SharedPreferences prefs;
  
  protected Context context;
  protected OnTaskCompleteListener listener;
  protected List<AbsenceReason> absenceReasonList;
  protected boolean displayDefaultSettings;
  protected int textViewResourceId;

  public AbsenceReasonAdapter(Context context, int textViewResourceId, List<AbsenceReason> absenceReasonList, OnTaskCompleteListener listener, boolean displayDefaultSettings) {
    super(context, textViewResourceId, absenceReasonList);
    this.context = context;
    this.listener = listener;
    this.textViewResourceId = textViewResourceId;
    this.absenceReasonList = absenceReasonList;
    this.displayDefaultSettings = displayDefaultSettings;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Holds the row's views so findViewById runs once per inflated row, not on each bind.
   */
  private class ViewHolder {
    TextView reasonValue;
    TextView reasonSettings;
    ImageView absenceStatus;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The id passed as textViewResourceId is inflated as the whole row layout.
      convertView = vi.inflate(textViewResourceId, null);

      holder = new ViewHolder();
      holder.reasonValue = (TextView) convertView.findViewById(R.id.reasonValue);
      holder.reasonSettings = (TextView) convertView.findViewById(R.id.reasonSettings);
      holder.absenceStatus = (ImageView) convertView.findViewById(R.id.absenceImage);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    AbsenceReason reason = absenceReasonList.get(position);

    holder.reasonValue.setText(reason.getValue());
    // Cleared and hidden first so a recycled row never shows a previous reason's defaults.
    holder.reasonSettings.setText("");
    holder.reasonSettings.setVisibility(View.GONE);
    
    if(displayDefaultSettings){
      // fetch some default values for the reason
      Mode defaultMode = AbsenceData.getMode(reason.getId());
      
      if(defaultMode != null){
        // A null display number yields an empty string, so no separator is added. Example: number
        // "N" and type "T" end as "N / T"; number alone becomes "N / ", which the replace below
        // strips to "N"; type alone gives "T".
        String defaultNumber = (defaultMode.getDisplayNumber() == null) ? "" : NumberUtil.formatNumberForDisplay(defaultMode.getDisplayNumber(), context.getString(R.string.COUNTRY));
        if(!defaultNumber.equals("")){
          defaultNumber += " / ";
        }
        
        String defaultType = (AbsenceData.getAbsenceType(defaultMode.getPattern()) == null) ? "" : AbsenceData.getAbsenceType(defaultMode.getPattern()).getValue();
        
        if((defaultType != null) && (!defaultType.equals(""))){
          defaultNumber += defaultType;
        }
        else{
          defaultNumber = defaultNumber.replace(" / ", "");
        }
        
        // With neither part the line gets empty text yet is still made visible.
        holder.reasonSettings.setText(defaultNumber);
        holder.reasonSettings.setVisibility(View.VISIBLE);
      }
    }

    setAbsenceIcon(holder.absenceStatus, reason);
       
      
    return convertView;
    
  }

  public void setAbsenceIcon(ImageView absenceStatus, AbsenceReason reason) {
	  // 0 is fully transparent ARGB, the color left when the reason has no color or one that
	  // cannot be parsed.
	  int bgcolor = 0;  
    GradientDrawable frame = (GradientDrawable) absenceStatus.getBackground();

    
    // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
    // others; that error is logged and the background stays transparent.
    if(reason.getColor() != null && !"".equals(reason.getColor()))
    	try{
    		bgcolor = Color.parseColor(reason.getColor());
    	}
    	catch(Exception ex){
    		Crashlytics.log(Log.ERROR, TAG, ex.toString());
    	}
    
    if(reason.getImageData() != null){
      byte[] imageData = Base64.decode(reason.getImageData(), Base64.DEFAULT);
      // decodeByteArray returns null for bytes that are not an image, which leaves the view with
      // no image.
      Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);  
      absenceStatus.setImageBitmap(bmp);
    }
    else absenceStatus.setImageResource(R.drawable.status_absence);
    
    // The cast above yields null when the view has no background; then only the image is set.
    if(frame != null){
      frame.setColor(bgcolor);
    }

  }

}

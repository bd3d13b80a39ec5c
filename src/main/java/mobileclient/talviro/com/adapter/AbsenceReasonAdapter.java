/*
 * Binds absence reasons to list rows built from a layout the caller supplies, and two constructor
 * flags switch on optional parts of each row. When isAbsenceSelection is set, a checkbox shows and
 * edits a semicolon-separated list of reason ids. That list is stored under "visible_absences" in
 * the default shared preferences. When displayDefaultSettings is set, a second line shows the
 * reason's formatted display number and the name of its default absence type. Every row then gets
 * its icon colored and filled by setAbsenceIcon.
 */
package mobileclient.talviro.com.adapter;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.absence.AbsenceType;
import mobileclient.talviro.com.request.AbsenceTypes;
import mobileclient.talviro.com.util.NumberUtil;

public class AbsenceReasonAdapter extends ArrayAdapter<AbsenceReason> {

	protected Context context;
	/**
	 * Layout resource inflated for each new row; it must contain the configTitle, reasonSettings,
	 * absenceStatus and reasonVisible views, because getView looks up all four.
	 */
	private int textViewResourceId;
	private List<AbsenceReason> absenceReasonList;
	private boolean displayDefaultSettings;
	private boolean isAbsenceSelection;
	protected static SharedPreferences prefs;

	public static String TAG = "AbsenceReasonAdapter";
	
	public AbsenceReasonAdapter(Context context, int textViewResourceId, List<AbsenceReason> absenceReasonList, boolean displayDefaultSettings, boolean isAbsenceSelection) {
		super(context,textViewResourceId,absenceReasonList);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.absenceReasonList = absenceReasonList;
		this.displayDefaultSettings = displayDefaultSettings;
		this.isAbsenceSelection = isAbsenceSelection;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;
		// A recycled row already carries its ViewHolder as its tag, so the view lookups run only
		// when a row is first inflated.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(textViewResourceId, null);

			holder = new ViewHolder();
			holder.reasonValue = (TextView) view.findViewById(R.id.configTitle);
			holder.reasonSettings = (TextView) view.findViewById(R.id.reasonSettings);	
			holder.absenceStatus = (ImageView) view.findViewById(R.id.absenceStatus);
			holder.reasonVisible = (CheckBox) view.findViewById(R.id.reasonVisible);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final AbsenceReason item = absenceReasonList.get(position);	
		holder.reasonValue.setText(item.getValue());
		// Both optional parts are hidden first so that a recycled row never keeps the settings
		// text or checkbox of the item it showed before; the flag blocks below turn them back on.
		holder.reasonSettings.setText("");
		holder.reasonSettings.setVisibility(view.GONE);
		holder.reasonVisible.setVisibility(view.GONE);

		if(isAbsenceSelection) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// When nothing is stored yet, the ids 1, 2 and 3 count as visible.
			String ab_keys = preferences.getString("visible_absences", "1;2;3;");
			// Each test needs the id to be bounded by the start or a ";" on the left and by a ";"
			// on the right. With "1;2;3;", id 1 matches through startsWith and id 2 through ";2;".
			// Id 12 matches neither test.
			holder.reasonVisible.setChecked(ab_keys.startsWith(Integer.toString(item.getId()) + ";") || ab_keys.contains(";" + Integer.toString(item.getId()) + ";"));

			// A click listener is used instead of a checked-change listener, so the setChecked
			// call above, which runs on every bind, does not write preferences. The listener is
			// replaced on each bind, so a recycled row acts on its current item.
			holder.reasonVisible.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Check if checkbox is checked or not
					if(((CompoundButton) v).isChecked()) {
						//Update the visible absences
						String ab_keys = preferences.getString("visible_absences", "1;2;3;");
						// Appending keeps the trailing-semicolon format; for example, id 5 turns
						// "1;2;3;" into "1;2;3;5;".
						ab_keys += Integer.toString(item.getId())+";";
						// commit writes synchronously, so the next getView reads the updated list.
						preferences.edit().putString("visible_absences", ab_keys).commit();
						Log.d("AbsenceReasonAdapter", "Checked false Visible absences: " + ab_keys);

					}else  {
						// Example of the removal below: dropping id 2 from "12;2;3;" gives
						// "12;3;", because the "2;" inside "12;" is preceded by "1" and is not
						// matched.
						String ab_keys = preferences.getString("visible_absences", "1;2;3;");
						// replaceAll takes a regex pattern. The lookbehind lets an id match only at
						// the start or after ";", and every occurrence is removed.
						ab_keys = ab_keys.replaceAll("(?<![^;])" + Integer.toString(item.getId())+";", "");
						preferences.edit().putString("visible_absences", ab_keys).commit();
						Log.d("AbsenceReasonAdapter", "Checked false Visible absences: " + ab_keys);
					}
				}
			});

			holder.reasonVisible.setVisibility(view.VISIBLE);
		}


		if(displayDefaultSettings) {	
			// A null display number becomes "", which also suppresses the separator below.
			String numberFormatted = (item.getDisplayNumber()==null) ? "" : 
				NumberUtil.formatNumberForDisplay( item.getDisplayNumber(), context.getString(R.string.COUNTRY_CODE), true);
			String text = "";
			String displayNumber = "";
			// Examples: a formatted number N with type "Type" gives "N / Type", no number gives
			// "Type", and no matching type gives "N / ".
			String grenzwert = numberFormatted.equals("") ? "" : " / ";
			displayNumber = displayNumber+numberFormatted+grenzwert;
			// The type is looked up by the reason's default action; a null result leaves only the
			// number part.
			AbsenceType absenceType = AbsenceTypes.getAbsenceType(item.getDefaultAction());
			text = absenceType != null ? absenceType.getValue():"";
			String setting = displayNumber+text;
			holder.reasonSettings.setText(setting);
			holder.reasonSettings.setVisibility(view.VISIBLE);
		}

		setAbsenceIcon(holder.absenceStatus, item);
		return view;
	}

	private class ViewHolder {
		TextView reasonValue;
		TextView reasonSettings;
		ImageView absenceStatus;
		CheckBox reasonVisible;
	}

	//Colors the icon background and sets the icon image from the absence reason
	public void setAbsenceIcon(ImageView img, AbsenceReason ar) {
		// The icon's background is treated as a shape drawable whose fill carries the reason
		// color.
		GradientDrawable sd = (GradientDrawable) img.getBackground();
		// 0 is fully transparent ARGB. It stays in place when the color is missing or empty, or
		// when Color.parseColor throws on a string it does not recognise.
		int col = 0;
		if(ar.getColor()!=null&&!"".equals(ar.getColor())) {
			try {
				col = Color.parseColor(ar.getColor());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(sd!=null)
			sd.setColor(col);
		if(ar.getImageData()!=null) {
			// Image data is Base64 text holding encoded image bytes; if BitmapFactory cannot
			// decode them it returns null, which clears the image.
			byte[] decodedString = Base64.decode(ar.getImageData(), Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			img.setImageBitmap(decodedByte);
		}
	}

}

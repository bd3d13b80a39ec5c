/*
 * Renders absence entries as list rows, each showing the reason's name, color and icon, a
 * start–end time range and a delete button. The constructor copies the given entries into its own
 * list, which getView reads, and builds a date-time formatter from the DATE_TIME_FORMAT string
 * resource. Reason details come from the static AbsenceReasons lookup by the entry's reason id.
 * The delete button passes the entry and context to an AbsenceEntries task.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;

public class AbsencesAdapter extends ArrayAdapter<AbsenceEntry> {

	protected Context context;
	SimpleDateFormat sdfDate = null;
	private List<AbsenceEntry> absenceList;
	
	public AbsencesAdapter(Context context, List<AbsenceEntry> absenceList) {
		super(context,0,absenceList);
		this.context = context;
		// Copy of the caller's list; later changes to the caller's list are not seen by getView.
		this.absenceList = new ArrayList<AbsenceEntry>();
		this.absenceList.addAll(absenceList);
		// Locale.ENGLISH keeps month and day names independent of the device language.
		sdfDate = new SimpleDateFormat(context.getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
	}
	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching keeps the layout parameters declared
			// in the row's XML.
			view = vi.inflate(R.layout.list_absence_entry, parent, false);

			holder = new ViewHolder();
			holder.absenceReason = (TextView) view.findViewById(R.id.listAbsenceReason);
			holder.absenceTime = (TextView) view.findViewById(R.id.listAbsenceTime);
			holder.absenceImage = (ImageView) view.findViewById(R.id.reasonIcon);
			holder.btnDel = (Button) view.findViewById(R.id.btnDelAbsence);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
	
		
		final AbsenceEntry absence = absenceList.get(position);	
		// Missing times stay "Unknown"; for example, an entry with only a start time shows
		// "<start> - Unknown".
		String formattedFromTime = "Unknown";
		String formattedToTime = "Unknown";
		setAbsenceInfo(holder.absenceReason,holder.absenceImage,absence);
		if(absence.getStartTime()!=null)
			formattedFromTime = sdfDate.format(absence.getStartTime());
		if(absence.getEndTime()!=null)
			formattedToTime =  sdfDate.format(absence.getEndTime());
		holder.absenceTime.setText(formattedFromTime + " - " +formattedToTime);
		// The listener is replaced on every bind, so a recycled row deletes the entry it currently
		// shows.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code for deleting the absence
				new AbsenceEntries(absence, context).execute(212);
			}
		});

		return view;
	}

	public void setAbsenceInfo(TextView view, ImageView img, AbsenceEntry absence) {
		// When no reason is found, the text view keeps its previous text and the fill becomes
		// transparent.
		AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(absence.getReasonId());
		GradientDrawable sd = (GradientDrawable) img.getBackground();
		// 0 is transparent; it is used when the reason, its color, or a parsable color is missing.
		int col = 0;

		if(absenceReason != null) {
			view.setText(absenceReason.getValue());
			if(absenceReason.getColor()!=null&&!"".equals(absenceReason.getColor())) {
				try {
					col = Color.parseColor(absenceReason.getColor());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(absenceReason.getImageData()!=null) {
				byte[] decodedString = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				img.setImageBitmap(decodedByte);
			} 			
		}
		
		// The fill is set even when no reason is found, so a recycled row does not keep its old
		// color.
		if(sd!=null)
			sd.setColor(col);	

	}
	
	private class ViewHolder{
		TextView absenceReason;
		TextView absenceTime;
		ImageView absenceImage;
		Button btnDel;
	}
	
}

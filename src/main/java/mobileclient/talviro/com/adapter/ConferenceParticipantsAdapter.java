/*
 * Lists conference participants, one row each with a delete button. mItemsList is the same list
 * handed to ArrayAdapter, so a removal in deleteConferenceParticipant changes the caller's list
 * and the adapter's count together. notifyDataSetChanged then redraws the rows. Each row shows the
 * name and formatted number, with the email on a second line when one is present.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.conference.Participant;
import mobileclient.talviro.com.util.NumberUtil;

public class ConferenceParticipantsAdapter extends ArrayAdapter<Participant> {

    private Context mContext;
    /**
     * Shared reference, not a copy: removals here are visible to the owner of the list.
     */
    private List<Participant> mItemsList;
    private static String TAG = "ConferenceParticipantsAdapter";
    public ConferenceParticipantsAdapter(Context context, List<Participant> itemsList) {
        super(context, 0, itemsList);
        mContext = context;
        mItemsList = itemsList;
    }

    private class ViewHolder{
        TextView item;
        ImageButton delete;
    }
    
	/**
	 * An out-of-range index throws inside remove; the exception is recorded to Crashlytics and
	 * swallowed, leaving the list unchanged.
	 */
	public void deleteConferenceParticipant(int location) {
        try {
            mItemsList.remove(location);
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses the list_screening_item layout, which must provide the item and delete views.
			view = vi.inflate(R.layout.list_screening_item, parent, false);

			holder = new ViewHolder();
			holder.item = (TextView) view.findViewById(R.id.item);
			holder.delete = (ImageButton) view.findViewById(R.id.delete);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Log.d(TAG, "Object is instance of: " + mItemsList.get(position).getClass());

		// Row text is "Name (formatted number)", followed by a newline and the email when one is
		// set; the closing parenthesis is added in either branch.
		String participantString = mItemsList.get(position).getName()+" ("+
				NumberUtil.formatNumberForDisplay(mItemsList.get(position).getNumber(), mContext.getString(R.string.COUNTRY_CODE), true);
		if(mItemsList.get(position).getEmail()!=null) {
			participantString+=")\n"+mItemsList.get(position).getEmail();
		} else {
			participantString+=")";
		}
		holder.item.setText(participantString);
		// position is captured at bind time. After a removal, notifyDataSetChanged rebinds the
		// rows, so each button receives its new position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteConferenceParticipant(position);
				
			}
		});
		return view;
	}	
}

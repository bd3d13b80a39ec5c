/*
 * Renders a mixed directory list in which each ContactItem is either a section header or a contact
 * row of one of three kinds, and picks one of two layouts per row. The adapter keeps its own copy
 * of the items, which getCount and getView read and updateListItems replaces. Contact rows show a
 * name, a formatted number and either a rounded photo or an initial letter on a colored
 * background. End users with a login may also show a status icon through setStatusImage and an
 * absence icon through setAbsenceImage, each switched on by a boolean resource.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.directory.ContactItem;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.util.ImageUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

public class ContactsAdapter extends ArrayAdapter<ContactItem> {

	protected Context context;
	/**
	 * Own copy of the items; getCount and getView use it, so only updateListItems changes what the
	 * list shows.
	 */
	private List<ContactItem> contactList;
	private Random randomColor;
	/**
	 * Fetched once in the constructor and reused for every inflate.
	 */
	private LayoutInflater mInflater;

	private static String TAG = "ContactsAdapter";


	public ContactsAdapter(Context context, List<ContactItem> contactList) {
		super(context,0,contactList);
		this.context = context;		
		this.contactList = new ArrayList<ContactItem>();
		this.contactList.addAll(contactList);
		randomColor = new Random(50);
		mInflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return contactList.size();
	}

	//Update the Contact list
	public void updateListItems(List<ContactItem> contactList)
	{
		// Clear-then-add copies the caller's items; the caller's list itself is not kept.
		this.contactList.clear();
		this.contactList.addAll(contactList);
		notifyDataSetChanged();
	}

	// Contact types: 3 = section header, 2 = search result, 1 = service number, 0 = end user
	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		Log.d(TAG, "getView("+position+")");
		ViewHolder holder = null;
		View view = convertView;

		// The item is read before inflating because its type decides between the header and
		// contact layouts; a null item gets the contact layout.
		ContactItem contactItem = contactList.get(position);
		if (view == null) {
			
			if(contactItem!=null && (contactItem.getContactType() == 3)) {
				view = mInflater.inflate(R.layout.section_header, parent, false);
				holder = new ViewHolder(true);
			} else {
				view = mInflater.inflate(R.layout.list_contact, parent, false);
				holder = new ViewHolder(false);
			}
			holder.initializeElements(view);
			view.setTag(holder);			
		} else {
			
			// Checking if first object in convert view is section or normal contact list item.
			if (((ViewHolder) view.getTag()).isSectionHeader()) {
				// If previous inflated is section object then check for next section object in List 
				// if both object are section then use convertView otherwise inflate new Row
				if(contactList.get(position) != null) {
					// The row types are not declared to the list, so a recycled view may have the
					// other layout; a header view is reused only for a header item, and a contact
					// view only for a contact item.
					if(contactList.get(position).getContactType() == 3) {
						holder = (ViewHolder) view.getTag();
					} else {
						view = mInflater.inflate(R.layout.list_contact, parent, false);
						holder = new ViewHolder(false);
						holder.initializeElements(view);
						view.setTag(holder);	
					}
				} 
			} else {
				// Opposite of above condition
				if(contactList.get(position) != null) {
					if(contactList.get(position).getContactType() != 3) {
						holder = (ViewHolder) view.getTag();
					} else {
						view = mInflater.inflate(R.layout.section_header, parent, false);
						holder = new ViewHolder(true);
						holder.initializeElements(view);
						view.setTag(holder);	
					}
				} 
			}
		}

		// If the item is null while a view is being recycled, holder stays null; this check skips
		// all binding in that case.
		if(contactList.get(position)!=null) {
			Log.d(TAG, "Contact type:"+contactList.get(position).getContactType());
			if(contactList.get(position).getContactType()!=3) {								
				// Contact rows are cleared first so a recycled row keeps no photo, letter, texts
				// or icons from its earlier item; the absence and status icons stay hidden unless
				// the end-user branch turns them on.
				holder.contactPic.setImageBitmap(null);
				holder.contactLetter.setText("");				
				holder.contactName.setText("");
				holder.contactNumber.setText("");
				holder.contactNumber.setVisibility(View.VISIBLE);
				holder.absenceImage.setVisibility(View.GONE);
				holder.statusImage.setVisibility(View.GONE);				
			}
			if(contactList.get(position).getContactType()==3) {
				holder.headerName.setText((String)contactList.get(position).getContactObject());
			} else if(contactList.get(position).getContactType()==2) {				
				SearchResult resultItem = (SearchResult)(contactList.get(position).getContactObject());
				// The name falls back to the "unknown" string resource; its first character
				// becomes the initial when no photo is found.
				String numbername = NameUtil.formatNameForDisplay(resultItem, context.getString(R.string.unknown));
				holder.contactName.setText(numbername);
				holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(resultItem.getNumber(), context.getString(R.string.COUNTRY_CODE),true));
				GradientDrawable sd = (GradientDrawable) holder.contactPic.getBackground();
				int col = 0;			
				// A phone contact is looked up by the full number only to borrow its photo.
				EndUser endUser = Contacts.getPhoneContactUsingFullNumber(resultItem.getNumber(), this.context);			
				if(endUser!=null&&endUser.getContactPic()!=null) {
					holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));	
					holder.contactLetter.setText("");			
				} else {
					holder.contactPic.setImageBitmap(null);	
					holder.contactLetter.setText("");					
					if (numbername.length() > 0) {
						holder.contactLetter.setText(numbername.substring(0, 1));
					}									
					// The colored fill appears only behind the initial; with a photo, col stays 0,
					// which is transparent.
					col = context.getResources().getColor(R.color.ColorPrimaryDark);
				}
				
				sd.setColor(col);
			} else if(contactList.get(position).getContactType()==1) {
				ServiceNumber service = (ServiceNumber)(contactList.get(position).getContactObject());
				holder.contactNumber.setVisibility(View.INVISIBLE);
				// An empty pattern array makes every service number visible. Otherwise the number
				// line shows only when the service's pattern is listed.
				List<String> patList = Arrays.asList(context.getResources().getStringArray(R.array.allowed_visible_number_patterns));
				if(patList.size()<1 || patList.contains(service.getPattern())) {
					holder.contactNumber.setVisibility(View.VISIBLE);
				}
				holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(service.getNumber(), context.getString(R.string.COUNTRY_CODE),true));
				String serviceName = service.getName();
				// A blank name with a visible pattern moves the formatted number into the name
				// line and hides the number line. With a hidden pattern, the name stays blank.
				if(serviceName.trim().equals("")) {
					if(patList.size()<1 || patList.contains(service.getPattern())) {
						serviceName = NumberUtil.formatNumberForDisplay(service.getNumber(),
								context.getString(R.string.COUNTRY_CODE), true);
						holder.contactNumber.setVisibility(View.INVISIBLE);
					}
				}
				holder.contactName.setText(serviceName);

				GradientDrawable sd = (GradientDrawable) holder.contactPic.getBackground();
				int col = 0;			
				EndUser endUser = Contacts.getPhoneContactUsingFullNumber(service.getNumber(), this.context);			
				if(endUser!=null&&endUser.getContactPic()!=null) {
					holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));	
					holder.contactLetter.setText("");			
				} else {
					holder.contactPic.setImageBitmap(null);	
					holder.contactLetter.setText("");					
					// Only names of two or more characters get an initial; a one-character name
					// shows none.
					if (service.getName()!=null && service.getName().length() > 0 && service.getName().length() >1) {
						holder.contactLetter.setText(service.getName().substring(0, 1));
					}

					col = context.getResources().getColor(R.color.ColorPrimaryDark);


				}
				sd.setColor(col);

			} else if (contactList.get(position).getContactType()==0) {
				EndUser euser = (EndUser)(contactList.get(position).getContactObject());
				int col = 0;
				// If the formatted name is blank, the formatted number takes its place and the
				// number line is hidden so it is not shown twice.
				String conName = NameUtil.formatNameForDisplay(euser);
				if(conName.trim().equals("")) {
					conName = NumberUtil.formatNumberForDisplay(euser.getFullNumber(), context.getString(R.string.COUNTRY_CODE),true);
					holder.contactNumber.setVisibility(View.GONE);
				} else {
					holder.contactNumber.setVisibility(View.VISIBLE);
				}
				holder.contactName.setText(conName);
				holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(euser.getFullNumber(), context.getString(R.string.COUNTRY_CODE),true));
				GradientDrawable sd = (GradientDrawable) holder.contactPic.getBackground();
				if(euser.getContactPic()!=null) {
					holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(euser.getContactPic()));	
					holder.contactLetter.setText("");			
				} else {
					holder.contactPic.setImageBitmap(null);	
					holder.contactLetter.setText("");
					if(conName.length() > 0)
					{
					holder.contactLetter.setText(conName.substring(0, 1));
					}
					col = context.getResources().getColor(R.color.ColorPrimaryDark);
				}

				sd.setColor(col);
				
				// The status and absence icons are considered only for end users with a login.
				if(euser.getLogin()!=null) {
					if(context.getResources().getBoolean(R.bool.show_contact_state)) {
						setStatusImage(holder.statusImage,Contacts.getStatus(euser));
					}
					
					//Show contact absence only if it is enabled as part of the resources
                    if(euser.getAbsenceId() > 0 && context.getResources().getBoolean(R.bool.show_contact_absence)) {
						// If no entry is found for the id, the absence icon stays hidden as set by
						// the reset above.
						AbsenceEntry absence = AbsenceEntries.getAbsenceEntry(euser.getAbsenceId());
						if(absence != null) {
						Log.d(TAG, "Absence found with id: "+absence.getId()+ " Reason: "+absence.getReasonId());
						setAbsenceImage(holder.absenceImage,absence.getReasonId());
					}
				}				
			}}

		}

		return view;
	}

	/**
	 * Always makes the view visible at the end. With no matching reason it shows a transparent
	 * background and no bitmap.
	 */
	public void setAbsenceImage(ImageView imgView, Integer reasonId) {
		AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(reasonId);
		// The view is hidden and cleared first, so a reason without image data or with undecodable
		// data shows no leftover bitmap.
		imgView.setVisibility(View.GONE);
		imgView.setImageBitmap(null);
		GradientDrawable sd = (GradientDrawable) imgView.getBackground();
		int col = 0;

		if(absenceReason != null) {
			if(absenceReason.getColor()!=null&&!"".equals(absenceReason.getColor()))  {
				Log.d(TAG, "Absence reason color: "+absenceReason.getColor());
				try {
					col = Color.parseColor(absenceReason.getColor());
				} catch(Exception e) {
					e.printStackTrace();
				}	
			}
			if(absenceReason.getImageData()!=null) {
				// Base64.decode throws IllegalArgumentException on malformed input; the exception
				// is printed and the view keeps no image.
				try {
					byte[] decodedString = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					imgView.setImageBitmap(decodedByte);
				} catch(Exception e) { e.printStackTrace();}
			}
		}

		if(sd!=null)
			sd.setColor(col);
		imgView.setVisibility(View.VISIBLE);

	}

	public void setStatusImage(ImageView imgView, Integer pState) {
		
		// The fill is reset to transparent on every call, so the status icon never keeps a color.
		GradientDrawable sd = (GradientDrawable) imgView.getBackground();
		sd.setColor(0);
		// pState is unboxed for the switch. Each listed value sets a specific drawable, and 407
		// hides the view. Any other value shows the view with whatever drawable it already had.
		switch(pState) {
		case 413:{
			imgView.setImageDrawable(context.getResources().getDrawable( R.drawable.phone_busy ));
			imgView.setVisibility(View.VISIBLE);
		}break;
		case 407:{
			imgView.setVisibility(View.GONE);
		}break;

		case 401:{
			imgView.setImageDrawable(context.getResources().getDrawable( R.drawable.phone_available ));
			imgView.setVisibility(View.VISIBLE);
		}break;
		case 403:{
			imgView.setImageDrawable(context.getResources().getDrawable( R.drawable.phone_ringing ));
			imgView.setVisibility(View.VISIBLE);
		}break;
		case 414:{
			imgView.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_phone_roaming ));
			imgView.setVisibility(View.VISIBLE);
		}break;
		case 402:{
			imgView.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_phone_unavailable ));
			imgView.setVisibility(View.VISIBLE);
		}break;
		default:{
			imgView.setVisibility(View.VISIBLE);
		}break;
		}
	}

	private class ViewHolder {
		/**
		 * Decides which fields initializeElements fills: only headerName for headers, the six
		 * contact views otherwise; the rest stay null.
		 */
		boolean sectionHeader;
		
		public ViewHolder(boolean sectionHeader) {
			this.sectionHeader = sectionHeader;
		}
		
		public void initializeElements(View convertView) {
			if(sectionHeader) {
				headerName = (TextView)convertView.findViewById(R.id.headerName);
			} else {
				contactPic = (ImageView) convertView.findViewById(R.id.contactPic);
				contactLetter = (TextView) convertView.findViewById(R.id.contactLetter);
				contactName = (TextView) convertView.findViewById(R.id.contactName);
				contactNumber = (TextView) convertView.findViewById(R.id.contactNumber);
				absenceImage = (ImageView) convertView.findViewById(R.id.absence);
				statusImage = (ImageView) convertView.findViewById(R.id.status);
			}
		}
		
		ImageView contactPic;
		TextView contactLetter;
		TextView contactName;
		TextView contactNumber;
		ImageView absenceImage;
		ImageView statusImage;
		TextView headerName;
		
		public boolean isSectionHeader() {
			return this.sectionHeader;
		}
	}

}

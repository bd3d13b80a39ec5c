package mobileclient.talviro.com.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.model.callcontrol.Call;
import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.request.Whitepages;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberLookUpUtil;
import mobileclient.talviro.com.util.NumberUtil;

public class NumberLookupLayout extends LinearLayout implements View.OnClickListener {
	private static String TAG = "NumberLookupLayout";
	
	Context mContext;
	SharedPreferences prefs;
	String mCallingNumber;

	TextView lookup;
	Button btnTransfer;
	ImageButton close;

    /**
     * The two tasks run in order, waited for through get() on a thread of their own, so the
     * constructor does not block. The active-calls result may replace mCallingNumber before
     * Whitepages is created with it. The lookup's text is posted to this view. Any exception is
     * only printed, leaving the inflated layout's text.
     */
    public NumberLookupLayout(String callingNumber, Context context) {
        super(context);

        mContext = context;
		mCallingNumber = callingNumber;
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.view_number_lookup, this );
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		initializeElements();
		
        new Thread(new Runnable() {
            public void run() {
        try {
            // Get the call currently on hold or connected and overwrite the possible 
            // indirect number passed into to service being used with.
            // 623: get active calls
            int callResult = (Integer) new Calls(mContext).execute(623).get();
            onGetActiveCallsTaskCompleted(callResult);
            
            // 1001: look up the number
        	final int lookupResult = (Integer) new Whitepages(mCallingNumber, mContext).execute(1001).get();
			post(new Runnable() {
				public void run() {
					onTaskCompleted(lookupResult);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
            }
        }).start();
    }
    

	
	public void initializeElements() {
		lookup = (TextView) findViewById(R.id.lookup);
		btnTransfer = (Button) findViewById(R.id.btnTransfer);
        close = (ImageButton) findViewById(R.id.btnClose);
        
        btnTransfer.setOnClickListener(this);
        close.setOnClickListener(this);
	}
	
	/**
	 * Both buttons remove the overlay. NEW_TASK allows starting from a non-activity context, and
	 * CLEAR_TOP reuses an existing ClientTabActivity by clearing the activities above it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnClose) {
                NumberLookUpUtil.removeCallOverlay();
		} else if (id == R.id.btnTransfer) {
                Intent transferIntent = new Intent(mContext, ClientTabActivity.class);
                transferIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                transferIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(transferIntent);
                
                NumberLookUpUtil.removeCallOverlay();
		}
	}
	
	public void onTaskCompleted(int result)
	{
		Log.d(TAG, "onTaskCompleted(" + result + ")");
		// 1002 is the only code that shows a lookup result. Every other code picks a fixed
		// message, and unlisted codes show "no results".
		if(result == 1002)
		{
			String str = "";
			// Prefer the result whose number equals the E.164 form of the calling number. If none
			// matches, use the first result. An empty or null list falls back to the contact name,
			// then to "unknown".
			if ( Whitepages.getResults() != null && Whitepages.getResults().size() > 0 ) {
				List<SearchResult> results = Whitepages.getResults();
				
				// Only return the/a result that matches the number we searched for and
				// not the other(s) lazily returned by the service.
				for (SearchResult result1 : results) {
					String number = result1.getNumber();
					if ( number.equals( NumberUtil.formatNumberToE164(mCallingNumber, mContext.getString( R.string.COUNTRY_CODE ), false) ) ) {
							str = getResultInfo( result1 );
							break;
					}
				}
				
				if ( str.equals("") ) {
					str = getResultInfo( results.get(0) );		
				}
				
				lookup.setText( Html.fromHtml(str) );
			}else {
				String name = NameUtil.getContactName( NumberUtil.formatNumberForDatabase(mCallingNumber, mContext.getString( R.string.COUNTRY_CODE ), false), mContext );
				if (name.equals("")) {
					name = mContext.getString(R.string.unknown);
				}
				
				lookup.setText( name );
			}
		} else if (result == 103) {
			lookup.setText(mContext.getString(R.string.timeout_message));
		} else if ( result == 1000) {
			lookup.setText( mContext.getString(R.string.number_lookup_unsupported) );
		} else if ( result == 404 ) {
			lookup.setText( mContext.getString(R.string.unknown) );
		} else if ( result == 1 ) {
			lookup.setText( mContext.getString(R.string.no_internet) );
		} else {
			lookup.setText( mContext.getString(R.string.no_results) );
		}
	}

    public void onGetActiveCallsTaskCompleted(int result) {
		Log.d(TAG, "onGetActiveCallsTaskCompleted(" + result + ")");
        switch (result) {
            case 1:
                Log.i(TAG, "No internet connectivity when trying to get active calls.");
                break;
            case 103:
                Log.i(TAG, "Session timed out when getting active calls.");
                break;
            case 104:
                Log.e(TAG, "Not authorized to get active calls.");
                break;
            // 617 is the only code that inspects calls. All other codes just log.
            case 617:
                List<Call> calls = Calls.getActiveIncomingUnansweredCalls();

                if (calls != null && calls.size() > 0) {
                    // A single call is used directly. With several, the inbound session is chosen.
                    // If that session has a redirecting number, the answer-group session whose
                    // service number equals it is applied over it. A missing match keeps the
                    // inbound number.
                    if(calls.size() == 1){
                        updateCallingNumber(calls.get(0));
                    }else{
                        //Multiple calls managed by the service.
                        //Determine the call not answered by the service.
                        Call inboundCall = getInboundSession(calls);
                        if(inboundCall != null){
                            updateCallingNumber(inboundCall);
                            if (!TextUtils.isEmpty(inboundCall.getRedirectingNumber())) {
                                //If call was redirected from answer group, find the call that was answered by the service
                                inboundCall = getAnswerGroupSession(calls, inboundCall.getRedirectingNumber());
                                //If call was redirected we need to check if it had an inner generic number or not
                                updateCallingNumber(inboundCall);
                            }
                        }
                    }
                }
                break;
            default:
                Log.e(TAG, "Failed getting active calls.");
                break;
        }
    }

    //The inbound session is the call with a non-numeric service number and the highest session id.
    private Call getInboundSession(List<Call> callList){
        Call inboundSession = null;
        for (Call call : callList) {
            if(!isNumeric(call.getServiceNumber())){
                if(inboundSession == null ||
                        inboundSession.getSessionId()<call.getSessionId()){
                    inboundSession = call;
                }
            }
        }
        return inboundSession;
    }

    /**
     * Returns the first call whose service number equals the given number, or null when none does.
     */
    private Call getAnswerGroupSession(List<Call> callList, String number){
        for (Call call : callList) {
            if(number.equals(call.getServiceNumber()))
                return call;
        }
        return null;
    }

    /**
     * Uses Long.parseLong, so an optional sign is accepted. Null, empty strings, spaces and values
     * beyond 64 bits count as non-numeric.
     */
    private boolean isNumeric(String number){
        try{
            Long.parseLong(number);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }

    /**
     * The generic number wins over the calling number. A null call, or both numbers empty, leaves
     * mCallingNumber unchanged.
     */
    private void updateCallingNumber(Call call){
        if(call!=null){
            if ( !TextUtils.isEmpty( call.getGenericNumber() ) ) {
                mCallingNumber = call.getGenericNumber();
            } else if(!TextUtils.isEmpty( call.getCallingNumber() )){
                mCallingNumber = call.getCallingNumber();
            }
        }
    }
	
	public String getResultInfo(SearchResult result)
	{
		String firstName, lastName;
		// The literal text "null" is treated as a missing name.
		firstName = (result.getFirstName() != null && !result.getFirstName().equals("null")) ? result.getFirstName() : "";
		lastName = (result.getLastName() != null && !result.getLastName().equals("null")) ? result.getLastName() : "";
		// The last name comes first, separated by one space. With only a first name, the string
		// starts with a space, which the trim below handles.
		String name = lastName + " " + firstName;
		
		// No name matched. Try the database just in case was already entered.
		if ( name.trim().equals("") )
		{
			name = NameUtil.getContactName( NumberUtil.formatNumberForDatabase(mCallingNumber, mContext.getString( R.string.COUNTRY_CODE ), false), mContext );
			if (name.equals("")) {
				name = mContext.getString(R.string.unknown);
			}
		}
		// Builds HTML for Html.fromHtml: the name in bold, a line break, the display-formatted
		// number, then the address on its own line.
		String nameNumberString = "<b>" + TextUtils.htmlEncode(name) + "</b><br />" + NumberUtil.formatNumberForDisplay(mCallingNumber, mContext.getString( R.string.COUNTRY_CODE ), false);	
		nameNumberString += "<br />" + result.getAddress();

		return nameNumberString;
	}
}

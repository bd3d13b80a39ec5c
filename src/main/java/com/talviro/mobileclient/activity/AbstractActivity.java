/*
 * Base for screens that show a single progress dialog, shared with subclasses through the
 * protected field and created lazily on first use. onPause dismisses it and drops the reference,
 * so the next show builds a fresh dialog.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public abstract class AbstractActivity extends Activity {
	
	protected ProgressDialog progressDialog;
		
	public abstract void updateData();
	
	public void dismissDialog() {
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	public void initializeProgressDialog(boolean cancelable){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this); 
        }
		progressDialog.setCancelable(cancelable);
	}
	
	/**
	 * The context only matters when no dialog exists yet; an existing dialog keeps the context it
	 * was built with, and only its cancelable flag is updated.
	 */
	public void initializeProgressDialog(boolean cancelable, Context context){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context); 
        }
		progressDialog.setCancelable(cancelable);
	}
	
	public void showDialog(String message, boolean cancelable){
		initializeProgressDialog(cancelable);
		progressDialog.setMessage(message);
    	progressDialog.show();
	}
	
	public void showDialog(String message, boolean cancelable, Context context){
		initializeProgressDialog(cancelable, context);
		progressDialog.setMessage(message);
    	progressDialog.show();
	}
	
    @Override
    public void onPause() {
    super.onPause();
    dismissDialog();
    //Remove reference -> reset
    progressDialog= null;
    }
}

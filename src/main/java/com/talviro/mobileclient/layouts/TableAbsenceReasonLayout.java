/*
 * Builds a grid of radio buttons, one per absence reason from AbsenceData, and adds it row by row
 * to the view with id absenceReasonLayout, with columnCount buttons per horizontal row. A button
 * can show the reason's Base64 image, scaled to 96 pixels on its longer side. A button starts
 * checked when its reason id matches the current absence entry. A click unchecks every other
 * button in the grid and then calls generateAbsence with that button's reason.
 */
package com.talviro.mobileclient.layouts;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;

import java.util.List;

public class TableAbsenceReasonLayout extends AbsenceReasonLayout {
	
	public TableAbsenceReasonLayout(final OnTaskCompleteListener onTaskCompleteListener, Context context, ProgressDialog progressDialog, int columnCount, int layout) {
		super(onTaskCompleteListener, context, progressDialog, columnCount, layout);
	}
	
	public void initializeElements() {
		// A columnCount below 1 would divide by zero in the row count below, so the method returns
		// and leaves the grid empty.
		if (this.columnCount < 1) {
			return;
		}
		
		int i, j;
		List<AbsenceReason> absenceReasons = AbsenceData.getAbsenceReasons();
		LinearLayout ll;
		LinearLayout.LayoutParams params;
		RadioButton rdbtn;

		// Ceiling division: 7 reasons with 3 columns gives (7 + 2) / 3 = 3 rows, and the last row
		// holds one button.
		int rowCount = (absenceReasons.size() + this.columnCount - 1) / this.columnCount;
		int reasonCount = 0;
		for (i = 0; i < rowCount; i++) {
			ll = new LinearLayout(this.context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// The same params object is given margins later and set on each button in this row, so
			// the row and its buttons share one instance.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1.0f;
			ll.setLayoutParams(params);

			for (j = 0; j < this.columnCount; j++) {
				int id = R.layout.absence_reason_button;
				// The button is inflated with no parent, so its layout params come only from the
				// setLayoutParams call below.
				rdbtn = (RadioButton) this.layoutInflater.inflate(id, null);

				// Slots after the last reason in the final row still inflate a button, but it is
				// never added, and reasonCount still advances.
				if (reasonCount < absenceReasons.size()) {
					final AbsenceReason reason = absenceReasons.get(reasonCount);

					// The reason's id becomes the view id, which ties each button to its reason.
					rdbtn.setId(reason.getId());

					if (reason.getImageData() != null) {
						byte[] encodeByte = Base64.decode(reason.getImageData(), Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
						Drawable d = new BitmapDrawable(getResources(), scaleImage(bitmap, 96));

						rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
					}

					rdbtn.setText(reason.getValue());
					params.setMargins(10, 10, 10, 10);
					rdbtn.setLayoutParams(params);

					AbsenceEntry currentAbsence = AbsenceData.getCurrentAbsenceEntry();

					// getReasonId is unboxed with intValue before it is compared with the button's
					// reason id.
					if (currentAbsence != null && currentAbsence.getReasonId().intValue() == reason.getId()) {
						rdbtn.setChecked(true);
					} else {
						rdbtn.setChecked(false);
					}

					rdbtn.setClickable(true);
					rdbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The buttons sit in separate row LinearLayouts and not in one
							// RadioGroup, so exclusive selection is done by hand. The handler
							// walks every row and checks only the clicked view.
							LinearLayout rows = (LinearLayout) findViewById(R.id.absenceReasonLayout);
							for (int r = 0; r < rows.getChildCount(); r++) {
								if (rows.getChildAt(r) instanceof LinearLayout) {
									LinearLayout row = (LinearLayout) rows.getChildAt(r);
									for (int c = 0; c < row.getChildCount(); c++) {
										if (row.getChildAt(c) instanceof RadioButton) {
											((RadioButton) row.getChildAt(c)).setChecked(row.getChildAt(c) == view);
										}
									}
								}
							}
							// generateAbsence runs after the check states are updated, with the
							// reason captured for this button.
							generateAbsence(reason);
						}
					});
					
					ll.addView(rdbtn);
				}
				reasonCount++;
			}
			((LinearLayout)findViewById(R.id.absenceReasonLayout)).addView(ll);
		}
	}
	
	/**
	 * Intentionally does nothing for this grid layout.
	 */
	public void updateListView() {
		return;
	}

	/**
	 * Scales with integer math. A 200x100 bitmap with requiredSize 96 becomes 96x48 (100*96/200),
	 * and a 50x100 bitmap becomes 48x96. Square and tall images take the else branch, and smaller
	 * images are scaled up, so 48x24 becomes 96x48.
	 */
	public Bitmap scaleImage(Bitmap bm, int requiredSize) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		// Keep the aspect ratio, fitting the longer side to requiredSize
		if (width > height) {
			height = height * requiredSize / width;
			width = requiredSize;
		} else {
			width = width * requiredSize / height;
			height = requiredSize;
		}
		return Bitmap.createScaledBitmap(bm, width, height, false);
	}
}

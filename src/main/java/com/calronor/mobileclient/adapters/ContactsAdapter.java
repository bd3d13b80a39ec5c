/*
 * Overrides the inherited adapter's status-image hook so that a contact's integer presence code is
 * shown as a coloured circle.
 */
package com.calronor.mobileclient.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talviro.mobileclient.types.ContactItem;
import com.calronor.mobileclient.R;

import java.util.List;

public class ContactsAdapter extends com.talviro.mobileclient.adapters.ContactsAdapter {

        public ContactsAdapter(Context context, List<ContactItem> items) {
            super(context, items);
        }

        @Override
        public void setStatusImage(ImageView imageView, Integer presence) {
            // Only codes 63, 65 and 64 get their own colour; any other value, such as 0, gets
            // grey. The image is made visible in every case, and presence must not be null because
            // it is unboxed here.
            if(presence == 63) {
                imageView.setImageResource(R.drawable.green_circle);
            }
            else if (presence == 65) {
                imageView.setImageResource(R.drawable.yellow_circle);
            }
            else if (presence == 64) {
                imageView.setImageResource(R.drawable.red_circle);
            }
            else{ //unknown or unsupported status
                imageView.setImageResource(R.drawable.grey_circle);
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

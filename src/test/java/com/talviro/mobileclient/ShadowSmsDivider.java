package com.talviro.mobileclient;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The device's part of splitting a text into SMS parts: Robolectric's SmsManager has no SMS
 * service, which divideMessage asks for the subscription. A part holds up to 160 characters of a
 * single SMS, or 153 of a multipart one; sending is recorded as ShadowSmsManager does.
 */
@Implements(SmsManager.class)
public class ShadowSmsDivider extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        int size = text.length() <= 160 ? 160 : 153;
        for (int i = 0; i < text.length() || parts.isEmpty(); i += size)
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        return parts;
    }
}

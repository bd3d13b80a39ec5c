package com.talviro.mobileclient.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's operator from the telephony service.
 */
public class NetworkUtil {

    private static NetworkUtil instance;

    private final TelephonyManager telephonyManager;

    private NetworkUtil(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null)
            instance = new NetworkUtil(context.getApplicationContext());
        return instance;
    }

    /**
     * MCC and MNC of the SIM's operator as one string, e.g. "24201"; "" without a SIM.
     */
    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }
}

package com.talviro.mobileclient.utils;

import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The forms of a phone number the client uses. country is the ISO 3166 region of numbers given
 * without country code (R.string.COUNTRY, e.g. "NO").
 * - International: E.164, "+4791234567".
 * - Database: the same without "+", "4791234567"; the types add the "+" back when read.
 * - Display: international, grouped, "+47 91 23 45 67".
 * Numbers the numbering plan does not know (extensions, short and service codes) keep their
 * digits as typed, without separators.
 */
public class NumberUtil {

    public static String formatNumberToInternationalFormat(String number, String country) {
        String e164 = PhoneNumberUtils.formatNumberToE164(number, country);
        return e164 != null ? e164 : PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * Null gives "", as for a call from a hidden number.
     */
    public static String formatNumberForDatabase(String number, String country) {
        if (number == null)
            return "";
        String international = formatNumberToInternationalFormat(number, country);
        return international.startsWith("+") ? international.substring(1) : international;
    }

    /**
     * Null gives "". A number the numbering plan does not know is shown as given.
     */
    public static String formatNumberForDisplay(String number, String country) {
        if (number == null)
            return "";
        String e164 = PhoneNumberUtils.formatNumberToE164(number, country);
        return e164 != null ? PhoneNumberUtils.formatNumber(e164, country) : number;
    }

    /**
     * Whether the number is one of the country's (or, with "+", its own country's) mobile numbers.
     */
    public static boolean isValidMobileNumber(String number, String country) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            PhoneNumberUtil.PhoneNumberType type = util.getNumberType(util.parse(number, country));
            return type == PhoneNumberUtil.PhoneNumberType.MOBILE
                    || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
        } catch (NumberParseException e) {
            return false;
        }
    }
}

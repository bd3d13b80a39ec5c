package mobileclient.talviro.com.util;

import android.net.Uri;

/**
 * Phone number forms. The switchboard keeps full numbers in E.164 form ("+4722334455"); short
 * numbers (extensions, service numbers under seven digits) and codes with '*' or '#' are kept as
 * they are.
 * <p>
 * countryCode is the calling code of the app's home country (R.string.COUNTRY_CODE, e.g. "47";
 * "+47" and "0047" are read the same way). A number without "+" or "00" is a national number of
 * that country, and a single leading 0 is its trunk prefix.
 * <p>
 * fromSwitchboard says where the number comes from. true: it was handed out by the switchboard,
 * which may leave out the "+" of a full number, so digits that begin with the country code and
 * are long enough to hold a national number after it are taken as international ("4722334455").
 * false: it was typed or comes from the phone, so such digits are a national number.
 */
public class NumberUtil {

    /** National numbers have at least this many digits; fewer make a short number. */
    private static final int MIN_NATIONAL_LENGTH = 7;

    /**
     * @return the form the switchboard stores and expects: E.164 for full numbers, short numbers
     * and codes cleaned of spaces and separators; "" for null
     */
    public static String formatNumberForDatabase(String number, String countryCode, boolean fromSwitchboard) {
        if (number == null) {
            return "";
        }
        String cleaned = clean(number);
        String international = toInternational(cleaned, countryDigits(countryCode), fromSwitchboard);
        return international != null ? international : cleaned;
    }

    /**
     * @return the E.164 form ("+4722334455"), the same form the switchboard stores
     */
    public static String formatNumberToE164(String number, String countryCode, boolean fromSwitchboard) {
        return formatNumberForDatabase(number, countryCode, fromSwitchboard);
    }

    /**
     * @return the number as the user reads it: home-country numbers in national form grouped in
     * pairs ("22 33 44 55"; an odd count starts with three digits: "123 45 67"), other
     * countries' numbers in E.164 form, short numbers and codes as given; "" for null
     */
    public static String formatNumberForDisplay(String number, String countryCode, boolean fromSwitchboard) {
        if (number == null) {
            return "";
        }
        String cc = countryDigits(countryCode);
        String international = toInternational(clean(number), cc, fromSwitchboard);
        if (international == null) {
            return number.trim();
        }
        if (!cc.isEmpty() && international.startsWith("+" + cc)) {
            return group(international.substring(1 + cc.length()));
        }
        return international;
    }

    /**
     * @return what follows "tel:" when the phone dials the number itself: full numbers in E.164
     * form, so the call works at home and abroad, short numbers and codes as typed, with '#'
     * escaped so the URI keeps it; "" for null
     */
    public static String formatNumberForMobileDialing(String number, String countryCode, boolean fromSwitchboard) {
        return formatNumberForDatabase(number, countryCode, fromSwitchboard).replace("#", Uri.encode("#"));
    }

    /**
     * @return whether an SMS can go to the number: a full number that, in the home country, lies
     * in its mobile range (Norway, 47: eight digits starting with 4 or 9). Numbers of other
     * countries pass when they have a plausible E.164 length.
     */
    public static boolean isValidMobileNumber(String number, String countryCode, boolean fromSwitchboard) {
        if (number == null) {
            return false;
        }
        String cc = countryDigits(countryCode);
        String international = toInternational(clean(number), cc, fromSwitchboard);
        if (international == null || international.length() - 1 > 15) {
            return false;
        }
        if (!cc.isEmpty() && international.startsWith("+" + cc)) {
            String national = international.substring(1 + cc.length());
            if (cc.equals("47")) {
                return national.matches("[49][0-9]{7}");
            }
            return national.length() >= MIN_NATIONAL_LENGTH;
        }
        return international.length() - 1 >= 8;
    }

    /**
     * Keeps digits, '*', '#' and a leading '+'; drops spaces, dashes, brackets and the like.
     */
    private static String clean(String number) {
        String trimmed = number.trim();
        StringBuilder cleaned = new StringBuilder();
        if (trimmed.startsWith("+")) {
            cleaned.append('+');
        }
        for (char c : trimmed.toCharArray()) {
            if ((c >= '0' && c <= '9') || c == '*' || c == '#') {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }

    private static String countryDigits(String countryCode) {
        String digits = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    /**
     * @return "+" followed by country code and national number, or null for a short number, a
     * code with '*' or '#', or nothing at all
     */
    private static String toInternational(String cleaned, String cc, boolean fromSwitchboard) {
        if (cleaned.contains("*") || cleaned.contains("#")) {
            return null;
        }
        if (cleaned.startsWith("+")) {
            return cleaned.length() > 1 ? cleaned : null;
        }
        if (cleaned.startsWith("00")) {
            return cleaned.length() > 2 ? "+" + cleaned.substring(2) : null;
        }
        if (fromSwitchboard && !cc.isEmpty() && cleaned.startsWith(cc)
                && cleaned.length() - cc.length() >= MIN_NATIONAL_LENGTH) {
            return "+" + cleaned;
        }
        if (cleaned.length() < MIN_NATIONAL_LENGTH) {
            return null;
        }
        if (cleaned.startsWith("0")) {
            cleaned = cleaned.substring(1);
        }
        return "+" + cc + cleaned;
    }

    /**
     * Pairs of digits separated by spaces; an odd count starts with a group of three.
     */
    private static String group(String digits) {
        StringBuilder grouped = new StringBuilder();
        int first = digits.length() % 2 == 1 && digits.length() > 1 ? 3 : 2;
        int i = Math.min(first, digits.length());
        grouped.append(digits, 0, i);
        while (i < digits.length()) {
            grouped.append(' ').append(digits, i, Math.min(i + 2, digits.length()));
            i += 2;
        }
        return grouped.toString();
    }
}

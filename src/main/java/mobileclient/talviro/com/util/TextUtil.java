package mobileclient.talviro.com.util;

import java.util.Locale;

public class TextUtil {

    /**
     * Upper-cases the first letter with the given locale and leaves the rest as it is:
     * "contacts" gives "Contacts".
     */
    public static String CapFirstLetter(String text, Locale locale) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }
}

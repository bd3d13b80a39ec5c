package com.talviro.mobileclient.config;

/**
 * Named values shared by the screens: the tabs (their names are the tab tags and the stored
 * "first_tab" preference), the overlay positions ("display_position") and the server's locale ids.
 */
public class Parameter {

    public enum Tabs {
        Absence,
        Agenda,
        Queues,
        Logs,
        Contacts,
        Employees,
        CombinedContacts,
        Conference,
        Dialer,
        MobilIP,
        Preferences
    }

    public enum Positions {
        Top,
        Middle,
        Bottom
    }

    public enum Locale {
        no,
        en,
        de,
        da;

        /**
         * The server's id of a language code: its position in this list. Languages the server
         * does not know map to English.
         */
        public static int toInt(String languageCode) {
            for (Locale locale : values()) {
                if (locale.name().equals(languageCode))
                    return locale.ordinal();
            }
            return en.ordinal();
        }
    }
}

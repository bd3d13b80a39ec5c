/*
 * Event only holds public static final int codes, grouped into the hundreds blocks that the class
 * comment maps, with no state or behaviour. Because each field is a compile-time constant, classes
 * that read one get its value copied in when they compile, so changing a number means recompiling
 * every class that uses it, not only this one. Every value in the file is distinct, and the blocks
 * do not overlap. Many blocks list their codes out of numeric order, so check a whole block before
 * choosing a new number.
 */
package mobileclient.talviro.com.events;

/**
 *
 * EVENTS LIST - mapping for activity callbacks
 *
 * ERROR CODES:
 * 0-99 - General global errors
 * 100-199 - Login related
 * 200-299 - Absence related
 * 300-399 - Skill based routing related
 * 400-499 - Presence related
 * 500-599 - CTC/Mode related
 * 600-699 - Call management related
 * 700-799 - Conference related
 * 800-899 - Interaction related
 * 900-999 - Log related
 * 1000-1099 - Whitepages related
 *
 * 1000 - WHITEPAGES_NOT_SUPPORTED
 * 1001 - NUMBER_LOOK_UP
 * 1002 - RESULTS_FOUND
 */
public class Event {

    // Global response events
    public static final int FAIL = 0;
    /**
     * Global codes use 0 to 3, which leaves 4 to 99 free in the general block.
     */
    public static final int NO_INTERNET = 1;
    public static final int OFFLINE = 2;
    public static final int ONLINE = 3;

    // Login events
    public static final int LOGGED_IN = 100;
    /**
     * Login codes run from 100 to 116 in declared order with no gaps, so the next free login value
     * is 117.
     */
    public static final int LOGGED_OUT = 101;
    public static final int LOGGED_IN_OFFLINE = 102;
    public static final int SESSION_TIMEOUT = 103;
    public static final int NOT_AUTHORIZED = 104;
    public static final int NO_SUBSCRIPTION = 105;
    public static final int LOGIN_FAILED = 106;
    public static final int PASSWORD_SENT = 107;
    public static final int USER_NOT_FOUND = 108;
    public static final int LOGIN_USER = 109;
    public static final int LOGOUT_USER = 110;
    public static final int RESET_PASSWORD = 111;
    public static final int SEND_PASSWORD = 112;
    public static final int PASSWORD_SENDING_FAILED = 113;
    public static final int REGISTRATION_SUCCESS = 114;
    public static final int UNREGISTERED = 115;
    public static final int REGISTRATION_FAIL = 116;

    // Absence events
    public static final int ABSENCES_UPDATED = 200;
    /**
     * Absence codes run from 200 to 244 in declared order with no gaps, so the next free absence
     * value is 245.
     */
    public static final int ABSENCE_REASONS_UPDATED = 201;
    public static final int ABSENCE_TYPES_UPDATED = 202;
    public static final int CURRENT_ABSENCE_UPDATED = 203;
    public static final int ABSENCE_UPDATED = 204;
    public static final int ABSENCE_UPDATE_FAIL = 205;
    public static final int ABSENCE_NOT_SUPPORTED = 206;
    public static final int UPDATE_CURRENT_ABSENCE_ENTRY = 207;
    public static final int UPDATE_ABSENCE_ENTRIES = 208;
    public static final int SET_CURRENT_ABSENCE_ENTRY = 209;
    public static final int REMOVE_CURRENT_ABSENCE_ENTRIES = 210;
    public static final int ADD_ABSENCE_ENTRY = 211;
    public static final int REMOVE_ABSENCE_ENTRY = 212;
    public static final int REMOVE_ALL_ABSENCE_ENTRIES = 213;
    public static final int UPDATE_ABSENCE_REASONS = 214;
    public static final int UPDATE_ABSENCE_REASONS_V2 = 215;
    public static final int UPDATE_MODES = 216;
    public static final int SET_MODE = 217;
    public static final int UPDATE_ABSENCE_REASONS_FOR_USER = 218;
    public static final int SET_ABSENCE_REASONS_FOR_USER = 219;
    public static final int ABSENCE_REASON_UPDATED = 220;
    public static final int UPDATE_ABSENCE_TYPES = 221;
    public static final int UPDATE_PA_PROFILE = 222;
    public static final int SET_PA_PROFILE = 223;
    public static final int PA_PROFILE_UPDATED = 224;
    public static final int UPDATE_ABSENCE_FORWARDING_NUMBER = 225;
    public static final int SET_ABSENCE_FORWARDING_NUMBER = 226;
    public static final int UPDATE_ABSENCE_COLLEAGUE_NUMBER = 227;
    public static final int SET_ABSENCE_COLLEAGUE_NUMBER = 228;
    public static final int UPDATE_ABSENCE_SWITCHBOARD_NUMBER = 229;
    public static final int SET_ABSENCE_SWITCHBOARD_NUMBER = 230;
    public static final int UDPATE_ABSENCE_PROFILE = 231;
    public static final int SET_ABSENCE_PROFILE = 232;
    public static final int ABSENCE_PROFILE_UPDATED = 233;
    public static final int ACTIVE_PROFILE_UPDATED = 234;
    public static final int ABSENCE_SWITCHBOARD_NUMBER_UPDATED = 235;
    public static final int ABSENCE_COLLEAGUE_NUMBER_UPDATED = 236;
    public static final int ABSENCE_FORWADING_NUMBER_UPDATED = 237;
    public static final int PA_PROFILE_UPDATE_FAIL = 238;
    public static final int ABSENCE_FORWADING_NUMBER_UPDATE_FAIL = 239;
    public static final int ABSENCE_COLLEAGUE_NUMBER_UPDATE_FAIL = 240;
    public static final int ABSENCE_SWITCHBOARD_NUMBER_UPDATE_FAIL = 241;
    public static final int ACTIVE_PROFILE_UPDATE_FAIL = 242;
    public static final int ABSENCE_PROFILE_UPDATE_FAIL = 243;
    /**
     * At 244 this is the highest absence code. The failure codes 238 to 244 follow a different
     * order from the success codes 233 to 237 that their names pair with, so match them by name
     * and not by offset.
     */
    public static final int ABSENCE_REASON_UPDATE_FAIL = 244;

    // Private forwarding/Time routing events
    public static final int PRIVATE_FORWARDING_ACTIVATED_UPDATED = 590;
    /**
     * These four codes take 587 to 590, which is inside the 500 to 599 block that the class
     * comment assigns to CTC/Mode. They fill the gap between the configuration failures that end
     * at 586 and the entries from 591 to 599 further down, so this group and the configuration
     * block share one numeric range.
     */
    public static final int PRIVATE_FORWARDING_UPDATE_FAIL = 588;
    public static final int TIME_ROUTING_UPDATE_FAIL = 587;
    public static final int TIME_ROUTING_ACTIVATED_UPDATED = 589;

    // Configuration events
    public static final int CONFIGURATIONS_UPDATED = 500;
    /**
     * Together with the private forwarding group above, the configuration codes use every value
     * from 500 to 599. No number is left free here, so a new code for this area needs a value
     * outside this block.
     */
    public static final int WHITELIST_UPDATED = 502;
    public static final int DISPLAY_NUMBER_UPDATED = 501;
    public static final int PROFILE_UPDATED = 503;
    public static final int ABSENCE_ACVTIVATED_FOR_MOBILE = 504;
    public static final int ANSWER_GROUP_NUMBER_UPDATED = 505;
    public static final int SWITCHBOARD_NUMBER_UPDATED = 506;
    public static final int COLLEAGUE_NUMBER_UPDATED = 507;
    public static final int FORWADING_NUMBER_UPDATED = 508;
    public static final int COMPANY_NUMBER_UPDATED = 509;
    public static final int TIME_ROUTING_ACVTIVATED_FOR_MOBILE = 510;
    public static final int MODE_UPDATED = 511;
    public static final int MODES_UPDATED = 512;
    public static final int NO_REPLY_TIME_UPDATED = 513;
    public static final int UPDATE_DISPLAY_COMPANY_NUMBER = 514;
    public static final int SET_COMPANY_NUMBER = 515;
    public static final int SET_FOLLOW_AGENT_STATE = 516;
    public static final int SET_SHOW_COMPANY_NUMBER = 517;
    public static final int UPDATE_DISPLAY_NUMBER = 518;
    public static final int SET_DISPLAY_NUMBER = 519;
    public static final int UPDATE_DISPLAY_NUMBER_AFTER_WORK_HOURS = 520;
    public static final int SET_DISPLAY_NUMBER_AFTER_WORK_HOURS = 521;
    public static final int UPDATE_FORWARDING_NUMBER = 522;
    public static final int SET_FORWARDING_NUMBER = 523;
    public static final int UPDATE_COLLEAGUE_NUMBER = 524;
    public static final int SET_COLLEAGUE_NUMBER = 525;
    public static final int UPDATE_SWITCHBOARD_NUMBER = 526;
    public static final int SET_SWITCHBOARD_NUMBER = 527;
    public static final int UPDATE_ANSWER_GROUP_NUMBER = 528;
    public static final int SET_ANSWER_GROUP_NUMBER = 529;
    public static final int UPDATE_ABSENCE_ACTIVATED_FOR_MOBILE = 530;
    public static final int SET_ABSENCE_ACTIVATED_FOR_MOBILE = 531;
    public static final int UPDATE_TIME_ROUTING_ACTIVATED_FOR_MOBILE = 532;
    public static final int SET_TIME_ROUTING_ACTIVATED_FOR_MOBILE = 533;
    public static final int UPDATE_PROFILES = 534;
    public static final int UPDATE_ACTIVE_PROFILE = 535;
    public static final int SET_ACTIVE_PROFILE = 536;
    public static final int UPDATE_WHITELIST = 537;
    public static final int SET_WHITELIST = 538;
    public static final int DELETE_WHITELIST_ENTRY = 539;
    public static final int ADD_WHITELIST_ENTRY = 540;
    public static final int UPDATE_NO_REPLY_TIME = 541;
    public static final int SET_NO_REPLY_TIME = 542;
    public static final int UPDATE_NO_REPLY_TIME_FN = 543;
    public static final int SET_NO_REPLY_TIME_FN = 544;
    public static final int NO_REPLY_TIME_FN_UPDATED = 545;
    public static final int UPDATE_EUNV_DISPLAY_NUMBER = 546;
    public static final int SET_EUNV_DISPLAY_NUMBER = 547;
    public static final int UPDATE_DISPLAY_NUMBER_PROFILE = 548;
    public static final int SET_DISPLAY_NUMBER_PROFILE = 549;
    public static final int DISPLAY_NUMBER_PROFILE_UPDATED = 550;
    public static final int BLACKLIST_UPDATED = 551;
    public static final int UPDATE_BLACKLIST = 552;
    public static final int SET_BLACKLIST = 553;
    public static final int UPDATE_WORKING_HOURS = 554;
    /**
     * The working-hours codes are 554, 555 and 556, even though 556 is listed before 555. CLIR
     * (557 to 559) and the end-user number codes (560 to 564) are also listed out of numeric
     * order.
     */
    public static final int WORKING_HOURS_UPDATED = 556;
    public static final int SET_WORKING_HOURS = 555;
    public static final int CLIR_UPDATED = 559;
    public static final int UPDATE_CLIR = 557;
    public static final int SET_CLIR = 558;
    public static final int EDIT_END_USER_NUMBER = 561;
    public static final int UPDATE_END_USER_NUMBERS = 560;
    public static final int END_USER_NUMBERS_UPDATED = 562;
    public static final int END_USER_NUMBER_UPDATED = 563;
    public static final int END_USER_NUMBER_UPDATE_FAIL = 564;
    public static final int UPDATE_MEMBER_SYNC = 565;
    public static final int SET_MEMBER_SYNC = 566;
    public static final int SYNC_MEMBERS_UPDATED = 567;
    public static final int SYNC_MEMBER_UPDATED = 568;
    public static final int NO_REPLY_TIME_UPDATE_FAIL = 569;
    public static final int COMPANY_NUMBER_UPDATE_FAIL = 570;
    public static final int PROFILE_UPDATE_FAIL = 571;
    public static final int DISPLAY_NUMBER_UPDATE_FAIL = 572;
    public static final int DISPLAY_NUMBER_PROFILE_UPDATE_FAIL = 573;
    public static final int SYNC_MEMBER_UPDATE_FAIL = 574;
    public static final int FORWADING_NUMBER_UPDATE_FAIL = 575;
    public static final int MODE_UPDATE_FAIL = 576;
    public static final int TIME_ROUTING_ACVTIVATED_FOR_MOBILE_FAIL = 577;
    public static final int ABSENCE_ACVTIVATED_FOR_MOBILE_FAIL = 578;
    public static final int WHITELIST_UPDATE_FAIL = 579;
    public static final int BLACKLIST_UPDATE_FAIL = 580;
    public static final int CLIR_UPDATE_FAIL = 581;
    /**
     * In these three lines the numbers count down: 584, 583, then 582. They return to ascending
     * order at 585.
     */
    public static final int ANSWER_GROUP_NUMBER_UPDATE_FAIL = 584;
    public static final int SWITCHBOARD_NUMBER_UPDATE_FAIL = 583;
    public static final int COLLEAGUE_NUMBER_UPDATE_FAIL = 582;
    public static final int NO_REPLY_TIME_FN_UPDATE_FAIL = 585;
    public static final int WORKING_HOURS_UPDATE_FAIL = 586;
    /**
     * From here to the end of the block the values count down from 599. The last two lines break
     * that pattern and take 591 and 592.
     */
    public static final int SET_WORK_HOUR_DISPLAY_NUMBER_PROFILE = 599;
    public static final int UPDATE_WORK_HOUR_DISPLAY_NUMBER_PROFILE = 598;
    public static final int SET_EUNV_BUSINESS_NUMBER = 597;
    public static final int SET_EUNV_PRIVATE_NUMBER = 596;
    public static final int UPDATE_END_USER_ACCESS_LIST = 595;
    public static final int SET_PRIVATE_FORWARDING_ACTIVATED = 594;
    public static final int SET_TIME_ROUTING_ACTIVATED = 593;
    public static final int UPDATE_TIME_ROUTING_ACTIVATED = 591;
    public static final int UPDATE_PRIVATE_FORWARDING_ACTIVATED = 592;

    /**
     * Call / contact / presence state
     */
    public static final int SERVICE_NUMBERS_UPDATED = 405;
    /**
     * These two take 405 and 406 of the presence run declared below. Counting them, every value
     * from 400 to 416 is used exactly once, so the next free presence code is 417.
     */
    public static final int SERVICE_DATA_UPDATED = 406;
    /**
     * Presence and directory codes use 400 to 416 and are declared out of order. Check a new value
     * against every line of this block.
     */
    public static final int AVAILABLE_STATE = 401;
    /**
     * DIRECTORY_UPDATED holds 400, the lowest value of the run, and DIRECTORY_UPDATE_FAIL holds
     * 416, the highest, even though AVAILABLE_STATE is declared first.
     */
    public static final int DIRECTORY_UPDATED = 400;
    public static final int DIRECTORY_UPDATE_FAIL = 416;
    public static final int UNAVAILABLE_STATE = 402;
    /**
     * Among the state codes, AVAILABLE 401, UNAVAILABLE 402, RINGING 403 and UNKNOWN 404 are
     * contiguous. NO_STATE 407, BUSY 413 and ROAMING 414 sit among the directory and contact
     * codes, so a range test such as 401 to 404 misses three of the states.
     */
    public static final int ROAMING_STATE = 414;
    public static final int BUSY_STATE = 413;
    public static final int RINGING_STATE = 403;
    public static final int NO_STATE = 407;
    public static final int UNKNOWN_STATE = 404;
    public static final int UPDATE_CONTACT_STATUS = 409;
    public static final int UPDATE_DIRECTORY = 408;
    public static final int SET_CONTACT_IMAGE = 412;
    public static final int UPDATE_CONTACT_IMAGE = 411;
    public static final int UPDATE_SERVICE_NUMBERS = 410;
    public static final int UPDATE_END_USER_TERMINALS = 415;

    /**
     * Skill-based routing codes fill 300 to 314 with no gaps, so the next free value is 315. The
     * failure codes 305 and 306 sit between the agent login pair 303/304 and SKILL_NOT_SUPPORTED
     * at 307.
     */
    public static final int SKILLS_UPDATED = 300;
    public static final int SKILL_UPDATED = 301;
    public static final int SKILL_UPDATE_FAIL = 305;
    public static final int AGENT_STATUS_UPDATED = 302;
    public static final int AGENT_UPDATE_FAIL = 306;
    public static final int AGENT_LOGGED_IN = 303;
    public static final int AGENT_LOGGED_OUT = 304;
    public static final int SKILL_NOT_SUPPORTED = 307;
    public static final int UPDATE_SKILLS = 308;
    public static final int UPDATE_AGENT_STATUS = 309;
    public static final int LOGIN_AGENT = 310;
    public static final int LOGOUT_AGENT = 311;
    public static final int EDIT_SKILL = 312;
    public static final int UPDATE_QUEUE_AGENTS = 313;
    public static final int QUEUE_AGENTS_UPDATED = 314;

    // Click to call/Call Management events
    public static final int CLICK_TO_CALL_FAIL = 601;
    /**
     * The call management, call and call error groups below together use 600 to 628 and 631 to
     * 633. That leaves 629 and 630 as the only unused values below 634 in the 600 block.
     */
    public static final int CLICK_TO_CALL_NOT_SUPPORTED = 602;
    public static final int TRANSFER_CALL_WITH_SESSION = 620;
    public static final int TRANSFER_CALL_WITH_DTO = 619;
    public static final int CONSULTATION_CALL = 621;
    public static final int CONNECT_A_TO_C = 622;
    public static final int UPDATE_ACTIVE_CALLS = 623;
    public static final int PARK_CALL = 624;
    public static final int RETRIEVE_CALL = 625;
    public static final int DISCONNECT_CALL = 626;
    public static final int TOGGLE_CALL = 627;
    public static final int ACTIVE_CALLS_UPDATED = 617;
    /**
     * ACTIVE_CALLS_UPDATE_FAIL holds 628, the top of the contiguous run, while
     * ACTIVE_CALLS_UPDATED holds 617, just below CLICK_TO_CALL at 618.
     */
    public static final int ACTIVE_CALLS_UPDATE_FAIL = 628;
    public static final int CLICK_TO_CALL = 618;

    // Call events
    public static final int CALL_INCOMING = 632;
    /**
     * Incoming, outgoing and connected take 632, 631 and 633, after the unused 629 and 630. The
     * other call outcomes are interleaved with the error codes below; for example, CALL_TRANSFERED
     * at 604 lies between CANNOT_CALL_SELF at 603 and CALL_TRANSFER_NOT_SUPPORTED at 606.
     */
    public static final int CALL_OUTGOING = 631;
    public static final int CALL_CONNECTED = 633;
    public static final int CALL_RETRIEVED = 609;
    public static final int CALL_PARKED = 613;
    public static final int CALL_TOGGLED = 615;
    public static final int CALL_TRANSFERED = 604;
    public static final int CALL_TRANSFERED_REQUIRES_MANUAL_HANGUP = 605;
    public static final int CALL_DISCONNECTED = 611;

    // Call errors
    public static final int CALL_SET_UP = 600;
    /**
     * By number, each outcome is followed by its failure: 609 retrieved and 610 retrieve fail, 611
     * disconnected and 612 disconnect fail, 613 parked and 614 park fail, 615 toggled and 616
     * toggle fail.
     */
    public static final int CANNOT_CALL_SELF = 603;
    public static final int CALL_TRANSFER_FAIL = 608;
    public static final int CALL_TRANSFER_NOT_SUPPORTED = 606;
    public static final int CANNOT_TRANSFER_CALL_TO_SELF = 607;
    public static final int RETRIEVE_CALL_FAIL = 610;
    public static final int DISCONNECT_CALL_FAIL = 612;
    public static final int PARK_CALL_FAIL = 614;
    public static final int TOGGLE_CALL_FAIL = 616;

    // Interaction events
    public static final int SEND_SMS_FAIL = 801;
    /**
     * Interaction codes use every value from 800 to 807. SMS_SENT (800) and EMAIL_SENT (803) come
     * first in their groups by number, and the SEND_SMS and SEND_EMAIL codes take the last two
     * values, 806 and 807.
     */
    public static final int SMS_SENT = 800;
    public static final int SEND_SMS_NOT_SUPPORTED = 802;
    public static final int SEND_EMAIL_FAIL = 804;
    public static final int SEND_EMAIL_NOT_SUPPORTED = 805;
    public static final int SEND_SMS = 806;
    public static final int SEND_EMAIL = 807;
    public static final int EMAIL_SENT = 803;

    // Conference events
    public static final int UPDATE_RESERVED_CONFERENCES = 700;
    /**
     * CONFERENCES_UPDATED is 709, placed after the reservation outcomes. The conference block
     * therefore fills 700 to 711, with the call failure codes at 710 and 711.
     */
    public static final int CONFERENCES_UPDATED = 709;
    public static final int RESERVE_CONFERENCE = 701;
    public static final int CONFERENCE_RESERVED = 702;
    public static final int CONFERENCE_RESERVED_EMAIL_SENT = 703;
    public static final int CONFERENCE_RESERVED_SMS_SENT = 704;
    /**
     * Codes 703 to 708 give one value for each email/SMS outcome of a reservation: 703 email only,
     * 704 SMS only, 705 both sent, 706 email sent but SMS failed, 707 the reverse, and 708 both
     * failed.
     */
    public static final int CONFERENCE_RESERVED_EMAIL_AND_SMS_SENT = 705;
    public static final int CONFERENCE_RESERVED_EMAIL_SENT_SMS_FAILED = 706;
    public static final int CONFERENCE_RESERVED_SMS_SENT_EMAIL_FAILED = 707;
    public static final int CONFERENCE_RESERVED_SMS_FAILED_EMAIL_FAILED = 708;
    public static final int CONFERENCE_CALL_FAIL = 710;
    public static final int CONFERENCE_CALL_NOT_SUPPORTED = 711;

    // Logs
    public static final int SERVICE_NUMBER_LOGS = 900;
    /**
     * Log codes use 900 to 904 with no gaps, which leaves 905 to 999 free.
     */
    public static final int END_USER_LOGS = 901;
    public static final int UPDATE_END_USER_LOGS = 902;
    public static final int UPDATE_SERVICE_NUMBER_LOGS = 903;
    public static final int END_USER_LOGS_UPDATED = 904;

    // Whitepages
    public static final int WHITEPAGES_NOT_SUPPORTED = 1000;
    /**
     * Whitepages codes use 1000 to 1002, which leaves 1003 to 1099 free in that block.
     */
    public static final int NUMBER_LOOK_UP = 1001;
    public static final int RESULTS_FOUND = 1002;

    /**
     * These two take 1100 and 1101, which lie above the 1000 to 1099 whitepages range and outside
     * every range the class comment lists, so they form a block of their own.
     */
    public static final int FORWARDING_NUMBER_UPDATE_FAIL_OUTSIDE_WHITELIST = 1100;
    public static final int ABSENCE_FORWARDING_NUMBER_UPDATE_FAIL_OUTSIDE_WHITELIST = 1101;

}

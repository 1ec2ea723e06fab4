/*
 * String keys shared across the app: an intent action, names of persisted content entries, a
 * preferences file name and a log tag, added to the base constants.
 */
package com.welvibex.app;

import com.welvibex.core.BaseConstants;

public interface SchneiderConstants extends BaseConstants {

    String ACTION_RESTORE = "com.welvibex.app.SchneiderConstants.intent.action.RESTORE";

    String CONTENT_COUNTRIES = "countries";
    String CONTENT_SELECTED_COUNTRY = "selected_country";
    String CONTENT_SELECTED_CURRENCY = "selected_currency";
    /**
     * Filled with String.format and an integer, so 7 gives switch_boards_7.
     */
    String CONTENT_SWITCH_BOARDS_FORMAT = "switch_boards_%1$d";

    String PREFERENCES_PRICES = "prices";

    String TAG = "Schneider";

}

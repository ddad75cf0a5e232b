/*
 * Turns a string preference into one of CardForm's field-mode constants, reading only the app-wide
 * default preferences of the given Context.
 */
package com.melvitix.dunia.activities.braintree_api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.braintreepayments.cardform.view.CardForm;

/**
 * Payment settings kept in the app's default preferences.
 */
public class Settings {

    /**
     * How the drop-in's card form treats the cardholder name: "required", "optional", or by
     * default "disabled".
     */
    public static int getCardholderNameStatus(Context context) {
        // A missing key gives "disabled", and any other value, including a different letter case
        // of the two matched words, also falls through to FIELD_DISABLED.
        String status = PreferenceManager.getDefaultSharedPreferences(context).getString("cardholder_name_status", "disabled");
        if ("required".equals(status)) {
            return CardForm.FIELD_REQUIRED;
        } else if ("optional".equals(status)) {
            return CardForm.FIELD_OPTIONAL;
        }
        return CardForm.FIELD_DISABLED;
    }
}

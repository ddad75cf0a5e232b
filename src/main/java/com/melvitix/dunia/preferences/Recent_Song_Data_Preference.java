/*
 * Keeps one PlayerModel in the app's default SharedPreferences as JSON under the key "userdata".
 * save serialises the model with Gson, getSave reads it back or returns null when nothing is
 * stored, and clear deletes it.
 */
package com.melvitix.dunia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.melvitix.dunia.modelclases.PlayerModel;

public class Recent_Song_Data_Preference {

    private static Recent_Song_Data_Preference instance;
    private Context context;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private static final String USER_DATA_SAVE = "userdata";


    private static final String POSITION = "position";


    /*Common exposed Method */
    public static Recent_Song_Data_Preference getInstance(Context context) {

        // A missing instance, or one built with a null context, is replaced; otherwise the
        // existing instance is returned and the new context is ignored.
        if (instance == null || instance.context == null) {

            instance = new Recent_Song_Data_Preference(context);
        }

        return instance;
    }


    /**
     * private Constructor for make it singleton
     */
    private Recent_Song_Data_Preference(Context context) {

        if (context == null) {
            return;
        }

        // Uses the default preferences rather than the "values" file, so this store and
        // Preference_saved never share or clear each other's keys.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;
    }

    // Stores the player model as JSON.
    public void save(Context context, PlayerModel playerModel) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonPlayerModel = gson.toJson(playerModel);
        editor = mPreferences.edit();
        editor.putString(USER_DATA_SAVE, jsonPlayerModel);
        editor.apply();
    }

    public PlayerModel getSave(Context context) {
        // The contains check means a never-saved or cleared entry yields null instead of parsing a
        // missing string.
        if (mPreferences.contains(USER_DATA_SAVE)) {
            String jsonPlayerModel = mPreferences.getString(USER_DATA_SAVE, null);
            Gson gson = new Gson();

            return gson.fromJson(jsonPlayerModel,PlayerModel.class);

        } else
            return null;
    }

    public void clear() {
        // Removes only the saved model, so getSave returns null until save runs again.
        editor = mPreferences.edit();
        editor.remove(USER_DATA_SAVE);
        editor.apply();
    }
}

/*
 * Keeps the app's user, session and artist-profile values as strings in one private
 * SharedPreferences file, reached through a single shared instance returned by getInstance. Every
 * getter reads one fixed key and falls back to a default, which is an empty string for most keys.
 * Every setter opens a fresh editor, puts one key and calls apply(), so the next getter sees the
 * value at once while the disk write happens in the background. The key strings are the stored
 * format: renaming one leaves earlier saved values unreachable. The login flag shares its key with
 * the file name, and clear() removes only that flag.
 */
package com.melvitix.dunia.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference_saved {
    /**
     * Process-wide instance; it is replaced only when it is missing or was built with a null
     * context.
     */
    private static Preference_saved instance;
    /**
     * Stays null when the constructor got a null context, which getInstance takes as the sign to
     * build a new instance.
     */
    private Context context;
    /**
     * Handle to the "values" file that every getter and setter goes through.
     */
    private SharedPreferences mPreferences;
    /**
     * Shared by all setters, but each setter overwrites it with a new editor before writing, so no
     * pending edit carries over between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Used twice: as the preferences file name and as the key of the login flag read by
     * check_login, so that flag is the entry clear() removes.
     */
    private static final String VALUES_STORE = "values";

    private String artistName;


    /*Common exposed Method */
    public static Preference_saved getInstance(Context context) {

        // A first call, or an earlier call made with a null context, leaves no usable instance, so
        // a new one is built; otherwise the passed context is ignored and the existing instance is
        // returned.
        if (instance == null || instance.context == null) {

            instance = new Preference_saved(context);
        }

        return instance;
    }




    /*Constructor*/

    /**
     * private Constructor for make it singleton
     */
    private Preference_saved(Context context) {

        // With a null context neither field is set, and context stays null so the next getInstance
        // call tries again.
        if (context == null) {
            return;
        }

        // MODE_PRIVATE keeps the file private to this app, and asking for the same name returns
        // the same underlying preferences each time.
        mPreferences = context.getSharedPreferences(VALUES_STORE,
                Context.MODE_PRIVATE);

        this.context = context;
    }





    /*Getter and setter */
    public String getSession_id()
    {
        // Returns the empty string when no session id was ever stored, so an unset id and an empty
        // one read the same.
        return mPreferences.getString("session_id", "");

    }

    public void setSession_id(String session_id)
    {
        // Every setter below follows this pattern: a new editor, one put, then apply(). apply()
        // updates the in-memory map right away and writes the file asynchronously, so a getter
        // called next already sees the value. Under SharedPreferences rules, putting null removes
        // the key, so the getter returns its default again.
        editor = mPreferences.edit();
        editor.putString("session_id", session_id);
        editor.apply();
    }



    public String getUser_id()
    {
        return mPreferences.getString("user_id", "");

    }

    public void setUser_id(String userId)
    {
        editor = mPreferences.edit();
        editor.putString("user_id", userId);
        editor.apply();
    }



    public String getAPIToken()
    {
        return mPreferences.getString("api_token", "");

    }

    public void setAPIToken(String api_token)
    {
        editor = mPreferences.edit();
        editor.putString("api_token", api_token);
        editor.apply();
    }


    public String get_Base_url()
    {
        return mPreferences.getString("base_url", "");

    }

    public void setBase_url(String base_url)
    {
        editor = mPreferences.edit();
        editor.putString("base_url", base_url);
        editor.apply();
    }

    public String get_Check_From()
    {
        return mPreferences.getString("check_from", "");

    }

    public void set_Check_From(String check_from)
    {
        editor = mPreferences.edit();
        editor.putString("check_from", check_from);
        editor.apply();
    }


    public String getName()
    {
        // The key "Name" is capitalised while "firstName" is not; keys are case-sensitive, so each
        // getter and its setter must keep the exact same spelling.
        return mPreferences.getString("Name", "");

    }

    public void setName(String Name)
    {
        editor = mPreferences.edit();
        editor.putString("Name", Name);
        editor.apply();
    }

    public String getFirstName()
    {
        return mPreferences.getString("firstName", "");

    }

    public void setFirstName(String firstName)
    {
        editor = mPreferences.edit();
        editor.putString("firstName", firstName);
        editor.apply();
    }


    public String getEmail()
    {
        return mPreferences.getString("Email", "");

    }

    public void setEmail(String email)
    {
        editor = mPreferences.edit();
        editor.putString("Email", email);
        editor.apply();
    }



    public String getLasttName()
    {
        // The key is spelled "LasttName" here and in the setter; changing that spelling would lose
        // any value already saved under it.
        return mPreferences.getString("LasttName", "");

    }

    public void setLasttName(String lasttName)
    {
        editor = mPreferences.edit();
        editor.putString("LasttName", lasttName);
        editor.apply();
    }


    public String getZipcode()
    {
        return mPreferences.getString("Zipcode", "");

    }

    public void setZipcode(String zipCode)
    {
        editor = mPreferences.edit();
        editor.putString("Zipcode", zipCode);
        editor.apply();
    }

    public String getbirthDate()
    {
        return mPreferences.getString("birthDate", "");

    }

    public void setbirthDate(String birthDate)
    {
        editor = mPreferences.edit();
        editor.putString("birthDate", birthDate);
        editor.apply();
    }

    public String getuserPicture()
    {
        return mPreferences.getString("userPicture", "");

    }

    public void setuserPicture(String userPicture)
    {
        editor = mPreferences.edit();
        editor.putString("userPicture", userPicture);
        editor.apply();
    }

    public String getgender()
    {
        return mPreferences.getString("gender", "");

    }

    public void setgender(String gender)
    {
        editor = mPreferences.edit();
        editor.putString("gender", gender);
        editor.apply();
    }


    public String getloginType()
    {
        // Unlike the other getters, this one defaults to "fan", so a fresh install reports a fan
        // login until setloginType stores something else.
        return mPreferences.getString("loginType", "fan");

    }

    public void setloginType(String loginType)
    {
        editor = mPreferences.edit();
        editor.putString("loginType", loginType);
        editor.apply();
    }

    public String check_login()
    {
        // Reads the key "values", which is also the file name; it defaults to "false", so an unset
        // flag and a cleared flag both return "false".
        return mPreferences.getString(VALUES_STORE, "false");

    }

    public void set_check_login(String check_login)
    {
        editor = mPreferences.edit();
        // Any string is accepted and check_login returns it unchanged; for example, storing "true"
        // makes check_login return "true" until clear() runs.
        editor.putString(VALUES_STORE, check_login);
        editor.apply();
    }


    public String check_from_fb()
    {
        return mPreferences.getString("from_fb", "");

    }

    public void set_check_from_fb(String from_fb)
    {
        editor = mPreferences.edit();
        editor.putString("from_fb", from_fb);
        editor.apply();
    }

    public void clear()
    {
        editor = mPreferences.edit();
        // Removes only the login flag key and keeps the session, token and profile entries. For
        // example, after set_check_login("true") and setSession_id("abc"), clear() makes
        // check_login return "false" while getSession_id still returns "abc".
        editor.remove(VALUES_STORE);
        editor.apply();
    }

    public void setArtistName(String artistName)
    {
        editor = mPreferences.edit();
        editor.putString("artistName", artistName);
        editor.apply();
    }

    public String getArtistName()
    {
        return mPreferences.getString("artistName", "");
    }

    public void setDescription(String description)
    {
        editor = mPreferences.edit();
        editor.putString("description", description);
        editor.apply();
    }

    public String getDescription()
    {
        return mPreferences.getString("description", "");
    }

    public void set_Genre_Tag(String genre_tag)
    {
        editor = mPreferences.edit();
        editor.putString("genre_tag", genre_tag);
        editor.apply();
    }

    public String getGenre_tag()
    {
        return mPreferences.getString("genre_tag", "");
    }

    public void set_Location(String Location)
    {
        editor = mPreferences.edit();
        // Most profile keys from here on carry a leading underscore; getLocation reads the same
        // "_Location" key, so both sides must change together.
        editor.putString("_Location", Location);
        editor.apply();
    }

    public String getLocation()
    {
        return mPreferences.getString("_Location", "");
    }


    public void set_Record_Label(String RecordLabel)
    {
        editor = mPreferences.edit();
        editor.putString("_Record_Label", RecordLabel);
        editor.apply();
    }

    public String getRecord_Label()
    {
        return mPreferences.getString("_Record_Label", "");
    }


    public void set_Contact_info(String Contact_info)
    {
        editor = mPreferences.edit();
        editor.putString("_Contact_info", Contact_info);
        editor.apply();
    }

    public String getContact_info()
    {
        return mPreferences.getString("_Contact_info", "");
    }


    public void set_Website(String Website)
    {
        editor = mPreferences.edit();
        editor.putString("_Website", Website);
        editor.apply();
    }

    public String getWebsite()
    {
        return mPreferences.getString("_Website", "");
    }


    public void set_Facebook(String Facebook)
    {
        editor = mPreferences.edit();
        editor.putString("_Facebook", Facebook);
        editor.apply();
    }

    public String getFacebook()
    {
        return mPreferences.getString("_Facebook", "");
    }


    public void set_Instagram(String Instagram)
    {
        editor = mPreferences.edit();
        editor.putString("_Instagram", Instagram);
        editor.apply();
    }

    public String getInstagram()
    {
        return mPreferences.getString("_Instagram", "");
    }


    public void set_Snapchat(String Snapchat)
    {
        editor = mPreferences.edit();
        editor.putString("_Snapchat", Snapchat);
        editor.apply();
    }

    public String getSnapchat()
    {
        return mPreferences.getString("_Snapchat", "");
    }



    public void set_Twitter(String Twitter)
    {
        editor = mPreferences.edit();
        editor.putString("_Twitter", Twitter);
        editor.apply();
    }

    public String getTwitter()
    {
        return mPreferences.getString("_Twitter", "");
    }



    public void set_BandCamp(String BandCamp)
    {
        editor = mPreferences.edit();
        editor.putString("_BandCamp", BandCamp);
        editor.apply();
    }

    public String getBandCamp()
    {
        return mPreferences.getString("_BandCamp", "");
    }

    public void set_Spotify(String Spotify)
    {
        editor = mPreferences.edit();
        editor.putString("_Spotify", Spotify);
        editor.apply();
    }

    public String getSpotify()
    {
        return mPreferences.getString("_Spotify", "");
    }


    public void set_claim_status(String claim_status)
    {
        editor = mPreferences.edit();
        // Unlike its neighbours, "claim_status" has no leading underscore, and its getter reads
        // the same bare key.
        editor.putString("claim_status", claim_status);
        editor.apply();
    }

    public String get_claim_status()
    {
        return mPreferences.getString("claim_status", "");
    }






    public void set_Youtube_feed(String Youtube_feed)
    {
        editor = mPreferences.edit();
        editor.putString("_Youtube_feed", Youtube_feed);
        editor.apply();
    }

    public String getYoutubefeed()
    {
        return mPreferences.getString("_Youtube_feed", "");
    }


    public void set_Soundcloud(String Soundcloud)
    {
        editor = mPreferences.edit();
        editor.putString("_Soundcloud", Soundcloud);
        editor.apply();
    }

    public String getSoundcloud()
    {
        return mPreferences.getString("_Soundcloud", "");
    }


    public void set_Tags(String Tags)
    {
        editor = mPreferences.edit();
        editor.putString("_Tags", Tags);
        editor.apply();
    }

    public String getTags()
    {
        return mPreferences.getString("_Tags", "");
    }


    public void set_Email_for_fan(String Email_for_fan)
    {
        editor = mPreferences.edit();
        editor.putString("_Email_for_fan", Email_for_fan);
        editor.apply();
    }

    public String getEmail_for_fan()
    {
        return mPreferences.getString("_Email_for_fan", "");
    }


    public void set_Alias(String Alias)
    {
        editor = mPreferences.edit();
        editor.putString("_Alias", Alias);
        editor.apply();
    }

    public String getAlias()
    {
        return mPreferences.getString("_Alias", "");
    }


    public void set_Stripe_id(String Stripe_id)
    {
        editor = mPreferences.edit();
        editor.putString("_Stripe_id", Stripe_id);
        editor.apply();
    }

    public String getStripe_id()
    {
        return mPreferences.getString("_Stripe_id", "");
    }


    public void set_Rating(String Rating)
    {
        editor = mPreferences.edit();
        editor.putString("_Rating", Rating);
        editor.apply();
    }

    public String getRating()
    {
        return mPreferences.getString("_Rating", "");
    }


    public void set_ThumbnailImage(String ThumbnailImage)
    {
        editor = mPreferences.edit();
        editor.putString("_ThumbnailImage", ThumbnailImage);
        editor.apply();
    }

    public String getThumbnailImage()
    {
        return mPreferences.getString("_ThumbnailImage", "");
    }

    public void set_Username(String Username)
    {
        editor = mPreferences.edit();
        editor.putString("_Username", Username);
        editor.apply();
    }

    public String getUsername()
    {
        // Like every getter here, it reads the live preferences on each call and keeps no cached
        // copy.
        return mPreferences.getString("_Username", "");
    }
}

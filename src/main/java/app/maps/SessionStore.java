/*
 * Keeps one set of login details in the app's default SharedPreferences, under keys taken from
 * string resources. saveSession copies six values from a LanguageSettings. loadSession builds a
 * new LanguageSettings from those keys, with defaults for keys that are missing, and clearSession
 * overwrites everything but the language with "nil". Each write method replaces the editor field
 * with a fresh edit(), so no pending changes carry between calls.
 */
package app.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmerix.android.deliveryapp.R;

import models.LanguageSettings;

/**
 * This class is used to store a logged in User in SharedPreferences
 */
public class SessionStore
{

    private final Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    /**
     * Constructor for SessionStore
     * Automatically calls InitPreferences()
     * @param c Context class
     */
    public SessionStore(Context c)
    {
        context = c;
        InitPreferences();
    }

    /**
     * Called in constructor, sets up SharedPreferences
     */
    private void InitPreferences()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Save details of User to SharedPreferences
     * @param user session details to save
     */
    public void saveSession(LanguageSettings user)
    {
        editor = prefs.edit();
        editor.putString(context.getString(R.string.shared_logged), user.getLoginStatus());
        editor.putString(context.getString(R.string.shared_type), user.getUserType());
        editor.putString(context.getString(R.string.shared_username), user.getLoginId());
        editor.putString(context.getString(R.string.shared_password), user.getLoginPass());
        editor.putString(context.getString(R.string.shared_language), user.getLanguage());
        editor.putString(context.getString(R.string.shared_login_type), user.getLoginType());
        // apply writes in the background and reports no result, whereas clearSession uses commit,
        // which writes synchronously and returns whether it succeeded.
        editor.apply();
    }

    /**
     * Clear details of User from SharedPreferences, keeping the chosen language
     * @return clearSession status
     */
    public boolean clearSession()
    {
        // The stored language is read first and written back so it survives the clear; if none was
        // stored, "English" is saved.
        String language = prefs.getString(context.getResources().getString(R.string.shared_language), "English");
        editor = prefs.edit();
        // "nil" marks a cleared value, and loadSession returns the same "nil" for a key that was
        // never written, so callers cannot tell the two cases apart.
        editor.putString(context.getString(R.string.shared_logged), "nil");
        editor.putString(context.getString(R.string.shared_type), "nil");
        editor.putString(context.getString(R.string.shared_username), "nil");
        editor.putString(context.getString(R.string.shared_password), "nil");
        editor.putString(context.getString(R.string.shared_login_type), "nil");
        editor.putString(context.getString(R.string.shared_language), language);
        return editor.commit();
    }

    /**
     * Retrieve details of the logged in User
     * @return A new object with details loaded from SharedPreferences
     */
    public LanguageSettings loadSession()
    {
        LanguageSettings session = new LanguageSettings();
        session.setLoginStatus(prefs.getString(context.getResources().getString(R.string.shared_logged), "nil"));
        session.setUserType(prefs.getString(context.getResources().getString(R.string.shared_type), "nil"));
        session.setLoginId(prefs.getString(context.getResources().getString(R.string.shared_username), "nil"));
        session.setLoginPass(prefs.getString(context.getResources().getString(R.string.shared_password), "nil"));
        session.setLanguage(prefs.getString(context.getResources().getString(R.string.shared_language), "English"));
        // Login type falls back to "mail" only when the key is absent; after clearSession it reads
        // back as "nil".
        session.setLoginType(prefs.getString(context.getResources().getString(R.string.shared_login_type), "mail"));
        return session;
    }

}

/*
 * Keeps one push token string in the app's private preference file, "uutisvahti_preferences", and
 * reads it back. Each save is written to disk before saveToken returns.
 */
package fi.melrivia.uutisvahti.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseTokenStore {
    private final Context context;
    private static String TOKEN_KEY = "FIREBASE_TOKEN";

    public FirebaseTokenStore(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("uutisvahti_preferences", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Returns null until a token has been saved.
        return getPreferences(context).getString(TOKEN_KEY, null);
    }

    @SuppressLint("ApplySharedPref")
    public void saveToken(String token) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(TOKEN_KEY, token);

        // commit writes on the calling thread and returns only after the write finishes, which is
        // why the lint warning that prefers apply is suppressed.
        editor.commit();
    }
}

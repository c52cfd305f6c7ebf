/*
 * Saves and reads a user id string under "user_id" in the same private preference file that
 * FirebaseTokenStore uses. Saves commit synchronously.
 */
package fi.melrivia.uutisvahti.userId;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class UserIdRepository {
    private final Context context;

    public UserIdRepository(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("uutisvahti_preferences", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Returns null until an id has been saved.
        return getPreferences().getString("user_id", null);
    }

    @SuppressLint("ApplySharedPref")
    public void saveUserId(String userId) {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putString("user_id", userId);
        editor.commit();
    }
}

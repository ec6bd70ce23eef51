package stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the sign-in service: the account signed in on this device. Its uid is made once and
 * kept in the device's preferences; it holds no key and signs in with no server.
 */
public class SignIn {

    public static class Account {
        public final String uid;
        public final String email;

        Account(String uid, String email) {
            this.uid = uid;
            this.email = email;
        }
    }

    public static Account getAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        return new Account(uid, uid.substring(0, 8) + "@reader.example");
    }

}

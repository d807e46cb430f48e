// Stand-in for the Fast framework's stored login (served by no registry): user name and password kept
// in the app's SharedPreferences across starts.
package Fast.DAL;

import Fast.Activity.BasePage;

import android.content.Context;
import android.content.SharedPreferences;

public class UserVerify {
    private static SharedPreferences prefs(Context context) {
        BasePage page = BasePage.getInstance();
        String name = page != null ? page.getConfigAppName() : context.getPackageName();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Fast.Model.UserVerify getVerify(Context context) {
        SharedPreferences p = prefs(context);
        Fast.Model.UserVerify v = new Fast.Model.UserVerify();
        v.username = p.getString("verify_username", "");
        v.password = p.getString("verify_password", "");
        return v;
    }

    public static void saveVerify(Context context, String username, String password) {
        prefs(context).edit().putString("verify_username", username).putString("verify_password", password).apply();
    }

    public static boolean isVerifyEmpty(Context context) {
        return getVerify(context).username.isEmpty();
    }

    public static void clearVerify(Context context) {
        prefs(context).edit().remove("verify_username").remove("verify_password").apply();
    }
}

// Stand-in for the Fast framework's app info helper (served by no registry): the manifest's versionName.
package Fast.Helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppHelper {
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

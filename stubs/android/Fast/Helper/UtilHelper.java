// Stand-in for the Fast framework's UI utilities (served by no registry): toasts, a progress dialog on
// the current screen, rounding.
package Fast.Helper;

import Fast.Activity.BasePage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UtilHelper {
    private static ProgressDialog progress;

    private static Context screen() {
        Activity a = BasePage.getCurrentActivity();
        return a != null ? a : BasePage.getInstance();
    }

    public static void MessageShow(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void MessageShow(String message) { MessageShow(screen(), message); }

    public static void MessageShowPro(Context context, String message) {
        MessageShowProHide();
        progress = new ProgressDialog(context instanceof Activity ? context : screen());
        progress.setMessage(message);
        progress.show();
    }

    public static void MessageShowPro(String message) { MessageShowPro(screen(), message); }

    public static void MessageShowProHide() {
        if (progress != null && progress.isShowing()) progress.dismiss();
        progress = null;
    }

    /** value rounded half-up to the given number of decimal places. */
    public static double Round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

// Stand-in for the Fast framework's device helper (served by no registry): dp to pixels.
package Fast.Helper;

import android.content.Context;

public class MobileHelper {
    public static int dpToPX(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

// Stand-in for the Fast framework's popup window (served by no registry): a Dialog showing a layout
// across the full width of the screen.
package Fast.Helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

public class WindowDialog extends Dialog {
    public enum WindowType { MaxWidth }

    public WindowDialog(Context context, int layout, WindowType type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

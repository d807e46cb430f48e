// Stand-in for the Fast framework's confirmation dialog (served by no registry): 确定 runs the
// listener, 取消 just closes.
package Fast.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper {
    public interface OnClickListener { void onClick(); }

    private final Context context;
    private String title, message;

    public AlertHelper(Context context) { this.context = context; }

    public void setTitle(String title) { this.title = title; }
    public void setMessage(String message) { this.message = message; }

    public void show(final OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { listener.onClick(); }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

// Stand-in for the Fast framework's view finder (served by no registry), the type of the `__` field
// of BaseActivity/BaseFragmentV1: finds views under a root by id or by android:tag and reads/writes them.
package Fast.Helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewFinder {
    private final View root;

    public ViewFinder(View root) { this.root = root; }

    public View get(int id) { return root.findViewById(id); }
    public View get(String tag) { return root.findViewWithTag(tag); }

    public String getText(int id) { return ((TextView) get(id)).getText().toString(); }
    public String getText(String tag) { return ((TextView) get(tag)).getText().toString(); }

    public void setText(int id, String text) { ((TextView) get(id)).setText(text); }
    public void setText(String tag, String text) { ((TextView) get(tag)).setText(text); }

    public void setImageResource(int id, int resId) { ((ImageView) get(id)).setImageResource(resId); }
    public void setImageResource(String tag, int resId) { ((ImageView) get(tag)).setImageResource(resId); }
}

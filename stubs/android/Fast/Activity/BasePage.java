// Stand-in for the Fast framework's application base (served by no registry): keeps the host, the
// app's config name (its SQLite database and preferences), the current Activity and the app font.
package Fast.Activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BasePage extends Application {
    private static BasePage instance;
    private static Activity current;
    private String host = "";
    private String configAppName;
    private int sqliteDbFrom;

    public static BasePage getInstance() { return instance; }

    /** The Activity created or resumed last (null when none is alive). */
    public static Activity getCurrentActivity() { return current; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }

    /** Name of the app's SQLite database and preferences. */
    public void setConfigAppName(String name) { this.configAppName = name; }
    public String getConfigAppName() { return configAppName != null ? configAppName : getPackageName(); }

    /** Where the SQLite database comes from; the tables are always made from the model classes here. */
    public void setSqliteDbFrom(int from) { this.sqliteDbFrom = from; }
    public int getSqliteDbFrom() { return sqliteDbFrom; }

    protected abstract void _OnInit();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { current = a; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) { current = a; }
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { if (current == a) current = null; }
        });
        _OnInit();
    }

    /** The app's text font, taken from an asset. */
    public static class SystemFont {
        private static Typeface font;

        public static void setFontPath(String assetPath) {
            font = Typeface.createFromAsset(instance.getAssets(), assetPath);
        }

        /** Gives every TextView under root the app font (keeping its style). */
        static void apply(View root) {
            if (font == null || root == null) return;
            if (root instanceof TextView) {
                Typeface old = ((TextView) root).getTypeface();
                ((TextView) root).setTypeface(font, old == null ? Typeface.NORMAL : old.getStyle());
            } else if (root instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) root;
                for (int i = 0; i < g.getChildCount(); i++) apply(g.getChildAt(i));
            }
        }
    }
}

// Stand-in for the Fast framework's Activity base (served by no registry): runs _OnInit/_OnResume/
// _OnActivityResult and gives the screen its view finder (__), image loader and model binding.
package Fast.Activity;

import Fast.Helper.ImageHelper;
import Fast.Helper.ViewBinding;
import Fast.Helper.ViewFinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseActivity extends Activity {
    protected Context CurrContext = this;
    /** The content root set by setContentView. */
    protected View CurrView;
    protected ViewFinder __;
    protected ImageHelper imageHelper = new ImageHelper();
    protected ViewBinding viewBinding = new ViewBinding();

    protected abstract void _OnInit();
    protected abstract void _OnResume();
    protected abstract void _OnActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _OnInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _OnResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        CurrView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        BasePage.SystemFont.apply(CurrView);
        __ = new ViewFinder(CurrView);
    }
}

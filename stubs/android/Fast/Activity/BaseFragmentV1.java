// Stand-in for the Fast framework's Fragment base (served by no registry): inflates the given layout
// and runs _OnCreate/_OnInit/_OnResume; _OnRefresh is run by the tab view once isInit() is true.
package Fast.Activity;

import Fast.Helper.ImageHelper;
import Fast.Helper.ViewFinder;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragmentV1 extends Fragment {
    private final int layout;
    private boolean init;
    protected Context CurrContext;
    protected ViewFinder __;
    protected ImageHelper imageHelper = new ImageHelper();

    public BaseFragmentV1(int layout) { this.layout = layout; }

    public abstract void _OnCreate();
    public abstract void _OnInit(View view);
    public abstract void _OnResume();
    public abstract void _OnRefresh();

    /** True once _OnInit has run. */
    public boolean isInit() { return init; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrContext = getActivity();
        _OnCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        BasePage.SystemFont.apply(view);
        __ = new ViewFinder(view);
        _OnInit(view);
        init = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _OnResume();
    }
}

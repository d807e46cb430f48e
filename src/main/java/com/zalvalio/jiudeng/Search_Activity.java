/*
 * Only inflates the search layout on init; the lifecycle hooks and the click switch perform no
 * actions, so the screen adds no behaviour of its own.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

public class Search_Activity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void _OnInit() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void _OnResume() {

    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}

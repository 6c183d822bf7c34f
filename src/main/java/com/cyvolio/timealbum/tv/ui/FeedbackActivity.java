/*
 * Shows the feedback screen: it inflates the feedback layout and sets the title bar text from a
 * string resource.
 */
package com.cyvolio.timealbum.tv.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;

public class FeedbackActivity extends TABaseActivity {

    private TextView mTvTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_new);
        initViews();
    }

    private void initViews(){
        // The title view is found in the inflated layout, so setContentView must run first.
        mTvTitleBar = (TextView) findViewById(R.id.tv_titletext);
        mTvTitleBar.setText(getString(R.string.str_feedback_title));
    }

}

/*
 * Shows a static FAQ screen on the shared base activity, setting the title text in code after the
 * layout is inflated.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;

public class QAActivity extends TABaseActivity {

	private TextView mTvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_new);
		
		mTvTitle = (TextView) findViewById(R.id.tv_titletext);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText("常见问题");
	}
	
	/**
	 * Launches this screen from any Context with a plain intent and no extras.
	 */
	public static void showNotFoundXZB (Context context){
		Intent intent = new Intent(context, QAActivity.class);
		context.startActivity(intent);
	}

}

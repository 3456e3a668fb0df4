/*
 * Shows the about screen inside CoderActivity's title-bar frame. It hides the right button, sets
 * the title from a resource, and uses the left button to go back.
 */
package com.cn7782.safe.android.activity;

import android.os.Bundle;
import android.view.View;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;

/**
 * 关于我们
 */
public class AboutActivity extends CoderActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.about);
		hideBtnRight();
		setTitle(R.string.about_title);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
}

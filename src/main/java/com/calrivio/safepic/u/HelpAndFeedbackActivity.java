/*
 * Reuses the parent's web page screen and adds a right toolbar button that starts
 * FeedBackActivity; the parent's onCreate must run first, since it creates the toolbar views set
 * here.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrivio.safepic.R;

/**
 * The help page at intent_url, and the way into FeedBackActivity (the toolbar's right button).
 */
public class HelpAndFeedbackActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown only until the page loads, when the parent writes the page's own title over it.
		toolbar_title.setText(R.string.help_feedback);
		toolbar_tv_right.setText(R.string.advice);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FeedBackActivity.class));
			}
		});
	}
}

package com.calrivio.safepic.u;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;

/**
 * The help page at intent_url, and the way into FeedBackActivity (the toolbar's right button).
 */
public class HelpAndFeedbackActivity extends BaseActivityForPrivacy {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		setToolBar();
		toolbar_title.setText(R.string.help_feedback);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setText(R.string.advice);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FeedBackActivity.class));
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppUtil.format(getIntent().getStringExtra("intent_url")));
	}
}

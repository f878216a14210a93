/*
 * Loads the address passed as intent_url into a WebView, after AppUtil.format has had the chance
 * to point it at another host, and mirrors each page's title into the toolbar. Subclasses call
 * this onCreate first and then change the toolbar, but the page's title still overwrites
 * toolbar_title once it arrives.
 */
package com.calrivio.safepic.u;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;

/**
 * Shows the page at intent_url (help, agreement, forgotten password, banners) with its title in
 * the toolbar.
 */
public class WebViewActivity extends BaseActivityForPrivacy {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setToolBar();
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar_title.setText(title);
            }
        });
        webView.loadUrl(AppUtil.format(getIntent().getStringExtra("intent_url")));
    }

}

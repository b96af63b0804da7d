/*
 * Base for web page screens: sets the title from the "title" extra, enables JavaScript and loads
 * getUrl() in a WebView. The plain WebViewClient keeps link navigation inside the view instead of
 * handing it to a browser.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torrelia.indergarten.core.R;

/**
 * 网页：标题取 "title"，打开 getUrl() 的网页，页内链接仍在本页打开；ad_ok 是留给子类的活动按钮，默认不显示
 */
public abstract class BaseWebActivity extends BaseTitleActivity {
	protected TextView ad_ok;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_base_web);
		setTitleShow(true, false);
		setTitleText(getIntent().getStringExtra("title"));
		ad_ok = (TextView) findViewById(R.id.ad_ok);
		WebView web = (WebView) findViewById(R.id.base_web_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		String url = getUrl();
		// A null or empty url leaves the WebView blank.
		if (!TextUtils.isEmpty(url)) {
			web.loadUrl(url);
		}
	}

	/**
	 * 要打开的网页，默认取 "url"
	 */
	protected String getUrl() {
		// Subclasses can override this to build the address another way.
		return getIntent().getStringExtra("url");
	}
}

/*
 * Shows the service explanation page in a WebView. The URL is the configured "ip_port" base value
 * with "findServiceHelp.do?type=service" appended. setupWebView applies the settings and a custom
 * client before loading. When the activity is destroyed the WebView is detached from its container
 * and destroyed before the superclass teardown.
 */
package com.zenvator.doctor.ui.center;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;

public class MemberServerDescriptionActivity extends YibaoActivity {

	private String serverUrl;                   // 网址
	private WebView webView;                    // 网络加载
	private LinearLayout webContainer;          // 网页容器

	@Override
	protected int getLayoutId() {
		return R.layout.activity_member_server_description;
	}

	@Override
	protected void initViews() {
		initTitleBar(R.string.setting_explain, true);
		webView = (WebView) findViewById(R.id.member_server_webview);
		webContainer = (LinearLayout) findViewById(R.id.member_server_linear);
	}

	@Override
	protected void initData() {
		serverUrl = getConfig().getValue("ip_port") + "findServiceHelp.do?type=service";
		setupWebView();
	}

	@Override
	protected void bindListeners() {

	}

	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The mixed-content setting exists only from API 21, so it is applied only on those
		// versions.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.setWebViewClient(new SslTrustWebViewClient());
		webView.loadUrl(serverUrl);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Detaching the WebView from its parent before destroy keeps destroy from running on a
			// view that is still attached.
			webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Cancels any page load that hits an SSL error. Returning true from shouldOverrideUrlLoading
	 * tells the WebView not to follow navigations, and nothing else handles them, so links inside
	 * the page do not open.
	 */
	public class SslTrustWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}
}

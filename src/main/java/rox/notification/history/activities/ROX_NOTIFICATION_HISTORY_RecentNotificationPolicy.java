/*
 * Shows the privacy policy page bundled in the app's assets inside a WebView. A progress dialog is
 * shown when a page starts loading and dismissed when it finishes.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rox.notification.history.R;

public class ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy extends Activity {

	WebView webView;
	ProgressDialog progressDialog;
	String pageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rox_notification_history_recent_notification_policy);
		webView = (WebView) findViewById(R.id.web);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// The client shows the dialog in onPageStarted and dismisses it in onPageFinished, so the
		// dialog stays visible while the page loads.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl("file:///android_asset/roxanne_privacy_policy.html");
	}

}

/*
 * Shows the full text of an item picked in TransferNewsFragment. initData takes the item's URL
 * from the static TransferNewsFragment.datasend, asks the full-text service for a feed of that
 * page, and RSSReader extracts the article HTML. The HTML is wrapped in a page that scales images
 * to the screen, its links and iframes are renamed, and it is loaded into a WebView with
 * JavaScript disabled; if the request fails, tvdata replaces the WebView. A progress dialog shown
 * when the request starts is closed by onFailure or by the WebView when the page finishes, and the
 * last article is kept for sharing.
 */
package com.bravira.footballtransfer.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;
import com.bravira.footballtransfer.utils.Defi;
import com.bravira.footballtransfer.utils.RSSReader;
import com.bravira.footballtransfer.utils.SmartDialog;
import com.bravira.footballtransfer.utils.SmartNetworkUtility;
import com.bravira.footballtransfer.utils.SmartShare;
import com.bravira.footballtransfer.utils.StringUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class DetailTransferActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned the newest instance in onCreate and handed out by getInstance; null before any
	 * instance is created.
	 */
	public static DetailTransferActivity me;
	private myWebViewClient mWebViewClient;
	private WebView wvDetailTamly;
	private ImageView imgDetailBack, imgreload, imgsearch;
	TextView tvTitleBar;
	private RSSReader rssReader;
	TextView tvdata;

	/**
	 * The item URL with its scheme removed, as sent to the service.
	 */
	private String link = "";
	/**
	 * Article HTML of the last successful load; while it is empty the share button has no effect.
	 */
	private String htmlshare ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detailbreakingnews);
		me = this;
		initUI();
		initData();
	}

	public static DetailTransferActivity getInstance() {
		return me;
	}

	/**
	 * Wires the header buttons to onClick and configures the WebView; it must run before initData,
	 * whose response callbacks touch wvDetailTamly and tvdata.
	 */
	private void initUI() {
		setupAds();
		imgDetailBack = findViewById(R.id.imgDetailBack);
		imgDetailBack.setOnClickListener(this);
		tvTitleBar = findViewById(R.id.tvTitleBar);
		tvdata = findViewById(R.id.tvdata);

		imgreload = findViewById(R.id.imgreload);
		imgreload.setOnClickListener(this);

		imgsearch = findViewById(R.id.imgsearch);
		imgsearch.setVisibility(View.VISIBLE);
		imgsearch.setOnClickListener(this);

		tvTitleBar.setText("DETAILS");
		tvTitleBar.setOnClickListener(this);
		// This client's onPageFinished closes the progress dialog once a successful load has
		// rendered.
		mWebViewClient = new myWebViewClient();
		wvDetailTamly = findViewById(R.id.wvDetailTamly);
		wvDetailTamly.setWebViewClient(mWebViewClient);
		// Scripts in the fetched article HTML are not executed.
		wvDetailTamly.getSettings().setJavaScriptEnabled(false);
		wvDetailTamly.setBackgroundColor(Color.TRANSPARENT);

	}
	public void setupAds() {
		AdmobManager.getInstance().init(this, findViewById(R.id.rootadView));
	}
	@Override
	public void onClick(View v) {
		// Back arrow and title bar both finish the screen; reload fetches again while the old page
		// stays visible.
		switch (v.getId()) {
			case R.id.imgDetailBack:
				finish();
				break;
			case R.id.tvTitleBar:
				finish();
				break;
			case R.id.imgreload:
				initData();
				break;
			case R.id.imgsearch:
				if (!StringUtility.isEmptyString(htmlshare)) {
					// Html.fromHtml converts the stored HTML to plain text, taking the
					// FROM_HTML_MODE_LEGACY overload on API 24 and up; the store link built from
					// the package name is appended.
					SmartShare.share(DetailTransferActivity.this, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlshare, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(htmlshare).toString()) + "\nLink to download the app: https://play.google.com/store/apps/details?id=" + getPackageName(),
							getResources().getString(R.string.share_title));
				}
			default:
				break;

		}
	}


	public void initData() {

		if (SmartNetworkUtility.isConnected(this)) {
			//Get text full service http://ftr.fivefilters.org/.

			AsyncHttpClient client = new AsyncHttpClient();
			// Strip the "https://" or "http://" prefix
			if(TransferNewsFragment.datasend.contains("https:")){
				link = TransferNewsFragment.datasend.substring(8);
			}else {
				link = TransferNewsFragment.datasend.substring(7);
			}

			// The scheme-less link plus "#out" forms the query; onStart fires before the request
			// and shows the progress dialog.
			client.get(Defi.fullTextService + "/makefulltextfeed.php?url=" + link + "#out", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					SmartDialog.showProgressDialog(DetailTransferActivity.this);
				}


				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Decodes the body with the platform default charset and parses it with
					// RSSReader; getContent then gives the HTML used for display and sharing.
					String data = new String(responseBody);
					rssReader = new RSSReader(data);
					rssReader.parseRSS();
					while (rssReader.parsingComplete) ;

					String footer = "<p><strong><a href=\"https://blockads.fivefilters.org\">Let's block ads!</a></strong> <a href=\"https://blockads.fivefilters.org/acceptable.html\">(Why?)</a></p>";
					String content = rssReader.getContent();
					// Only an exact copy of this footer paragraph is stripped.
					content = content.replace(footer,"");
					htmlshare = content;
					// The style keeps images within the screen width at proportional height, and
					// the viewport meta sets layout width to the device width.
					data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
							"<html><head>" +
							"<style>img { max-width: 100%; height:auto !important;}</style>" +
							"<meta name=\"viewport\" content=\"width=device-width\"></head>" +
							"<body>" + content + "</body></html>";
					// Disable links and embedded frames
					data = data.replace("href", "hrefa");
					// These replacements cover the whole page, so "href" appearing in article text
					// is altered as well.
					data = data.replace("<iframe","<iframea");
					// A success after a failed try shows the WebView again.
					wvDetailTamly.setVisibility(View.VISIBLE);
					tvdata.setVisibility(View.GONE);
					// Finishing this load triggers onPageFinished in myWebViewClient, which hides
					// the progress dialog.
					wvDetailTamly.loadDataWithBaseURL(null, data, "text/html", "charset=UTF-8", null);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
					// Any failure hides the WebView and shows tvdata; htmlshare still holds the
					// content of an earlier success, if any.
					wvDetailTamly.setVisibility(View.GONE);
					tvdata.setVisibility(View.VISIBLE);
					SmartDialog.hideProgressDialog();
				}
			});
		}else{
			// Without a connection no request is sent; a centered CheckInternet dialog without a
			// title opens, dismissible by an outside touch.
			CheckInternet dialog = new CheckInternet(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Keeps the default URL handling and only closes the progress dialog when a page finishes.
	 */
	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			SmartDialog.hideProgressDialog();
		}
	}
}

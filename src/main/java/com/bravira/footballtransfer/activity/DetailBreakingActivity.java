/*
 * Shows the full text of the breaking-news item whose URL BreakingNewsFragment.datasend holds.
 * onCreate sets up the ad banner and views and then calls initData. initData strips the URL
 * scheme, requests the item from Defi.fullTextService, parses the reply with RSSReader and renders
 * the content in a WebView with links and iframes disabled. The progress dialog opened when the
 * request starts is closed on failure, or when the WebView finishes the page. The reload button
 * repeats initData, and the share button sends the loaded content as plain text.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.fragment.BreakingNewsFragment;
import com.bravira.footballtransfer.utils.Defi;
import com.bravira.footballtransfer.utils.RSSReader;
import com.bravira.footballtransfer.utils.SmartDialog;
import com.bravira.footballtransfer.utils.SmartNetworkUtility;
import com.bravira.footballtransfer.utils.SmartShare;
import com.bravira.footballtransfer.utils.StringUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class DetailBreakingActivity extends Activity implements View.OnClickListener {

    private WebView wvDetailTamly;
    private ImageView imgDetailBack, imgreload, imgsearch;
    private myWebViewClient mWebViewClient;
    /**
     * Set in onCreate to the latest instance and returned by getInstance.
     */
    public static DetailBreakingActivity me;
    private RSSReader rssReader;
    /**
     * Raw content HTML from the last successful load; it stays empty until then, so the share
     * button does nothing.
     */
    private String htmlshare = "";
    /**
     * datasend without its scheme, as built in initData.
     */
    private String link = "";
    public static DetailBreakingActivity getInstance() {
        return me;
    }
    TextView tvTitleBar;
    TextView tvdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detailbreakingnews);
        me = this;
        initUI();
        initData();
    }

    private void initUI() {
        setupAds();
        imgDetailBack = findViewById(R.id.imgDetailBack);
        imgDetailBack.setOnClickListener(this);
        tvTitleBar = findViewById(R.id.tvTitleBar);
        tvdata = findViewById(R.id.tvdata);
        imgreload = findViewById(R.id.imgreload);
        imgreload.setOnClickListener(this);
        imgsearch = findViewById(R.id.imgsearch);
        // imgsearch is made visible here and acts as the share button in onClick.
        imgsearch.setVisibility(View.VISIBLE);
        imgsearch.setOnClickListener(this);
        tvTitleBar.setText("DETAILS");
        tvTitleBar.setOnClickListener(this);
        mWebViewClient=new myWebViewClient();
        wvDetailTamly = findViewById(R.id.wvDetailTamly);
        wvDetailTamly.setWebViewClient(mWebViewClient);
        wvDetailTamly.getSettings().setJavaScriptEnabled(false);
        wvDetailTamly.setBackgroundColor(Color.TRANSPARENT);    }

    public void setupAds() {
        AdmobManager.getInstance().init(this,findViewById(R.id.rootadView));
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgDetailBack) {
            finish();
        } else if (id == R.id.tvTitleBar) {
            finish();
        } else if (id == R.id.imgreload) {
            initData();
        } else if (id == R.id.imgsearch) {
            if(!StringUtility.isEmptyString(htmlshare)) {
                // Html.fromHtml turns the HTML into plain text; API 24 and later use the flags
                // form, older versions the one-argument form.
                String textshare = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(htmlshare, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(htmlshare).toString();
                textshare=textshare+"\nLink to download the app: https://play.google.com/store/apps/details?id="+getPackageName();
                SmartShare.share(this, textshare, getResources().getString(R.string.share_title));
            }
        }
    }
    public void initData() {
        if (SmartNetworkUtility.isConnected(this)) {
            AsyncHttpClient client = new AsyncHttpClient();
            if(BreakingNewsFragment.datasend.contains("https:")){
                link=BreakingNewsFragment.datasend.substring(8);
            }else link=BreakingNewsFragment.datasend.substring(7);
            String urltra =Defi.fullTextService + "/makefulltextfeed.php?url=" +link +"#out";
            client.get(urltra, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    SmartDialog.showProgressDialog(DetailBreakingActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responsesString = new String(responseBody);
                    rssReader = new RSSReader(responsesString);
                    rssReader.parseRSS();
                    while (rssReader.parsingComplete) ;
                    // Removes one fixed paragraph of links from the content before it is shared or
                    // shown.
                    String noidung = rssReader.getContent().replace("<p><strong><a href=\"https://blockads.fivefilters.org\">Let's block ads!</a></strong> <a href=\"https://blockads.fivefilters.org/acceptable.html\">(Why?)</a></p>","");
                    // Stored before wrapping, so sharing uses the bare content without the page
                    // head.
                    htmlshare=noidung;
                    // The style and viewport keep images within the screen width.
                    noidung = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style>img { max-width: 100%; height:auto !important;}</style>"
                            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + noidung + "</body></html>";
                    // Renaming makes anchors and iframes unknown to the WebView, so links cannot
                    // be followed and embedded frames do not load; any other text containing
                    // "href" is changed too.
                    noidung = noidung.replace("href", "hrefa");
                    noidung = noidung.replace("<iframe", "<iframea");
                    // A success after a failed try shows the WebView again.
                    wvDetailTamly.setVisibility(View.VISIBLE);
                    tvdata.setVisibility(View.GONE);
                    // With a null base URL the page loads as about:blank, so relative resources in
                    // the content have no site to resolve against.
                    wvDetailTamly.loadDataWithBaseURL(null, noidung, "text/html", "charset=UTF-8", null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // The dialog is closed here because onPageFinished does not run when nothing
                    // was loaded.
                    wvDetailTamly.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    SmartDialog.hideProgressDialog();
                }

            });
        } else {
            // Offline, no request is made and no progress dialog opens; a centred, untitled
            // CheckInternet dialog appears and closes on an outside touch.
            CheckInternet dialog = new CheckInternet(DetailBreakingActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // On success the progress dialog stays up until the WebView has rendered the page.
            SmartDialog.hideProgressDialog();
        }

    }

}

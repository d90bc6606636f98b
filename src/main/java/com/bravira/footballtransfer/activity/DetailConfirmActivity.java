/*
 * Shows the full text of the confirmed-transfer item whose URL ConfirmFragment.datasend holds, in
 * the same layout and by the same steps as DetailBreakingActivity. onCreate adds the ad banner,
 * wires the buttons and calls initData. initData removes the scheme from the URL and fetches the
 * item through Defi.fullTextService. RSSReader extracts the content, which is wrapped in a page
 * and loaded into a WebView with JavaScript off and links disabled. The progress dialog opened at
 * request start closes on failure or when the page finishes; reload refetches, and share sends the
 * content as plain text.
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
import com.bravira.footballtransfer.fragment.ConfirmFragment;
import com.bravira.footballtransfer.utils.Defi;
import com.bravira.footballtransfer.utils.RSSReader;
import com.bravira.footballtransfer.utils.SmartDialog;
import com.bravira.footballtransfer.utils.SmartNetworkUtility;
import com.bravira.footballtransfer.utils.SmartShare;
import com.bravira.footballtransfer.utils.StringUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class DetailConfirmActivity extends Activity implements View.OnClickListener {

    private WebView wvDetailTamly;
    private ImageView imgDetailBack, imgreload, imgsearch;
    private myWebViewClient mWebViewClient;
    /**
     * Holds the most recently created instance; getInstance returns it.
     */
    public static DetailConfirmActivity me;
    private RSSReader rssReader;
    /**
     * Content HTML from the last successful fetch; while empty, the share button does nothing.
     */
    private String htmlshare = "";
    /**
     * The item URL with its scheme removed, set by initData.
     */
    private String link = "";

    public static DetailConfirmActivity getInstance() {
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
        // imgsearch serves as the share button for this screen.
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
                // Converts the HTML to plain text, using the flags overload on API 24 and later
                // and the older overload below that.
                String textshare = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(htmlshare, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(htmlshare).toString();
                textshare=textshare+"\nLink to download the app: https://play.google.com/store/apps/details?id="+getPackageName();
                SmartShare.share(this, textshare, getResources().getString(R.string.share_title));
            }
        }
    }
    public void initData() {
        if (SmartNetworkUtility.isConnected(this)) {
            AsyncHttpClient client = new AsyncHttpClient();
            if(ConfirmFragment.datasend.contains("https:")){
                link=ConfirmFragment.datasend.substring(8);
            }else link=ConfirmFragment.datasend.substring(7);
            String urltra =Defi.fullTextService + "/makefulltextfeed.php?url=" +link +"#out";
            client.get(urltra, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    SmartDialog.showProgressDialog(DetailConfirmActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responsesString = new String(responseBody);
                    rssReader = new RSSReader(responsesString);
                    rssReader.parseRSS();
                    while (rssReader.parsingComplete) ;
                    // Strips one fixed paragraph of links from the parsed content.
                    String noidung = rssReader.getContent().replace("<p><strong><a href=\"https://blockads.fivefilters.org\">Let's block ads!</a></strong> <a href=\"https://blockads.fivefilters.org/acceptable.html\">(Why?)</a></p>","");
                    // Saved before the page wrapper is added, so shared text holds only the
                    // content.
                    htmlshare=noidung;
                    // The img rule and the device-width viewport stop images overflowing the
                    // screen.
                    noidung = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style>img { max-width: 100%; height:auto !important;}</style>"
                            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + noidung + "</body></html>";
                    // After renaming, anchors no longer link and iframes no longer load in the
                    // WebView; every other occurrence of "href" in the text is renamed as well.
                    noidung = noidung.replace("href", "hrefa");
                    noidung = noidung.replace("<iframe", "<iframea");
                    // A success after a failed try shows the WebView again.
                    wvDetailTamly.setVisibility(View.VISIBLE);
                    tvdata.setVisibility(View.GONE);
                    // A null base URL makes the page about:blank, so relative URLs in the content
                    // do not resolve to any site.
                    wvDetailTamly.loadDataWithBaseURL(null, noidung, "text/html", "charset=UTF-8", null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    wvDetailTamly.setVisibility(View.GONE);
                    tvdata.setVisibility(View.VISIBLE);
                    // Closed here because a failed request loads no page, so onPageFinished does
                    // not run.
                    SmartDialog.hideProgressDialog();
                }

            });
        } else {
            // Without a connection nothing is requested; a centred CheckInternet dialog without a
            // title opens instead and closes on an outside touch.
            CheckInternet dialog = new CheckInternet(DetailConfirmActivity.this);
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
            // Closes the dialog opened in onStart once the loaded page has finished rendering.
            SmartDialog.hideProgressDialog();
        }

    }

}

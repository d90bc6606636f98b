/*
 * Shows a scrolling list of transfer news scraped from the Top Sources page of Defi.newsSite, with
 * swipe-to-refresh and paging to older entries. initDataListView (run on view creation and on the
 * imgMainApp tap) and refreshListView each fetch the page with AsyncHttpClient, parse the first
 * div.newsfeed with Jsoup, rebuild arrBreaking and the static arrTime, and install a new
 * TopSourceAdapter. They differ in their indicator: the first shows a progress dialog, the second
 * the swipe spinner. loadmoreListView fetches the page again with the saved datatime as the d
 * parameter and appends rows through addToList and adap.updateNewsList. A tapped row's link goes
 * into the static datasend before either an interstitial or MainActivity.changeDetailTopSource
 * runs.
 */
package com.bravira.footballtransfer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.activity.AdmobManager;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.adapter.TopSourceAdapter;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.model.BreakingNew;
import com.bravira.footballtransfer.utils.Defi;
import com.bravira.footballtransfer.utils.LoadMoreListView;
import com.bravira.footballtransfer.utils.SmartNetworkUtility;
import com.bravira.footballtransfer.utils.StringUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements View.OnClickListener only for the imgMainApp tap, which repeats the full load.
 */
public class TopSourceFragment extends Fragment implements  View.OnClickListener{

	private MainActivity parentActivity;
	ImageView imgMainApp;
	LoadMoreListView lvbreaking;
	TextView tvTitleBar;
	/**
	 * Holds the href of the last tapped row; being static, the value is shared by every instance
	 * of this class and outlives the view.
	 */
	public static String datasend = "";
	/**
	 * Rows in page order: each BreakingNew keeps the link text as content and the href as title,
	 * and time-slot headers are rows too, carrying Jsoup's empty string as href.
	 */
	ArrayList<BreakingNew> arrBreaking = new ArrayList<BreakingNew>();
	/**
	 * Text of each time-slot header seen so far, in order; full loads and refreshes clear it,
	 * load-more grows it, and addToList reads its last entry.
	 */
	public static ArrayList<String> arrTime = new ArrayList<String>();
	TopSourceAdapter adap;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * data-time of the last span.time on the latest page, sent as d to fetch older entries; when
	 * empty, load-more stops with a toast instead of requesting.
	 */
	private String datatime = "";
	TextView tvdata;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // parentView must be assigned before initUI, because initUI looks up every view through
        // this field rather than its rootView argument.
        parentView = inflater.inflate(R.layout.fragment_breakingnews, container, false);
		parentActivity = (MainActivity) getActivity();
		initUI(parentView);
		initData();
		return parentView;
	}
	
	private void initUI(View rootView){
		imgMainApp = parentView.findViewById(R.id.imgMainApp);
		tvTitleBar = parentView.findViewById(R.id.tvTitleBar);
		tvdata= parentView.findViewById(R.id.tvdata);
		tvTitleBar.setText("TOP SOURCES TRANSFERS");
		lvbreaking = parentView.findViewById(R.id.lvbreaking);
		lvbreaking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title field holds the href, so datasend receives the row's link; time-slot
				// header rows carry an empty href.
				datasend = (arrBreaking.get(position)).getTitle();
				if (!StringUtility.isEmptyString(datasend)) {
					// When the full-screen ad is allowed and loaded, showQuangCaoFull(3) runs and
					// the handler returns, so changeDetailTopSource is not called here; if either
					// condition is false the detail screen opens directly.
					if (AdmobManager.getInstance().allowShowQCFull) {
						if(AdmobManager.getInstance().mInterstitialAd != null){
							AdmobManager.getInstance().showQuangCaoFull(3);
							return;
						}
					}
					parentActivity.changeDetailTopSource();
				}  
			}
		});

		imgMainApp.setOnClickListener(this);
		
		mSwipeRefreshLayout = parentView.findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.bg_blue);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshListView();
			}
		});
		lvbreaking.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// datatime is empty when the last page had no span.time or it lacked data-time, so
				// the footer is finished at once and no request is made.
				if(StringUtility.isEmptyString(datatime)){
					lvbreaking.onLoadMoreComplete();
					Toast.makeText(parentActivity, "All information downloaded.", Toast.LENGTH_SHORT).show();
				}else
				loadmoreListView(datatime);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMainApp:
			// Repeats the full load, progress dialog included.
			initData();
			break;

		default:
			break;
		}
	}
	
	 public void initData() {
			initDataListView();
			
	 }
	 private View parentView;
	 /**
	  * Full load: onStart shows the progress dialog, and each success and failure path hides it
	  * after replacing the list with the first page.
	  */
	 public void initDataListView(){
		 if (SmartNetworkUtility.isConnected(parentActivity)) {
			 AsyncHttpClient client = new AsyncHttpClient();
				client.get(Defi.newsSite + "/h/Sport/Football/Transfer+Talk/Top+Sources?type=ln", new AsyncHttpResponseHandler() {

			                @Override
			                public void onRetry(int retryNo) {

			                }
			                @Override
			                public void onStart() {
			                	parentActivity.showProgressDialog();
			                }

			                @Override
			                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			                	arrBreaking.clear();
			            		arrTime.clear();
			            		// Decodes the bytes with the platform default charset.
			            		String data = new String(response);
			            		 Document parse = Jsoup.parse(data);
			                     Elements newsfeeds = parse.select("div.newsfeed");
			                     Element elementParse = newsfeeds.first();
			                     // With no div.newsfeed there is nothing to show, so tvdata is
			                     // shown in place of the list; arrBreaking and arrTime were
			                     // already cleared above.
			                     if (elementParse == null) {
			                    	 parentActivity.hideProgressDialog();
			                           lvbreaking.setVisibility(View.GONE);
									   tvdata.setVisibility(View.VISIBLE);
								}else {
									
									// Only the server time-slot headers, used to fill arrTime.
									Elements timeList = elementParse.select("div.rs-time-slot.js-time-slot--server");
			                		// The last span.time in the feed belongs to the oldest entry
			                		// on this page; its data-time becomes the cursor for the next
			                		// load-more.
			                		Element datatimes = elementParse.select("span.time").last();
									datatime = datatimes == null ? "" : datatimes.attr("data-time");
			                    	 // The comma selector returns headers and a.hll links together
			                    	 // in document order, so each header row sits above the links
			                    	 // it groups; for example, a header followed by two links
			                    	 // gives three rows.
			                    	 Elements tile_breakingnews = elementParse.select("div.rs-time-slot.js-time-slot--server,a.hll");
									if (tile_breakingnews == null) {
										parentActivity.hideProgressDialog();
										lvbreaking.setVisibility(View.GONE);
										tvdata.setVisibility(View.VISIBLE);
									}else {
									for (Element t : tile_breakingnews) {
										String tit = t.text();
										String lik = t.attr("href");
										BreakingNew breaknew = new BreakingNew();
										breaknew.setContent(tit);
										breaknew.setTitle(lik);
										
										arrBreaking.add(breaknew);
									}
									for(Element time : timeList){
										String timess = time.text();
										arrTime.add(timess);
									}
									lvbreaking.setVisibility(View.VISIBLE);
									tvdata.setVisibility(View.GONE);
									// A full load builds a new adapter. Load-more instead reuses
									// adap through updateNewsList, so it depends on a full
									// load having set adap first.
									adap = new TopSourceAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
									lvbreaking.setAdapter(adap);
									parentActivity.hideProgressDialog();
								}
								}
			                }
			                @Override
			                public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			                	// On failure the list is emptied and a fresh adapter over the
			                	// empty list is installed, so no stale rows remain, and tvdata is
			                	// shown.
			                	arrBreaking.clear();
			                	arrTime.clear();
			            		lvbreaking.setVisibility(View.GONE);
								tvdata.setVisibility(View.VISIBLE);
			            		adap = new TopSourceAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
								lvbreaking.setAdapter(adap);
			                	parentActivity.hideProgressDialog();
			                }
			            });
		 
		 }else{
				// Without a connection no request is made; a centered, untitled CheckInternet
				// dialog that closes on an outside tap is shown instead.
				CheckInternet ch = new CheckInternet(parentActivity);
				ch.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ch.setCanceledOnTouchOutside(true);
				WindowManager.LayoutParams wlp = ch.getWindow()
						.getAttributes();
				wlp.gravity = Gravity.CENTER;
				ch.show();
			}
	 }
	 
	 /**
	  * Same parsing as initDataListView, but driven by the swipe gesture: there is no onStart, and
	  * each path calls setRefreshing(false) to stop the spinner instead of hiding a dialog.
	  */
	 public void refreshListView(){
		 if (SmartNetworkUtility.isConnected(parentActivity)) {
			 AsyncHttpClient client = new AsyncHttpClient();
				client.get(Defi.newsSite + "/h/Sport/Football/Transfer+Talk/Top+Sources?type=ln", new AsyncHttpResponseHandler() {

			                @Override
			                public void onRetry(int retryNo) {

			                }
			                
			                @Override
			                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			                	arrBreaking.clear();
			            		arrTime.clear();
			            		String data = new String(response);
			            		 Document parse = Jsoup.parse(data);
			                     Elements newsfeeds = parse.select("div.newsfeed");
			                     Element elementParse = newsfeeds.first();
			                     if (elementParse == null) {
			                    	 mSwipeRefreshLayout.setRefreshing(false);
									 lvbreaking.setVisibility(View.GONE);
									 tvdata.setVisibility(View.VISIBLE);
								}else {
									
									Elements timeList = elementParse.select("div.rs-time-slot.js-time-slot--server");
			                		 Element datatimes = elementParse.select("span.time").last();
			                	     datatime = datatimes == null ? "" : datatimes.attr("data-time");
			                    	 Elements tile_breakingnews = elementParse.select("div.rs-time-slot.js-time-slot--server,a.hll");
									if (tile_breakingnews == null) {
										mSwipeRefreshLayout.setRefreshing(false);
										lvbreaking.setVisibility(View.GONE);
										tvdata.setVisibility(View.VISIBLE);
									}else {
									for (Element t : tile_breakingnews) {
										String tit = t.text();
										String lik = t.attr("href");
										BreakingNew breaknew = new BreakingNew();
										breaknew.setContent(tit);
										breaknew.setTitle(lik);
										arrBreaking.add(breaknew);
									}
									for(Element time : timeList){
										String timess = time.text();
										arrTime.add(timess);
									}
									lvbreaking.setVisibility(View.VISIBLE);
									tvdata.setVisibility(View.GONE);
										adap = new TopSourceAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
									lvbreaking.setAdapter(adap);
									mSwipeRefreshLayout.setRefreshing(false);
								}
								}
			                	
			                }
			                @Override
			                public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			            		arrBreaking.clear();
			            		arrTime.clear();
			            		lvbreaking.setVisibility(View.GONE);
								tvdata.setVisibility(View.VISIBLE);
			            		adap = new TopSourceAdapter(getActivity(), R.layout.item_breaking, arrBreaking);
								lvbreaking.setAdapter(adap);
			                    mSwipeRefreshLayout.setRefreshing(false);
			                }
			            });
		 
		 }else{
				CheckInternet ch = new CheckInternet(parentActivity);
				ch.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ch.setCanceledOnTouchOutside(true);
				WindowManager.LayoutParams wlp = ch.getWindow()
						.getAttributes();
				wlp.gravity = Gravity.CENTER;
				ch.show();
				// The spinner must be stopped here too, since no request will end it.
				mSwipeRefreshLayout.setRefreshing(false);
			}
	 }
	 
	 /**
	  * Appends the page older than time; unlike the other two loads it keeps arrBreaking and
	  * arrTime, and each response path and the offline path end the footer with
	  * onLoadMoreComplete.
	  */
	 public void loadmoreListView(String time){
		 if (SmartNetworkUtility.isConnected(parentActivity)) {
			 AsyncHttpClient client = new AsyncHttpClient();
				// For example, a saved datatime of T requests the same path with type=ln&d=T.
				client.get(Defi.newsSite + "/h/Sport/Football/Transfer+Talk/Top+Sources?type=ln&d="+ time, new AsyncHttpResponseHandler() {
			                @Override
			                public void onRetry(int retryNo) {

			                }
			                @Override
			                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			            		String data = new String(response);
			            		 Document parse = Jsoup.parse(data);
			                     Elements newsfeeds = parse.select("div.newsfeed");
			                     Element elementParse = newsfeeds.first();
			                     if (elementParse == null) {
			                    	 mSwipeRefreshLayout.setRefreshing(false);
									 // An older page without a feed leaves the loaded list as it is.
									 lvbreaking.onLoadMoreComplete();
								}else {
									
									Elements timeList = elementParse.select("div.rs-time-slot.js-time-slot--server");
			                		Element datatimes = elementParse.select("span.time").last();
									// Overwritten on every page, so each load-more walks further
									// back; an older page with no span.time empties it and ends
									// paging.
									datatime = datatimes == null ? "" : datatimes.attr("data-time");
			                    	 Elements tile_breakingnews = elementParse.select("div.rs-time-slot.js-time-slot--server,a.hll");
									if (tile_breakingnews == null) {
										mSwipeRefreshLayout.setRefreshing(false);
										lvbreaking.setVisibility(View.GONE);
										tvdata.setVisibility(View.VISIBLE);
									}else {
									for (Element t : tile_breakingnews) {
										String tit = t.text();
										String lik = t.attr("href");
										// Unlike a full load, rows go through addToList rather
										// than straight into arrBreaking.
										addToList(lik, tit);
									}
									for(Element time : timeList){
										String timess = time.text();
										arrTime.add(timess);
									}
									lvbreaking.setVisibility(View.VISIBLE);
									tvdata.setVisibility(View.GONE);
									adap.updateNewsList(arrBreaking);
									lvbreaking.onLoadMoreComplete();

								}
								}
			                   
			                }
			                @Override
			                public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			                	// A failed older page leaves the rows already shown untouched and
			                	// datatime unchanged, so the next load-more asks for the same
			                	// page.
			                	lvbreaking.onLoadMoreComplete();
			                }
			            });
		 
		 }else{
				CheckInternet ch = new CheckInternet(parentActivity);
				ch.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ch.setCanceledOnTouchOutside(true);
				WindowManager.LayoutParams wlp = ch.getWindow()
						.getAttributes();
				wlp.gravity = Gravity.CENTER;
				ch.show();
				// The footer is finished here as well, because no request will reach onSuccess or
				// onFailure.
				lvbreaking.onLoadMoreComplete();
			}
			 
	 }
	 // Skips the entry that repeats the last time slot already in the list
	 private void addToList(String link,String title) {
			// With no earlier slot nothing is skipped. Because this page's slots are appended
			// only after the item loop, each item is compared with the last slot of the previous
			// page.
			if (arrTime.isEmpty() || !title.equals(arrTime.get(arrTime.size()-1))) {
				// Same field mapping as the full load: the href becomes the title and the text
				// becomes the content.
				BreakingNew breaknews = new BreakingNew();
				breaknews.setTitle(link);
				breaknews.setContent(title);
				arrBreaking.add(breaknews);
			}
	}
}

/*
 * Fetches the transfer-talk feed page, reads the first div.newsfeed with Jsoup, and turns its
 * time-slot headers and a.hll links, in page order, into BreakingNew rows shown through
 * TransferAdapter. A full load or a refresh clears and refills arrBreaking and arrTime, moves the
 * datatime cursor and builds a new adapter. Load-more instead appends to the same lists and hands
 * the grown list to that adapter. Each request path checks connectivity first and shows the
 * CheckInternet dialog instead when offline.
 */
package com.bravira.footballtransfer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.activity.AdmobManager;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.adapter.TransferAdapter;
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
 * Lists transfer news scraped from a feed page. It does a full load on create or icon tap, a full
 * reload on pull-to-refresh, and appends pages on load-more using a data-time cursor.
 */
public class TransferNewsFragment extends Fragment implements View.OnClickListener {

	private View parentView;
	/**
	 * Host activity, cast once in onCreateView; the progress dialog and detail navigation go
	 * through it, and the offline dialog is built on it.
	 */
	private MainActivity parentActivity;
	TextView tvTitleBar, tvdata;
	ImageView imgMainApp;
	LoadMoreListView lvbreaking;
	/**
	 * Rows in page order, headers and links mixed. Full loads and refreshes clear it, load-more
	 * only appends to it, and the adapter is built over this same list.
	 */
	ArrayList<BreakingNew> arrBreaking = new ArrayList<BreakingNew>();
	/**
	 * Static, so the value outlives this instance. It is set to the tapped item's href before
	 * either the interstitial or changeDetailTransferNews runs.
	 */
	public static String datasend = "";
	/**
	 * Header texts from every loaded page, in order. Its last entry is what addToList checks so
	 * that a header repeated at the start of the next page is dropped.
	 */
	public static ArrayList<String> arrTime = new ArrayList<String>();
	TransferAdapter adap;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Load-more cursor: the data-time of the last span.time seen. While it is empty the listener
	 * shows a toast and sends no request.
	 */
	private String datatime = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the breaking-news layout; only the title text set in initUI differs. attachToRoot
		// is false because the fragment manager attaches the view.
		parentView = inflater.inflate(R.layout.fragment_breakingnews,
				container, false);
		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		parentActivity = (MainActivity) getActivity();
		// Views and listeners must be set before initData, because its callbacks use lvbreaking
		// and tvdata.
		initUI(parentView);
		initData();
		return parentView;
	}

	private void initUI(View v) {
		imgMainApp = parentView.findViewById(R.id.imgMainApp);
		tvTitleBar = parentView.findViewById(R.id.tvTitleBar);
		tvdata = parentView.findViewById(R.id.tvdata);
		tvTitleBar.setText("TRANSFER NEWS");
		lvbreaking = parentView.findViewById(R.id.lvbreaking);
		lvbreaking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// title holds the href, and jsoup returns an empty string for a missing attribute.
				// A header row therefore gives an empty datasend, and the tap is ignored.
				datasend = arrBreaking.get(position).getTitle();
				if (!StringUtility.isEmptyString(datasend)) {
					// Shows the interstitial with code 1 only when it is allowed and already
					// loaded; otherwise it opens the detail view directly.
					if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd !=null ) {
						AdmobManager.getInstance().showQuangCaoFull(1);
					}else {
						parentActivity.changeDetailTransferNews();
					}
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
			public void onLoadMore() {
				// LoadMoreListView asks again only after onLoadMoreComplete, so each branch must
				// end with it: the network path in its callbacks, this one immediately.
				if(!StringUtility.isEmptyString(datatime)){
					loadmoreListView(datatime);
				}else{
					lvbreaking.onLoadMoreComplete();
					Toast.makeText(parentActivity, "All information downloaded.", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgMainApp:
				// An icon tap repeats the full load, with the progress dialog rather than the
				// swipe spinner.
				initData();
				break;
		}
	}
	public void initData() {
		initDataListView();
	}

	public void initDataListView() {
		if (SmartNetworkUtility.isConnected(parentActivity)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// Same address as refreshListView; load-more only adds the d cursor to it.
			String URL = Defi.newsSite + "/h/Sport/Football/Transfer+Talk?type=ln";
			client.get(URL, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The progress dialog is shown only on this path; each branch of onSuccess and
					// onFailure hides it.
					parentActivity.showProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// Both lists are emptied first, so a full load keeps no rows or headers from
					// earlier pages.
					arrBreaking.clear();
					arrTime.clear();
					// Decodes the bytes with the platform default charset.
					String html = new String(responseBody);
					Document dcont = Jsoup.parse(html);
					Elements div = dcont.select("div.newsfeed");
					Element asc = div.first();
					// Only the first newsfeed div is read; a page without one hides the list and
					// shows the no-data text.
					if (asc == null) {
						parentActivity.hideProgressDialog();
						lvbreaking.setVisibility(View.GONE);
						tvdata.setVisibility(View.VISIBLE);
					} else {
						Elements ptime = asc.select("div.rs-time-slot.js-time-slot--server");
						Element dataloadmore = asc.select("span.time").last();
						// For example, if the last span.time has data-time T, the next load-more
						// requests Transfer+Talk?type=ln&d=T. With no span.time the cursor becomes
						// empty and paging stops.
						datatime = dataloadmore == null ? "" : dataloadmore.attr("data-time");
						// The comma selector returns headers and links in document order, so rows
						// interleave. For example, header Today, link A, header Yesterday, link B
						// gives four rows, while ptime gives arrTime [Today, Yesterday].
						Elements atext = asc.select("div.rs-time-slot.js-time-slot--server,a.hll");
						if (atext == null) {
							parentActivity.hideProgressDialog();
							lvbreaking.setVisibility(View.GONE);
							tvdata.setVisibility(View.VISIBLE);
						} else {
							for (Element news : atext) {
								String section = news.text();
								String link = news.attr("href");
								BreakingNew ne = new BreakingNew();
								ne.setContent(section);
								ne.setTitle(link);
								// add to arrBreaking
								arrBreaking.add(ne);

							}
							for (Element thext : ptime) {
								arrTime.add(thext.text());
							}
							lvbreaking.setVisibility(View.VISIBLE);
							tvdata.setVisibility(View.GONE);
							// A new adapter over arrBreaking replaces any earlier one; load-more
							// later reuses this instance.
							adap = new TransferAdapter(getActivity(),
									R.layout.item_breaking, arrBreaking);
							lvbreaking.setAdapter(adap);
							parentActivity.hideProgressDialog();
						}
					}
				}

				@Override
				public void onRetry(int retryNo) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					// On failure the list is emptied and the no-data text shown, so rows from an
					// earlier load do not stay on screen.
					arrBreaking.clear();
					arrTime.clear();
					lvbreaking.setVisibility(View.GONE);
					tvdata.setVisibility(View.VISIBLE);
					adap = new TransferAdapter(getActivity(),
							R.layout.item_breaking, arrBreaking);
					lvbreaking.setAdapter(adap);
					parentActivity.hideProgressDialog();
				}
			});
		} else {
			// The title-less window and centred gravity are set before show so that they apply
			// when the dialog first appears.
			CheckInternet phanhoi = new CheckInternet(parentActivity);
			phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
			phanhoi.setCanceledOnTouchOutside(true);
			phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
			phanhoi.show();
		}
	}

	/**
	 * Same parsing as initDataListView, but triggered by the swipe gesture. It shows no progress
	 * dialog, and every exit, offline included, stops the swipe spinner.
	 */
	public void refreshListView() {
		if (SmartNetworkUtility.isConnected(parentActivity)) {
			AsyncHttpClient client = new AsyncHttpClient();
			String URL = Defi.newsSite + "/h/Sport/Football/Transfer+Talk?type=ln";
			client.get(URL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					arrBreaking.clear();
					arrTime.clear();
					String html = new String(responseBody);
					Document dcont = Jsoup.parse(html);
					Elements div = dcont.select("div.newsfeed");
					Element asc = div.first();
					if (asc == null) {
						mSwipeRefreshLayout.setRefreshing(false);
						lvbreaking.setVisibility(View.GONE);
						tvdata.setVisibility(View.VISIBLE);
					} else {
						Elements ptime = asc.select("div.rs-time-slot.js-time-slot--server");
						Element dataloadmore = asc.select("span.time").last();
						datatime = dataloadmore == null ? "" : dataloadmore.attr("data-time");
						Elements atext = asc.select("div.rs-time-slot.js-time-slot--server,a.hll");
						if (atext == null) {
							mSwipeRefreshLayout.setRefreshing(false);
							lvbreaking.setVisibility(View.GONE);
							tvdata.setVisibility(View.VISIBLE);
						} else {
							for (Element news : atext) {
								String section = news.text();
								String link = news.attr("href");
								BreakingNew ne = new BreakingNew();
								ne.setContent(section);
								ne.setTitle(link);
								// add to arrBreaking
								arrBreaking.add(ne);

							}
							for (Element thext : ptime) {
								arrTime.add(thext.text());
							}
							lvbreaking.setVisibility(View.VISIBLE);
							tvdata.setVisibility(View.GONE);
							adap = new TransferAdapter(getActivity(),
									R.layout.item_breaking, arrBreaking);
							lvbreaking.setAdapter(adap);
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}

				@Override
				public void onRetry(int retryNo) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					arrBreaking.clear();
					arrTime.clear();
					lvbreaking.setVisibility(View.GONE);
					tvdata.setVisibility(View.VISIBLE);
					adap = new TransferAdapter(getActivity(),
							R.layout.item_breaking, arrBreaking);
					lvbreaking.setAdapter(adap);
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
		} else {
			CheckInternet phanhoi = new CheckInternet(parentActivity);
			phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
			phanhoi.setCanceledOnTouchOutside(true);
			phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
			phanhoi.show();
			// Without this the spinner would keep turning behind the offline dialog.
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The parameter shadows the field, so the new cursor is written through
	 * TransferNewsFragment.this below.
	 */
	public void loadmoreListView(final String datatime) {
		if (SmartNetworkUtility.isConnected(parentActivity)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// For example, cursor T gives newsSite + /h/Sport/Football/Transfer+Talk?type=ln&d=T.
			String URL = Defi.newsSite + "/h/Sport/Football/Transfer+Talk?type=ln&d=" + datatime;
			client.get(URL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// Unlike a full load nothing is cleared here; this page's rows go after the
					// existing ones.
					String html = new String(responseBody);
					Document dcont = Jsoup.parse(html);
					Elements div = dcont.select("div.newsfeed");
					Element asc = div.first();
					if (asc == null) {
						mSwipeRefreshLayout.setRefreshing(false);
						// An older page without a feed leaves the loaded list as it is.
						lvbreaking.onLoadMoreComplete();
					} else {
						Elements ptime = asc.select("div.rs-time-slot.js-time-slot--server");
						Element dataloadmore = asc.select("span.time").last();
						// The cursor moves before the rows are appended, so the next scroll to the
						// end asks for the page after this one; an empty value ends paging.
						TransferNewsFragment.this.datatime = dataloadmore == null ? "" : dataloadmore.attr("data-time");
						Elements atext = asc.select("div.rs-time-slot.js-time-slot--server,a.hll");
						if (atext == null) {
							mSwipeRefreshLayout.setRefreshing(false);
							lvbreaking.setVisibility(View.GONE);
							tvdata.setVisibility(View.VISIBLE);
						} else {
							for (Element news : atext) {
								String section = news.text();
								String link = news.attr("href");
								// This page's headers are added to arrTime only after this loop,
								// so addToList compares against the last header of earlier pages.
								addToList(link,section);
							}
							for (Element thext : ptime) {
								arrTime.add(thext.text());
							}
							lvbreaking.setVisibility(View.VISIBLE);
							tvdata.setVisibility(View.GONE);
							// adap is the adapter from the last full load or refresh. Load-more
							// fires only when the list has rows, which only that adapter supplies.
							adap.updateNewsList(arrBreaking);
							lvbreaking.onLoadMoreComplete();
						}
					}
				}

				@Override
				public void onRetry(int retryNo) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					// The loaded rows and the cursor are kept; reopening load-more lets the next
					// scroll to the end retry the same page.
					lvbreaking.onLoadMoreComplete();
				}
			});
		} else {
			CheckInternet phanhoi = new CheckInternet(parentActivity);
			phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
			phanhoi.setCanceledOnTouchOutside(true);
			phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
			phanhoi.show();
			// Releases the load-more lock so a later scroll to the end can ask again.
			lvbreaking.onLoadMoreComplete();
		}
	}

	// Skips entries whose text repeats the last known time slot
	private void addToList(String link, String content){
		// With no earlier header nothing is skipped. If the previous page ended with header
		// "Today", a new "Today" row is dropped.
		if (!arrTime.isEmpty() && content.equals(arrTime.get(arrTime.size() - 1)))
			return;
		else {
			// title gets the href and content the text, matching the full-load loops.
			BreakingNew ne = new BreakingNew();
			ne.setTitle(link);
			ne.setContent(content);
			arrBreaking.add(ne);
		}
	}
}

/*
 * Hosts the app's five tab screens in one content container and starts the detail activities.
 * onCreate requests a consent update and, when a form is available and consent is required, shows
 * it; it then sizes the bottom RadioGroup, opens the transfer-news fragment, attaches banner ads
 * and shows the privacy dialog on first launch. On each tab change, when AdmobManager allows a
 * full-screen ad and has an ad object, the tab's number goes to showQuangCaoFull_Fragment and no
 * fragment is opened here; otherwise the fragment is switched at once. onResume sets up ads again
 * when the ad container is empty.
 */
package com.bravira.footballtransfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.dialog.PrivateDialog;
import com.bravira.footballtransfer.fragment.BreakingNewsFragment;
import com.bravira.footballtransfer.fragment.ConfirmFragment;
import com.bravira.footballtransfer.fragment.SettingFragment;
import com.bravira.footballtransfer.fragment.TopSourceFragment;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;
import com.bravira.footballtransfer.utils.PreferenceUtil;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class MainActivity extends BaseActivity {
	/**
	 * Set in onCreate before setupPer runs and returned by getInstance; null until then.
	 */
	public static MainActivity me;

	private RadioGroup groupCategory;

	/**
	 * Set once the bottom group has been resized, so the global layout listener does the resize
	 * only once.
	 */
	private boolean configLayoutCategory = false;
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;
	/**
	 * Value of the "key2" preference read in setupPer; 0 until the privacy dialog has been shown
	 * once.
	 */
	private int preferenceValue;




	/**
	 * The numbers passed to showQuangCaoFull_Fragment are 1 to 5 in the order rb_breakingnews,
	 * rb_confirm, rb_topsource, rb_topnews, rb_more; rb_breakingnews falls back to
	 * changeTransferNews and rb_topnews to changeBreakingNews.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeCategory = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			if (i == R.id.rb_breakingnews) {
				// Both checks must pass: the allow flag and a non-null mInterstitialAd.
				if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd != null) {
					AdmobManager.getInstance().showQuangCaoFull_Fragment(1);
				} else {
					changeTransferNews();
				}
			} else if (i == R.id.rb_confirm) {
				if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd != null) {
					AdmobManager.getInstance().showQuangCaoFull_Fragment(2);
				} else {
					changeConfirm();
				}
			} else if (i == R.id.rb_topsource) {
				if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd != null) {
					AdmobManager.getInstance().showQuangCaoFull_Fragment(3);
				} else {
					changeTopSource();
				}
			} else if (i == R.id.rb_topnews) {
				if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd != null) {
					AdmobManager.getInstance().showQuangCaoFull_Fragment(4);
				} else {
					changeBreakingNews();
				}
			} else if (i == R.id.rb_more) {
				if (AdmobManager.getInstance().allowShowQCFull && AdmobManager.getInstance().mInterstitialAd != null) {
					AdmobManager.getInstance().showQuangCaoFull_Fragment(5);
				} else {
					changeMore();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_layout);
		// Marks the request as not coming from a user under the age of consent.
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The update completes asynchronously; the form is loaded only if the platform reports one
		// available, and a failed update is ignored.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						// The consent information state was updated.
						// You are now ready to check if a form is available.
						if (consentInformation.isConsentFormAvailable()) {
							loadForm();
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
					}
				});
		// A second update with empty callbacks; the field now holds the object from this call, and
		// the callbacks above read the field when they run.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
					}
				});

		// me must be set before setupPer, which passes it to PrivateDialog.
		me = this;
		intLayoutConfig();
		// The transfer-news fragment is the start screen and opens without the ad check.
		changeTransferNews();
		setupAds();
		setupPer();
	}
	/**
	 * Shows the loaded form only when the status is REQUIRED; each dismissal loads the form again,
	 * and that reload shows it again only while consent is still REQUIRED. A failed load is
	 * ignored.
	 */
	public void loadForm() {
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						MainActivity.this.consentForm = consentForm;
						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							consentForm.show(
									MainActivity.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											// Handle dismissal by reloading form.
											consentInformation.getConsentStatus();
											loadForm();
										}
									});
						}
					}

				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
					}
				}
		);

	}



	public void setupAds() {
		AdmobManager.getInstance().init(this, findViewById(R.id.rootadView));
	}

	public static MainActivity getInstance() {
		return me;
	}

	private void intLayoutConfig() {
		groupCategory = findViewById(R.id.rgbottom);
		groupCategory.setOnCheckedChangeListener(onCheckedChangeCategory);
		groupCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global layout fires many times; the flag limits the resize to one pass, and a
				// zero width means the group is not measured yet, so a later pass tries again.
				if (configLayoutCategory) {
					return;
				}
				int width = groupCategory.getWidth();
				if (width <= 0) {
					return;
				}
				configLayoutCategory = true;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupCategory.getLayoutParams();
				// Height of one of five category images, keeping their 242x139 aspect ratio
				params.height =
						(int) Math.ceil(width * 1.0f / 5.0f * 139.0f / 242.0f);
				// Example: a 1080 px wide group gives 1080 / 5 = 216 per image, 216 × 139 / 242 ≈
				// 124.07, rounded up to 125 px. The new params cause another layout pass, which
				// the flag then skips.
				groupCategory.setLayoutParams(params);
			}
		});
	}

	/**
	 * Each change* tab method replaces the fragment in the shared content container through the
	 * inherited openFragment.
	 */
	public void changeBreakingNews() {
		openFragment(R.id.activity_home_layout_content, BreakingNewsFragment.class, null, true);
	}

	public void changeConfirm() {
		openFragment(R.id.activity_home_layout_content, ConfirmFragment.class, null, true);
	}

	public void changeTopSource() {
		openFragment(R.id.activity_home_layout_content, TopSourceFragment.class, null, true);
	}

	public void changeTransferNews() {
		openFragment(R.id.activity_home_layout_content, TransferNewsFragment.class, null, true);
	}

	public void changeMore() {
		openFragment(R.id.activity_home_layout_content, SettingFragment.class, null, true);
	}

	/**
	 * Each changeDetail* method starts a detail activity with a slide-in-from-right transition and
	 * passes nothing in the Intent; DetailTransferActivity and DetailTopSourceActivity read the
	 * picked item from their fragment's static datasend, which must be set first.
	 */
	public void changeDetailBreaking() {
		Intent intent = new Intent(this, DetailBreakingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void changeDetailTransferNews() {
		Intent intent = new Intent(this, DetailTransferActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void changeDetailConfirm() {
		Intent intent = new Intent(this, DetailConfirmActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void changeDetailTopSource() {
		Intent intent = new Intent(this, DetailTopSourceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Shows PrivateDialog only while "key2" is 0 and then stores 1, so it appears on the first
	 * launch and not after.
	 */
	private void setupPer() {
		preferenceValue = PreferenceUtil.getPreference(this, "key2", 0);
		if (preferenceValue == 0) {
			PrivateDialog dialog = new PrivateDialog(me);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			dialog.show();
			PreferenceUtil.setPreference(getApplicationContext(), "key2", 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewGroup viewGroup = findViewById(R.id.rootadView);
		// No child views means no ad view has been added, so ads are set up again; an existing one
		// is kept.
		if (viewGroup.getChildCount() <= 0) {
			setupAds();
		}
	}
}

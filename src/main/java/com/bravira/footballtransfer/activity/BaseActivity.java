/*
 * Base activity with a double-press exit on back, fragment switching keyed by class name, and a
 * shared progress dialog. openFragment either adds a new fragment and hides the current one, or,
 * when a fragment of that class is already present, shows it and hides every other fragment.
 */
package com.bravira.footballtransfer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.utils.FragmentUtils;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * Zero until the first back press, so the first press shows the toast.
	 */
	private long lastBackPressTime;
	protected Context baseActivity;
	protected ProgressDialog progressDialog;
	
	@Override
	public void onBackPressed() {
		long current_time = System.currentTimeMillis();
		// Integer division: presses 2999 ms apart give 2 and exit, while presses 3000 ms apart
		// give 3 and only show the toast.
		boolean isTwoTime = (current_time - lastBackPressTime) / 1000 < 3;
		lastBackPressTime = current_time;
		if (isTwoTime) {
			System.exit(1);
		} else {
			Toast.makeText(this, "Press back again to exit", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	/**
	 * The class name serves as the tag. A new fragment needs a constructor that newInstance can
	 * call; if reflection fails, the error is printed and nothing is opened. When the fragment
	 * already exists, bundle and isAddBackStack are ignored.
	 */
	public void openFragment(int container,
			Class<? extends Fragment> fragmentClass, Bundle bundle,
			boolean isAddBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		String tag = fragmentClass.getName();
		try {
			if (!isFragmentAdded(tag)) {
				Fragment fragment = fragmentClass.newInstance();
				if (bundle != null) {
					fragment.setArguments(bundle);
				}
				Fragment visibleFragment = FragmentUtils.getCurrentFragment(this);
				if (visibleFragment != null) {
					fragmentTransaction.hide(visibleFragment);
				}
				fragmentTransaction.add(container, fragment, tag);
				if (isAddBackStack) {
					fragmentTransaction.addToBackStack(tag);
				}
				// Commits even after state has been saved, at the cost of losing this change if
				// the activity is later restored.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				showFragment(tag, fragmentTransaction);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra xem fragment do co ton tai trong Stack manager hay khong
	 */
	private Boolean isFragmentAdded(String tag) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments == null){
			return false;
		}
		// Matches on class name and skips fragments being removed, so a class whose fragment is
		// leaving is added again as new.
		for (int i = fragments.size() - 1; i > -1; i--) {
			Fragment f = fragments.get(i);
			if (f != null && f.getClass().getName().equals(tag) && !f.isRemoving()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hien thi fragment do
	 */
	private void showFragment(String tag, FragmentTransaction fragmentTransaction) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null){
			// Hides every other fragment held by the manager, not only those in one container.
			for (Fragment f : fragments) {
				if (f != null) {
					if (f.getClass().getName().equals(tag)) {
						fragmentTransaction.show(f);
					} else {
						fragmentTransaction.hide(f);
					}
				}
			}
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = this;
	}

	/**
	 * Uses baseActivity, set in onCreate; each call makes a new dialog and replaces the field.
	 */
	public void showProgressDialog () {
		progressDialog = new ProgressDialog(baseActivity, R.style.MyTheme);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		progressDialog.show();
	}

	/**
	 * Needs a prior showProgressDialog call, and cancels only the dialog made by the latest one.
	 */
	public void hideProgressDialog() {
		progressDialog.cancel();
	}
}

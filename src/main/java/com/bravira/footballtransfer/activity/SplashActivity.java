/*
 * Shows the splash layout for at least MIN_TIME milliseconds, then opens MainActivity and finishes
 * itself. onCreate records the start time and runs LoadDB, whose background step returns at once;
 * its onPostExecute, on the main thread, works out the remaining time and posts goToMain.
 */
package com.bravira.footballtransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.bravira.footballtransfer.R;

public class SplashActivity extends Activity {

	private long preTime;
	private int MIN_TIME = 300;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);


		preTime = System.currentTimeMillis();
		LoadDB ls = new LoadDB();
		ls.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class LoadDB extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			long currentTime = System.currentTimeMillis();
			long distanceTime = currentTime - preTime;
			// Keep the splash visible for at least MIN_TIME milliseconds
			distanceTime = MIN_TIME - distanceTime;
			// Created on the main thread inside onPostExecute, so its posts run on the main
			// looper.
			Handler handler = new Handler();
			// Example: 120 ms elapsed gives 300 − 120 = 180, so goToMain runs after 180 ms; 450 ms
			// elapsed gives −150, so it runs at once.
			if (distanceTime <= 0) {
				handler.post(goToMain);
			} else {
				handler.postDelayed(goToMain, distanceTime);
			}
		}


	}

	private Runnable goToMain = new Runnable() {
		@Override
		public void run() {
			Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
			SplashActivity.this.startActivity(myIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			// Finishing removes the splash from the back stack, so Back in MainActivity does not
			// return here.
			SplashActivity.this.finish();
		}
	};


}

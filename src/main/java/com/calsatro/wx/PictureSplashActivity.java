/*
 * Shows a splash screen for about one second, then opens PictureMainActivity and closes itself.
 * The wait runs on a one-thread pool so the main thread is not blocked.
 */
package com.calsatro.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureSplashActivity extends Activity {
	/**
	 * Left empty so Back cannot close the splash; only the timed task ends it.
	 */
	@Override
	public void onBackPressed() {

  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					SystemClock.sleep(1000);
					Intent it = new Intent(getApplicationContext(), PictureMainActivity.class);
					startActivity(it);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pool.shutdown();
	}

}

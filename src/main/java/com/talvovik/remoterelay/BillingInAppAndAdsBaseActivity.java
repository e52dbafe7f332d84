/*
 * Base activity over MainActivity. Its stopAds hides the LinearLayout with the given id; INVISIBLE
 * keeps that layout's space, unlike GONE.
 */
package com.talvovik.remoterelay;

import android.view.View;
import android.widget.LinearLayout;

import zensabex.MainActivity;

public class BillingInAppAndAdsBaseActivity extends MainActivity {

	private static final String ADMOB_ID = "YOUR_ADMOB_ID";

	public void startAds(int id_layout) {

	}

	public void stopAds(int id_layout) {

		LinearLayout layout = (LinearLayout) findViewById(id_layout);
		layout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Shows a privacy screen whose single checkbox stores the user's analytics consent as "ok" or
 * "no", with no stored value ("not_used") treated as "ok". The Up button and two view click
 * handlers all just finish the activity.
 */
package com.talvovik.grafica;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;

import utils.Base_zensaBex;

public class Privacy extends Base_zensaBex {

	TextView bt_backup;
	TextView bt_recovery;
	Handler handler;
	Activity _activity;
	/**
	 * Consent value read from storage. It holds "ok" or "no" after the default has been applied.
	 */
	String consenso_analitics;
	Context context;
	Utils utils;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		// Runs after setContentView; it sets Up navigation, an icon and the title.
		showGlobalContextActionBar();
		context = this;
		_activity = this;
		utils = new Utils(context);
		inizializza();
		utils.avviaAnonymusAnalitics("USE_activity_privacy", this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
	}

	public void onClickTornaIndietro(View v) {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this activity.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.note_icon);
		actionBar.setTitle(getString(R.string.privacy));

	}

	private void inizializza() {

		CheckBox checkBox_consenso_analitics = (CheckBox) findViewById(R.id.configurazione_fast_start);
		consenso_analitics = loadDataString("consenso_analitics");
		// A missing value defaults to consent, so the box starts checked. Only an explicit "no"
		// unchecks it.
		if (consenso_analitics.equals("not_used")) {
			consenso_analitics = "ok";
		}

		if (consenso_analitics.equals("no")) {
			checkBox_consenso_analitics.setChecked(false);
		} else {
			checkBox_consenso_analitics.setChecked(true);
		}

		// Registered after setChecked, so setting the initial state does not trigger a save. Each
		// later toggle writes "ok" or "no" at once.
		checkBox_consenso_analitics.setOnCheckedChangeListener(
												new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					saveData("consenso_analitics", "ok");
				} else {
					saveData("consenso_analitics", "no");
				}
			}
		});

	}

	public void onClickVaiHome(View view) {
		finish();
	}

}

package com.talvovik.grafica;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import apps.util.Utils;

import com.talvovik.exportdatabase.Googledrive_export;
import com.talvovik.exportdatabase.Googledrive_import;
import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Constant;
import com.talvovik.remoterelay.gestione_db.Database_Controller;

import utils.Base_zensaBex;

/**
 * Backup and recovery of the settings database, on external storage or on Drive. After a recovery
 * the result is RESULT_OK, so that the caller reloads what it shows.
 */
public class Backup_recovery extends Base_zensaBex {

	/**
	 * Request code for Googledrive_import, whose RESULT_OK means a backup was restored.
	 */
	private static final int REQUEST_CODE_RECOVERY_DRIVE = 1;

	Context context;
	Utils utils;
	Database_Controller database_controller;

	/**
	 * The status bar call below is guarded by the SDK 21 check.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_recovery);
		showGlobalContextActionBar();
		context = this;
		utils = new Utils(context);
		database_controller = new Database_Controller(context);
		inizializza();
		utils.avviaAnonymusAnalitics(Constant.USE_BACKUP_RECOVERY, this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
	}

	private void inizializza() {

		findViewById(R.id.bt_backup_local).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.avviaAnonymusAnalitics(Constant.USE_BACKUP_LOCAL, Backup_recovery.this);
				database_controller.backupDB_sdCard();
			}
		});

		findViewById(R.id.bt_recovery_local).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.avviaAnonymusAnalitics(Constant.USE_RECOVERY_LOCAL, Backup_recovery.this);
				database_controller.importDB_sdCard();
				setResult(RESULT_OK);
			}
		});

		findViewById(R.id.bt_backup_drive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.avviaAnonymusAnalitics(Constant.USE_BACKUP_DRIVE, Backup_recovery.this);
				startActivity(new Intent(context, Googledrive_export.class));
			}
		});

		findViewById(R.id.bt_recovery_drive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.avviaAnonymusAnalitics(Constant.USE_RECOVERY_DRIVE, Backup_recovery.this);
				startActivityForResult(new Intent(context, Googledrive_import.class), REQUEST_CODE_RECOVERY_DRIVE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A restore from Drive is handed on to the caller like a local one.
		if (requestCode == REQUEST_CODE_RECOVERY_DRIVE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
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
		actionBar.setTitle(getString(R.string.backup_recovery));

	}

}

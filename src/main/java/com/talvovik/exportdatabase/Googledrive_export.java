/*
 * Uploads the local database export file to a fixed folder on Drive once the Drive client
 * connects. onConnected shows the progress dialog and searches Drive by folder title.
 * metadataCallback then either reuses the matching folder's DriveId or creates the folder through
 * callback, and both paths end in creaFileinCartellaBackupsuDrive. That call requests new
 * DriveContents, which driveContentsCallback fills on a worker thread through
 * Sdcard.copy_e_cripta_File before creating a timestamped file whose outcome fileCallback reports.
 * mFolderDriveId and dialog are state shared by every step, so both must be set before the
 * callbacks that read them run.
 */
package com.talvovik.exportdatabase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import apps.util.Log;
import apps.util.Sdcard;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * getGoogleApiClient, showMessage and the onConnected being overridden come from
 * GdriveBaseActivity, so every Drive call here depends on the client that the base class manages.
 */
public class Googledrive_export extends GdriveBaseActivity {
    private TextView norecord;
    private Utils utils;
    Context context;
    private ProgressDialog dialog;
    /**
     * This one title is both the search filter in onConnected and the title given to a new folder,
     * so the two stay in step. The import activity must use the same text to find the backups.
     */
    private final String nomecartellaBackup = "Talvovik_Remote_Relay";
    private File sd = Environment.getExternalStorageDirectory();
    /**
     * The title prefix for each backup file; "_" and a 15-character timestamp follow it, so each
     * title is 31 characters long.
     */
    private String nomefile= "backup_settings";
    private String nomefilebackup= "relaybackups";
    /**
     * This is assigned in driveContentsCallback just before the worker thread starts, and
     * notifyMessage is only reached from that thread.
     */
    Handler handler;
    /**
     * The fields run from year down to second, so titles built with this pattern sort in time
     * order as plain text.
     */
    private SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Set either from the search result or from the newly created folder. It must be non-null
     * before the worker thread in driveContentsCallback calls getFolder.
     */
    private DriveId mFolderDriveId;

    /**
     * First step after connecting: it picks the existing folder or starts creating one. A failed
     * search ends the chain with a message and leaves the activity open.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (result.getStatus().isSuccess()) {
                        boolean trovataCartellabackup = false;
                        Iterator<Metadata> itr = result.getMetadataBuffer().iterator();
                        while (itr.hasNext()) {
                            Metadata element = itr.next();
                            // The query already filters on title, but this exact comparison makes
                            // the decision, and the first match wins if several items share the
                            // title.
                            if (element.getTitle().equals(nomecartellaBackup.trim())) {
                                mFolderDriveId = element.getDriveId();
                                trovataCartellabackup = true;
                                break;
                            }
                        }
                        if (trovataCartellabackup) {
                            Log.d("folder esistente");
                            creaFileinCartellaBackupsuDrive();
                        }
                        else
                        {
                            Log.d("folder non esistente");
                            creaCartellaBackupsuDrive();
                        }


                    } else {
                                showMessage("Problem while retrieving results");
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                    }
                }

            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView, because Android rejects window
        // features once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        this.setContentView(R.layout.activity_listfiles);
        context=this;
        utils= new Utils(context);
        norecord = (TextView) findViewById(R.id.no_record_found);
        // The shared layout has a no-records label, but the export shows no list, so the label is
        // hidden.
        norecord.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onResume() {
        // The dialog is created here rather than in onCreate, before super.onResume. onConnected
        // and every callback call show or dismiss on it, so it must already exist.
        dialog= new ProgressDialog(this);
        super.onResume();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // The dialog stays up for the whole chain. Each ending branch (failed search, folder,
        // contents or file step, missing or unreadable local file, or success) dismisses it.
        dialog.show();
        // The filter is on title alone, with no parent folder, so a matching item anywhere in the
        // Drive can be returned.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, nomecartellaBackup)).build();
        Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(metadataCallback);
    }

    /**
     * Receives the empty contents for the new file. The file read and the stream copy are moved
     * onto a plain Thread so they stay off the thread that delivers this callback.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while trying to create new file contents");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {

                final DriveContents driveContents = result.getDriveContents();

                // A Handler built with no Looper argument binds to the current thread, here the
                // one running this callback, so the toasts that notifyMessage posts from the
                // worker run on that thread.
                handler = new MyHandler();
                new Thread() {
                    @Override
                    public void run() {
                        Database_Controller database_controller= new Database_Controller(context);
                        Sdcard sdcard= new Sdcard();
                        File file_db= database_controller.getFile_DB_ForExport();
                        // With no local export file, or one that cannot be read and encrypted,
                        // nothing is uploaded. The user gets a toast and the activity closes.
                        if(file_db.exists())
                        {
                            boolean stato = false;
                            try {
                                // Any IOException, including the FileNotFoundException that
                                // FileInputStream can throw, is only printed, which leaves stato
                                // false and leads to the error branch below.
                                OutputStream outputStream = driveContents.getOutputStream();
                                stato = sdcard.copy_e_cripta_File(context, new FileInputStream(file_db), outputStream);


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!stato) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                notifyMessage("Error while reading the local database");
                                finish();
                                return;
                            }

                        // create the backup file in the backup folder
                        DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);
                        // Example title: "backup_settings" + "_" + the yyyyMMdd-HHmmss stamp. The
                        // file is starred and given a text/plain MIME type whatever bytes the copy
                        // wrote.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().
                                setTitle(nomefile + "_" + simple.format(new Date())).
                                setMimeType("text/plain").setStarred(true).build();
                        // The file is created from the contents held by this callback's result, so
                        // the data written above goes into the folder that mFolderDriveId points
                        // to.
                        folder.createFile(getGoogleApiClient(), changeSet, result.getDriveContents()).setResultCallback(fileCallback);}
                        else
                        {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            notifyMessage("no local backup found!");
                            finish();
                        }
                    }
                }.start();
            }
        }
    };


    /**
     * Last step of the chain. It runs after createFile and is the only place where a successful
     * backup is reported.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    // A failure shows a message and dismisses the dialog. On success the dialog is
                    // dismissed too, the device vibrates and the activity closes.
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Error while trying to create the file");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    else{
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showMessage("Backup Done !");
                        utils.vibrate();
                        finish();
                    }
                }
            };


    /**
     * Both folder paths call this after mFolderDriveId is set, and it hands off to
     * driveContentsCallback.
     */
    private void creaFileinCartellaBackupsuDrive()
    {
        Drive.DriveApi.newDriveContents(getGoogleApiClient())
                .setResultCallback(driveContentsCallback);
    }

    /**
     * Sends the same new-contents request as creaFileinCartellaBackupsuDrive, so it also continues
     * in driveContentsCallback.
     */
    private void creaFile()
    {
        Drive.DriveApi.newDriveContents(getGoogleApiClient())
                    .setResultCallback(driveContentsCallback);
    }


    /**
     * Runs only when the search found no folder with the title. The new folder is created at the
     * Drive root, and callback continues the chain.
     */
    private void creaCartellaBackupsuDrive()
    {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(nomecartellaBackup).build();
        // create the backup folder in the Drive root
        Drive.DriveApi.getRootFolder(getGoogleApiClient())
                .createFolder(getGoogleApiClient(), changeSet)
                .setResultCallback(callback);
    }


    /**
     * On success it stores the new folder's DriveId before calling
     * creaFileinCartellaBackupsuDrive, so the worker thread finds mFolderDriveId set. On failure
     * the chain stops.
     */
    final ResultCallback<DriveFolder.DriveFolderResult> callback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while trying to create the folder");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            mFolderDriveId = result.getDriveFolder().getDriveId();
            creaFileinCartellaBackupsuDrive();
        }
    };


    /**
     * Only messages whose bundle has the "refresh" key show a toast; any other message is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle.containsKey("refresh")) {
                Toaster toast= new Toaster(context);
                toast.popBurntToast(bundle.getString("refresh"));
            }
        }
    }

    /**
     * The "" + message concatenation means a null message is stored as the text "null". The method
     * needs handler to be non-null.
     */
    private void notifyMessage(String message) {
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("refresh", "" + message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Closes the activity. A Drive request that is still pending is not cancelled here.
     */
    public void onClickTornaIndietro(View v) {
        finish();
    }
}

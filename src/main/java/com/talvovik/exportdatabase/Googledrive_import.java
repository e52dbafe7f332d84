/*
 * Lists the backup files kept in the Drive backup folder and lets the user restore one over the
 * local database or move one to the trash. onConnected searches by folder title. metadataCallback
 * stores the folder's DriveId and calls getfilesbackup, which lists the folder's non-trashed
 * children into mResultsAdapter through metadataCallbackfiles. Tapping a row opens a popup, and
 * each action asks for confirmation first. Restore runs RetrieveDriveFileContentsAsyncTask, which
 * decodes the chosen file through Sdcard.copy_e_decripta_File and overwrites the local export
 * database file; delete trashes the file and refreshes the list. mFolderDriveId, dialog and the
 * adapter are shared by these callbacks, and row positions index into the adapter as it is when
 * the user acts.
 */
package com.talvovik.exportdatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.ListImageView;
import apps.util.Log;
import apps.util.MyDialog;
import apps.util.Sdcard;
import apps.util.Toaster;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Inside this class, ResultsAdapter refers to the nested class declared below, not to the
 * package-level class with the same name.
 */
public class Googledrive_import extends GdriveBaseActivity {
    private ListView mResultsListView;
    private ResultsAdapter mResultsAdapter;
    Context context;
    ProgressDialog dialog;
    private Toaster toaster;
    TextView norecord;

    /**
     * Has to equal the export activity's folder title; otherwise the search never finds the
     * backups and only the no-records label shows.
     */
    private final String nomecartellaBackup = "Talvovik_Remote_Relay";

    /**
     * Set only in metadataCallback. getfilesbackup reads it, so the list refresh after a delete
     * depends on an earlier successful search.
     */
    private DriveId mFolderDriveId;


    /**
     * Reports failures only. The success feedback is the toast popped when the trash request is
     * sent.
     */
    private final ResultCallback<com.google.android.gms.common.api.Status> trashStatusCallback =
            new ResultCallback<com.google.android.gms.common.api.Status>() {

                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    if (!status.isSuccess()) {
                        Log.d("unable_to_trash_error " + status.getStatusMessage());
                        Toast.makeText(getBaseContext(), "unable_to_trash_error ", Toast.LENGTH_LONG).show();
                    }
                }
            };


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        this.setContentView(R.layout.activity_listfiles);

        // setStatusBarColor exists from API 21, and the color only applies while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);



            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

        }
        toaster= new Toaster(this);
        context=this;
        norecord=(TextView) findViewById(R.id.no_record_found);
        // find the ListView in the UI, and get its handle
        mResultsListView = (ListView) findViewById(R.id.listViewResults);
        // create a custom adapter to hold the Drive file metadata
        mResultsAdapter = new ResultsAdapter(this);
        // set the adapter of the ListView
        mResultsListView.setAdapter(mResultsAdapter);



        // open the popup menu for the tapped row
        mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Only the position is passed on. The Metadata is read from the adapter later,
                // when the chosen action runs.
                openPopupMenu(view, position);

            }
        });
    }


    @Override
    protected void onResume() {
        // Created before super.onResume so it exists when onConnected shows it; every callback
        // below dismisses it.
        dialog= new ProgressDialog(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The item is looked up by position in the current adapter contents. The deleted toast and the
     * list refresh happen right after the trash request is sent, not after trashStatusCallback
     * runs.
     */
    private void eliminaFileBackupsugdrive(int position)
    {
        Metadata metadata = mResultsAdapter.getItem(position);
        final DriveResource driveResource = Drive.DriveApi.getFile(getGoogleApiClient(),metadata.getDriveId() );
        if (metadata.isTrashable()) {

            Log.d("driveResource.trash");
            driveResource.trash(getGoogleApiClient()).setResultCallback(trashStatusCallback);
            toaster.popBurntToast(getString(R.string.deleted));
            getfilesbackup();
        } else {

            Log.d("trashable_error");
            toaster.popBurntToast("trashable_error");
        }

    }



    private void ripristinaNoteDaBackupSuGdrive(int position)
    {
        // The DriveId is taken from the adapter at confirmation time, and the task does the
        // download and the overwrite.
        new RetrieveDriveFileContentsAsyncTask(this).execute( mResultsAdapter.getItem(position).getDriveId());
    }


    /**
     * Clearing here drops the list. The next connection fills it again through metadataCallback
     * and then metadataCallbackfiles.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mResultsAdapter.clear();
    }

    /**
     * Handles the folder-title search. When a folder matches, metadataCallbackfiles later clears
     * the adapter and replaces these entries with the folder's children.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (result.getStatus().isSuccess()) {
                        mResultsAdapter.clear();

                        mResultsAdapter.append(result.getMetadataBuffer());
                        boolean trovataCartellabackup = false;
                        Iterator<Metadata> itr = result.getMetadataBuffer().iterator();
                        while (itr.hasNext()) {
                            Metadata element = itr.next();
                            if (element.getTitle().equals(nomecartellaBackup.trim())) {
                                mFolderDriveId = element.getDriveId();
                                trovataCartellabackup = true;
                                break;
                            }
                        }
                        if (trovataCartellabackup) {
                            Log.d("folder esistente");
                            getfilesbackup();
                        } else {
                            Log.d("folder non esistente");
                            // Without the folder there can be no backups, so the chain stops here
                            // and the no-records label is shown.
                            dialog.dismiss();
                            norecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showMessage("Problem while retrieving results");
                        dialog.dismiss();
                    }
                }
            };

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        dialog.show();
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, nomecartellaBackup)).build();
        Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(metadataCallback);

    }


    /**
     * The result string is null after any failure and holds the imported-database text on success;
     * onPostExecute branches on exactly that.
     */
    private final class RetrieveDriveFileContentsAsyncTask
            extends ApiClientAsyncTask<DriveId, Boolean, String> {

        public RetrieveDriveFileContentsAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackgroundConnected(DriveId... params) {
            String contents = null;
            // await() blocks until the open finishes, so this method must not run on the main
            // thread.
            DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), params[0]);
            DriveApi.DriveContentsResult driveContentsResult =
                    file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
            if (!driveContentsResult.getStatus().isSuccess()) {

                // A failed open returns null, which onPostExecute reports as a read error.
                return null;

            }
            DriveContents driveContents = driveContentsResult.getDriveContents();


            try {

                Database_Controller database_controller= new Database_Controller(context);
                File file_db= database_controller.getFile_DB_ForExport();

                Sdcard sdcard= new Sdcard();

                // The backup is decrypted into memory, and file_db is opened (which truncates it)
                // only once stato is true, so a failed download or decryption leaves the local
                // database as it was. The decryption must mirror copy_e_cripta_File in the export.
                ByteArrayOutputStream decriptato = new ByteArrayOutputStream();
                boolean stato = sdcard.copy_e_decripta_File(context, driveContents.getInputStream(), decriptato);
                Log.d("stato " + stato);
                if(stato)
                {
                    // Opening a FileOutputStream on an existing file replaces its contents, so the
                    // whole decoded backup takes the place of the local database file.
                    FileOutputStream out = new FileOutputStream(file_db);
                    out.write(decriptato.toByteArray());
                    out.close();
                    contents= getString(R.string.db_imported);
                }



            } catch (Exception e) {
                // Any exception here, from the database controller, the decoding or the write,
                // leaves contents null and so produces the error message.
                Log.d("Exception " + e);
            }

            // Runs after every successful open, whether or not the import worked, so the read-only
            // contents are released.
            driveContents.discard(getGoogleApiClient());

            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                showMessage("Error while reading from the file");
            } else {
                showMessage(result);
                // RESULT_OK goes to the parent activity when this one is nested, so whichever
                // activity started the flow learns that the database was replaced.
                Intent data = new Intent();
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, data);
                } else {
                    getParent().setResult(Activity.RESULT_OK, data);
                }
                finish();
            }
        }
    }

    /**
     * Binds each Metadata row to the title and a locale date with hour and minute. The shared
     * Calendar field is reused for every row.
     */
    public class ResultsAdapter extends DataBufferAdapter<Metadata> {
        Context context;
        Calendar data;

        public ResultsAdapter(Context context) {
            super(context, R.layout.riga_googledrive_import);
            this.context = context;
            data=Calendar.getInstance();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; both text views are overwritten on every call,
            // so no old values remain.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.riga_googledrive_import, null);
            }
            Metadata metadata = getItem(position);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.text1);
            titleTextView.setText(metadata.getTitle());

            TextView dateTextView = (TextView) convertView.findViewById(R.id.text2);

            dateTextView.setText(costruiscidata(metadata.getCreatedDate()));

            return convertView;
        }

        /**
         * Example: a file created at 9:07 gives the locale's short date, two spaces, then "9:07".
         * The hour is not zero-padded, but minutes under 10 get a leading "0".
         */
        private String costruiscidata(Date dataData )
        {


            data.setTimeInMillis(dataData.getTime());
            String dateString = DateFormat.getDateFormat(context).format(new Date(dataData.getTime()));
            int minuto = data.get(Calendar.MINUTE);
            String minutostring= minuto+"";
            if (minuto < 10) {
                minutostring = ("0" + minuto);
            }
            return dateString +"  "+data.get(Calendar.HOUR_OF_DAY) + ":" + minutostring;

        }

    }


    /**
     * Lists the direct children of the folder that are not trashed; mFolderDriveId must already be
     * set.
     */
    private void getfilesbackup() {
        DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TRASHED, false)).build();
        folder.queryChildren(getGoogleApiClient(), query).setResultCallback(metadataCallbackfiles);
    }


    /**
     * The dialog is dismissed before the status check, so it closes on both failure and success.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallbackfiles = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving files");
                    } else {
                        mResultsAdapter.clear();
                        mResultsAdapter.append(result.getMetadataBuffer());

                        // An empty folder shows the no-records label; otherwise the label is
                        // hidden.
                        if (mResultsAdapter.getCount() > 0) {
                            norecord.setVisibility(View.GONE);
                        } else {
                            norecord.setVisibility(View.VISIBLE);
                        }
                        showMessage(getString(R.string.lista_aggiornata));

                    }
                }
            };

    public void onClickTornaIndietro(View v)
    {
        finish();
    }

    /**
     * The popup is anchored to the row's rbutton1 view. Both actions ask for confirmation before
     * touching Drive or the local database.
     */
    public void openPopupMenu(View v, final int position)
    {
        ListImageView button =(ListImageView) v.findViewById(R.id.rbutton1);

        PopupMenu popup = new PopupMenu(this, button);
        // Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.menu_riga_googledrive_import, popup.getMenu());

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_import:
                        Log.d("ripristinaNoteDaBackupSuGdrive");
                        DialogAlertRecoveryBackup(position);
                        break;
                    case R.id.action_elimina_backup:
                        // positiveButton trashes the file at the captured position, and
                        // negativeButton does nothing.
                        new MyDialog(context, null,
                                context.getString(R.string.dialog_sei_sicuro_che_vuoi_procedere_eliminazione),
                                context.getString(R.string.yes), context.getString(R.string.no)) {
                            @Override
                            public void positiveButton() {
                                eliminaFileBackupsugdrive(position);
                            }
                            @Override
                            public void negativeButton() {
                            }
                        };
                        break;
                }
                return true;
            }
        });
        popup.show(); // showing popup menu
    }




    /**
     * setCancelable(false) stops the back key from closing the dialog, so the user must choose yes
     * or no; only yes starts the restore.
     */
    private void DialogAlertRecoveryBackup(final int position)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage( context.getString(R.string.dialog_recovery_backup) )
                .setCancelable(false)
                .setPositiveButton( context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                ripristinaNoteDaBackupSuGdrive(position);

                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();

                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

// Stand-in for the Google Drive API of Google Play services: a file, whose contents can be opened.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DriveFile extends DriveResource {

	public static final int MODE_READ_ONLY = 1;

	DriveFile(DriveId driveId) {
		super(driveId);
	}

	/** Opens the contents for reading, whatever the mode; listener may be null and is not told. */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
			DownloadProgressListener listener) {
		return new PendingResult<DriveApi.DriveContentsResult>() {
			@Override
			public DriveApi.DriveContentsResult await() {
				try {
					return new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS,
							new DriveContents(new FileInputStream(new File(DriveApi.dir(), getDriveId().resourceId))));
				} catch (IOException e) {
					return new DriveApi.DriveContentsResult(DriveApi.failure(e), null);
				}
			}
		};
	}

	/** Would be told of a download's progress; the stand-in has nothing to download. */
	public interface DownloadProgressListener {
	}
}

// Stand-in for the Google Drive API of Google Play services: a folder, where folders and files are made.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;

public class DriveFolder extends DriveResource {

	DriveFolder(DriveId driveId) {
		super(driveId);
	}

	/** Makes a file holding what was written to contents. */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, final MetadataChangeSet changeSet,
			final DriveContents contents) {
		return new PendingResult<DriveFileResult>() {
			@Override
			public DriveFileResult await() {
				try {
					DriveApi.create(getDriveId(), changeSet, contents.written.toByteArray());
					return new DriveFileResult(Status.RESULT_SUCCESS);
				} catch (IOException e) {
					return new DriveFileResult(DriveApi.failure(e));
				}
			}
		};
	}

	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, final MetadataChangeSet changeSet) {
		return new PendingResult<DriveFolderResult>() {
			@Override
			public DriveFolderResult await() {
				try {
					return new DriveFolderResult(Status.RESULT_SUCCESS,
							new DriveFolder(DriveApi.create(getDriveId(), changeSet, null)));
				} catch (IOException e) {
					return new DriveFolderResult(DriveApi.failure(e), null);
				}
			}
		};
	}

	/** The folders and files right inside this folder that the query accepts. */
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
		return DriveApi.find(getDriveId().resourceId, query);
	}

	/**
	 * Carries only the status, and the id that DriveApi.create returns is dropped, unlike Play
	 * services, whose DriveFileResult also hands back the new file through getDriveFile.
	 */
	public static class DriveFileResult {

		private final Status status;

		DriveFileResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}

	public static class DriveFolderResult {

		private final Status status;
		private final DriveFolder driveFolder;

		DriveFolderResult(Status status, DriveFolder driveFolder) {
			this.status = status;
			this.driveFolder = driveFolder;
		}

		public Status getStatus() {
			return status;
		}

		public DriveFolder getDriveFolder() {
			return driveFolder;
		}
	}
}

// Stand-in for the Google Drive API of Google Play services: a folder or file, by its id.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveResource {

	private final DriveId driveId;

	DriveResource(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	/** Marks it trashed; it stays in the store and in queries that do not filter on TRASHED. */
	public PendingResult<Status> trash(GoogleApiClient client) {
		return new PendingResult<Status>() {
			@Override
			public Status await() {
				try {
					Metadata metadata = DriveApi.read(driveId);
					metadata.properties.setProperty("trashed", "true");
					DriveApi.write(metadata);
					return Status.RESULT_SUCCESS;
				} catch (IOException e) {
					return DriveApi.failure(e);
				}
			}
		};
	}
}

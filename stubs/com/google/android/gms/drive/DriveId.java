// Stand-in for the Google Drive API of Google Play services: the id of a folder or file.
package com.google.android.gms.drive;

public final class DriveId {

	final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}
}

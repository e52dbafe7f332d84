// Stand-in for the Google Drive API of Google Play services: what is known of a folder or file.
package com.google.android.gms.drive;

import java.util.Date;
import java.util.Properties;

public class Metadata {

	private final DriveId driveId;
	final Properties properties;

	Metadata(DriveId driveId, Properties properties) {
		this.driveId = driveId;
		this.properties = properties;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public String getTitle() {
		return properties.getProperty("title");
	}

	public Date getCreatedDate() {
		return new Date(Long.parseLong(properties.getProperty("createdDate")));
	}

	public boolean isTrashed() {
		return Boolean.parseBoolean(properties.getProperty("trashed"));
	}

	/** Everything in the stand-in's store belongs to this app, so everything can be trashed. */
	public boolean isTrashable() {
		return true;
	}
}

// Stand-in for the Google Drive API of Google Play services: keeps the "Drive" in a folder on this machine.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * The stand-in's Drive lives in the folder named by the system property drive.stub.dir (default
 * ${java.io.tmpdir}/drive-stub) and lasts between runs. Each folder or file is kept there as
 * ID.properties (title, mimeType, createdDate in ms, starred, trashed, folder, parent: the parent
 * folder's id, "root" for the root folder) and a file's contents as ID. An id is the creation time in
 * ms (one more if taken), so the items list in creation order. Delete the folder to start afresh.
 */
public final class Drive {

	public static final Api API = new Api();
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}

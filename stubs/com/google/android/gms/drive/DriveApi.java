// Stand-in for the Google Drive API of Google Play services: the calls, and the file-backed store behind them.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** The store's layout is told in {@link Drive}. */
public class DriveApi {

	static final String ROOT = "root";

	DriveApi() {
	}

	/** Searches every folder and file, trashed ones too unless the query says otherwise. */
	public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
		return find(null, query);
	}

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		return new PendingResult<DriveContentsResult>() {
			@Override
			public DriveContentsResult await() {
				return new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(null));
			}
		};
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId(ROOT));
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	/**
	 * Carries only a status and a buffer and has no release method, unlike Play services, where
	 * this result is a releasable interface.
	 */
	public static class MetadataBufferResult {

		private final Status status;
		private final MetadataBuffer metadataBuffer;

		MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
			this.status = status;
			this.metadataBuffer = metadataBuffer;
		}

		public Status getStatus() {
			return status;
		}

		public MetadataBuffer getMetadataBuffer() {
			return metadataBuffer;
		}
	}

	public static class DriveContentsResult {

		private final Status status;
		private final DriveContents driveContents;

		DriveContentsResult(Status status, DriveContents driveContents) {
			this.status = status;
			this.driveContents = driveContents;
		}

		public Status getStatus() {
			return status;
		}

		public DriveContents getDriveContents() {
			return driveContents;
		}
	}

	// ---- the store ----

	static File dir() {
		File dir = new File(System.getProperty("drive.stub.dir",
				new File(System.getProperty("java.io.tmpdir"), "drive-stub").getPath()));
		dir.mkdirs();
		return dir;
	}

	/** A failed call: any code but 0. */
	static Status failure(IOException e) {
		return new Status(8, e.toString());
	}

	/** The items in parent (anywhere if null) that the query accepts, in creation order. */
	static PendingResult<MetadataBufferResult> find(final String parent, final Query query) {
		return new PendingResult<MetadataBufferResult>() {
			@Override
			public MetadataBufferResult await() {
				try {
					List<Metadata> found = new ArrayList<Metadata>();
					String[] names = dir().list();
					Arrays.sort(names);
					for (String name : names) {
						if (name.endsWith(".properties")) {
							Metadata metadata = read(new DriveId(name.substring(0, name.length() - ".properties".length())));
							if ((parent == null || parent.equals(metadata.properties.getProperty("parent")))
									&& query.matches(metadata)) {
								found.add(metadata);
							}
						}
					}
					return new MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(found));
				} catch (IOException e) {
					return new MetadataBufferResult(failure(e), null);
				}
			}
		};
	}

	static Metadata read(DriveId id) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(new File(dir(), id.resourceId + ".properties"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new Metadata(id, properties);
	}

	static void write(Metadata metadata) throws IOException {
		OutputStream out = new FileOutputStream(new File(dir(), metadata.getDriveId().resourceId + ".properties"));
		try {
			metadata.properties.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Makes a folder (contents null) or a file in parent and returns its id. */
	static synchronized DriveId create(DriveId parent, MetadataChangeSet changeSet, byte[] contents) throws IOException {
		long now = System.currentTimeMillis();
		long n = now;
		while (new File(dir(), n + ".properties").exists()) {
			n++;
		}
		DriveId id = new DriveId(Long.toString(n));
		if (contents != null) {
			OutputStream out = new FileOutputStream(new File(dir(), id.resourceId));
			try {
				out.write(contents);
			} finally {
				out.close();
			}
		}
		Properties properties = new Properties();
		properties.setProperty("title", changeSet.title);
		properties.setProperty("mimeType", contents == null ? "application/vnd.google-apps.folder" : changeSet.mimeType);
		properties.setProperty("createdDate", Long.toString(now));
		properties.setProperty("starred", Boolean.toString(changeSet.starred));
		properties.setProperty("trashed", "false");
		properties.setProperty("folder", Boolean.toString(contents == null));
		properties.setProperty("parent", parent.resourceId);
		write(new Metadata(id, properties));
		return id;
	}
}

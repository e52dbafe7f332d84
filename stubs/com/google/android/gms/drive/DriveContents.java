// Stand-in for the Google Drive API of Google Play services: a file's contents, to read or to write.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

	private final InputStream in;
	final ByteArrayOutputStream written = new ByteArrayOutputStream();

	/** in: the opened file's contents, or null for new contents. */
	DriveContents(InputStream in) {
		this.in = in;
	}

	public InputStream getInputStream() {
		return in;
	}

	/** What is written here becomes the file that DriveFolder.createFile makes. */
	public OutputStream getOutputStream() {
		return written;
	}

	public void discard(GoogleApiClient client) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

// Stand-in for the Google Drive API of Google Play services: makes the conditions of a query.
package com.google.android.gms.drive.query;

public final class Filters {

	private Filters() {
	}

	public static <T> Filter eq(SearchableField<T> field, T value) {
		return new Filter(field, value);
	}
}

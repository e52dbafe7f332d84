// Stand-in for the Google Drive API of Google Play services: a query, which accepts what meets all its filters.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {

	private final List<Filter> filters;

	private Query(List<Filter> filters) {
		this.filters = filters;
	}

	/** Used by the stand-in's store. */
	public boolean matches(Metadata metadata) {
		for (Filter filter : filters) {
			if (!filter.matches(metadata)) {
				return false;
			}
		}
		return true;
	}

	public static class Builder {

		private final List<Filter> filters = new ArrayList<Filter>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(filters);
		}
	}
}

// Stand-in for the Play Store billing helper's result: a response code and its message.
package com.android.vending.billing.util;

public class IabResult {

	static final int OK = 0;
	static final int NOT_PAID = 6;
	static final int OWNED = 7;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isOwned() {
		return response == OWNED;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}

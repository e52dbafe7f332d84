// Stand-in for the Play Store billing helper's purchase record.
package com.android.vending.billing.util;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}

/*
 * Holds the string that PurchaseActivity prepends to the billing helper key.
 */
package utils;

public class AppProperties 
{

	public static final String BASE_64_KEY = "MIIBIjANBgkqhkiG9w0B";
}

package utils;

public class ItemsPurchased 
{

	/** SKU for purchasing item */
	public static final String SKU_PRO_VERSION = "premium";
}

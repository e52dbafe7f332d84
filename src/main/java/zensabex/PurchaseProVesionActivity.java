package zensabex;

import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import utils.ItemsPurchased;
import utils.PurchaseActivity;

public class PurchaseProVesionActivity extends PurchaseActivity 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}
	
	/**
	 * Deal with a failure to connect in-app 
	 * to play store on a device (probably
	 * when not connected to internet) 
	 */
	protected void dealWithIabSetupFailure() 
	{
		popBurntToast("Sorry buying a item is not available at this current time");
		finish();
	}
	
	/**
	 * Deal with a successful connect in-app 
	 * to play store on a device, automatically
	 * go to purchase the pro version.
	 */
	protected void dealWithIabSetupSuccess() 
	{
		purchaseItem(ItemsPurchased.SKU_PRO_VERSION);
	}
	
	/**
	 * Deal with successfully purchased item 
	 * @param result IabResult object containing success ResponseCode
	 * @param info Purchase object containing information about purchase to be saved
	 */
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info)
	{
		super.dealWithPurchaseSuccess(result, info);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Deal with failed purchase
	 * @param result IabResult object containing failure ResponseCode
	 */
	protected void dealWithPurchaseFailed(IabResult result)
	{
		super.dealWithPurchaseFailed(result);
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Deal with failed purchase when item is
	 * already owned
	 * @param result IabResult object containing failure ResponseCode
	 */
	protected void dealWithPurchaseFailed_ItemOwned(IabResult result) 
	{
		super.dealWithPurchaseFailed_ItemOwned(result);
		setResult(7);
		finish();
	}
	
}

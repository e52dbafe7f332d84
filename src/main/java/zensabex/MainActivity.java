/*
 * Opens the purchase screen from a menu click and turns the result code that screen returns into a
 * success or failure toast. isProVersion reads the stored purchase flag through the base class.
 */
package zensabex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apps.util.Log;

import utils.Base_zensaBex;
import utils.MainMenu;

public class MainActivity extends Base_zensaBex implements MainMenu
{
	private int RESULT_NOT_CONNECTED=2001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/** onClick listener for menu itmes */
	
	public void onPurchaseItemClick(View v)
	{
		navigate().toPurchaseProVesionActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 2012 are handled; any other request code is ignored.
		if(2012==requestCode)
		{
			if(RESULT_OK==resultCode)
			{
				dealWithSuccessfulPurchase();
			}
			else if(RESULT_NOT_CONNECTED==resultCode)
			{
				// 2001 matches the value PurchaseActivity uses when no network is found, and it is
				// treated as a failure.
				dealWithFailedPurchase();
			}
			else if(7==resultCode)
			{
				// Code 7 is what PurchaseProVesionActivity sets in its item-owned handler, so it
				// counts as a purchase.
				dealWithSuccessfulPurchase();
			}
			else
			{
				dealWithFailedPurchase();
			}
		}
	}
	
	/**
	 * Deal with successfully purchased item 
	 */
	protected void dealWithSuccessfulPurchase() 
	{
		Log.d("Item purchased");
		popToast("Item Purchased yet");
		
	}
	/**
	 * Deal with failed purchase
	 */
	private void dealWithFailedPurchase()
	{
		Log.d("Item purchase failed");
		popToast("Failed to purchase Item");
	}
	
	/** if user has bought Pro version */
	protected boolean isProVersion() 
	{
		boolean mIsProVersion = false;
		String temp = loadDataProVersionPurchased();
		// Only the decrypted value "ok" gives true; "no", "not_used" or any other string leaves
		// false.
		if(temp.equals("ok"))
		{
			mIsProVersion=true;
		}
		else if(temp.equals("no"))
		{
			mIsProVersion=false;
		}
		else if(temp.equals("not_used"))
		{
			mIsProVersion=false;
		}
		return mIsProVersion;
	}
	
}

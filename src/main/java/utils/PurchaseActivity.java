package utils;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import apps.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.talvovik.remotecontrolrelay.R;

public abstract class PurchaseActivity extends Base_zensaBex implements IabHelper.OnIabSetupFinishedListener,
																			  IabHelper.OnIabPurchaseFinishedListener
{
	/** In-app Billing */
	private IabHelper billingHelper;
	
	protected int RESULT_NOT_CONNECTED=2001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		this.setResult(RESULT_CANCELED);
		if(isConnected())
		{
			billingHelper = new IabHelper(this, AppProperties.BASE_64_KEY+araa()+jh()+ser()
					+"AviMpn9ioUxM5qT0zJrWY4alHUhbBYGJuuP9vWXp1Y1o0TWyGNEcXhTlMlIXQsLclKutc98RjzNY01BGqoYehk7eMfgKSj2GFNVNqDUWQiKpcMqyk0fhuORgxttUrv8TSfeWCsAc6zxosdLqpSi+mOFtVa0IRuG1I7ZbwIDAQAB");
			billingHelper.startSetup(this);//when set up "results are sent to onIabSetupFinished" 
		}
		else
		{
			dealDeviceNotConnected();
			setResult(RESULT_NOT_CONNECTED);
			finish();
		}
	}
	
	/**
	 * Deal with a failure to connect in-app 
	 * to play store on a device (probably
	 * when not connected to internet) 
	 */
	protected abstract void  dealWithIabSetupFailure() ;
	/**
	 * Deal with a successful connect in-app 
	 * to play store on a device.
	 */
	protected abstract void  dealWithIabSetupSuccess() ;
	
	/**
	 * on receiving the result from set up call made, deal with it
	 */
	public void onIabSetupFinished(IabResult result) 
	{
		if(result.isSuccess())
		{
			Log.d("In-app Billing set up"+result);
			dealWithIabSetupSuccess();
		}
		else
		{
			//Oh well, purchases will not work on this device....or not connected to internet
			Log.d("Problem setting up In-app Billing: "+result);
			dealWithIabSetupFailure();
		}
	}
	
	
	private String ser() 
	{
		return "vL4qYe1iqKcIQbHC3BdBtUVuYC7NncLZfnE02/3dmCat8uuYosyP2l1phJXGDK+w3ITKZCX";
	}

	/**
	 * Deal with device not connected
	 */
	protected void dealDeviceNotConnected() 
	{
		Log.d("Device not connected to internet");
		popToast("Device Not Connected to Internet");
	}

	/**
	 * Purchases the item with the given SKU
	 */
	protected void purchaseItem(String sku)
	{
		billingHelper.launchPurchaseFlow(this, sku, 123, this);//the result is sent to onIabPurchaseFinished
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		//handle the purchase result
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	//the result is sent to onIabPurchaseFinished
	public void onIabPurchaseFinished(IabResult result, Purchase info) 
	{
		Log.d("result dentro purchaseActivity "+result);
		if(result.isFailure())
		{
			//Item may be purchased already
			if(result.isOwned())
			{
				dealWithPurchaseSuccess(result,info);
				saveDataProVersionPurchased("ok");
			}
			else
			{
				dealWithPurchaseFailed(result);
				saveDataProVersionPurchased("no");
				
			}
		}
		else if(ItemsPurchased.SKU_PRO_VERSION.equals(info.getSku()))
		{
			dealWithPurchaseSuccess(result,info);
			saveDataProVersionPurchased("ok");
		}
		finish();
	}

	private String exce() 
	{
		return "dGwcKhZrCIb4hItUbHe0yNTZhSB0LBeJBQVt99E+qcvmmSo10YLlzd7/ESo94KwbTs1FwIDAQAB";
	}
	/**
	 * Deal with failed purchase
	 * @param result IabResult object containing failure ResponseCode
	 */
	protected void dealWithPurchaseFailed(IabResult result) 
	{
		Log.d("Error purchasing: "+result);
	}
	/**
	 * Deal with failed purchase when item is
	 * already owned
	 * @param result IabResult object containing failure ResponseCode
	 */ 
	protected void dealWithPurchaseFailed_ItemOwned(IabResult result) 
	{
		Log.d("Error purchasing: "+result);
	}
	/**
	 * Deal with successfully purchased item 
	 * @param result IabResult object containing success ResponseCode
	 * @param info Purchase object containing information about purchase to be saved
	 */
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) 
	{
		Log.d("Item purchased: "+result);
	}

	@Override
	protected void onDestroy() 
	{
		disposeBillingHelper();
		super.onDestroy();
	}
	
	private String poil() 
	{
		return "KQZ1KfqM4wOdVHRUPKr9rPnWcEEUtqvhahHKc9bwZq7YuRo7XWY4uhUBtmvNiW";
	}

	/**
	 * Dispose of the billing helper, set to null
	 */
	private void disposeBillingHelper()
	{
		if (billingHelper != null) 
		{
			billingHelper.dispose();
		}
		billingHelper = null;
	}
	
	/** true if app is connected to internet */
	protected boolean isConnected()
	{
		boolean isConnected=true;
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) 
		{
			isConnected=false;
		}
		return isConnected;
	}

	private String jh() 
	{
		return "76YxN6wOcJ976fW6XtMvFE282IMeFE0pJDKZh+dpCSiCE0vN0wBnORqgfcayUnWUPFRkK0t+d";
	}

	private String araa() 
	{
		return "AQEFAAOCAQ8AMIIBCgKCAQEAl1M6hyFlMCBa7j3TV069NazxjIz3IZX8k";
	}
	
}

package utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import apps.util.Log;
import apps.util.MyCrypto;
import apps.util.Toaster;

public abstract class Base_inApp_FragmentActivity extends FragmentActivity
{
	private Navigator navigator;
	private Toaster toaster;
	private MyCrypto mc=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		navigator = new Navigator(this);
		toaster = new Toaster(this);
		mc = new MyCrypto();
		Log.d("on create Base_zensaBex");
	}

	/**
	 * Saves data to phone, normally to 
	 * remeber user preference for each use.  
	 * @param key String containing key for data
	 * @param value int containing value for data
	 */
	protected void saveData(String key,int value)
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);
		SharedPreferences.Editor editor = spe.edit();
		editor.putInt(key,value);
		editor.commit();
		Log.d("Saved data: "+key+" = "+String.valueOf(value));
	}

	/**
	 * Loads data from phone, normally used to 
	 * remeber user preference for each use.  
	 * @param key String containing key for retrieving data
	 * @return int containing appropriate data, or returns 
	 * a number user will not normally use.
	 */
	protected int loadDataint(String key)
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);		
		int pro = spe.getInt(key, -1);
		Log.d("Loaded data: "+key+" = "+String.valueOf(pro));
		return pro;
	}

	/**
	 * Saves data to phone, normally to 
	 * remeber user preference for each use.  
	 * @param key String containing key for data
	 * @param value String containing value for data
	 */
	protected void saveData(String key,String value)
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString(key,value);
		editor.commit();
		Log.d("Saved data: "+key+" = "+value);		
	}

	/**
	 * Loads data from phone, normally used to 
	 * remeber user preference for each use.  
	 * @param key String containing key for retrieving data
	 * @return String containing appropriate data, or not_used
	 */
	protected String loadDataString(String key)
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);		
		String pro = spe.getString(key, "not_used");
		Log.d("Loaded data: "+key+" = "+pro);
		return pro;
	}

	/**
	 * Save in format "ok"=purchased "not_used" = not used and "no"=failed/not purchased
	 * @param value String containing value for ItemPurchased
	 */
	protected void saveDataProVersionPurchased(String value)
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString(ItemsPurchased.SKU_PRO_VERSION, mc.encrypt_String(value));
		editor.commit();
		Log.d("saveDataItempurchased : "+ItemsPurchased.SKU_PRO_VERSION+" = "+value);
	}
	/**
	 * Loads data from phone, normally used to 
	 * remeber user preference for each use.  
	 * @return String containing appropriate data, or not_used
	 */
	protected String loadDataProVersionPurchased()
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);		
		String pro = spe.getString(ItemsPurchased.SKU_PRO_VERSION, "not_used");
		if(pro.equals("not_used"))
		{
			Log.d("Loaded DataItempurchased: "+ItemsPurchased.SKU_PRO_VERSION+" = "+pro);
		}
		else
		{
			Log.d("Loaded DataItempurchased: "+ItemsPurchased.SKU_PRO_VERSION+" = "+mc.dencrypt_String(pro));
			pro=mc.dencrypt_String(pro);
		}
		return pro;
	}

	/**
	 * Return true if first running of application
	 */
	protected boolean isFirstRunning()
	{
		return (getSharedPreferences("hide", 0).getString("first_run", "not_used").equals("not_used"));
	}

	protected void setFirstRun()
	{
		SharedPreferences spe = getSharedPreferences("hide", 0);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString("first_run","ok");
		editor.commit();
		Log.d("first_run : ok");		
	}

	/**
	 * @return Navigator object associated with activity
	 */
	protected Navigator navigate()
	{
		return navigator;
	}

	/** Pop burnt toast to user
	 * @param msg Sting containing message to be displayed
	 */
	protected void popBurntToast(String msg)
	{
		toaster.popBurntToast(msg);	
	}	
	/** Pop toast to user
	 * @param msg Sting containing message to be displayed
	 */
	protected void popToast(String msg)
	{
		toaster.popToast(msg);	
	}	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		navigator=null;
		toaster=null;
	}

	/** if user has bought Pro version */
	protected boolean isProVersion() 
	{
		boolean mIsProVersion = false;
		String temp = loadDataProVersionPurchased();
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

/*
 * Returns the name of the first account of type com.google known to the AccountManager, or the
 * literal "nessuno" when the device has none.
 */
package apps.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MenageAccount {
	private Context context;

	public MenageAccount(Context context) {
		super();
		this.context = context;
	}
public String getAccount(){
AccountManager manager = AccountManager.get(context); 
Account[] accounts = manager.getAccountsByType("com.google"); 
return (accounts.length>0)?accounts[0].name : "nessuno";
}
}

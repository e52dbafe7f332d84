package apps.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MenageAccount {
	private Context context1;

	public MenageAccount(Context context) {
		super();
		context1 = context;
	}
public String getAccount(){
AccountManager manager = AccountManager.get(context1); 
Account[] accounts = manager.getAccountsByType("com.google"); 
String account=(accounts.length>0)?accounts[0].name : "nessuno";
return account;
}
}

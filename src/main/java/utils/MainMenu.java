package utils;

import android.view.View;

public interface MainMenu {
	
	/** onClick listener for menu itmes */
	public void onPurchaseItemClick(View v);
	
}

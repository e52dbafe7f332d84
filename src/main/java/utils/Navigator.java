package utils;

import android.app.Activity;
import android.content.Intent;

import com.talvovik.remoterelay.gestione_db.Constant;

import zensabex.PurchaseProVesionActivity;

/**
 * Starts the screens that the base activities lead to.
 */
public class Navigator
{
	private Activity activity;

	public Navigator(Activity activity)
	{
		this.activity = activity;
	}

	public void toPurchaseProVesionActivity()
	{
		activity.startActivityForResult(new Intent(activity, PurchaseProVesionActivity.class), Constant.REQUEST_ITEM_PURCHASE);
	}
}

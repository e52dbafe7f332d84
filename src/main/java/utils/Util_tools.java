package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talvovik.remotecontrolrelay.R;

public class Util_tools {

	/**
	 * Make the menu button item ment for refresh
	 * act as a progress spinner
	 * @param context Context object containing application context
	 * @param item MenuItem object containing item to act as spinner
	 */
	@SuppressWarnings("deprecation")
	public void rotataButtonRefresh(Context context,MenuItem item) 
	{
		LayoutInflater inflater = (LayoutInflater) context.
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 ImageView iv = (ImageView)(inflater.inflate(R.layout.iv_refresh, null));
		 Animation rotation = AnimationUtils.loadAnimation(context , R.anim.rotate_refresh);
		 rotation.setRepeatCount(Animation.INFINITE);
		 iv.startAnimation(rotation);
		 item.setActionView(iv);
	}
	
	/**
	 * Make the refresh spinner really dissapear
	 * and the menu button back in place.
	 * @param item MenuItem to dispose of spinner
	 */
	public void resetButtonRefresh(MenuItem item) 
	{
		if(item.getActionView()!=null)
		{
			item.getActionView().clearAnimation();
			item.setActionView(null);
		}
	}
	
}

package apps.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts: popToast briefly, popBurntToast for longer.
 */
public class Toaster
{
	private Context context;

	public Toaster(Context context)
	{
		this.context = context;
	}

	public void popToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void popBurntToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}

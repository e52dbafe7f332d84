/*
 * Builds an AlertDialog and shows it at once from inside its constructor, so creating an instance
 * is what displays it. The left label becomes the positive button and the right label the negative
 * one, each click calling the matching abstract method a subclass must supply. The six-argument
 * constructor adds a neutral button that calls centralButton, which does nothing unless
 * overridden. Any exception while building or showing is printed and swallowed.
 */
package apps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class MyDialog
{
	/**
	 * One builder per instance; calling createDialog again reuses it, replacing the earlier
	 * message and buttons, and shows a further dialog.
	 */
	private AlertDialog.Builder builder;

	public MyDialog(Context context,String titolo,String messaggio, String bottone_sinistra, String bottone_destro)
	{
		builder = new AlertDialog.Builder(context);
		// Runs before subclass fields are initialized, but the button callbacks only fire later,
		// on a click.
		createDialog(titolo,messaggio,bottone_sinistra,bottone_destro);
	}

    public MyDialog(Context context, String titolo, String messaggio, String bottone_sinistra, String bottone_destro, String bottone_centrale)
    {
        builder = new AlertDialog.Builder(context);
        createDialog(titolo,messaggio,bottone_sinistra,bottone_destro,bottone_centrale);
    }
	public void createDialog(String titolo,String messaggio, String bottone_sinistra, String bottone_destro)
	{
		try
		{

			builder.setMessage(messaggio).setTitle(titolo);
		
				builder.setPositiveButton(bottone_sinistra, new DialogInterface.OnClickListener()
				{
		          	 public void onClick(DialogInterface dialog, int id) 
		           	{
		           		positiveButton();
		           	}
	        	});
			
				builder.setNegativeButton(bottone_destro, new DialogInterface.OnClickListener()
				{
		          	 public void onClick(DialogInterface dialog, int id) 
	            	{
	            		negativeButton();
	            	}
	        	});

			AlertDialog dialog = builder.create();		

			
			dialog.show();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public void createDialog(String titolo,String messaggio, String bottone_sinistra, String bottone_destro, String bottone_centrale)
    {
        try
        {

            builder.setMessage(messaggio).setTitle(titolo);

                builder.setPositiveButton(bottone_sinistra, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        positiveButton();
                    }
                });
                builder.setNegativeButton(bottone_destro, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        negativeButton();
                    }
                });

            builder.setNeutralButton(bottone_centrale, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    centralButton();
                }
            });

            AlertDialog dialog = builder.create();


            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	
	public abstract void positiveButton ();
	
	public abstract void negativeButton ();

    /**
     * Empty default so two-button subclasses need not implement it.
     */
    public void centralButton(){};

}

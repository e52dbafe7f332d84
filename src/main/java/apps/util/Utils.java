/*
 * Groups view-animation, analytics, preference, voice-command and time-format helpers that share
 * only the Context passed in. Each animate overload fades one view out over 250 ms, and its end
 * callback hands off to a private fadeIn that swaps visibility or text and fades the target in.
 * Analytics consent and the voice-command word lists live in the private "hide" SharedPreferences
 * file, where a missing key reads as "not_used". The time methods convert between milliseconds and
 * minutes/seconds and pad each part to two digits.
 */
package apps.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovik.remotecontrolrelay.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import utils.Navigator;

/**
 * Helpers for view fades, analytics consent, the "hide" preferences file, voice command matching
 * and minute/second formatting. Every method that reads _context needs the Context constructor;
 * with the no-argument one they throw NullPointerException.
 */
public class Utils{
	private Context _context = null;

	public Utils(Context c){
		_context = c;
	}

	public  Utils(){
	}

	/**
	 * Shows appearingImage and hides vanishingImage, then fades appearingImage from opaque to
	 * transparent with an accelerating curve. When that fade ends, fadeIn reverses the visibility
	 * and fades vanishingImage in, so the two images trade places.
	 */
	public void animate(final ImageView appearingImage, final ImageView vanishingImage )
	{
		appearingImage.setVisibility( View.VISIBLE );
		vanishingImage.setVisibility( View.INVISIBLE );

		AlphaAnimation fadeOut = new AlphaAnimation( 1, 0 );

		fadeOut.setInterpolator( new AccelerateInterpolator() );
		fadeOut.setDuration( 250 );

		final AnimationSet animation = new AnimationSet( false );
		animation.addAnimation( fadeOut );
		animation.setRepeatCount( 1 );
		appearingImage.setAnimation( animation );

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {


				// first image view animation ended 
				fadeIn(appearingImage,  vanishingImage ); // now call another animation for second image view
			}
		});

		Log.d("animation 1 end" + appearingImage.getId() );

	}


	/**
	 * Second half of the swap: hides the image that just faded out, then shows the other and gives
	 * it a decelerating 0-to-1 fade.
	 */
	private void fadeIn(ImageView appearingImage, ImageView vanishingImage)
	{
		appearingImage.setVisibility( View.INVISIBLE );
		vanishingImage.setVisibility( View.VISIBLE );

		AlphaAnimation fadeIn = new AlphaAnimation( 0, 1 );

		fadeIn.setInterpolator( new DecelerateInterpolator() ); 
		fadeIn.setDuration( 250 );

		AnimationSet fadeInSet = new AnimationSet( false ); 
		fadeInSet.addAnimation( fadeIn );
		fadeInSet.setRepeatCount( 1 );
		vanishingImage.setAnimation( fadeInSet );



	}



	//to implement change of text
	public void animate(final TextView appearingImage, final String text, final String nextText)
	{
		// The same TextView carries both strings: text fades out, then the end callback sets
		// nextText and fades it in, and the view is never hidden.
		appearingImage.setVisibility( View.VISIBLE );
		appearingImage.setText(text);



		AlphaAnimation fadeOut = new AlphaAnimation( 1, 0 );
		fadeOut.setInterpolator( new AccelerateInterpolator() );
		fadeOut.setDuration( 250 );

		final AnimationSet animation = new AnimationSet( false );
		animation.addAnimation( fadeOut );
		animation.setRepeatCount( 1 );
		appearingImage.setAnimation( animation );

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {


				// first animation ended, fade in the next text
				fadeIn(appearingImage,  nextText ); 
			}
		});



	}


	/**
	 * The text is replaced before the fade is attached, so the new string is what fades in.
	 */
	private void fadeIn(final TextView appearingImage, final String text)
	{
		appearingImage.setText(text);

		AlphaAnimation fadeIn = new AlphaAnimation( 0, 1 );
		fadeIn.setInterpolator( new DecelerateInterpolator() ); 
		fadeIn.setDuration( 250 );

		AnimationSet fadeInSet = new AnimationSet( false ); 
		fadeInSet.addAnimation( fadeIn );
		fadeInSet.setRepeatCount( 1 );
		appearingImage.setAnimation( fadeInSet );
	}

	/**
	 * Labels come from _context while navigation uses the passed activity, so both must be set;
	 * yes calls toPurchaseProVesionActivity and no does nothing.
	 */
	public void dialogUnlockProVersion(Activity activity){


			final Navigator nav = new Navigator(activity);
			new MyDialog(_context,null,_context.getString(R.string.dialog_get_pro_version),
					_context.getString(R.string.yes),
					_context.getString(R.string.no)){

				@Override
				public void positiveButton(){
					nav.toPurchaseProVesionActivity();
				}

				@Override
				public void negativeButton(){ 
				}

			};
	}


public void animate(final RelativeLayout layoutDaAnimare, final RelativeLayout nextLayout)
{
	// Vibrating first means this overload needs the Context constructor; the fade hand-off then
	// runs as in the image version.
	vibrate();

	layoutDaAnimare.setVisibility( View.VISIBLE );
	nextLayout.setVisibility( View.INVISIBLE );

	

	AlphaAnimation fadeOut = new AlphaAnimation( 1, 0 );
	fadeOut.setInterpolator( new AccelerateInterpolator() );
	fadeOut.setDuration( 250 );

	final AnimationSet animation = new AnimationSet( false );
	animation.addAnimation( fadeOut );
	animation.setRepeatCount( 1 );
	layoutDaAnimare.setAnimation( animation );

	animation.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {


		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// first layout animation ended 
			fadeIn(layoutDaAnimare,  nextLayout );
		}
	});

}


private void fadeIn(final RelativeLayout layoutAppearing, final RelativeLayout vanishingImage)
{
	layoutAppearing.setVisibility( View.INVISIBLE );
	vanishingImage.setVisibility( View.VISIBLE );

	AlphaAnimation fadeIn = new AlphaAnimation( 0, 1 );

	fadeIn.setInterpolator( new DecelerateInterpolator() ); 
	fadeIn.setDuration( 250 );
	AnimationSet fadeInSet = new AnimationSet( false ); 
	fadeInSet.addAnimation( fadeIn );
	fadeInSet.setRepeatCount( 1 );
	vanishingImage.setAnimation( fadeInSet );
	fadeInSet.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	});

}


/**
 * Vibrates for 500 ms; Android requires the VIBRATE permission for this call.
 */
public void vibrate() {
	((Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
}


/**
 * A missing "consenso_analitics" key reads as "not_used" and counts as consent, so hits are sent
 * unless a value other than "ok" is stored. app must be an AnalyticsApp, or the cast throws
 * ClassCastException.
 */
public  void avviaAnonymusAnalitics(String page, Application app){

    String consenso_analitics = this.loadDataString("consenso_analitics");
    
    if(consenso_analitics.equals("not_used"))  consenso_analitics = "ok";
    
    if(consenso_analitics.equals("ok")){
        
        Log.d("analytics "+page);
        Tracker t = ((AnalyticsApp) app).getTracker(
            AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(page);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}


/**
 * Same check and hit, with the tracker reached through the activity's Application, which must also
 * be an AnalyticsApp.
 */
public  void avviaAnonymusAnalitics(String page, Activity app){

    String consenso_analitics = this.loadDataString("consenso_analitics");
    
    if(consenso_analitics.equals("not_used"))  consenso_analitics = "ok";
    
    if(consenso_analitics.equals("ok")){
        
        Log.d("analytics "+page);
        Tracker t = ((AnalyticsApp) app.getApplication()).getTracker(
            AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(page);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}


/**
 * Absent keys return "not_used" rather than null, and callers compare against that marker.
 */
protected String loadDataString(String key) {
     SharedPreferences spe = _context.getSharedPreferences("hide", Context.MODE_PRIVATE);
    String pro =  spe.getString(key, "not_used");
     Log.d("Loaded data: " + key + " = " + pro);
    return pro ;
}


    /**
     * commit writes synchronously, so a following loadDataString sees the value.
     */
    protected void saveData(String key,String value) {
        SharedPreferences spe = _context.getSharedPreferences("hide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spe.edit();
        editor.putString(key, value);
        editor.commit();
         Log.d("Saved data: " + key  + " = " + value );
    }


/**
 * Returns 0 if only an on-word occurs in comandoVocale, 1 if only an off-word, 2 if both, 3 if
 * neither. Empty lists fall back to the string resources. Matching uses String.contains, so it is
 * case-sensitive and a word also matches inside a longer word.
 */
public int esaminaComandoVocale(String comandoVocale, String commands_on, String commands_off){

		boolean command_on_bool = false;
		boolean command_off_bool = false;

		int which_comand  = 3;


		if(commands_on.equals(""))  commands_on = _context.getString(R.string.comandi_on);
		if(commands_off.equals(""))	commands_off = _context.getString(R.string.comandi_off);
		
		// For example, "turn on, start" splits into ["turn", "on", "start"]. A leading delimiter
		// yields an empty first token, which the loops skip.
		String delimiters = "\\s+|,\\s*|\\.\\s*|\\;\\s*|\\:\\s*";
		// Dividiamo la stringa quando ci sono spazi vuoti, virgole, punti
		String[] commands_on_split = commands_on.split(delimiters);
		String[] commands_off_split = commands_off.split(delimiters);
		
		int i =0;

		for( i = 0; i < commands_on_split.length; i++)
		{
			if( !commands_on_split[i].isEmpty() && comandoVocale.contains(commands_on_split[i]))
			{
				command_on_bool = true;
				break;
			}

		}

		for( i = 0; i < commands_off_split.length; i++)
		{
			if( !commands_off_split[i].isEmpty() && comandoVocale.contains(commands_off_split[i]))
			{
				command_off_bool = true;
				break;
			}

		}


		// Example: with on-words ["turn"] and off-words ["off"], "turn off" sets both flags, so
		// the result is 2.
		if( command_on_bool && command_off_bool)
		{
			which_comand =2;
		}
		else {
			if( command_on_bool) 
			{
				which_comand=0;
			}
			else
			{
				if(command_off_bool)
				{
					which_comand=1;
				}
			}
		}

		return which_comand;
}


/**
 * The word lists come from the "commands_on" and "commands_off" preferences. A key still at
 * "not_used" is filled from the resource and saved, so later calls read the stored copy.
 */
public int esaminaComandoVocale(String comandoVocale){

		boolean command_on_bool = false;
		boolean command_off_bool = false;

		int which_comand  = 3;


		String commands_on = this.loadDataString("commands_on");
		String commands_off = this.loadDataString("commands_off");

		if(commands_on.equals("not_used")){
			commands_on = _context.getString(R.string.comandi_on);
			this.saveData("commands_on",commands_on);
		}
		if(commands_off.equals("not_used")){
			commands_off = _context.getString(R.string.comandi_off);
			this.saveData("commands_off",commands_off);
		}
		
		
		// Colon is not a delimiter here, unlike the three-argument overload, so "on:off" stays one
		// token.
		String delimiters = "\\s+|,\\s*|\\.\\s*|\\;\\s*";

		
		
		// Dividiamo la stringa quando ci sono spazi vuoti, virgole, punti
		String[] commands_on_split = commands_on.split(delimiters);
		String[] commands_off_split = commands_off.split(delimiters);
		
		int i =0;

		for( i = 0; i < commands_on_split.length; i++)
		{
			if( !commands_on_split[i].isEmpty() && comandoVocale.contains(commands_on_split[i]))
			{
				command_on_bool = true;
				break;
			}

		}


		for( i = 0; i < commands_off_split.length; i++)
		{
			if( !commands_off_split[i].isEmpty() && comandoVocale.contains(commands_off_split[i]))
			{
				command_off_bool = true;
				break;
			}

		}


		if( command_on_bool && command_off_bool)
		{
			which_comand =2;
		}
		else {
			if( command_on_bool) 
			{
				which_comand=0;
			}
			else
			{
				if(command_off_bool)
				{
					which_comand=1;
				}
			}
		}

		return which_comand;
}


	/**
	 * Example: 2 min 5 s gives (5 + 120) * 1000 = 125000. The product is computed in int and only
	 * widened on return, so it holds up to about 35791 minutes.
	 */
	public long  fromMinute_Second_To_Millisecond(int minute, int second){
		return (second + minute * 60) * 1000;
	}

	/**
	 * (3, 7) gives "03:07"; values of 100 or more keep all their digits.
	 */
	public String format_minute_second(int minute, int second){
		String sec_parz_s;

		if (second < 10){
			sec_parz_s = "0"+second ;
		}
		else{sec_parz_s = second+"" ;}


		String min_parz_s;

		if (minute < 10){
			min_parz_s = "0"+minute ;
		}
		else{min_parz_s = minute+"" ;}

		return min_parz_s+":"+sec_parz_s;
	}


	/**
	 * Truncates to whole seconds: 125999 ms gives {2, 5}. Minutes do not wrap into hours, so
	 * 3725000 ms gives {62, 5}.
	 */
	public int[] from_millisecon_to_minute_second(long millesecond){
		int[] temp = new int[2];
		temp[0]= 0;
		temp[1]= 0;

		long sec = millesecond / 1000;

		long min = sec / 60;

		long sec_parz = sec % 60;
		Log.d(" sec "+sec+" min "+min+" sec_parz"+sec_parz );

		temp[0]= (int)min;
		temp[1]= (int)sec_parz;

		return temp;
	}


	
	
	public String format_from_millisecon_to_minute_second(long millesecond){
		long sec = millesecond / 1000;

		long min = sec / 60;

		long sec_parz = sec % 60;
		String sec_parz_s;

		if (sec_parz < 10){
			sec_parz_s = "0"+sec_parz ;
		}
		else{sec_parz_s = sec_parz+"" ;}


		String min_parz_s;

		if (min < 10){
			min_parz_s = "0"+min ;
		}
		else{min_parz_s = min+"" ;}

		return min_parz_s+":"+sec_parz_s;
	}
	
	
	/**
	 * From 59999 ms up the result is "MM:SS min", and below that it is the padded seconds with "
	 * sec". So 59999 gives "00:59 min", 45500 gives "45 sec" and 9000 gives "09 sec".
	 */
	public String format_from_millisecondto_minute_or_second(long millesecond){
		long sec = millesecond / 1000;

		long min = sec / 60;

		long sec_parz = sec % 60;
		String sec_parz_s;

		if (sec_parz < 10){
			sec_parz_s = "0"+sec_parz ;
		}
		else{sec_parz_s = sec_parz+"" ;}


		String min_parz_s;

		if (min < 10){
			min_parz_s = "0"+min ;
		}
		else{min_parz_s = min+"" ;}
		Log.d("millisecond " +millesecond);
		if (millesecond >= 59999)
		return min_parz_s+":"+sec_parz_s + " min";
		else return sec_parz_s+ " sec";
		
	}
}

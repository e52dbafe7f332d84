/*
 * Reads and writes typed values in the private "hide" SharedPreferences file, opening it on each
 * access and committing each write. Missing keys come back as -1 for ints and "not_used" for
 * strings. first_run counts as unset until setFirstRun stores "ok". premium is stored as the
 * output of mycrypto.encrypt_String and read back through dencrypt_String.
 */
package apps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "hide" preferences file, which Utils and the base activities use too. The
 * premium flag is stored through MyCrypto.
 */
public class sharedPreference_custom{

    private MyCrypto mycrypto = null;

    Context context1 ;

    public   sharedPreference_custom(Context context){
        context1 = context ;
        mycrypto  =  new MyCrypto();

    }



    /**
     * -1 is the absent-key default, so a stored -1 looks the same as a missing key.
     */
    public int loadDataint(String key) {
        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        int pro = spe.getInt(key, -1) ;
        Log.d("Loaded data: " + key + " = " + String.valueOf(pro)  );
        return pro ;
    }

    public void saveData(String key,int value) {

        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spe.edit();
        editor.putInt(key, value);
        editor.commit();
        Log.d("Saved data: " + key  + " = " + String.valueOf(value) );

    }

    public void saveData(String key,String value) {

        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spe.edit();
        editor.putString(key, value);
        editor.commit();
        Log.d("Saved data: " + key  + " = " + value );
    }

    public String loadDataString(String key) {
        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        String pro = spe.getString(key, "not_used");

        Log.d("Loaded data: " + key + " = " + pro );
        return pro ;
    }


    /**
     * Any stored value other than "not_used" counts as already run.
     */
    public boolean isFirstRunning(){
        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        String pro = spe.getString("first_run", "not_used");
        return pro.equals("not_used");
    }

    public void setFirstRun(){
        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spe.edit();
        editor.putString("first_run", "ok");
        editor.commit();
        Log.d("first_run : ok");
    }

    /**
     * An absent key returns "not_used" unchanged; any stored value is returned as the output of
     * mycrypto.dencrypt_String.
     */
    public String loadDataProVersionPurchased() {
        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        String pro = spe.getString("premium", "not_used");

        if(pro.equals("not_used"))
        Log.d("Loaded DataItempurchased: premium = " + pro  );
        else{
           Log.d("Loaded DataItempurchased: premium = " + mycrypto.dencrypt_String(pro)  );
           pro =  mycrypto.dencrypt_String(pro);
        }
        return pro ;
    }


    protected void saveDataProVersionPurchased(String value) {

        SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spe.edit();
        editor.putString("premium",mycrypto.encrypt_String(value) );
        editor.commit();
        Log.d("saveDataItempurchased : premium = " +  value );
    }

    /**
     * True only when the read-back value equals "ok"; "no", "not_used" and every other value give
     * false.
     */
    public boolean isProVersion() {
        boolean z = false;
        String temp = loadDataProVersionPurchased();
        if (temp.equals("ok"))
            z = true;
        else if (temp.equals("no"))
            z = false;
        else if (temp.equals("not_used"))
            z = false;
        return z;
    }
}

/*
 * Scrambles data by XORing it byte for byte with a 1024-byte key buffer, so applying the same
 * operation twice restores the input and encrypting and decrypting do identical work. setKey
 * builds that buffer from a caller's string padded with a fixed filler string, and cc applies it.
 * The stream methods push chunks through the shared buf array, while the string methods pair the
 * XOR with hex text: encrypt_String produces hex, and dencrypt_String parses it back and strips
 * zero bytes. showProgressHidingFile turns a chunk count into a percentage of a file size.
 */
package apps.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyCrypto
{

	private File sd = Environment.getExternalStorageDirectory();
	/**
	 * Shared read buffer for every stream method; cc XORs it in place, so after each chunk it
	 * holds scrambled bytes, not the bytes read.
	 */
	protected byte[] buf = new byte[1024];
	/**
	 * Active XOR key; cc and cc_string index it from position 0 for every array they get, so
	 * inputs longer than it must be cut into chunks.
	 */
	byte[] buff_change = new byte[1024];
	/**
	 * Fixed filler that setKey places after the caller's key before cutting the result to 1024
	 * characters.
	 */
	String key_fissa = "abcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvza";
	String testo_prova="";


    public MyCrypto() {
		super();
	}
    
    public MyCrypto(String Chiave) {
		super();
		setKey(Chiave);
	}
    
    public void setKey(String key)
	{
		// The key goes in front of the filler and the result is cut to 1024 characters; e.g. key
		// "abc" gives "abc" followed by the first 1021 characters of key_fissa. key_fissa itself
		// is overwritten, so a second call prefixes the new key to the previous result.
		if(key.getBytes().length<=1024)
		{
			key_fissa=key + key_fissa;
			key_fissa = key_fissa.substring(0,1024);
			buff_change = key_fissa.getBytes();
		}
		else
		{
			// Longer keys are only cut to their first 1024 characters, with no filler.
			buff_change = key.substring(0,1024).getBytes();
		}
	}
    
    /**
     * Returns the XORed contents of the whole stream as one in-memory array, or null if a read
     * fails.
     */
    public byte[] decrypt(InputStream in)
    {

      
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	
    	try
    	{
    	 	int numRead = in.read(buf);
    	 	while (numRead >= 0) 
    	 	{
    	 		// cc scrambles all of buf, but only the numRead bytes actually read are written;
    	 		// each chunk starts again at key byte 0, so the output depends on how the stream
    	 		// splits its reads.
    	 		bos.write(cc(buf), 0, numRead);
				numRead = in.read(buf);
    	 	}
    	 	bos.close();
    	}
    	catch (IOException e)
    	{
			e.printStackTrace();
			return null;
		}
    	return bos.toByteArray();
    }
    
    
    /**
     * Returns lowercase hex of the XORed text; on an exception it returns whatever was built so
     * far, possibly an empty string.
     */
    public String encrypt_String(String testo)
	{
		String crypted="";
		try
		{
			if(testo.length()<=buff_change.length)
			{
				crypted=bytesToHex(cc_string(testo.getBytes("UTF-8")));
			}
			else 
			{
				// Longer text is cut into key-length character chunks, each XORed from key byte 0
				// and hex-encoded on its own; e.g. 2500 characters with a 1024-byte key give
				// chunks of 1024, 1024 and 452, as the remaining count goes 2500, 1476, 452, -572.
				int buff_change_length = buff_change.length;
				int lengh_testo = testo.length();
				
				int posizione_start = 0;
				String testo1;
				while(lengh_testo>0)
				{

					if(lengh_testo < buff_change_length)testo1=testo.substring(posizione_start);
					else testo1=testo.substring(posizione_start,posizione_start+buff_change_length);			
					crypted=crypted+bytesToHex(cc_string(testo1.getBytes()));
					lengh_testo=lengh_testo-buff_change_length;
					posizione_start=posizione_start+buff_change_length;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return crypted;
	}
	
    /**
     * Parses the hex, XORs it from key byte 0, then counts every zero byte anywhere in the result
     * and drops that many bytes from the end before building the string with the default charset.
     */
    public String dencrypt_String(String code)
	{
		byte[] decrypted=cc(toByte(code));
	
		String decrypted_s=new String();
		
		if(decrypted.length > 0)
		{
			int toTrim = 0;
			for (int i = decrypted.length-1; i >= 0; i--)
			{   	
				if (decrypted[i] == 0)
				{
					toTrim++;
				}
			}
			if(toTrim>0)
			{
				byte[] newArray = new byte[decrypted.length - toTrim];
	
				System.arraycopy(decrypted, 0, newArray, 0, decrypted.length - toTrim);
			        	
			    decrypted = newArray;
			}
		}
		decrypted_s = new String(decrypted);
		
		return decrypted_s;
	}    
    
    /**
     * Reads in chunks, writes the XORed bytes and closes out on success; any exception gives
     * false. Since XOR undoes itself, decrypt restores what this writes.
     */
    public boolean encrypt(InputStream in , OutputStream out)//esegui su un thread separato
	{

		try
		{
			int numRead = in.read(buf);
		 	while (numRead >= 0) 
		 	{
		 		out.write(cc(buf), 0, numRead);
				numRead = in.read(buf);
		 	}
		 	out.close();
		 	
		 	return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}
    
    /**
     * Same byte loop as encrypt; only IOException is caught here, so other exceptions reach the
     * caller.
     */
    public boolean decrypt(InputStream in, OutputStream out)
    {
		try
		{
			int numRead = in.read(buf);
		 	while (numRead >= 0) 
		 	{
		 		out.write(cc(buf), 0, numRead);
				numRead = in.read(buf);
		 	}
		 	out.close();
            return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        return false;
    }
    
    /**
     * XORs c in place against the key from index 0 and returns the same array; c must not be
     * longer than buff_change.
     */
    protected byte[] cc(byte[] c)
	{
		for(int i=0;i<c.length;i++)
		{
				c[i]=(byte)(c[i]^buff_change[i]);
		}
		return c;
	}
    
    private byte[] cc_string(byte[] c)
	{

		for(int i=0;i<c.length;i++)
		{
			c[i]=(byte) (c[i]^buff_change[i]);
		}
		return c;
	}

	
	/**
	 * Encodes each byte as two lowercase hex digits, padding values below 16 with a leading zero;
	 * e.g. {10, -1} becomes "0aff".
	 */
	private static String bytesToHex(byte[] data) {
        if (data==null){
            return null;
        } else {
            int len = data.length;
            String str = "";
            for (int i=0; i<len; i++){
                if ((data[i]&0xFF)<16){
                    str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
                }
                else{
                    str = str + java.lang.Integer.toHexString(data[i]&0xFF);
                }
            }
            return str;
        }
    }

	/**
	 * Parses pairs of hex digits back to bytes, ignoring an odd final character; e.g. "0aff" gives
	 * {10, -1}.
	 */
	private static byte[] toByte(String hexString) {
	int len = hexString.length()/2;
	byte[] result = new byte[len];
	for (int i = 0; i < len; i++)
		result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
	return result;
	}
    
    
    /**
     * Treats i as a count of 1024-byte chunks, caps the bytes at filesize and returns the whole
     * percent done; e.g. i=3 and filesize=5000 give 3072/5000, so 61.
     */
    protected int showProgressHidingFile (int i, double filesize)
    {
    	int output;
    	i=i*1024;    	
    	double input_temp = i<=filesize?i:filesize;
    	
    	output = (int)(100 * input_temp/ filesize);
    		
    	return output;
    }   
    
}

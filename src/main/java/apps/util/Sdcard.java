/*
 * Groups file helpers for external storage: renaming, checking mount state and space, copying,
 * deleting and listing files, splitting and testing path strings, and copying streams through
 * MyCrypto. Many methods catch exceptions, print the stack trace and report failure through the
 * return value instead of throwing. The two rename methods return a two-element array of status
 * and target path. The encrypting and decrypting copies derive the same key from the first Google
 * account name, so a file written by one is read back by the other on that account.
 */
package apps.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;

public class Sdcard {

	/**
	 * Renames inside the file's own folder, found by cutting the path at the last occurrence of
	 * oldname; e.g. "/a/b/x.jpg" with oldname "x.jpg" targets "/a/b/" plus newname. Status is
	 * "true", "false", or "false_samename" when the target exists, which also shows a toast.
	 */
	public String[] renamefile(Context context,String path_filetorename, String oldname, String newname) 
	{
		String[] results = new String[]{"false","nuovopath"};
		
		try {

			String dir =  path_filetorename.substring(0,path_filetorename.lastIndexOf(oldname));
      
			File from      = new File(path_filetorename);
			File to        = new File(dir, newname);
			
			if(to.exists())
			{
				new Toaster(context).popBurntToast("Name in use ! ");
				results[0] = "false_samename";
			}
			else
			{
				if(from.exists())
				{
					if(from.renameTo(to)) results[0]="true";
				}
			}
			// Set even when the rename failed; it stays "nuovopath" only if an exception came
			// first, such as oldname not occurring in the path.
			results[1]=to.getAbsolutePath();
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Same contract as renamefile, for names inside the fixed folder .systems/t under external
	 * storage.
	 */
	public String[] renamefile_criptato_miniatura(Context context, String oldname, String newname) 
	{
		String[] results = new String[]{"false","nuovopath"};
		
		try {
		String mntPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String directorynascosta_miniature = mntPath + "/.systems/t";

			
			File from      = new File(directorynascosta_miniature+File.separator+oldname);
			File to        = new File(directorynascosta_miniature, newname);
			
			if(to.exists())
			{
				new Toaster(context).popBurntToast("Name in use ! ");
				results[0] = "false_samename";
			}
			else
			{
				if(from.exists())
				{
					if(from.renameTo(to)) results[0]="true";
				}
			}
			results[1]=to.getAbsolutePath();
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return results;
	}
	
	public Boolean sdPresente()
	{
		String enviromentState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as present; a read-only card returns false and is logged
		// separately.
		if(enviromentState.equals(android.os.Environment.MEDIA_MOUNTED)) return true;
		else 
		{
			if(enviromentState.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) Log.d("SD presente ma in sola lettura");
			else
				Log.d("SD non presente ");
			return false;
		}
	}
	
	@TargetApi(18)
	public long getAvailableSizeSdCard(){
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());	
		long blockSize =0;
		long availableSize=0;
		// Before API 18 only the int getters exist; multiplying by the long block size keeps the
		// product in long range.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			blockSize=statFs.getBlockSize();
			availableSize= statFs.getAvailableBlocks() *blockSize;
		}
		else {
			blockSize = statFs.getBlockSizeLong();
			availableSize =  statFs.getAvailableBlocksLong() * blockSize;
		}
		return availableSize;
	}

	@TargetApi(18)
	public long getTotalSizeSdCard(){
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long totalSize=0;
		long blockSize=0;
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			blockSize=statFs.getBlockSize();
			totalSize= statFs.getBlockCount()*blockSize;
		}
		else {
			blockSize = statFs.getBlockSizeLong();
			totalSize =  statFs.getBlockCountLong() * blockSize;
		}
		Log.d("totalSize: " + totalSize);
		return totalSize;
	}

	/**
	 * Wraps the File version, printing and swallowing any IOException.
	 */
	public void copyFile(String pathSource, String pathDest)
	{
		try
		{
		    File source = new File(pathSource);
		    File dest = new File(pathDest);
			copyFile(source, dest);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies by channel transfer and closes both channels even when the copy throws; the log line
	 * runs only on success. The destination is created or truncated.
	 */
	public void copyFile(File source, File dest) throws IOException
	{
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try
		{
			inputChannel = new FileInputStream(source).getChannel();
		    outputChannel = new FileOutputStream(dest).getChannel();
		    outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		}
		finally {
		    if (inputChannel != null) inputChannel.close();
		    if (outputChannel != null) outputChannel.close();
		}
		Log.d("done" + source.getPath() + " " + dest.getPath());
	}
	
	
	/**
	 * Returns true if the folder already exists or mkdirs creates it, false otherwise.
	 */
	public boolean createDirIfNotExists(String path) 
	{
		
	    boolean ret = true;
	    try
	    {
	    	File file = new File(path);
	    	if (!file.exists()) if (!file.mkdirs())ret = false;
	    }
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		ret = false;
	    	}
	    	return ret;
	 }
	
	/**
	 * Empties a folder recursively but keeps the folder itself; returns true whenever the path
	 * existed, even if some deletions failed. For a plain file listFiles gives null, and the
	 * caught exception makes it return false.
	 */
	public boolean deletecontenutoDir(String path)
	{
		boolean deleted = false;
		try
		{
			File fg =new File(path);
			if(fg.exists())
			{
				File[] dirfs =fg.listFiles();
				for(int i=0;i<dirfs.length;i++)
				{
					File ff=dirfs[i];
					
					if(ff.isDirectory())this.deletecontenutoDir(ff.getPath());
					ff.delete();
				}
				deleted=true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return deleted;
	}
	
	public void stampaContenutoDir(String path)
	{
		try
		{
			File fw = new File(path);
			File[] dirFileTest=fw.listFiles();
			for(int i = 0;i<dirFileTest.length;i++)
			{
				File tfw = dirFileTest[i];
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Returns null when the path does not exist or is not a folder.
	 */
	public File[] getFileFromFolder(String path)
	{
		File[] f = null;
		try
		{
			File fw= new File(path);
			
			
			if(fw.exists()) f= fw.listFiles();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return f;
	
	}
	
	/**
	 * Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz"; with no dot the whole
	 * path comes back.
	 */
	public String getestensioneFile(String path)
	{ 
		int dot = path.lastIndexOf(".");
		return path.substring(dot + 1);
	}
	
	/**
	 * Needs free space strictly above twice the size, e.g. a 100 MB file needs more than 200 MB
	 * free; an unparsable size gives false.
	 */
	public boolean thereIsSpacefor(String filesizeString)
	{
		boolean enoughSpace=false;

		try
		{
			long filesize=Long.valueOf(filesizeString);
			long availabesize=this.getAvailableSizeSdCard();
			if(availabesize>filesize*2)enoughSpace=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return enoughSpace;
	}
	
	public boolean fileExist(String path)
	{
		File file = new File(path);
		
		return file.exists();
	}
	
	/**
	 * Ignores null, then deletes children first, because File.delete cannot remove a non-empty
	 * folder.
	 */
	public void deleteFile(String path)
	{
		if(path!=null)
		{
			try
			{
			
			File fileOrDirectory = new File(path);
			
			if(fileOrDirectory.exists())
			{
			    if (fileOrDirectory.isDirectory())
			        for (File child : fileOrDirectory.listFiles())
			        	deleteFile(child);
	
			    fileOrDirectory.delete();
			}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
	/**
	 * Recursive worker for deleteFile(String); failures are only printed.
	 */
	public void deleteFile(File fileOrDirectory)
	{
		try
		{
		if(fileOrDirectory.exists()){
		    if (fileOrDirectory.isDirectory())
		        for (File child : fileOrDirectory.listFiles())
		        	deleteFile(child);
	
		    fileOrDirectory.delete();
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Turns a path into its cumulative prefixes, e.g. "/a/b" splits into "", "a", "b" and becomes
	 * "", "/a", "/a/b". foldTemp is the same array as fold, which works because each step reads
	 * fold[i] before overwriting it.
	 */
	public String[] createPathSplittatoDaPathFile(String pathfile)
	{

		
		String[] fold = pathfile.split("/");
		
		String[] foldTemp=fold;
		int lunghezzaPath = fold.length;
		if(lunghezzaPath>0)
		{
			foldTemp[0]=fold[0];
			
			for(int i=1;i<lunghezzaPath;i++)
			{
				foldTemp[i]=foldTemp[i-1]+"/"+fold[i];
			}
		}
		return foldTemp;
	}
	public boolean trovaFilediUnaCartella(String pathCartella,String	pathFile)
	{
		
		Log.d("pathCartella "+pathCartella +" alberopathFile "+ pathFile);
		// Plain string prefix test, so "/a/bc" counts as inside "/a/b".
		return pathFile.startsWith(pathCartella);
	}

	/**
	 * Returns the last path segment; split drops trailing empty segments, so "/" gives an empty
	 * array and the literal string "null".
	 */
	public String getNameFromPath(String path)
	{
		String[] tmp = path.split("/");
		if(tmp.length>0)
			return tmp[tmp.length-1];
		else 
			return "null";
	}
	public String getPathsenzaName(String path)
	{
		// Cuts at the last slash, so "/a/b.txt" gives "/a"; a path without a slash makes substring
		// throw.
		return path.substring(0, path.lastIndexOf("/"));
		
	}
	
	public String getBackupFilePath() {
		
		File sd = Environment.getExternalStorageDirectory();
	   
		Log.d("path "+ sd.getAbsolutePath() + File.separator+"remote_relay_backup" + File.separator+"Settings");
		return sd.getAbsolutePath() + File.separator+"remote_relay_backup" + File.separator+"Settings";

	}
	
	public String getDatabasePath(Context ctx) {
	    // Built from the package name alone; nothing on disk is checked.
	    return "/data/" + ctx.getPackageName()+"/databases/relay";

	}
	
	
	public boolean copy_e_decripta_File(Context context ,InputStream sorgente, OutputStream destinazione)
	{
		try
		{
			// Key is the first Google account name plus "a", or "nessuno" plus "a" without an
			// account; every crypto copy here derives it the same way.
			String chiave = new MenageAccount(context).getAccount();
			chiave=chiave+"a";
			MyCrypto mycrypt= new MyCrypto(chiave);
		return mycrypt.decrypt(sorgente, destinazione);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;	
	}
	public boolean copy_e_cripta_File(Context context, InputStream sorgente, OutputStream destinazione)//aggiungere il controllo sullo spazio e, magari, criptare il nome
	{
		try
		{
			String chiave = new MenageAccount(context).getAccount();
			chiave=chiave+"a";
			MyCrypto mycrypt= new MyCrypto(chiave);
			return mycrypt.encrypt(sorgente, destinazione);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;		
	}
	
	/**
	 * Closes the input stream itself; the output stream is closed by MyCrypto.encrypt when the
	 * copy completes.
	 */
	public boolean copy_e_cripta_File(Context context, File sorgente, File destinazione)//aggiungere il controllo sullo spazio e, magari, criptare il nome
	{
		try
		{
			String chiave = new MenageAccount(context).getAccount();
			chiave=chiave+"a";
			MyCrypto mycrypt= new MyCrypto(chiave);
			FileInputStream input = new FileInputStream(sorgente);
			try {
				return mycrypt.encrypt(input, new FileOutputStream(destinazione));
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;		
	}
	public boolean copyFile(BufferedReader input, String pathDestinationPath )
	{
		// Writes every line read from input to the destination file
		OutputStream outStream;
        String text;
        try {
            
            File destination_file = new File(pathDestinationPath);
            outStream = new FileOutputStream(destination_file);
            // Uses the platform default charset and adds "\n" after every line, the last one
            // included; reader and writer are closed only when no exception occurs.
            Writer writer = new OutputStreamWriter(outStream);
            while((text = input.readLine())!=null)
            {
            	text=text+"\n";
            	writer.write(text);
            }
            input.close();
            writer.close();
            Log.d("File Copied to "+ pathDestinationPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
		return false;
	}
}

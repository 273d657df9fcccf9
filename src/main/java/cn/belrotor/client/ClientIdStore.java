package cn.belrotor.client;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import org.apache.http.util.EncodingUtils;

/**
 * Store ClientId into a file on external storage (or the cache directory)
 * and into a private pref file
 */

public final class ClientIdStore {

    private File cacheDir = null;
    private File idFile = null;
    private Context context = null;
    private FileOutputStream idStream = null;
	private FileLock idLock = null;

    private static String clientId = null;
    private static String processName = null;
    private String versionName = null;
    
    /**
     * Constructor of ClientIdStore
     * @param mContext the context of caller
     */
    public ClientIdStore(Context mContext){
		context = mContext;
		        
		String baseDir = ".ralvoto";
		String idLockName = "ralvoto";
		
		Context c = context;
        boolean external = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        File dir = external?new File(Environment.getExternalStorageDirectory(), baseDir):c.getCacheDir();
        		
		if(!dir.exists()) dir.mkdirs();
		
		cacheDir = dir;
		
		versionName = ClientInfo.getAndroidId(context);
		if(TextUtils.isEmpty(versionName))
			versionName = String.valueOf(idLockName.hashCode());
		idFile = new File(cacheDir, versionName);
		
		if(TextUtils.isEmpty(processName))
            processName = getProcessName(context);
    }
    
    /**
     * Get client ID
     * @return The 32-character client ID, {@code null} if none is stored
     */
    public final String getClientId(){
    	if (!TextUtils.isEmpty(clientId)) {
    	        Log.i("client",
    		"getClientID return static clientid : " + clientId
    			+ "|processName=" + processName);
    	        return clientId;
    	    }
    
    	    clientId = readPrefClientId(context);
    	    if (!TextUtils.isEmpty(clientId)) {
    	        Log.i("client",
    		"getClientID from private pref file : " + clientId
    			+ "|processName=" + processName);
    	        return clientId;
    	    }
    
    	    if (idFile.exists()) {
    	        try {
    		FileInputStream istream = new FileInputStream(idFile);
    		int length = istream.available();
    		byte[] datas = new byte[length];
    		istream.read(datas);
    		istream.close();
    
    		String output = EncodingUtils.getString(datas, "UTF-8");
    
    		String sub = output.substring(32);
    		if (sub.equals(versionName)) {
    		    clientId = output.substring(0, 32);
    		}
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	    }
    	    Log.i("client", "getClientID read clientid : " + clientId
    		    + "|processName=" + processName);
    
    	    if (!TextUtils.isEmpty(clientId)) {
    	        writePrefClientId(context, clientId);
    	        return clientId;
    	    }

    	return clientId;
    }
    
    /**
     * Open and lock the file to save client id
     * 
     */
    public final void openAndLock(){
    	try{
    		idStream = new FileOutputStream(idFile, false);
    		idLock = idStream.getChannel().lock();
        }
        catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Unlock to release resource
     * 
     */
    public final void unlock(){
    	if (idLock != null){
			try {
	    		idLock.release();
				idStream.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    }
    
    /**
     * Save the new client Id to the file
     * 
     * @param newId New id to be saved
	 * @return the current saved client id
     */
    public final String saveClientId(String newId) {
    	if(TextUtils.isEmpty(clientId)) {
    		clientId = newId;
    	}
    	writePrefClientId(context, newId);
    	
    	if (idFile.length() > 0 && newId.equals(clientId)) {
    		return clientId;
    	}
    	clientId = newId;
    	
    	try {
    		if (idLock.isValid() && idStream != null) {
    			idStream.write(clientId.getBytes());
    			idStream.write(versionName.getBytes());
    			idStream.flush();
    		}
    	} catch (Exception e2) {
    		e2.printStackTrace();
    	}
    	return clientId;
    }
    
    /**
     * Read the pref file to get the saved client id
     * 
     * @param context The context from caller
     * @return The 32-character client id, or {@code null}
     */
    private static String readPrefClientId(Context context) {
        try {

    	FileInputStream istream = context.openFileInput("ralvoto_pref_file");
    	int length = istream.available();
    	byte[] datas = new byte[length];
    	istream.read(datas);
    	istream.close();
    
    	String output = EncodingUtils.getString(datas, "UTF-8");
    	if (!TextUtils.isEmpty(output) && output.length() == 32)
    	    return output;
        } catch (FileNotFoundException e) {
    	e.printStackTrace();
        } catch (IOException e) {
    	e.printStackTrace();
        }
        return null;
    }

    /**
     * Write the client id to the pref file
     * 
     * @param context The context from caller
     * @param clientId The client id to be saved in pref file
     */
    private static void writePrefClientId(Context context, String clientId) {
	if (!TextUtils.isEmpty(clientId)) {
	    Log.i("client", "put client id to private pref file : "
		    + ClientIdStore.clientId + "|processName=" + processName);
	    FileOutputStream pFile = null;
	    FileLock pLock = null;
	    try {
		pFile = context.openFileOutput("ralvoto_pref_file",
			Context.MODE_PRIVATE);
		pLock = pFile.getChannel().lock();

		if (pLock.isValid() && pFile != null) {
		    pFile.write(clientId.getBytes());
		    pFile.flush();
		}
	    } catch (FileNotFoundException e1) {
		e1.printStackTrace();
	    } catch (IOException e3) {
		e3.printStackTrace();
	    }
	    try {
		if (pLock != null) {
		    pLock.release();
		}
		if (pFile != null) {
		    pFile.close();
		}
	    } catch (IOException e2) {
		e2.printStackTrace();
	    }
	}
    }

    /**
     * Get process name
     * 
     * @param context The context of caller
     * @return The process name
     */
    private static String getProcessName(Context context) {
	int pid = android.os.Process.myPid();

	ActivityManager mActivityManager = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
	for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
		.getRunningAppProcesses()) {
	    if (appProcess.pid == pid) {
		return appProcess.processName;
	    }
	}
	return null;
    }

}

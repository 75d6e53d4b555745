/*
 * Uploads an image file with a title and content text to the server as a multipart/form-data POST,
 * and reports success only when the server replies with 1. getConn builds the POST connection from
 * the server address kept in default shared preferences. uploadScenePicture writes the form parts,
 * the file bytes and the closing boundary, then reads the whole reply and parses it as an integer.
 * One lazily created instance is handed out by getInstance under a class lock. Exceptions are
 * logged and give false, and when Constants.DEBUG is set the upload is skipped and reported as
 * successful.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoManagement {
	private static final String TAG = "PhotoManagement";
	public static final String PREFERENCE_KEY_SERVER_ADDRESS = "preference_key_server_address";
	private static PhotoManagement instance;
	/**
	 * Must match the boundary declared in the Content-Type header in getConn: each part opens with
	 * TWOHYPHENS + BOUNDARY + END, and the body ends with TWOHYPHENS + BOUNDARY + TWOHYPHENS.
	 */
	private static final String BOUNDARY = "*****"; // 数据分隔线   
	private static final String END = "\r\n";  
    private static final String TWOHYPHENS = "--";
	
	private PhotoManagement(){}
	
	/**
	 * Locking on the class makes the null check and the creation one step, so threads racing here
	 * all get the same instance.
	 */
	public static PhotoManagement getInstance(){
		synchronized (PhotoManagement.class){
			if(null == instance){
				instance = new PhotoManagement();
			}
			return instance;
		}
	}
	
	public boolean uploadScenePicture(Context context, File image, String title, String content){
		if(Constants.DEBUG){
			return true;
		}
		// Falls back to "-1" when no user id has been stored.
		String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "-1");
		boolean uploadOK = false;
		HttpURLConnection conn = null;
		StringBuffer responStringBuffer = new StringBuffer();
		DataOutputStream dos = null;
		FileInputStream inputStream = null;
		ByteArrayOutputStream fileOutput = null;
		try{
			conn = getConn(context, "photo.ashx");  
			dos = new DataOutputStream(conn.getOutputStream()); 
			StringBuffer params = new StringBuffer();
			// Parts go in the order u, title, content, file. The file part header ends with an
			// empty line so that the raw bytes written next are read as its body.
			params.append(TWOHYPHENS).append(BOUNDARY).append(END)
					.append("Content-Disposition: form-data; name=\"u\"").append(END).append(END)
					.append(userId).append(END)
					.append(TWOHYPHENS).append(BOUNDARY).append(END)
					.append("Content-Disposition: form-data; name=\"title\"").append(END).append(END)
					.append(title).append(END)
					.append(TWOHYPHENS).append(BOUNDARY).append(END)
					.append("Content-Disposition: form-data; name=\"content\"").append(END).append(END)
					.append(content).append(END)
					.append(TWOHYPHENS).append(BOUNDARY).append(END)
					.append("Content-Disposition: form-data;name=\"file\";filename=\"file\"").append(END)
					.append("Content-Type:application/octet-stream").append(END).append(END);
			// getBytes() with no argument encodes the text in the platform default charset.
			dos.write(params.toString().getBytes());		
			
			inputStream = new FileInputStream(image);        
			int bytesRead = 0;
			byte[] buffer = new byte[1024];        
			// The buffer is sized to the file length, and the whole file is held in memory before
			// any of it is written to the connection.
			fileOutput = new ByteArrayOutputStream((int)image.length());
			while ((bytesRead = inputStream.read(buffer)) != -1) {  
				fileOutput.write(buffer, 0, bytesRead);
			}
			dos.write(fileOutput.toByteArray());
			// The CRLF ends the file data before the closing delimiter, which carries two trailing
			// hyphens to mark the last part.
			dos.write(END.getBytes());
			dos.write((TWOHYPHENS + BOUNDARY + TWOHYPHENS +END).getBytes());//Mark end
			dos.flush();
			// Reading the reply sends the request and waits for the server. Each byte is appended
			// as one char, so a reply of "1" becomes the string "1".
			InputStream sendin = conn.getInputStream();  
			int ch = 0;  
			while ((ch = sendin.read()) != -1) {  
				responStringBuffer.append((char) ch);  
			}
			Integer result;
			try{
				result = Integer.valueOf(responStringBuffer.toString());
			}catch(Exception e){
				// a non-numeric response counts as a failed upload
				return false;
			}
			// Any other number, such as 0, leaves uploadOK false.
			if(result == 1){
				uploadOK = true;
			}
		}catch(MalformedURLException ex){
			Log.d(TAG, ex.getMessage());
		}catch(IOException e){
			Log.d(TAG, e.getMessage());
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
			}catch(IOException e){
				Log.d(TAG, e.getMessage());
			}
			
			try{
				if(fileOutput != null){
					fileOutput.close();
				}
			}catch(IOException e){
				Log.d(TAG, e.getMessage());
			}
			
			try{
				if(dos != null){
					dos.close();
				}
			}catch(IOException e){
				Log.d(TAG, e.getMessage());
			}
			if(conn != null){
				conn.disconnect();
			}
		}
		
		return uploadOK;
	}
	
	private HttpURLConnection getConn(Context context, String handler) throws Exception{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String serverAddress = preferences.getString(PREFERENCE_KEY_SERVER_ADDRESS, "");
		if(null == serverAddress || serverAddress.length() == 0){
			throw new Exception("Invalid server address");
		}
		
		URL url = new URL("http://" + serverAddress + "/" + handler);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);    
		// Output must be enabled before uploadScenePicture can call getOutputStream to write the
		// POST body.
		conn.setDoOutput(true);    
		conn.setUseCaches(false);    
		conn.setRequestMethod("POST");    
		conn.setRequestProperty("Connection", "Keep-Alive");    
		conn.setRequestProperty("Charset", "UTF-8");    
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="   
			+ BOUNDARY); 
		
		return conn;
	}
}

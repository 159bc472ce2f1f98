/*
 * Runs as a started service that cannot be bound, and its lifecycle methods only log and update
 * public static fields that other classes read. onStart resets RepeatScan to true and onDestroy
 * sets connectStatus to 2. The scan, connect, send and receive methods do nothing beyond logging
 * when DEBUG_MODE is set. The remaining static helpers convert between text and hex using
 * ISO-8859-1, so each character in U+0000 to U+00FF maps to exactly one byte.
 */
package com.dalrito.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class IM_Service extends Service  {
	
	public final static String TAG = "Service";
	public static int deviceNum = -1;
	public static ArrayList<Object> dictionary = null;
	public static boolean RepeatScan = true;
	public static int connectMode;
	public static int connectStatus;
	public static int sendFreq;
	public static int encodingMode;
	public static boolean DEBUG_MODE =false;

	@Override
	public IBinder onBind(Intent intent) {
		 if(DEBUG_MODE) Log.d(TAG, "Method:onBind");
		// Returning null makes bind requests fail, so IM_ServiceBinder is never handed out here.
		return null;
	}  
	@Override
	public void onCreate() {
    	 if(DEBUG_MODE) Log.d(TAG, "Method:onCreate");
	     super.onCreate();
	}

	@Override
    public void onStart(Intent intent, int startId) {
    	 if(DEBUG_MODE) Log.d(TAG, "Method:onStart");
    	 RepeatScan = true;
	     super.onStart(intent, startId);
	}


	@Override
	public void onDestroy() {
    	 if(DEBUG_MODE) Log.d(TAG, "Method:onDestroy");
	     super.onDestroy();
	     // The field is static, so this value outlives the destroyed instance.
	     connectStatus = 2;
	}
	
	public void closeBluetooth(){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:closeBluetooth");
	}
	public class IM_ServiceBinder extends Binder {
	    
	      
	}   
	
	public void DoScan(){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:DoScan");
	}

	public void DoConnection(Context mContext){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:DoConnection");
	}
	
	public void DisConnect(){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:DisConnect");
	}
	
	public void SendMessage(String Commend){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:SendMessage");
	}
	
	public void Receive(String StreamData){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:Receive");
	} 
	
	public void stopScan(){
	   	if(DEBUG_MODE) Log.d(TAG, "Method:stopScan");
	}  
	 //string to upper-case hex
	  public static String getStringToHex(String text)
	  { 
	    String str = "";
	    try
	    {
	      // ISO-8859-1 gives one byte per char, and chars above U+00FF become '?' bytes.
	      byte[] bytes = text.getBytes("ISO8859-1");
	      for (int i = 0; i < bytes.length; i++)
	      {
	        int j = bytes[i];
	        // Java bytes are signed, so for example 0xE9 is read as -23 and becomes 233, which
	        // prints as "E9".
	        if (j < 0)
	          j += 256;
	        // Padding keeps two digits per byte, so 10 gives "0A" and not "A".
	        if (j < 16)
	          str = str + "0" + Integer.toHexString(j).toUpperCase();
	        else
	          str = str + Integer.toHexString(j).toUpperCase();
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      // Any failure yields an empty string rather than a partial result.
	      str = "";
	    }
	    return str;
	  }
	  
	  public static String getHexToString(String hex) {
	    String str = "";
	    // A trailing odd digit is ignored, so "ABC" gives i = 1 and decodes only "AB".
	    int i = hex.length() / 2;
	    byte[] bytes = new byte[i];
	    try
	    {
	      for (int j = 0; j < i; j++)
	      {
	        String pair = hex.substring(0, 2);
	        hex = hex.substring(2);
	        int k = Integer.parseInt(pair, 16);
	        // The (byte) cast keeps the low eight bits anyway, so "FF" gives 255, then -1, then
	        // byte 0xFF.
	        if (k > 128)
	          k -= 256;
	        bytes[j] = (byte)k;
	      }
	      str = new String(bytes, "ISO8859-1");
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return str;
	  }

	  public static String ByteToHex(byte value)
	  {
	    // The shift sign-extends before masking, so byte -1 gives 0xF & -1 = 15 for each nibble
	    // and the result is "FF".
	    return "" + "0123456789ABCDEF".charAt(0xF & value >> 4) + "0123456789ABCDEF".charAt(value & 0xF);
	  }
	  
	  public static String HexToAscii(String hex)
	  {
	    StringBuilder builder = new StringBuilder();
	    int i = 0;
	    while (i < hex.length())
	    {
	      // Expects an even length, because an odd trailing digit makes substring throw.
	      String str = hex.substring(i, i + 2);
	      builder.append((char)Integer.parseInt(str, 16));
	      i += 2;
	    }
	    return builder.toString();
	  }
	  
	  public static byte[] AsciiToHex(String text)
	  {
	    char[] chars = text.toCharArray();
	    byte[] bytes = new byte[chars.length];
	    for (int i = 0; i < bytes.length; i++)
	      bytes[i] = (byte)chars[i];
	    return bytes;
	  }

}

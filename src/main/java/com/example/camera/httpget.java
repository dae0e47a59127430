/*
 * Fetches data over HTTP on background threads and keeps the results either in the public field
 * `time` or in the "user" SharedPreferences. Each of myhttpget, get_time and get_where builds a
 * Runnable, starts it on a new Thread and returns `time` without waiting for that thread to
 * finish. get_time signs a seconds timestamp with the md5 helper before sending it. name builds a
 * string map sorted in descending key order, and md5 is a standalone hex-digest utility.
 */
package com.example.camera;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class httpget {
	/**
	 * Written by the worker threads in myhttpget and get_time and read by the calling thread in
	 * all three request methods, so a returned value may come from an earlier request or still be
	 * null.
	 */
	public String time;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	
	public httpget(Context context){
		share=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The single editor is reused by every get_where call, which puts the "city" key and
		// commits it from its worker thread.
		myedit=share.edit();
	}
	/**
	 * On HTTP 200 the whole response body becomes `time`; any other status or any exception leaves
	 * `time` as it was.
	 */
	public String myhttpget(){
		new Thread(new Runnable(){
		@Override
			public void run(){
				String uriAPI="http://api.travelservice.example/index.php/api/service/foundOutLocal";
				HttpGet httpRequest=new HttpGet(uriAPI); 
				HttpClient httpClient=new DefaultHttpClient();
				try
				{
				HttpResponse httpResponse=httpClient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{
					time=EntityUtils.toString(httpResponse.getEntity());
				}
			}
				catch(ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs after success and failure alike, so every attempt releases its client's
					// connections.
					httpClient.getConnectionManager().shutdown();
				}
			   
			}
		}).start();
		return time;
		
	}
	public String get_time(){
		// Whole seconds since the epoch, for example 1700000000123 ms becomes "1700000000".
		final String ts = String.valueOf(System.currentTimeMillis()/1000);
		System.out.println("ts当前"+ts);
		Runnable runnable=new Runnable(){
			@Override
	    	public void run() {
				// The same timestamp string is sent both in plain form and as its md5 hex digest
				// in the sign parameter.
				final String uriAPI="http://lt.travelservice.example/api/index/getServerTime?timestamp="+ts+"&sign="+md5(ts);
				HttpGet httpRequest=new HttpGet(uriAPI); 
				
				String strResult;
				HttpClient httpClient=new DefaultHttpClient();
				try
				{
					HttpResponse httpResponse=httpClient.execute(httpRequest);
	    		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	    		{
	    			strResult=EntityUtils.toString(httpResponse.getEntity());
	    			// Expects a body shaped like {"data":{"time":...}}; a missing key throws
	    			// JSONException, which the catch below absorbs, leaving `time` unchanged.
	    			JSONObject dataObject=new JSONObject(strResult).getJSONObject("data");
	    			time=dataObject.getString("time");
	    		
	    		}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					httpClient.getConnectionManager().shutdown();
				}
	    	}
			
    	};
    	new Thread(runnable).start();
		// Returns before the request thread has run, so the value comes from a previous completed
		// call, if any.
		return time;
		
	}
	
	public String get_where(){
		final String ts = String.valueOf(System.currentTimeMillis()/1000);
		System.out.println("ts当前"+ts);
		Runnable runnable=new Runnable(){
			@Override
	    	public void run() {
				final String uriAPI="http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&qq-pf-to=pcqq.group";
				HttpGet httpRequest=new HttpGet(uriAPI); 
				
				String strResult;
				HttpClient httpClient=new DefaultHttpClient();
				try
				{
					HttpResponse httpResponse=httpClient.execute(httpRequest);
	    		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	    		{
	    			strResult=EntityUtils.toString(httpResponse.getEntity());
	    			JSONObject jsonObject=new JSONObject(strResult);
	    			String city=jsonObject.getString("city");
	    			String country=jsonObject.getString("country");
	    		
	    			// Four cases by emptiness: country "X" with city "Y" stores "X.Y", an empty
	    			// city stores just the country, an empty country stores just the city, and
	    			// both empty store the fixed fallback string.
	    			if(city.equals("")&&!country.equals("")){
	    				myedit.putString("city", country);
	    			}else if(!city.equals("")&&!country.equals("")){
	    				myedit.putString("city", country+"."+city);
	    			}else if(!city.equals("")&&country.equals("")){
	    				myedit.putString("city", city);
	    			}else{
	    				myedit.putString("city", "火星");
	    			}
	    			
	    			// commit writes synchronously on this worker thread, so the preference is in
	    			// place before the thread ends.
	    			myedit.commit();
	    		}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					httpClient.getConnectionManager().shutdown();
				}
	    	}
			
    	};
    	new Thread(runnable).start();
		// This method never assigns `time`; its result lands only in the "city" preference.
		return time;
		
	}
	
	public Map<String, String> name(Map<String, String>map){
		// The comparator reverses String's natural order, so the printout below lists keys as "h",
		// "fgsg", "dfsdf", "abc".
		Map<String, String> map1=new TreeMap<String,String>(new Comparator<String>(){  
		           
            /* 
             * int compare(Object o1, Object o2) 返回一个基本类型的整型， 
             * 返回负数表示：o1 小于o2， 
             * 返回0 表示：o1和o2相等， 
             * 返回正数表示：o1大于o2。 
             */  
            @Override  
            public int compare(String obj1, String obj2) {  
                // 降序排序  
                return obj2.compareTo(obj1);  
            }  
              
        });  
		map1.put("abc", "ccccc");  
		map1.put("dfsdf", "aaaaa");  
		map1.put("fgsg", "bbbbb");  
		map1.put("h", "ddddd");  
	      
	    Set<String> keySet = map1.keySet();  
	    Iterator<String> iter = keySet.iterator();  
	    while (iter.hasNext()) {  
	        String key = iter.next();  
	        System.out.println(key + ":" + map1.get(key));  
	    } 
		return map1;
		
	}
	  /**
	   * Hashes the UTF-8 bytes of the input and returns 32 lowercase hex characters.
	   */
	  public static String md5(String string) {  
	        byte[] hash;  
	        try {  
	            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));  
	        } catch (NoSuchAlgorithmException e) {  
	            throw new RuntimeException("Huh, MD5 should be supported?", e);  
	        } catch (UnsupportedEncodingException e) {  
	            throw new RuntimeException("Huh, UTF-8 should be supported?", e);  
	        }  
	  
	        StringBuilder hex = new StringBuilder(hash.length * 2);  
	        for (byte b : hash) {  
	            // toHexString drops leading zeros, so byte 0x0A would give "a"; the padding makes
	            // it "0a" and keeps two characters per byte.
	            if ((b & 0xFF) < 0x10)  
	                hex.append("0");  
	            hex.append(Integer.toHexString(b & 0xFF));  
	        }  
	        return hex.toString();  
	    }  
	
}

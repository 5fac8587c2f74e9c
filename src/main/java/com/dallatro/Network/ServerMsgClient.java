/*
 * Empties the queue of pending ServerMsgQueen rows on a background thread that the constructor
 * starts. Each row goes out as a form POST to the bind, follow or unbind endpoint, chosen by
 * msgType. The row is deleted through ServerMsgControl only when the reply is HTTP 200 and its
 * JSON "code" is "1", so any failure leaves it stored. The shared flag stops the loop; the loop
 * clears it itself once the list is empty.
 */
package com.dallatro.Network;

import android.content.Context;

import com.dallatro.Dbservice.Control.ServerMsgControl;
import com.dallatro.Dbservice.Entity.ServerMsgQueen;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ServerMsgClient {
	
	private String serverUrl = "";
	private Context mcontext;
	/**
	 * serverMsgC must be assigned before snedMsgToServer runs, because the thread calls Query and
	 * delete on it.
	 */
	ServerMsgControl serverMsgC;
	List<ServerMsgQueen> msgList = new ArrayList<ServerMsgQueen>();
	/**
	 * Volatile, so a setFlag(false) from another thread is seen by the sending loop. Once a run
	 * empties the list the flag stays false, so a later snedMsgToServer exits at once unless
	 * setFlag(true) is called first.
	 */
	volatile boolean flag = true;
	
	public ServerMsgClient(Context mcontext,String serverUrl){
		this.mcontext = mcontext;
		this.serverUrl = serverUrl;
		serverMsgC = new ServerMsgControl(this.mcontext);
		
		// The fields are assigned above, so the new thread sees them when start() runs.
		snedMsgToServer();
	}

	final  void bindDeviceMsg(ServerMsgQueen msgQueen) {
		// The path is appended to serverUrl with no separator check.
		String bindUrl = serverUrl+"/rrt/safe/dev/bind";
		// A new client is made for each request and shut down in finally, so its connections are
		// released even when the request fails.
		HttpClient httpClient = new DefaultHttpClient();
		try {			
			  HttpPost httpRequest  = new HttpPost(bindUrl);  	
			  List<NameValuePair> params = new ArrayList<NameValuePair>();   
		      params.add(new BasicNameValuePair("mobile",msgQueen.getUserTelNum()));           
		      params.add(new BasicNameValuePair("dev_id",msgQueen.getDeviceId()));              
		      params.add(new BasicNameValuePair("code",msgQueen.getDeviceCode()));            
		       httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  
		      HttpResponse response = httpClient.execute(httpRequest); 
		      if(response.getStatusLine().getStatusCode()==200){   
		       String strResult = EntityUtils.toString(response.getEntity());	    
		       JSONObject object = new JSONObject(strResult);
		       // The value is compared as text, so both a JSON number 1 and the string "1" match.
		       // A missing "code" key throws, the catch handles it, and the row stays queued.
		       if((object.get("code").toString()).equals("1")){
		    	   serverMsgC.delete(msgQueen);
		       }
		      }
				        
		} catch (Exception e) {
		      e.printStackTrace(); 

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	public void followDeviceMsg(ServerMsgQueen msgQueen){
		// Unlike bind, this sends only mobile and dev_id.
		String bindUrl = serverUrl+"/rrt/safe/dev/follow";
		HttpClient httpClient = new DefaultHttpClient();
		try {			
			  HttpPost httpRequest  = new HttpPost(bindUrl);  	
			  List<NameValuePair> params = new ArrayList<NameValuePair>();   
		      params.add(new BasicNameValuePair("mobile",msgQueen.getUserTelNum()));           
		      params.add(new BasicNameValuePair("dev_id",msgQueen.getDeviceId()));     
		       httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  
		      HttpResponse response = httpClient.execute(httpRequest); 
		      if(response.getStatusLine().getStatusCode()==200){   
		       String strResult = EntityUtils.toString(response.getEntity());	    
		       JSONObject object = new JSONObject(strResult);
		       if((object.get("code").toString()).equals("1")){
		    	   serverMsgC.delete(msgQueen);
		       }
		      }
				        
		} catch (Exception e) {
		      e.printStackTrace(); 

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * Setting false stops the sender before its next item. Setting true does not start a new
	 * thread; snedMsgToServer must be called for that.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void snedMsgToServer() {
		new Thread(){
			@Override
			public void run() {
				// sends each queued message once, newest first, until the list is empty; a row
				// the server does not confirm stays queued
				msgList = serverMsgC.Query();
				// A null Query result ends the thread at once; otherwise the loop runs until the
				// list is empty or flag is cleared.
				while(flag && msgList != null){
				if(msgList.size()!=0){
					ServerMsgQueen queen = msgList.remove(msgList.size()-1);
					String msgType = queen.getMsgType();
					// A type other than "1", "2" or "3" leaves the in-memory list but is neither
					// sent nor deleted, so it stays in the table.
					if(msgType.equals("1"))
						bindDeviceMsg(queen);
					if(msgType.equals("2"))
						followDeviceMsg(queen);
					if(msgType.equals("3"))
						unbindDeviceMsg(queen);
				}else flag = false;
				}
			}
	 }.start();

	}

	public void unbindDeviceMsg(ServerMsgQueen msgQueen) {
		// Like follow, this sends only mobile and dev_id, and deletes the row only on code "1".
		String bindUrl = serverUrl+"/rrt/safe/dev/unbind";
		HttpClient httpClient = new DefaultHttpClient();
		try {			
			  HttpPost httpRequest  = new HttpPost(bindUrl);  	
			  List<NameValuePair> params = new ArrayList<NameValuePair>();   
		      params.add(new BasicNameValuePair("mobile",msgQueen.getUserTelNum()));           
		      params.add(new BasicNameValuePair("dev_id",msgQueen.getDeviceId()));        
		       httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  
		      HttpResponse response = httpClient.execute(httpRequest); 
		      if(response.getStatusLine().getStatusCode()==200){   
		       String strResult = EntityUtils.toString(response.getEntity());	    
		       JSONObject object = new JSONObject(strResult);
		       if((object.get("code").toString()).equals("1")){
		    	   serverMsgC.delete(msgQueen);
		       }
		      }
				        
		} catch (Exception e) {
		      e.printStackTrace(); 
		} finally {
			// This runs whether or not the request succeeded, so each call to this method leaves
			// no client open.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}

/*
 * Lets the user act on a finished image stored at cutpitch3.jpg in external storage: submit it to
 * the server as a work, save it to the gallery, or share it to WeChat chat, WeChat timeline or QQ.
 * onCreate binds views, and each init method attaches click listeners. Submission reads uid,
 * photo_id and token from the "user" preferences and signs them with md5_and_pai. commit_works
 * then posts the image on a worker thread and reports back through myhandler using what codes 123,
 * 124 or 127. WeChat sharing also calls httppost to request points at account/addPoint. The fields
 * time, uidString, typeString, keyStrings and valueStrings are shared by wechatShare and
 * AuthListener, and each call overwrites them.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.AccessTokenKeeper;
import com.example.camera.GifMovieView;
import com.example.camera.Savebitmap;
import com.example.camera.md5_and_pai;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Templete_shareActivity extends Activity{

	/**
	 * GIF view used as a busy indicator: the join click unpauses and shows it, and every handler
	 * result hides and pauses it again.
	 */
	private GifMovieView movie;
	/**
	 * Read only in AuthListener, where entries 0 and 1 become the first two arguments of
	 * uploadUrlText.
	 */
	private JSONArray mydata;
	private RelativeLayout up,down;
	private ImageView timeline,qq,weixin;
	private IWeiboShareAPI  mWeiboShareAPI;
	private LinearLayout joinme,saveme;
	/**
	 * The "user" preferences supply id, photo_id and token for signing; myedit writes the
	 * submission result back into the same file.
	 */
	private SharedPreferences share;
	private Editor myedit;
	/**
	 * Created in init_handler on the main thread, so messages sent from the worker threads in
	 * commit_works are handled on the UI thread and can touch views.
	 */
	private Handler myhandler;
	private md5_and_pai mymd5;
	private JSONArray mydata2;
	private Savebitmap mysave;
	private TextView committext,savetext;
	/**
	 * Reassigned and re-registered on every wechatShare call rather than once per activity.
	 */
	private  IWXAPI api;
	private IWXAPI wxApi;
	private static final String appid = "YOUR_WECHAT_APP_ID";	
	private String logid="";
	private RequestListener mListener=new RequestListener() {
		@Override
		public void onComplete(String response) {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	};
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templete_share);
		getActionBar().hide();
		share=getSharedPreferences("user", Context.MODE_PRIVATE);
		myedit=share.edit();
		mymd5=new md5_and_pai();
		init_movie();
		init_handler();
		init_linear();
		init();
		weixin();
		qq();
		timeline();
   }
	/**
	 * The animation starts paused; only a submission starts it.
	 */
	public void init_movie(){
		movie=(GifMovieView)findViewById(R.id.movie);
		movie.setMovieResource(R.drawable.jjj2);
		movie.setPaused(true);
	}
	public void init_handler(){
		// Handles the three outcomes of commit_works; each one resets firstcommit to 0 so the join
		// button accepts another tap.
		myhandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {  
				switch (msg.what) {
				// 123 means the server accepted the work and its id and url are already stored in
				// preferences, so the flow moves on to JoinActivity.
				case 123:
					firstcommit=0;
					movie.setVisibility(View.GONE);
					movie.setPaused(true);
					Intent in=new Intent();
					in.setClass(getApplicationContext(), JoinActivity.class);
					startActivity(in);
					break;
				// 124 covers a non-200 status, a timeout or an IO, protocol or JSON failure.
				case 124:
					firstcommit=0;
					movie.setVisibility(View.GONE);
					movie.setPaused(true);
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
					break;
				// 127 is a server-side rejection; msg.obj carries the server's msg text, which is
				// shown as is.
				case 127:
					firstcommit=0;
					movie.setVisibility(View.GONE);
					movie.setPaused(true);
					Toast.makeText(getApplicationContext(), (String)msg.obj, 1000).show();
					break;
				}
			
				super.handleMessage(msg);
			}
			
		};
	}
	/**
	 * Guard against double submission: 0 means idle, and the join click increments it before
	 * starting the upload.
	 */
	private int firstcommit=0;
	public void init_linear(){
		saveme=(LinearLayout)findViewById(R.id.save_me);
		joinme=(LinearLayout)findViewById(R.id.join_me);
		committext=(TextView)findViewById(R.id.committext);
		joinme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps while an upload is running fall through here and do nothing.
				if(firstcommit==0){
				
				// With no connectivity a toast is shown and firstcommit stays 0, so the user can
				// retry.
				if (mymd5.isConnect(getApplicationContext()))
				{

					movie.setVisibility(View.VISIBLE);
					movie.setPaused(false);
					firstcommit++;
					String time=mymd5.gettimetemp();
					String uid=share.getString("id", "");
					String photo_id=share.getString("photo_id", "");
					String token=share.getString("token", "");
					// key and value are parallel arrays: key[2] "photo_id" pairs with value[2]
					// photo_id. template_id and activity_id are fixed at "1".
					String key[]={"timestamp","uid","photo_id","template_id","activity_id","token"};
				    String value[]={time,uid,photo_id,"1","1",token};
				    // pai combines the two arrays into one string, and mymd5.md5 of that string
				    // becomes the sign. The token takes part only in this signing step and is not
				    // passed on to the upload.
				    String answer=mymd5.pai(key, value);
				    answer=mymd5.md5(answer);
				    commit_works(time, uid, photo_id, "1", "1", answer);
				}
				else 
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
			}
			}
		});
		
		// firstsave is never reset, so the save runs at most once for each instance of this
		// activity, and the label change marks that.
		saveme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(firstsave==0){
					firstsave++;
					
					savetext =(TextView)findViewById(R.id.savetext);
					savetext.setText("已保存");
					mysave=new Savebitmap(getApplicationContext());
					mysave.saveImageToGallery();
				
				}
			
				
			}
		});
	}
	/**
	 * Counts save taps; any value other than 0 blocks further saves.
	 */
	private int firstsave=0;
	public void init(){
		up=(RelativeLayout)findViewById(R.id.up);
		down=(RelativeLayout)findViewById(R.id.down);
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// CLEAR_TOP brings back an existing MainTravle and removes the activities above it from
		// the back stack, then this one finishes too.
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in=new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(getApplicationContext(),MainTravle.class);
				startActivity(in);
				finish();
			}
		});
	}
	/////////////////////////////////////////////////////////////////////
	/*			    				事件回调												  */
	/////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onResume(){
		super.onResume();

	}
	/////////////////////////////////////////////////////////////////////////////////
	/*											多个平台											   */
	//////////////////////////////////////////////////////////////////////////////////
	public void timeline(){
		// The weixinf view shares to the timeline (flag 1); the weixin view uses flag 0 for a
		// chat.
		timeline=(ImageView)findViewById(R.id.weixinf);
		timeline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
			wechatShare(1);
			}
		});
	}
	/**
	 * Scratch request state written by wechatShare and AuthListener just before each call to
	 * httppost.
	 */
	private String time="";
	private String uidString="";
	private String typeString="";
	private String [] keyStrings;
	private String [] valueStrings;
	
	public void qq(){
		qq=(ImageView)findViewById(R.id.qq_login);
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			 qqshare();
			}
		});
	}
	
	public void weixin(){
		weixin=(ImageView)findViewById(R.id.weixin);
		weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				wechatShare(0);
			}
		});
	}
	 /**
	  * flag 0 sends to a WeChat chat and any other value sends to the timeline. Both paths share
	  * the same image and then request points.
	  */
	 private void wechatShare(int flag){
	        api = WXAPIFactory.createWXAPI(Templete_shareActivity.this, appid,
	                true);
	        api.registerApp(appid);	       
	        	// The same file that commit_works uploads and qqshare shares.
	        	String path=Environment.getExternalStorageDirectory()+"/cutpitch3.jpg";
	            WXImageObject imgObj = new WXImageObject();
	            imgObj.setImagePath(path);
	            
	            
	            WXMediaMessage msg = new WXMediaMessage();
	            msg.mediaObject = imgObj;
	            msg.description = "图片描述";
	 
	            Bitmap bmp = BitmapFactory.decodeFile(path); 
	            Bitmap thumbBmp;
	            //设置缩略图
	            float height=bmp.getHeight();
	            float scaley=height/150;
	            int width=(int) (bmp.getWidth()/scaley);
	            thumbBmp=Bitmap.createScaledBitmap(bmp, width, 150, true);
	            // The full-size bitmap is released as soon as the thumbnail exists, so only the
	            // small copy stays in memory.
	            bmp.recycle();
	            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
	            msg.title = "abc-title";          
	 
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            // The timestamp suffix gives each request its own transaction string, which keeps
	            // repeated shares apart.
	            req.transaction = "img"+String.valueOf(System.currentTimeMillis());
	            req.message = msg;
	            req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
	            api.sendReq(req);
	            // The points request is sent as soon as sendReq returns. It does not wait for, or
	            // check, whether the user finished the share.
	            time=mymd5.gettimetemp();
				uidString=share.getString("id", "");
				typeString="2";
				String token=share.getString("token", "");
				// Order matters: pai and httppost both read these arrays by index, and httppost
				// drops the "token" entry from the form.
				keyStrings=new String[]{"timestamp","uid","type","token"};
				valueStrings=new String[]{time,uidString,typeString,token};
				String answer=mymd5.pai(keyStrings, valueStrings);
				answer=mymd5.md5(answer);
				httppost(answer, keyStrings, valueStrings, "account/addPoint");
				thumbBmp.recycle();
	 
	       
	    }
	/**
	 * Recreated on each qqshare; onActivityResult forwards results to whichever instance was
	 * created last.
	 */
	private Tencent mTencent=null;
	public static final String qqAPPID="YOUR_QQ_APP_ID";
	 public void qqshare(){
		 mTencent = Tencent.createInstance(qqAPPID, getApplicationContext());
	         Bundle bundle = new Bundle();  
	         // Image-type share: the bundle points at the local file and adds a summary, and cflag
	         // is passed through to the SDK.
	         bundle.putInt("req_type",
	             QQShare.SHARE_TO_QQ_TYPE_IMAGE);  
	        bundle.putString("imageLocalUrl", Environment.getExternalStorageDirectory()+"/cutpitch3.jpg"); 
	        bundle.putString("summary", "这是消息哦"); // 摘要  

	 	bundle.putString("cflag", "0x01"); 
	 	IUiListener listener=new BaseUiListener(){
	 	@Override
	 	protected void doComplete(JSONObject values) {
	 	Toast.makeText(getApplicationContext(), "分享", 2000).show();
	 	}
	 	};
	 	mTencent.shareToQQ(Templete_shareActivity.this, bundle, listener);
	 	
	 }
	/**
	 * Shared base for QQ callbacks: errors and cancellation are printed to standard output, and
	 * onComplete ignores the response.
	 */
	private class BaseUiListener implements IUiListener{
	 	@Override
	 	public void onComplete(Object response) {
	 	}
	 	
	 	protected void doComplete(JSONObject values) {
	 	}

	 	@Override
	 	public void onError(UiError e) {
	 	System.out.println(e);
	 	}

	 	@Override
	 	public void onCancel() {
	 		System.out.println("qq已经取消登录");
	 	}
	}
	/**
	 * Result delivery for the QQ SDK. The Weibo SSO handler receives it as well, but only when
	 * mSsoHandler has been set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	mTencent.onActivityResult(requestCode, resultCode, data);
	    if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
	
	
	
	/**
	 * On successful Weibo authorization it first requests points. It then parses the token and,
	 * only if the session is valid, stores it with AccessTokenKeeper and posts through
	 * StatusesAPI.
	 */
	class AuthListener implements WeiboAuthListener{
		@Override
		public void onComplete(Bundle values) {
			Toast.makeText(getApplicationContext(), "微博分享成功", 1000).show();
			// Same signing sequence as wechatShare, with type "2".
			time=mymd5.gettimetemp();
			uidString=share.getString("id", "");
			typeString="2";
			String token=share.getString("token", "");
			keyStrings=new String[]{"timestamp","uid","type","token"};
			valueStrings=new String[]{time,uidString,typeString,token};
			String answer=mymd5.pai(keyStrings, valueStrings);
			answer=mymd5.md5(answer);
			httppost(answer, keyStrings, valueStrings, "account/addPoint");
			
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if(mAccessToken.isSessionValid()){
				updateTokenView(false);
				
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
				
				// 上传文本  
				StatusesAPI api = new StatusesAPI(getApplicationContext(),Appkey,mAccessToken);
				 try {
					// If mydata lacks entry 0 or 1, the JSONException is caught and printed and
					// nothing is posted.
					api.uploadUrlText(mydata.getString(0), mydata.getString(1), "","0.0","0.0" ,new SinaWBUpdateListener());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void onCancel() {
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();	
		}
    }
	
	/**
	 * Every callback is empty, so the outcome of the upload is not reported to the user.
	 */
	class SinaWBUpdateListener implements RequestListener{

        public void onIOException(IOException e) {
		}

		public void onError(WeiboException e) {
		}

		@Override
		public void onComplete(String response) {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	}


	  

	
	/**
	 * No-op, so calling it from AuthListener has no visible effect.
	 */
	private void updateTokenView(boolean hasExisted) {
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////
	/*									   权限认证												      */
	/////////////////////////////////////////////////////////////////////////////////
	public String Appkey="YOUR_WEIBO_APP_KEY";//AppKey  
	public String reURL = "http://www.sample-host.example";//回调地址
	public String Scope = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	/**
	 * Set from the authorization bundle in AuthListener.onComplete.
	 */
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler=null;

	/////////////////////////////////////////////////////////////////////////////////
	/*									   数据上传												      */
	/////////////////////////////////////////////////////////////////////////////////


    
    
    
    
    
    
    //网络访问的函数
    public void httppost(final String sign,final String[]key,final String []values,final String uri){
		// Runs on a new thread, because a network call on the main thread is not allowed on
		// Android.
		Runnable r=new Runnable() {
			@Override
			public void run() {
				// uri is appended to the api base, for example "account/addPoint".
				final String uriAPI ="http://lt.sample-host.example/api/"+uri;
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// The loop runs over values.length, so key must have at least as many entries. The
				// "token" pair is left out of the form: keys {timestamp, uid, type, token} give
				// the form fields timestamp, uid, type and sign.
				for(int i=0;i<values.length;i++)
				{
					if(!key[i].equals("token"))
					{
						params.add(new BasicNameValuePair(key[i], values[i]));
					}
				}
				params.add(new BasicNameValuePair("sign", sign));
				HttpPost httpPost = new HttpPost(uriAPI); 
				HttpClient httpClient = new DefaultHttpClient();
				// Both connecting and waiting for data give up after 30 seconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				try{  
					HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
					httpPost.setEntity(entity);
					HttpResponse httpResp = httpClient.execute(httpPost);
					// Only a 200 response is read and parsed. Other status codes end the request
					// with no feedback to the user.
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String result= EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					System.out.println("手机收到的登录"+result);
					JSONObject jsonObject = new JSONObject(result);
					Integer.parseInt(jsonObject.getString("code"));
					}
				}catch(ConnectTimeoutException e){  
					// Toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
						}
					});
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// Runs on every path, so the connection manager is closed even after an
					// exception.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(r).start();
	}
    
    
    
    
    
    
    /**
     * time, uid, photo_id, template_id and activity_id must be the same values that produced sign,
     * or the form no longer matches its signature. The result always comes back asynchronously
     * through myhandler.
     */
    public void commit_works(final String time,final String uid,final String photo_id,final String template_id,final String activity_id,final String sign){
		Runnable r=new Runnable() {
			@Override
			public void run() {
				String pathString=Environment.getExternalStorageDirectory()+"/cutpitch3.jpg";
				// The image is read from disk again here rather than passed in, so it reflects the
				// file as it is at upload time.
				Bitmap worksBitmap = BitmapFactory.decodeFile(pathString);
				final String uriAPI ="http://lt.sample-host.example/api/account/postCreation";
				// BROWSER_COMPATIBLE mode builds multipart headers the way a browser form upload
				// does.
				MultipartEntity multipartEntity = new MultipartEntity(
				        HttpMultipartMode.BROWSER_COMPATIBLE);   
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The image is re-encoded as JPEG at quality 100 and sent as an in-memory part
				// named image.jpg.
				worksBitmap.compress(Bitmap.CompressFormat.JPEG,100, bos); //将bitmap压缩成jpg图片并存储在bos里
				byte[] data = bos.toByteArray();   
				multipartEntity.addPart("image", 
				        new ByteArrayBody(data, "image.jpg"));
			 try {
						multipartEntity.addPart("timestamp",
						        new StringBody(time));
						multipartEntity.addPart("template_id",
						        new StringBody(template_id));
						multipartEntity.addPart("uid",
						        new StringBody(uid));
						multipartEntity.addPart("photo_id",
						        new StringBody(photo_id));
						multipartEntity.addPart("activity_id",
						        new StringBody(activity_id));
						multipartEntity.addPart("sign",
						        new StringBody(sign));
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
				HttpPost httpPost = new HttpPost(uriAPI); 
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				try{  		   
					httpPost.setEntity(multipartEntity); 
					HttpResponse httpResp = httpClient.execute(httpPost);
					// A 200 response still needs a "code" of 0 to count as success; any other code
					// is treated as a rejection.
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String result= EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					System.out.println("手机收到的登录"+result);
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject.getString("msg"));
					int flag=Integer.parseInt(jsonObject.getString("code"));
					if(flag==0){
						JSONObject dataObject=jsonObject.getJSONObject("data");
					 	// The work id, its image url and the submitted photo_id are committed
					 	// synchronously before message 123 is sent, so they are stored before the
					 	// handler starts JoinActivity.
					 	myedit.putString("worksid", dataObject.getString("id"));
					 	myedit.putString("worksurl", dataObject.getString("image"));
						myedit.putString("now_commit", photo_id);
					 	myedit.commit();
					 	Message message=new Message();
					 	message.what=123;
					 	myhandler.sendMessage(message);
					}//提交被拒绝（如作品达到五个），显示服务器的msg
					else {
						Message message=new Message();
						message.what=127;
						message.obj=jsonObject.getString("msg");
					 	myhandler.sendMessage(message);
					}
				}
					//网络出错
					else {
						// A non-200 status is reported with the same code as a connection failure.
						Message message=new Message();
						message.what=124;
					 	myhandler.sendMessage(message);
					}
				
				}catch(ConnectTimeoutException e){
					// A timeout sends 124, whose handler shows the network-error toast, and also
					// posts a separate timeout toast.
					Message message=new Message();
					message.what=124;
				 	myhandler.sendMessage(message);
					// Toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
						}
					});
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
					Message message=new Message();
					message.what=124;
				 	myhandler.sendMessage(message);
				}catch (IOException e) {
					e.printStackTrace();
					// Each of these failures sends 124, so the busy indicator is cleared and the
					// join button becomes usable again.
					Message message=new Message();
					message.what=124;
				 	myhandler.sendMessage(message);
				}catch (JSONException e) {
					e.printStackTrace();
					Message message=new Message();
					message.what=124;
				 	myhandler.sendMessage(message);
				}finally {
					// Shutting down the connection manager releases this request's client on every
					// path.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(r).start();
	}
    
    
    
    
    
    
    
}

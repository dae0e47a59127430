/*
 * Drives the screen shown after a travel photo entry. Two tappable layouts leave the screen, and
 * three image buttons share the entry's web page to WeChat chat, WeChat Moments or QQ, each also
 * recording share points through Addpoint. The share methods read the work id, image URL and
 * nickname from the "user" SharedPreferences, which commit_works fills after a background
 * multipart upload of cutpitch3.jpg succeeds. Background threads do not touch views; they post
 * codes 123, 124 or 127 to myhandler, which updates the label, shows a toast or opens the popup.
 * Weibo authorisation results arrive in AuthListener, which requests points through httppost and
 * posts a status to Weibo.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.AccessTokenKeeper;
import com.example.camera.Addpoint;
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
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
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

public class JoinActivity extends Activity{
	private RelativeLayout up,down;
	private String logid="";
	private RequestListener mListener=new RequestListener(){
		@Override
		public void onComplete(String response) {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	};
	private Handler myhandler;
	private Tencent mTencent = null;
	public String Appkey="YOUR_WEIBO_APP_KEY";
	public String reURL="http://www.photoapp.example";
	public String Scope="email,direct_messages_read,direct_messages_write,"+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+"follow_app_official_microblog,invitation_write";
	private SsoHandler mSsoHandler = null;
	private md5_and_pai mymd5;
	private JSONArray mydata;
	private JSONArray mydata2;
	private TextView committ_text;
	private Button backbutton;
	private String time="";
	private String uidString="";
	private String typeString="";
	/**
	 * Read for "worksid", "worksurl", "nickname", "id" and "token"; commit_works writes worksid,
	 * worksurl and now_commit through myedit, and the share methods fall back to "0" or an empty
	 * string when a key is absent.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	/**
	 * Key and value arrays for the signed point request, filled by AuthListener and handed to
	 * httppost, which pairs them by index, so both need the same length.
	 */
	private String[] keyStrings;
	private String[] valueStrings;
	private ImageView qq,timeline,weixin;
	private TextView committext;
	private PopupWindow committwindow;
	/**
	 * Gate for the three share buttons: sharing proceeds only while this is 1, and each handled
	 * code 123 adds one, after which the buttons open the popup text instead.
	 */
	private int firstcommit=1;
	private Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI mWeiboShareAPI;
	   // APP_ID替换为你在开发者中心申请的APP ID
    private  static final String appid = "YOUR_WECHAT_APP_ID";
    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI wxApi;
    private Addpoint myadd;
    public static final String qqAPPID="YOUR_QQ_APP_ID";//qq的APPID
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_join);
		this.getActionBar().hide();
		myadd=new Addpoint(getApplicationContext());//分享添加积分
		share=this.getSharedPreferences("user", Context.MODE_PRIVATE);
		myedit=share.edit();
		mymd5=new md5_and_pai();
		init();
		weixin();//微信
		qq();//qq
		timeline();//朋友圈
		init_popupwindow();
		// Created last, but clicks and upload results only arrive after onCreate returns; the
		// no-argument Handler binds to the main thread's looper, so its cases may change views.
		init_handler();
	}
	
	public void  init_handler(){
		myhandler=new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				// Upload succeeded: bumping firstcommit changes the outcome of the gate checked in
				// the share listeners.
				case 123:
					firstcommit++;
					committ_text.setText("已提交");
				break;
				// Sent by commit_works for a non-200 reply or a protocol, I/O or JSON failure.
				case 124:
					Toast.makeText(getApplicationContext(),"网络错误",1000).show();
				break;
				// Server refused the upload: the popup shows the server's msg text centred, unlike
				// the left-aligned share prompt.
				case 127:
					committext.setGravity(Gravity.CENTER_HORIZONTAL);
					committext.setText((String)msg.obj);
					committwindow.showAtLocation(committ_text,Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void init_popupwindow(){
		 int width = getWindowManager().getDefaultDisplay().getWidth();
		 int height = getWindowManager().getDefaultDisplay().getHeight();
		 System.out.println("width="+width+"height="+height);
		View viewd = LayoutInflater.from(getApplicationContext()).inflate(R.layout.commit_dialog, null, false);
		// Sized from the display, e.g. 1080x1920 gives 842 by 441 pixels after the int casts drop
		// the fractions.
		committwindow=new PopupWindow(viewd, (int)(width*0.78), (int)(height*0.23));
		committwindow.setTouchable(true);
		committwindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.commit_dialog_style));
		// With a background drawable set, an outside touch dismisses the popup, besides the back
		// button below.
		committwindow.setOutsideTouchable(true);
		committext=(TextView) viewd.findViewById(R.id.committext);
		backbutton=(Button) viewd.findViewById(R.id.back);
		backbutton.setOnClickListener(new View.OnClickListener(){//返回按钮
			@Override
			public void onClick(View v) {
				committwindow.dismiss();
			}
		});
	}
	
	public void init(){
		up=(RelativeLayout) findViewById(R.id.up);
		down=(RelativeLayout) findViewById(R.id.down);
		up.setOnClickListener(new RelativeLayout.OnClickListener(){//上面图片的监听
			@Override
			public void onClick(View v) {
				JoinActivity.this.finish();//返回界面
			}
		});
		down.setOnClickListener(new RelativeLayout.OnClickListener(){//下面图片的监听
			public void onClick(View v){
				Intent intent=new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainTravle forward and closes
				// activities above it; finish() then also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getApplicationContext(), MainTravle.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void timeline() {
		timeline = (ImageView) findViewById(R.id.weixinf);
		timeline.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// No network gives a toast; an open gate shares to Moments with scene flag 1;
				// otherwise the popup prompts the user to submit first.
				if (mymd5.isConnect(getApplicationContext())) {
					if(firstcommit==1){//未提交
						wechatShare(1);
					}else{
						committext.setGravity(Gravity.NO_GRAVITY);
						committext.setText("请您先提交作品，然后才能进行分享哦。");
						committwindow.showAtLocation(v,Gravity.CENTER_HORIZONTAL, 0, 0);//显示dialog
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络错误", 1000)
							.show();
				}

			}
		});
	}

	public void qq() {
		qq = (ImageView) findViewById(R.id.qq_login);
		qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same three-way check as the WeChat buttons, but an open gate starts the QQ
				// share.
				if (mymd5.isConnect(getApplicationContext())) {
					if(firstcommit==1){//未提交
						qqshare();
					}else{
						committext.setGravity(Gravity.NO_GRAVITY);
						committext.setText("请您先提交作品，然后才能进行分享哦。");
						committwindow.showAtLocation(v,Gravity.CENTER_HORIZONTAL, 0, 0);//显示dialog
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络错误", 1000)
							.show();
				}
			}
		});
	}

	public void weixin() {
		weixin = (ImageView) findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Same check as the Moments button, sharing to a WeChat chat with flag 0.
				if (mymd5.isConnect(getApplicationContext())) {
					if(firstcommit==1){//未提交
						wechatShare(0);
					}else{
						committext.setGravity(Gravity.NO_GRAVITY);
						committext.setText("请您先提交作品，然后才能进行分享哦。");
						committwindow.showAtLocation(v,Gravity.CENTER_HORIZONTAL, 0, 0);//显示dialog
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络错误", 1000)
							.show();
				}

			}
		});
	}

    private void wechatShare(int flag) {//0为分享给好友，1为朋友圈
        // A new IWXAPI is created and registered on every share, so wxApi only holds the latest
        // instance.
        wxApi = WXAPIFactory.createWXAPI(this, appid,true);
        wxApi.registerApp(appid);
           WXWebpageObject webpage = new WXWebpageObject();
        // The link embeds the stored works id, which is "0" until an upload has stored one.
        webpage.webpageUrl = "http://api.photoapp.example/index.php/api/share/activtyDetailweb?photoId="+share.getString("worksid", "0");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "杨梅旅拍第一季";
        msg.description = "你的朋友"+share.getString("nickname", "")+"参加了杨梅旅拍第一季，快来助TA一臂之力吧！";
        String imagePath=Environment.getExternalStorageDirectory()+"/cutpitch3.jpg";
		// cutpitch3.jpg on external storage has to exist and decode, as the bitmap is used without
		// a null check.
		Bitmap  bmp = BitmapFactory.decodeFile(imagePath);
		int height=bmp.getHeight();
		// Scales to a fixed height of 150 while keeping the aspect ratio: a 600x900 image gives
		// scaley 6.0 and width 100, so the thumbnail is 100x150; shorter images are enlarged.
		float scaley=height/150f;
		int width=(int) (bmp.getWidth()/scaley);
		Bitmap  thumbBmp = Bitmap.createScaledBitmap(bmp, width, 150, true);
        // The full-size bitmap is freed as soon as the thumbnail exists; thumbBmp itself is
        // recycled only after setThumbImage and sendReq have used it.
        bmp.recycle(); 
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene=(flag==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
        // The second argument concatenates flag and "1", giving "01" for chat and "11" for
        // Moments, while QQ shares use "3".
        myadd.add_sharepoint("1",flag+"1");
        thumbBmp.recycle();
    }
    

	public void qqshare(){
		// onActivityResult forwards to this instance, which is set here before shareToQQ opens the
		// QQ screen.
		mTencent = Tencent.createInstance(qqAPPID, this.getApplicationContext());
	    Bundle bundle = new Bundle();
	    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,"http://api.photoapp.example/index.php/api/share/activtyDetailweb?photoId="+share.getString("worksid", "0"));
	    bundle.putString(QQShare.SHARE_TO_QQ_TITLE,"杨梅旅拍第一季");
	    // QQ takes the stored works image URL directly, whereas WeChat uses the local file as a
	    // thumbnail.
	    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,share.getString("worksurl", ""));
	    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "你的朋友"+share.getString("nickname", "")+"参加了杨梅旅拍第一季，快来助TA一臂之力吧！");
	    bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "杨梅旅拍");
	    bundle.putString("cflag", "0x01");
	    // Both completion hooks add QQ points with type "3"; onComplete then falls through to the
	    // empty base method.
	    IUiListener listener=new BaseUiListener(){
	    	protected void doComplete(JSONObject values){
	    		myadd.add_sharepoint("1", "3");
	    	}
	    	public void onComplete(Object response){
	    		myadd.add_sharepoint("1", "3");
	    		 super.onComplete(response);
	    	}
	    };
	    mTencent.shareToQQ(this, bundle, listener);
	}

	/**
	 * Handles Weibo authorisation: on success it first requests share points for type "2", then
	 * saves the returned token and posts a status with it; cancel does nothing and errors only
	 * show a toast.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Toast.makeText(getApplicationContext(), "微博分享成功", 1000).show();
			time=mymd5.gettimetemp();//获取时间戮
	    	uidString=share.getString("id","");//获取用户信息
	    	typeString="2";
	    	String token=share.getString("token", "");
	    	// token is part of the signed string, but httppost drops it from the form, so the
	    	// server receives timestamp, uid, type and sign.
	    	keyStrings=new String[]{"timestamp","uid","type","token"};
	    	valueStrings=new String[]{time,uidString,typeString,token};
	    	String answer=mymd5.pai(keyStrings,valueStrings);//字典排序
	    	answer=mymd5.md5(answer);//MD5加密
	    	// The point request goes out before the returned token is checked, so it is sent even
	    	// when the session turns out invalid.
	    	httppost(answer,keyStrings,valueStrings,"account/addPoint");
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				
				updateTokenView(false);
				// A valid token is saved and used to post the first two entries of mydata through
				// uploadUrlText; a JSONException there is only logged, and the result listener
				// ignores every outcome.
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
				StatusesAPI api = new StatusesAPI(getApplicationContext(),Appkey,mAccessToken);
				try {
					api.uploadUrlText(mydata.getString(0), mydata.getString(1), "", "0.0","0.0", new SinaWBUpdateListener());// 图片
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
			Toast.makeText(getApplicationContext(),"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
     * 注册微博发布回调实例
     */
    class SinaWBUpdateListener implements RequestListener {
		@Override
		public void onComplete(String response) {
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException arg0) {
			
		}

		public void onIOException(IOException e) {
			
		}

		public void onError(WeiboException e) {
			
		}
    	
    }
	/**
	 * 腾讯QQ
	 * */
	private class BaseUiListener implements IUiListener {

		/**
		 * Base QQ callback: completion does nothing unless overridden, while errors and cancels
		 * are only printed.
		 */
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Results from the QQ and Weibo SDK screens return through here; the Weibo handler is only
	    // called when one has been set.
	    mTencent.onActivityResult(requestCode, resultCode, intent);
	    if (mSsoHandler != null) {
	               mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
	        }
	}
	
	private void updateTokenView(boolean hasExisted) {
	}
	
	public void httppost(final String sign,final String []key,final String []values,final String uri){
		Runnable runnable=new Runnable(){
			public void run() {
						// Runs on a new thread for each call; the URL is the API base plus uri,
						// e.g. "account/addPoint".
						String uriAPI="http://lt.photoapp.example/api/"+uri;//uri为具体的post地址
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			 	 		for(int i=0;i<values.length;i++){
			 	 			// Pairs are taken by index over values.length, and any "token" pair is
			 	 			// skipped.
			 	 			if(key[i].equals("token")){//不把token提交
			 	 				continue;
			 	 			}else{
			 	 				params.add(new BasicNameValuePair(key[i],values[i]));
			 	 			}
			 	 			
			 	 		}
			 	 		// sign goes last, after the filtered pairs.
			 	 		params.add(new BasicNameValuePair("sign",sign));
			 	 		HttpPost httpPost = new HttpPost(uriAPI);
			 	 	    HttpClient httpClient = new DefaultHttpClient();
			 	 		
			 	 		//设置超时时间
			 	 		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			 	 		// 30-second limits both for connecting and for waiting on data.
			 	 		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,30000);
			 	 		try {
			 	 			//添加请求参数
			 	 			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			 				httpPost.setEntity(entity);
			 				//发送http请求
			     	        HttpResponse httpResp = httpClient.execute(httpPost);
			     			//获取返回结果
			     			if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			     				// Only a 200 reply is read; its code is parsed but not acted on
			     				// here, and other statuses pass silently.
			     				String result = EntityUtils.toString(httpResp.getEntity(),HTTP.UTF_8);
			     				System.out.println("手机收到的登录"+result);
			     				JSONObject jsonObject = new JSONObject(result);
			     				int code=Integer.parseInt(jsonObject.getString("code"));
			     			}
			 	 		}catch (ConnectTimeoutException e) {
			 				// ConnectTimeoutException is an IOException, so it has to be caught
			 				// before the IOException clause; the toast is posted to the UI thread.
			 				runOnUiThread(new Runnable(){
			 					public void run() {
			 						Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
			 					}
			 				});
			 			} catch (UnsupportedEncodingException e1) {
			 				e1.printStackTrace();
			 			} catch (ClientProtocolException e) {
			 				e.printStackTrace();
			 			} catch (IOException e) {
			 				e.printStackTrace();
			 			} catch (JSONException e) {
			 				e.printStackTrace();
			 			} finally {
			 				// The connection manager is shut down on every path, releasing this
			 				// call's client.
			 				httpClient.getConnectionManager().shutdown();
			 			}
					}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Uploads cutpitch3.jpg with the given fields as multipart form data on a new thread and
	 * reports through myhandler: 123 after a code-0 reply, 127 with the server's msg for other
	 * codes, 124 for a non-200 status or a protocol, I/O or JSON failure.
	 */
	public void commit_works(final String time,final String uid,final String photo_id,final String template_id,
			final String activity_id,final String sign){
		Runnable runnable=new Runnable(){
			public void run() {
				String pathString=Environment.getExternalStorageDirectory()+"/cutpitch3.jpg";
				Bitmap worksBitmap=BitmapFactory.decodeFile(pathString);
				String uriAPI="http://lt.photoapp.example/api/account/postCreation";//uri为具体的post地址
		 	 		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		 	 		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 	        // The bitmap is re-encoded as JPEG at quality 100 into memory, so the file has
		 	        // to decode for compress to run.
		 	        worksBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		 	        byte[] data =bos.toByteArray();
		 	       
	 	        	// Image part first, then the text fields; if one StringBody throws, the
	 	        	// exception is only logged and the parts after it are left out.
	 	        	multipartEntity.addPart("image",new ByteArrayBody(data,"image.jpg"));
	 	        	try {
						multipartEntity.addPart("timestamp", new StringBody(time));
						multipartEntity.addPart("template_id",new StringBody(template_id));
						multipartEntity.addPart("uid",new StringBody(uid));
						multipartEntity.addPart("photo_id",new StringBody(photo_id));
						multipartEntity.addPart("activity_id", new StringBody(activity_id));
						multipartEntity.addPart("sign",new StringBody(sign));
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
	 	        	
			 	 		HttpPost httpPost = new HttpPost(uriAPI);
			 	 	    HttpClient httpClient = new DefaultHttpClient();
			 	 		
			 	 		//设置超时时间
			 	 		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			 	 		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,30000);
			 	 		try {
			 	 			//添加请求参数
			 				httpPost.setEntity(multipartEntity);
			 				//发送http请求
			     	        HttpResponse httpResp = httpClient.execute(httpPost);
			     			//获取返回结果
			     			if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			     				String result = EntityUtils.toString(httpResp.getEntity(),HTTP.UTF_8);
			     				System.out.println("手机收到的登录"+result);
			     				JSONObject jsonObject = new JSONObject(result);
			     				System.out.println(jsonObject.getString("msg"));
			     				int code=Integer.parseInt(jsonObject.getString("code"));
			     				// On code 0 the new work's id and image URL are stored for the
			     				// share methods, with the submitted photo_id as now_commit;
			     				// commit() writes synchronously on this background thread.
			     				if(code==0){
			     					JSONObject dataObject = jsonObject.getJSONObject("data");
					     				 myedit.putString("worksid", dataObject.getString("id"));
							             myedit.putString("worksurl", dataObject.getString("image"));
							             myedit.putString("now_commit", photo_id);
			     				 myedit.commit();//提交完毕发送提交时的photo_id
			     				 //提交成功
			     				 Message message=new Message();
			     				 message.what=123;
			     				 myhandler.sendMessage(message);
			     				 
			     				}else{
			     					//提交未成功，显示服务器的msg（如作品数量已超过5个）
			     				  Message message=new Message();
			     				 // Any non-zero code sends the msg string as message.obj, which
			     				 // case 127 casts back to String.
			     				 message.what=127;
			     				 message.obj=jsonObject.getString("msg");
			     				 myhandler.sendMessage(message);
			     				}
			     			}else{
			     				//提交失败
			     				 Message message=new Message();
			     				 message.what=124;
			     				 myhandler.sendMessage(message);
			    			}
			 	 		}catch (ConnectTimeoutException e) {
			 				// A connect timeout only shows this toast; no handler code is sent, so
			 				// the network-error toast does not also appear.
			 				runOnUiThread(new Runnable(){
			 					public void run() {
			 						Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
			 					}
			 				});
			 			} catch (UnsupportedEncodingException e1) {
			 				e1.printStackTrace();
			 			} catch (ClientProtocolException e) {
			 				e.printStackTrace();
			 				Message message=new Message();
			 				message.what=124;
			 				myhandler.sendMessage(message);
			 			} catch (IOException e) {
			 				e.printStackTrace();
			 				Message message=new Message();
			 				message.what=124;
			 				myhandler.sendMessage(message);
			 			} catch (JSONException e) {
			 				e.printStackTrace();
			 				Message message=new Message();
			 				message.what=124;
			 				myhandler.sendMessage(message);
			 			} finally {
			 				httpClient.getConnectionManager().shutdown();
			 			}
					}
		};
		new Thread(runnable).start();
	}
}

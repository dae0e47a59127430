/*
 * Shows a travel album from a bundled HTML page in a WebView. The page's script is started with
 * either the signed-in user's id or another user's id taken from the intent. The page calls back
 * through registered JavaScript objects to change the title or open the detail and works screens.
 * For another user's album, a menu button shows two popups. One popup's rows toggle oneflag and
 * twoflag, and the other popup's confirm button turns those flags into a type for relise_people.
 * relise_people sends a signed request on a worker thread and reports back through myHandler on
 * the main thread.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.md5_and_pai;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MytravleActivity extends Activity {
	private WebView mobView;
	private WebViewClient webViewClient;
	/**
	 * Screen width and height in pixels, read once in onCreate; both popups take their size and
	 * vertical offset as fractions of these.
	 */
	private int windowweight,windowheight;
	private LinearLayout backimage;
	private RelativeLayout up,dian_choice;
	private PopupWindow commitWindow,shieldwindow;
	private LinearLayout cancel,confirm,one,two;
	/**
	 * "0" means no user was chosen, which onPageFinished treats like the signed-in user's own
	 * album; titlestring only receives names from setname.
	 */
	private String user_id="0",titlestring;
	private SharedPreferences share;
    private Handler myHandler;
    private md5_and_pai mymd5;
    private ImageView tano,nota;
    /**
     * oneflag and twoflag are 0 or 1, flipped by the two rows of the shield popup; ownAlbum is
     * passed as start()'s second argument only when the album is the user's own.
     */
    private int oneflag=0,twoflag=0,ownAlbum=1;
    private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytravle);
		// Read before init_commit and init_shield run, because both size their popups from these
		// values.
		windowweight = getWindowManager().getDefaultDisplay().getWidth();
        windowheight = getWindowManager().getDefaultDisplay().getHeight();
        mymd5=new md5_and_pai();
        backimage=(LinearLayout) findViewById(R.id.backimage);
        // Swallows clicks on the dimmed overlay behind the popups
		backimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		title=(TextView) findViewById(R.id.title);
		up=(RelativeLayout) findViewById(R.id.upcut);
		dian_choice=(RelativeLayout) findViewById(R.id.dian_choice);
		// This button only becomes visible in onPageFinished, when the album belongs to another
		// user.
		dian_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backimage.setVisibility(View.VISIBLE);
				// Stacks the shield popup above the confirm popup: with a 1920-pixel-high screen
				// the offsets are (int)(307.2)=307 and (int)(729.6)=729.
				shieldwindow.showAtLocation(arg0, Gravity.CENTER_HORIZONTAL, 0, (int)(windowheight*0.16));
				commitWindow.showAtLocation(arg0, Gravity.CENTER_HORIZONTAL, 0, (int)(windowheight*0.38));
			}
		});
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MytravleActivity.this.finish();
			}
		});
		// Both popups must exist before dian_choice can be clicked, since its listener shows them
		// directly.
		init_commit();
		init_shield();
		// The "user" preferences supply the signed-in id, nickname and token used below.
		share=getSharedPreferences("user", Activity.MODE_PRIVATE);
        // Created on the main thread, so messages posted from JavaScript-interface callbacks and
        // from the network thread change views and show toasts on the UI thread.
        myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent both by setname and by onPageFinished when viewing someone else's album.
				case 123:
					title.setText("TA的相册");
					break;
				case 155:
					Toast.makeText(getApplicationContext(), "屏蔽成功", 1000).show();			
					break;
				case 156:
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();	
					break;
				}
				super.handleMessage(msg);
			}
		};
		mobView = (WebView) findViewById(R.id.indexweb);
		try{
			// Replaces the "0" default with the id passed by the caller.
			user_id=getIntent().getStringExtra("id");
		}catch(Exception e){
			
		}
		this.getActionBar().hide();
		WebSettings webSettings = mobView.getSettings();
		// JavaScript is required: the page is driven by start() and reports back through the
		// objects added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// 使JS可以调用系统
		class JsObject {
			@JavascriptInterface
			public String toString() {
				return "injectedObject";
			}
		}

		mobView
				.addJavascriptInterface(new JsObject(),
						"injectedObject");
		
		// The String argument is ignored; the same fixed name is always returned.
		class JsObject2 {
			@JavascriptInterface
			public String toString(String request) {
				return "injectedObject2";
			}
		}
		mobView
		.addJavascriptInterface(new JsObject2(),
				"injectedObject2");
		// Exposed to the page as "histravle".
		class JsObject3 {
			@JavascriptInterface
			public void setname(String da){
				// The title changes only when the name from the page differs from the stored
				// nickname, so the user's own album keeps its title.
				if(!share.getString("nickname", "").equals(da)){
					titlestring=da;
					Message message = new Message();
					message.what = 123;
					myHandler.sendMessage(message);
				}
			}
		}
		mobView
		.addJavascriptInterface(new JsObject3(),
				"histravle");
		// Exposed as "request_detail"; opens DetailActivity with the id the page passes and
		// returns a fixed string.
		class detail {
			@JavascriptInterface
			public String todetail(String da) {			
				Intent intent=new Intent();
				intent.putExtra("id", da);
				intent.setClass(getApplicationContext(), DetailActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView
		.addJavascriptInterface(new detail(),
				"request_detail");
		
		// Exposed as "request_mywork"; opens Show_worksActivity with the id the page passes.
		class mywork {
			@JavascriptInterface
			public String tomywork(String da) {
				Intent intent=new Intent();
				intent.putExtra("id", da);
				intent.setClass(getApplicationContext(), Show_worksActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView
		.addJavascriptInterface(new mywork(),
				"request_mywork");
		// Runs after every finished load, including the reload in onResume, so start() is called
		// again each time.
		mobView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// There are three cases: no id given and the user's own id both pass the stored id
				// plus ownAlbum; any other id shows the menu button and passes only that id.
				if(user_id.equals("0")){
					mobView.loadUrl("javascript: start("+jsArgument(share.getString("id","0"))+","+ownAlbum+")");
				}else{
					if(user_id.equals(share.getString("id", ""))){
						mobView.loadUrl("javascript: start("+jsArgument(share.getString("id","0"))+","+ownAlbum+")");
					}else{
						dian_choice.setVisibility(View.VISIBLE);
						mobView.loadUrl("javascript: start("+jsArgument(user_id)+")");
						Message message = new Message();
						message.what = 123;
						myHandler.sendMessage(message);
					}
				}
				super.onPageFinished(view, url);
			}
		});
		mobView.loadUrl("file:///android_asset/MyJourney.html");
	}
	/**
	 * Digit-only ids are passed as bare JavaScript numbers, e.g. "1024" gives 1024; anything else
	 * is turned into a quoted JSON string literal, so a value like ab"c cannot end the argument
	 * early.
	 */
	private static String jsArgument(String value) {
		if (value != null && value.matches("\\d+")) {
			return value;
		}
		return JSONObject.quote(value);
	}
	@Override
	protected void onResume() {
		
		// onResume also runs right after onCreate, so the first display loads the page a second
		// time and onPageFinished runs twice.
		mobView.loadUrl("file:///android_asset/MyJourney.html");
		super.onResume();
	}
	/**
	 * Builds the shield popup at 90% of screen width and 20% of height; its two rows are
	 * independent on/off toggles.
	 */
	public void init_shield(){
	    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mytravle_shield, null, false);
	    shieldwindow=new PopupWindow(view,(int)(windowweight*0.9),(int)(windowheight*0.2));
	    shieldwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.commit_dialog_style));
	    one=(LinearLayout) view.findViewById(R.id.one);
	    two=(LinearLayout) view.findViewById(R.id.two);
	    tano=(ImageView) view.findViewById(R.id.ta_no);
	    nota=(ImageView) view.findViewById(R.id.no_ta);
	    one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Row one flips oneflag and the no_ta image; the flags are never reset, so choices
				// carry over between openings.
				if(oneflag==0){
					oneflag=1;
					nota.setImageResource(R.drawable.radio_choice);
				}else{
					oneflag=0;
					nota.setImageResource(R.drawable.radio_no);
				}
			}
		});
	    two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Row two flips twoflag and the ta_no image in the same way.
				if(twoflag==0){
					twoflag=1;
					tano.setImageResource(R.drawable.radio_choice);
				}else{
					twoflag=0;
					tano.setImageResource(R.drawable.radio_no);
				}
			}
		});
	}
	/**
	 * Builds the confirm popup at the same size as the shield popup, with cancel and confirm
	 * buttons.
	 */
	public void init_commit(){
	    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mytravle_commit, null, false);
	    commitWindow=new PopupWindow(view,(int)(windowweight*0.9),(int)(windowheight*0.2));
	    commitWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.commit_dialog_style));
	    cancel=(LinearLayout) view.findViewById(R.id.cancel);
	    confirm=(LinearLayout) view.findViewById(R.id.confirm);
	    cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing both popups and the overlay together keeps them in step; the flags are
				// left as they are.
				backimage.setVisibility(View.GONE);
				commitWindow.dismiss();
				shieldwindow.dismiss();
			}
		});
	    confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag pairs map to types as follows: (1,0) gives "1", (0,1) gives "2" and
				// (1,1) gives "3". With (0,0) no request is sent, but the popups still close.
				if(oneflag==1&&twoflag==0){
					String type="1";
					relise_people(user_id,type);
				}else if(oneflag==0&&twoflag==1){
					String type="2";
					relise_people(user_id,type);
				}else if(oneflag==1&&twoflag==1){
					String type="3";
					relise_people(user_id,type);
				}			
				backimage.setVisibility(View.GONE);
				commitWindow.dismiss();
				shieldwindow.dismiss();
			}
		});
	}
	/**
	 * The signature covers all five key-value pairs, including the token, but the query string
	 * carries every pair except the token, plus the sign.
	 */
	public void relise_people(final String target_user_id,final String type){
	    final String timestamp=mymd5.gettimetemp();
	    final String uid=share.getString("id", "");
	    String token=share.getString("token", "");
		// The keys and values are paired by position, so both arrays must stay in the same order.
		String []key={"timestamp","uid","token","target_user_id","type"};
		String []values={timestamp,uid,token,target_user_id,type};
		String sign=mymd5.pai(key, values);
		sign=mymd5.md5(sign);
		final String real=sign;
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				String uriAPI ="http://api.journeys.example/api/account/blockUser?timestamp="+timestamp+"&sign="+real+"&uid="+uid+"&target_user_id="+target_user_id+"&type="+type;
				HttpGet httpRequest =new HttpGet(uriAPI);
				HttpClient httpclient=new DefaultHttpClient();
				try{
					HttpResponse httpResponse=httpclient.execute(httpRequest);
					// Only an HTTP 200 whose "code" parses to 0 sends 155; any other status or
					// code, and any network or parse exception, sends 156.
					if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String strResult=EntityUtils.toString(httpResponse.getEntity());
						JSONObject jsonobject = new JSONObject(strResult);
						if(Integer.parseInt(jsonobject.getString("code"))==0){
							Message message = new Message();
							message.what = 155;
							myHandler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 156;
							myHandler.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.what = 156;
						myHandler.sendMessage(message);
					}
				}catch(Exception e){ 
					e.printStackTrace();
					Message message = new Message();
					message.what = 156;
					myHandler.sendMessage(message);
				}finally{
					// Runs on every path, so each request's connections are released.
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(runnable).start();
	}
}

/*
 * Shows the title and content of one notice. The notice id comes from the intent, and
 * getNoticeText sends a signed request on a worker thread. The worker parses the "data" object
 * into the title and noticemsg fields, then messages myHandler, which copies them into the text
 * views on the main thread or shows a toast on failure.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

public class NoticedetailActivity extends Activity {
	private WebViewClient webViewClient;
	private RelativeLayout myback;
	private ImageView up;
	private TextView noticetitle,textView;
	private String id,noticemsg,title;
	/**
	 * Written on the main thread before the worker starts and read inside run(); starting the
	 * thread after the assignment makes the value visible there.
	 */
	String sign;
	private md5_and_pai mymd5;
	private SharedPreferences share;
	private Handler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticedetail);
		this.getActionBar().hide();
		share=getSharedPreferences("user", Activity.MODE_PRIVATE);
		mymd5=new md5_and_pai();
		textView=(TextView) findViewById(R.id.textview);
		noticetitle=(TextView) findViewById(R.id.noticetitle);
		myback=(RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NoticedetailActivity.this.finish();
			}
		});
		// The same id is used both in the signature and in the query string.
		id=getIntent().getStringExtra("id");
		// Code 123 fills both text views from the fields the worker set; code 124 covers every
		// failure path.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					// The leading spaces indent the first line of the notice body.
					textView.setText("      "+noticemsg);
					noticetitle.setText(title);
					break;
				case 124:
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
					break;
				}
			}
		};
		getNoticeText();
	}	

	public void getNoticeText(){
	    final String timestamp=mymd5.gettimetemp();
	    final String uid=share.getString("id", "");	    
		// The keys and values are paired by position; the token is signed but not sent in the
		// query.
		String []key={"timestamp","uid","notice_id","token"};
		String []values={timestamp,uid,id,share.getString("token", "")};
		sign=mymd5.pai(key, values);
		sign=mymd5.md5(sign);
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				// uid is read from preferences again here rather than taken from the captured
				// variable; both come from the same key.
				String uriAPI ="http://api.journeys.example/api/account/noticeDetail?timestamp="+timestamp+"&uid="+share.getString("id", "")+"&notice_id="+id+"&sign="+sign;
				HttpGet httpRequest =new HttpGet(uriAPI);
				HttpClient httpclient=new DefaultHttpClient();
				try{
					HttpResponse httpResponse=httpclient.execute(httpRequest);
					// Success needs an HTTP 200 and a "data" object holding both "title" and
					// "content"; a missing key throws JSONException, which the catch turns into
					// code 124.
					if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String strResult=EntityUtils.toString(httpResponse.getEntity());
						System.out.println("警告收到的信息"+strResult);
						JSONObject jsonObj = new JSONObject(strResult);
						JSONObject jsondata = jsonObj.getJSONObject("data");
						// title and noticemsg are assigned before the message is sent, so the
						// handler reads the values for this response.
						title=jsondata.getString("title");
						noticemsg=jsondata.getString("content");
						Message message=new Message();
						message.what=123;
						myHandler.sendMessage(message);
					}else{
						Message message=new Message();
						message.what=124;
						myHandler.sendMessage(message);
					}
				}catch(Exception e){ 
					e.printStackTrace();
					Message message=new Message();
					message.what=124;
					myHandler.sendMessage(message);
				}finally{
					// Releases the connections on success, on error status and on exception alike.
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(runnable).start();
		
	}
}

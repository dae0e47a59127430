/*
 * Lets the user pick or type a caption for an already-cropped image and post both to a server.
 * Each onResume rebuilds the screen: it loads the image from external storage, opens a cursor over
 * the quotation table, and wires the caption up/next/cancel buttons and the back and post buttons.
 * Posting builds the request fields on the UI thread, and a background thread uploads them. Worker
 * threads report to myhandler with message codes: 123 for success and 124 for failure from the
 * upload, 111 to retry the image load, and 133 to stop the spinner. memory() releases the bitmap,
 * the database and view references, and nulls the handler; the worker threads check for that
 * before sending.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.DBManager;
import com.example.camera.GifMovieView;
import com.example.camera.md5_and_pai;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//发布步骤的页面
public class IssueActivity extends Activity { 
	public ImageView issue_image;
	private SharedPreferences share;
	private SharedPreferences.Editor  myedit;//编辑器
    private TextView text;
    private RelativeLayout loginbutton;//登陆的按钮
    private PopupWindow loginwindow;
	private Handler myhandler;
	
	/**
	 * Row of the cursor whose text is shown; the up and next buttons keep it in step with the
	 * cursor and wrap it between 0 and the row count minus one.
	 */
	private int sql_where_flag=0;//记录查找到的数据库中的哪条信息的标志
	/**
	 * Cursor over the text column of the quotation table; init_sql reopens it on each resume, and
	 * memory or onDestroy close it.
	 */
	private Cursor cur;
	// 上，下，取消    按钮（对应的实现逻辑）
	private LinearLayout up_button,next_button,cancel_button;
	private ImageView up,next,cancel;
	private TextView qualotion;
	private EditText issue_edittext;
	private DBManager dbManager;
	private SQLiteDatabase database;
	/**
	 * Set to 0 when a post starts and back to 1 only on failure (message 124), so a post cannot be
	 * started twice and the button stays inert after success.
	 */
	private int issue_flag=1;
	/**
	 * Reset to 0 on each resume; the back button sets it to 1 so a second tap cannot run memory
	 * and start the edit screen again.
	 */
	private int backflag=0;
	private int netwrong=0;
	//发布按钮
	private TextView issue;
	private ImageView upissue;
	//更新的进度图片
	private GifMovieView movie;
	//加上一个标志给第一次数据进行赋值
	private int firsttext=0;
	private md5_and_pai mymd5;
	//定义参数
	String id,token,time,answer;
	/**
	 * Static, so the caption survives until the success handler puts it into the intent; the
	 * handler then sets it to null.
	 */
	static String quaString="";
	String[] keyStrings;
	String[] valuesStrings;
	/**
	 * bitmap holds the decoded image that is shown and then compressed for upload; memory recycles
	 * it.
	 */
	private  Bitmap bitmap,comparebitmap;
	TextWatcher editWatcher=new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue);
		getActionBar().hide();
		mymd5=new md5_and_pai();
	   	// The "user" preferences supply id and token at posting time and keep the default caption
	   	// index; the photo_id from a successful post is also stored there.
	   	share = getSharedPreferences("user", Activity.MODE_PRIVATE); 	// 声明
		myedit =share.edit();
	}
	@Override
	protected void onResume() {
		backflag=0;
		//初始化界面数据
		issue_image=(ImageView)findViewById(R.id.issue_image);
		movie=(GifMovieView)findViewById(R.id.movie);
		//设置一个帧动画
		movie.setMovieResource(R.drawable.jjj2);
		movie.setVisibility(View.VISIBLE);
		movie.setPaused(false);
		// Created on the UI thread, so messages from the worker threads are handled there; it must
		// exist before init_image runs, because init_image always sends 133 through it.
		myhandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				//加载图片
		        if (msg.what==111) {
		        	init_image();
				}
		        // 123 means the server returned code 0. The request fields are cleared, the
		        // template chooser is started with the caption, and memory runs; quaString is read
		        // into the intent before it is nulled.
		        if (msg.what==123) {
		        	time=null;
					id=null;
					token=null;
					keyStrings=null;
					valuesStrings=null;
					answer=null;
		        	Toast.makeText(getApplicationContext(), "发布成功", 1000).show();
					movie.setPressed(true);
					movie.setVisibility(View.GONE);
					//new一个数据给回去
					Intent intent=new Intent();
					intent.putExtra("qualotion", quaString);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(getApplicationContext(), Choice_temple_Activity.class);
					startActivity(intent);
					memory();
					quaString=null;
					onDestroy();//销毁它
				    
		        }
		        // 124 covers a non-200 status, a nonzero code in the reply (then msg.obj holds the
		        // server's msg text) and each caught exception; resetting issue_flag lets the user
		        // post again.
		        if (msg.what==124) {
		        	//发布失败：停止加载动画，可以重新发布
		        	issue_flag=1;
		        	setResult(RESULT_CANCELED);
		        	movie.setPaused(true);
					movie.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), msg.obj!=null?(String)msg.obj:"发布失败", 1000).show();
				}
		        // 133 is sent at the end of each init_image call, so the spinner stops once the
		        // image view is set, even while a retry is still pending.
		        if (msg.what==133) {
		        	//停止加载动画
		        	movie.setPaused(true);
					movie.setVisibility(View.GONE);

				}
			    super.handleMessage(msg);
			}
		};
       	// init_image needs myhandler, which is why it is created just above; init_sql must open
       	// the cursor before init_linearlayout_button reads rows from it.
       	init_image();
		init_sql();
		//数据库的上下
		init_linearlayout_button();
		init_button();
		System.out.println("重新resume");
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		//返回键离开时也关掉游标和数据库
		if(cur!=null)
			cur.close();
		if(database!=null)
			database.close();
		super.onDestroy();
	}
	//初始化弹出的框框
	public  void init_popup()
	{
		// The popup is 78% of the screen width and 23% of its height; a 1080x1920 screen gives
		// 842x441 pixels after the int casts.
		int width=getWindowManager().getDefaultDisplay().getWidth();
		int height=getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("width="+width+"height="+height);
		View viewd=LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog, null, false);
		//相册
		loginbutton=(RelativeLayout)viewd.findViewById(R.id.album);
		text=(TextView)viewd.findViewById(R.id.dialog_text);
		text.setText("发布成功");
		text.setTextColor(Color.parseColor("#8c8c8c"));
		//声明loginwindow
		loginwindow=new PopupWindow(viewd,(int)(width*0.78), (int)(height * 0.23));
		loginwindow.setTouchable(true);
		loginwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apple_dialog_style));
		loginwindow.setOutsideTouchable(true);
		//监听器
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the album row in the dialog layout only dismisses the popup.
				loginwindow.dismiss();
			}
		});
	}
	/**
	 * database and cur are used without null checks, so init_sql must have run first. Setting
	 * myhandler to null is what makes the upload and retry threads drop their messages.
	 */
	public void memory()
	{
		if(bitmap!=null&&!bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap=null;
		}
		database.close();
		database=null;
		cur.close();
		upissue=null;
		 up=null;
		 up_button=null;
		 next_button=null;
		 cancel_button=null;
		 next=null;
		 cancel=null;
		 dbManager=null;
		myhandler=null;
	}
	//设置下满五个按钮
	public void init_button()
	{
		issue=(TextView)findViewById(R.id.issuenext);
		upissue=(ImageView)findViewById(R.id.upissue);
		up=(ImageView)findViewById(R.id.up);
		next=(ImageView)findViewById(R.id.next);
		cancel=(ImageView)findViewById(R.id.cancel);
		//后退到编辑页面
		upissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// backflag lets this run only once per resume.
				if(backflag==0)
				{
					System.out.println("返回编辑图片的页面");
					backflag=1;
					memory();
					Intent intent=new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(getApplicationContext(), EditpictureActivity.class);
					startActivity(intent);
                    finish();
				}
				
			}
		});
		//发布按钮点击后，进行网络传输，如果成功
		issue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(issue_flag==1)
				{
					issue_flag=0;
					quaString=issue_edittext.getText().toString();
					// Result code 3 is set before the post starts; a failure replaces it with
					// RESULT_CANCELED.
					setResult(3);
					//做完全校验的操作，先进行 动画的加载，再相应操作
				   		time=mymd5.gettimetemp();
				   		id= share.getString("id", "0"); 
				   		token=share.getString("token", "0");
				        keyStrings= new String[]{ "timestamp", "uid", "token", "text"};
				        valuesStrings = new String[]{time, id,token,quaString};
				        answer = mymd5.pai(keyStrings, valuesStrings);
				        answer =mymd5.md5(answer);
						movie.setVisibility(View.VISIBLE);
						movie.setPaused(false);
					    complete_data(time, id, quaString,answer);
				}
			}
		});
	}
	//初始化 sql数据库 并设置监听器
	public void init_sql()
	{
		// Any cursor and database left from an earlier resume are closed before the database file
		// under DBManager.DB_PATH is opened directly, so each resume holds one of each.
		dbManager=new DBManager(getApplicationContext());
		dbManager.openDatabase();
		dbManager.closeDatabase();
		//关掉上一次打开的游标和数据库
		if(cur!=null)
			cur.close();
		if(database!=null)
			database.close();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+"/" +"traveling.sqlite", null);
		 // 查询获得游标  
       cur = database.query("quotation", new String[]{"text"},null,null, null, null, null);  
       // sql_where_flag survives across resumes, so this restores the caption row that was shown
       // before leaving.
       cur.moveToPosition(sql_where_flag);  		
	}
	//管理那个文件输入框，和四个点击按钮
	public void init_linearlayout_button()
	{
		qualotion=(TextView)findViewById(R.id.qualotion);
		issue_edittext=(EditText)findViewById(R.id.issue_edittext);
		up_button=(LinearLayout)findViewById(R.id.up_button);
		next_button=(LinearLayout)findViewById(R.id.next_button);
		cancel_button=(LinearLayout)findViewById(R.id.cancel_button);
		//第一次进来给赋值
		if(firsttext==0)
		{
			firsttext=1;
      	   int defaultPosition=share.getInt("default", 0); 
			// The saved default advances by one each time the screen is first filled, so visits
			// start on successive captions. Once it exceeds count minus 3, it wraps to 0; with 10
			// rows, a saved 8 exceeds 7 and restarts at 0.
			if(defaultPosition>(cur.getCount()-3))
			{
				defaultPosition=0;
			}
          	// move is relative. On this first pass init_sql has put the cursor at sql_where_flag,
          	// still 0, so moving by defaultPosition lands on that row.
          	cur.move(defaultPosition);
          	issue_edittext.setText(getreal_string(cur.getString(cur.getColumnIndex("text"))));
           sql_where_flag=defaultPosition;
           myedit.putInt("default", defaultPosition+1);
           myedit.commit();

		}
		up_button.setOnClickListener(new View.OnClickListener() {//上按钮
			@Override
			public void onClick(View v) {
				// Up wraps from row 0 to the last row, mirroring next, which wraps from the last
				// row back to 0.
				if(sql_where_flag>0)
				{
					sql_where_flag--;
					cur.moveToPosition(sql_where_flag);
		        	issue_edittext.setText(getreal_string(cur.getString(cur.getColumnIndex("text"))));
				}
				else {
					 sql_where_flag=cur.getCount()-1;
					 cur.moveToPosition(sql_where_flag);
			         issue_edittext.setText(getreal_string(cur.getString(cur.getColumnIndex("text"))));
				}
			}
		});
		next_button.setOnClickListener(new View.OnClickListener() {//下按钮
			@Override
			public void onClick(View v) {
				// moveToNext returns false past the last row; the cursor is then put back at 0.
				// sql_where_flag only increments when the move succeeds.
				if(cur.moveToNext())
				{
				   	issue_edittext.setText(getreal_string(cur.getString(cur.getColumnIndex("text"))));
					sql_where_flag++;
				}
				else {
					sql_where_flag=0;
				   cur.moveToPosition(sql_where_flag);
				   issue_edittext.setText(getreal_string(cur.getString(cur.getColumnIndex("text"))));
				}
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {//取消按钮
			@Override
			public void onClick(View v) {
			// Clears only the edit box; the cursor position is kept.
			issue_edittext.setText("");
	       
			}
		});
		//跳转到文字的页面
		qualotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// memory closes the cursor and database first; on return, onResume reopens them.
				// Request code 1 is not checked in onActivityResult, which only looks at result
				// code 3.
				memory();
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), Choice_qualotionA_ctivity.class);
				startActivityForResult(intent,1);
			}
		});
		issue_edittext.addTextChangedListener(editWatcher);
	}
	//初始化图像
	public void init_image()
	{
		// The image is decoded once as a test and again into bitmap; the test copy is then
		// recycled.
		String pathString = Environment.getExternalStorageDirectory() + "/cutpitch4.jpg"; 
	    Bitmap b = BitmapFactory.decodeFile(pathString);
	    if(b!=null)
	    {
	    	bitmap = BitmapFactory.decodeFile(pathString);
	     	b.recycle();
	    }
	    else {
	    	 //图片还没有准备好，1秒后重新加载
	    	 Thread mi=new Thread(new Runnable(){
	    		 @Override
	    		 public void run() {
	    			    try {
									Thread.sleep(1000);
								    System.out.println("执行中");
									Message msg = new Message();
									msg.what = 111;// 大于0的数字
									// memory() drops the handler when the screen is left; onResume starts again
									if(myhandler!=null)
										myhandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
						}	   		 	}
	    	 });
	    	 mi.start();
		}
		// bitmap may still be null, or the previous image, here while a retry is pending.
		issue_image.setImageBitmap(bitmap);
		Message msg=new Message();
		msg.what=133;//停止加载动画
		myhandler.sendMessage(msg);
	}
	//跳转回来的页面
	@Override   
    protected void onActivityResult( int requestCode, int resultCode, 
             Intent data) { 	
		// Only result code 3 carries a caption, under the "data" extra. Because firsttext is
		// already 1, the onResume that follows does not overwrite it.
		if(resultCode==3)
		{
			System.out.println("已经接受到啦"+data.getStringExtra("data"));
			quaString=data.getStringExtra("data");
			issue_edittext.setText(quaString);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//去掉文字中的换行符"\n"
	public String getreal_string(String my_string)
	{
		// Each two-character sequence of a backslash followed by n is removed, and i++ skips its
		// second character; all other characters are kept. For example, a-b-\-n-c-d gives "abcd".
		// A lone trailing backslash is kept because i+1<length fails.
		int length=my_string.length();
		String realString="";
		
		for(int i=0;i<length;i++)
		{
			if(i+1<length&&my_string.substring(i, i+2).equals("\\n"))
			{
				i++;
			}
			else {
				realString=realString+my_string.substring(i, i+1);
			}
		}
		System.out.print(realString);
		return realString;
	}
	//客服端上传图片和文字
	public void complete_data(final String time,final String uid,final String text,final String sign) {
		// The upload runs on its own thread because Android forbids network calls on the UI
		// thread; results come back only through myhandler.
		final Runnable uploadImageRunnable = new Runnable() {
			@Override
			public void run() {
				// 文件上传的后台网址
				String uriAPI = "http://photos.example/api/account/postPhoto";
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				   ByteArrayOutputStream bos = new ByteArrayOutputStream();
				   // bitmap is compressed at JPEG quality 100 in memory and sent as the "image"
				   // part named heapimage.jpg, so bitmap must be non-null when a post starts.
				   bitmap.compress(Bitmap.CompressFormat.JPEG,100, bos);
		           byte[] data = bos.toByteArray();
				// 添加图片二进制到MultipartEntity
				multipartEntity.addPart("image", new ByteArrayBody(data,
						"heapimage.jpg"));
				HttpResponse httpResp = null;
				try {
					// 添加用户字符数据到MultipartEntity
					multipartEntity.addPart("timestamp", new StringBody(time));
					multipartEntity.addPart("uid", new StringBody(uid));
					// The caption is user text and is encoded as UTF-8; the other three parts use
					// StringBody's default charset.
					multipartEntity.addPart("text", new StringBody(text,Charset.forName("UTF-8")));
					multipartEntity.addPart("sign", new StringBody(sign));
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}


				HttpPost httpPost = new HttpPost(uriAPI);
				HttpClient httpClient = new DefaultHttpClient();
				// 连接时间超时

				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 9000);
				// 数据获取时间超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 9000);

				// memory() drops the handler when the screen is left during the send; the answer is dropped then
				try {
					httpPost.setEntity(multipartEntity);
					httpResp = httpClient.execute(httpPost);
					
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(
                                  httpResp.getEntity(), "UTF-8");
			    
				    	System.out.println("手机收到的登录" + result);
                        JSONObject jsonObject = new JSONObject(result);
						
						// Success needs both HTTP 200 and a "code" that parses to 0; the returned
						// data.id is stored as photo_id before 123 is sent.
						if(Integer.parseInt(jsonObject.getString("code"))==0)
						{
							JSONObject dataObject= jsonObject.getJSONObject("data");
							myedit.putString("photo_id",dataObject.getString("id"));//存储一个图片的标识id
							myedit.commit();
							Message msg = new Message();
							msg.what = 123;// 大于0的数字
							if(myhandler!=null)
								myhandler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.what = 124;// 大于0的数字
							msg.obj = jsonObject.getString("msg");
							if(myhandler!=null)
								myhandler.sendMessage(msg);
						}
					}
					else
					{
						
						Message msg = new Message();
						msg.what = 124;// 大于0的数字
						if(myhandler!=null)
							myhandler.sendMessage(msg);
					}
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					msg.what = 124;// 大于0的数字
					if(myhandler!=null)
						myhandler.sendMessage(msg);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					Message msg = new Message();
					msg.what = 124;
					if(myhandler!=null)
						myhandler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 124;
					if(myhandler!=null)
						myhandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 124;
					if(myhandler!=null)
						myhandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 124;
					if(myhandler!=null)
						myhandler.sendMessage(msg);
				} finally {
					// Shutting down the connection manager in finally frees the client's
					// connections on every path, success or failure.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(uploadImageRunnable).start();
	}

}

/*
 * Builds the personal page: it inflates the layout, reads the "user" preferences and uses
 * login_flag to show either the logged-in panel or the login prompt. When the user is logged in,
 * the cached nickname, signature and points fill the panel at once, and then up to two worker
 * threads refresh it. One thread posts a signed profile request and keeps the reply in myresult.
 * The other downloads the head image into bitmap. Each worker posts a message (123 or 155) to
 * myHandler, which updates the views on the main thread, and menu rows that need an account send a
 * logged-out user to the login screen instead.
 */
package com.example.travleshow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.camera.ImageLoader;
import com.example.camera.md5_and_pai;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class personalfragment extends Fragment {
	// 用户名
	private TextView username,yulu;
	// 积分
	private TextView count,count_rule;
	// 修改个人资料/个人设置
	private ImageButton persondata;
	/**
	 * The "user" preferences file holds login_flag, id, token and the profile fields, and myedit
	 * writes back to that same file.
	 */
	private SharedPreferences share;
	private LayoutInflater inflater;
	private View view;
	private LinearLayout mytravle, agreement, invite, opiniop, setting, aboutus,mymessage,haslogin,nologin;
	/**
	 * The profile worker thread writes this before it posts message 123, and the handler reads it
	 * on the main thread only after that message arrives.
	 */
	private String myresult = "";
	private Handler myHandler;
	private SharedPreferences.Editor myedit;
	private ImageView headimage,messageimage;
	private LinearLayout imagelinear;
	private ImageLoader imageLoader;
	private md5_and_pai mymd5;
	private String token, timestamp, uid, sign;
	/**
	 * Index 1 is appended when sex is "1", and index 0 in every other case.
	 */
	private String[] sexchoice = { "    ♀", "    ♂" };
	/**
	 * The download thread in returnBitMap sets this, and the handler reads it when message 155
	 * arrives.
	 */
	private Bitmap bitmap;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal, container, false);
		mymd5 = new md5_and_pai();
		share = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		myedit = share.edit();
		count_rule = (TextView)view.findViewById(R.id.count_rule);
		count_rule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PiontActivity.class);
				startActivity(intent);
			}
		});
		nologin = (LinearLayout)view.findViewById(R.id.no_login);
		nologin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),Real_loginActivity.class);
				startActivity(intent);
			}
		});
		haslogin = (LinearLayout)view.findViewById(R.id.has_login);
		haslogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),Personal_data_Activity.class);
				startActivity(intent);
			}
		});
		// The handler is created before the login branch below because init_share and getuserdata
		// start threads that post to it; message 123 also needs count, which init_share looks up
		// first.
		myHandler = new Handler() {

			public void handleMessage(Message msg) {
				System.out.println(msg.what);
				switch (msg.what) {
				case 123:

					try {
						// 返回结果的JSON对象
						JSONObject dataObject = new JSONObject(myresult)
								.getJSONObject("data");
						// point is read from the data object of the stored reply; a missing key
						// throws JSONException, which is printed, and the cached points stay on
						// screen.
						count.setText("积分    "
								+ dataObject.getString("point") + "分");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 155:
					// The circle-masked copy keeps the size of the download, so the scale uses its
					// full width. Example: a headimage 200 px wide and a 400 px download give a
					// scale of 0.5 and a result 200 px wide.
					Bitmap bitmapd = getRoundedCornerBitmap(bitmap);
					float headwidth =  headimage.getWidth();
	        		float bitwidth = bitmapd.getWidth();
	        		float scale =  headwidth/ bitwidth; 
	        		Matrix matrix = new Matrix();
	        		matrix.postScale(scale,scale);
	        		Bitmap resizeBmp = Bitmap.createBitmap(bitmapd, 0, 0,bitmapd.getWidth(), 
	        				bitmapd.getHeight(), matrix, true);
	        		headimage.setImageBitmap(resizeBmp);
					break;
				}

				super.handleMessage(msg);
			}

		};
		// Any value other than 1, including the default 0 when the key is absent, counts as logged
		// out.
		if(share.getInt("login_flag", 0) == 1){
			
			haslogin.setVisibility(View.VISIBLE);
			nologin.setVisibility(View.GONE);
			init_share();
			init_person_data();
			getuserdata();
		}else{
			haslogin.setVisibility(View.GONE);
			nologin.setVisibility(View.VISIBLE);
		}
		// These rows are wired in both states, and their click handlers check login_flag again at
		// click time.
		init_invite();
		init_setting();
		init_opinion();
		init_mytravle();
		init_agreement();
		init_aboutus();
		init_message();
		return view;
	}

	public void init_message() {
		messageimage = (ImageView) view.findViewById(R.id.message_image);
		// A value of 1 for ismessage selects the icon with the new-message mark; the flag is
		// cleared to 0 when the row is opened while logged in.
		if(share.getInt("ismessage", 0)==1){
			messageimage.setImageResource(R.drawable.mymessage_have);
		}else{
			messageimage.setImageResource(R.drawable.message_2x);
		}
		mymessage = (LinearLayout) view.findViewById(R.id.mymessage);
		mymessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(share.getInt("login_flag", 0)==1){
					// commit writes synchronously, before the message screen starts.
					myedit.putInt("ismessage", 0);
					myedit.commit();
					Intent intent = new Intent();
					intent.setClass(getActivity(), MessageActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(),Real_loginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	public void getuserdata() {
		if(share.getInt("login_flag", 0)==1){
			// The token itself is never posted: it only feeds the signature together with
			// timestamp and uid, and the server receives timestamp, uid and sign.
			timestamp = mymd5.gettimetemp();
			uid = share.getString("id", "");
			token = share.getString("token", "");
			String[] key = { "timestamp", "uid", "token" };
			String[] values = { timestamp, uid, token };
			// The key and value arrays are paired by index, so their orders must match.
			sign = mymd5.pai(key, values);
			sign = mymd5.md5(sign);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String uriAPI = "http://app.example/api/account/profile";
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("uid", uid));
					params.add(new BasicNameValuePair("sign", sign));
					HttpPost httpPost = new HttpPost(uriAPI);
					org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
					// Both connecting and waiting on the socket are limited to 30000 ms.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 30000);
					try {
						HttpEntity entity = new UrlEncodedFormEntity(params,
								HTTP.UTF_8);
						httpPost.setEntity(entity);
						HttpResponse httpResp = httpClient.execute(httpPost);
						// 判断是否请求成功
						if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// 获取返回的数据
							String result = EntityUtils.toString(
									httpResp.getEntity(), "UTF-8");
							JSONObject object = new JSONObject(result);
							// Only a reply with code 0 is kept and reported; other codes, non-200
							// statuses and failures leave the screen showing the cached values.
							if (Integer.parseInt(object.getString("code")) == 0) {
								myresult = result;
								Message message = new Message();
								message.what = 123;
								myHandler.sendMessage(message);
							}
						}

					} catch (ConnectTimeoutException e) {
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block runs on every path, including the connect timeout that
						// is dropped without output, so the client's connections are always
						// released.
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
			new Thread(runnable).start();
		}
	}

	public void init_share() {
		imageLoader = new ImageLoader(getActivity());
		username = (TextView) view.findViewById(R.id.username);
		yulu = (TextView) view.findViewById(R.id.yulu);
		count = (TextView) view.findViewById(R.id.count);
		imagelinear = (LinearLayout) view.findViewById(R.id.imagelinear);
		headimage = (ImageView) view.findViewById(R.id.headimage);
		if(share.getInt("login_flag", 0)==1){
			// A missing sex key defaults to "0" and so gets the symbol at index 0.
			if (share.getString("sex", "0").equals("1")) {
				// 男
				username.setText(share.getString("nickname", "还没命名")
						+ sexchoice[1]);
			} else {
				// 女
				username.setText(share.getString("nickname", "还没命名")
						+ sexchoice[0]);
			}
			String signString = share.getString("signature", "世界那么大，我想去看看");
			// The signature line is hidden unless show_signature is "1", and a stored empty
			// signature falls back to the default text.
			if (share.getString("show_signature", "0").equals("1")) {
				if (signString.equals("")) {
					yulu.setText("世界那么大，我想去看看");
				} else {
					yulu.setText(signString);
				}
			} else {
				yulu.setVisibility(View.GONE);
			}

			// The cached points show at once, and a successful profile reply later replaces them
			// through message 123.
			count.setText("积分    " + share.getString("point", "0") + "分");
			// A stored value of five characters or fewer, including the empty default, is taken as
			// no head image, so nothing is downloaded.
			if (share.getString("headimage", "").length() > 5) {

				// 先下载在加载
				returnBitMap(share.getString("headimage", ""));
			}
		}
	}

	public void init_person_data() {

	}

	// 邀请--
	public void init_invite() {
		invite = (LinearLayout) view.findViewById(R.id.invite);
		invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(share.getInt("login_flag", 0)==1){
					Intent intent = new Intent();
					intent.setClass(getActivity(), InviteActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(),Real_loginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	// 使用协议
	public void init_agreement() {
		agreement = (LinearLayout) view.findViewById(R.id.agreement);
		agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AgreementActivity.class);
				startActivity(intent);
			}
		});
	}

	// 关于我们
	public void init_aboutus() {
		aboutus = (LinearLayout) view.findViewById(R.id.aboutus);
		aboutus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
	}

	public void init_mytravle() {
		mytravle = (LinearLayout) view.findViewById(R.id.mytravle);
		mytravle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(share.getInt("login_flag", 0)==1){
					Intent intent = new Intent();
					intent.putExtra("id", "0");
					intent.setClass(getActivity(), MytravleActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(),Real_loginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	// 设置
	public void init_setting() {
		setting = (LinearLayout) view.findViewById(R.id.setting);
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(share.getInt("login_flag", 0)==1){
					Intent intent = new Intent();
					intent.setClass(getActivity(), SettingActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(),Real_loginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	// 意见反馈
	public void init_opinion() {
		opiniop = (LinearLayout) view.findViewById(R.id.opinion);
		opiniop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OpinionActivity.class);
				startActivity(intent);
			}
		});
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The output keeps the full size of the source, and everything outside the drawn circle
        // stays transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
    	int w,deltax,deltay;
    	// The mask is a square whose side w is the shorter edge, placed at the far end of the
    	// longer edge. Example: a 300 x 400 image gives w 300, deltax 0 and deltay 100, so the
    	// square spans (0,100) to (300,400).
    	if(width<=height){
    		deltax= 0;
    		w = width;
    		deltay = height ;
    		deltay = deltay - w;
    	}else{
    		deltay = 0;
    		w = height;
    		deltax= width;
    		deltax = deltax - w;
    	}
		Rect rect = new Rect(deltax, deltay, deltax + w, deltay + w);  
        final RectF rectF = new RectF(rect);
        final float roundPx ;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is w times √2 / 2, about 0.707 w, which is more than half the side, so the
        // rounded square closes into a circle. For w 300 it is 212 after the int cast.
        roundPx = (float)(Math.sqrt((w) * (w) * 2.0) / 2);

        canvas.drawRoundRect(rectF, (int)roundPx, (int)roundPx, paint);

        // SRC_IN keeps source pixels only where the circle was painted, and using the same rect as
        // both source and destination copies that square without scaling.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
	/**
     * 获取网落图片资源
     * @param url
     */
    public void returnBitMap(final String url){  
        // The download runs off the main thread, and the decoded image is stored in the bitmap
        // field before message 155 is posted, so the handler sees it.
        Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
			    URL myFileUrl = null;  
		        try {  
		            myFileUrl = new URL(url);  
		        } catch (MalformedURLException e) {  
		            e.printStackTrace();  
		        }  
		        try {  
		            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
		            conn.setDoInput(true);  
		            conn.connect();  
		            InputStream is = conn.getInputStream();  
		            bitmap = BitmapFactory.decodeStream(is);  
		            is.close();  
		            Message message = new Message();
					message.what = 155;
					myHandler.sendMessage(message);
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }  
		       
			}
		};
        new Thread(runnable).start();
    }  
}

/*
 * Lets the user page through twelve templates of one of three kinds, preview each with the user's
 * text, then render the chosen one to a JPEG and either open the next screen or upload it. Each
 * page is a Temple view that inittemple fills from the matching dict in a raw XML resource chosen
 * by ispostcard, with font sizes scaled to the screen width. init_origin_temple reads the same
 * dict without scaling to build an instance of original for export. Tab clicks and the name editor
 * post codes to myhandler, which swaps or refreshes the pager adapters. save_local_image and
 * commit_works run off the UI thread and report back through the same handler, whose outcome codes
 * clear pressedflag.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.importantMessage;
import com.example.camera.md5_and_pai;
import com.example.camera.original;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Choice_temple_Activity extends Activity {
	Temple realTemple;
	
	LinearLayout fortemple,indexlinear;
	
	/**
	 * Captured once in onCreate from mymd5.getnow() and passed to every template, so all pages
	 * built during this activity share one stamp value.
	 */
	private String stamptime;
	/**
	 * Size given to the export view in fortemple: the height equals the window height and the
	 * width is 0.56842105 of it, so a 1920 px tall window gives 1091 x 1920.
	 */
	private LinearLayout.LayoutParams bigLayoutParams;

	private LinearLayout poster,postcard,greeting;
	

	private TextView next_temple,uptemple;
	private ViewPager indexview;
	/**
	 * Drawable ids per kind, each holding twelve entries; a pager position indexes the current
	 * kind's array and postmark in parallel, so all four arrays must keep the same length.
	 */
	private int[] imageid;
	private int[] greetimage;
	private int[] posterimage;

	private LinearLayout  nextlinear,up_linear;
	private ImageView preview,next;

	/**
	 * Holds the Temple most recently built by any adapter's instantiateItem, which is not always
	 * the page on screen, because the pager also builds neighbouring pages ahead of time.
	 */
	private Temple mytemple;
	
	
	private TextView greet;

	private int[] postmark;
	private myadapter adapter;
	private myadapter2 adapter2;
	private myadapter3 adapter3;
	private int Picture_flag=50;
	private TextView postcardtext,postertext;
	//0明信片，1海报，2贺卡
	private int ispostcard=0;

	/**
	 * Parallel lists filled by each parse: peizhiname holds the dict keys and peizhi the text of
	 * the string elements in the same order, with an empty string element stored as "-1".
	 */
	private ArrayList<String> peizhi=new ArrayList<String>();
	private ArrayList<String> peizhiname = new ArrayList<String>();
    private SharedPreferences share;
	/**
	 * Set while parsing contentFontName and only overwritten when a dict has that key, so a dict
	 * without it keeps the value from the previous parse.
	 */
	private int fontstyle=0;
	/**
	 * Content alignment code: vertical gives 1, left or -1 gives 0, centre 3 and right 4; any
	 * other text leaves the value from the previous parse.
	 */
	private int shu_flag=0;
	RelativeLayout rerere;
	/**
	 * Empty until the name editor returns; while it is empty in postcard mode, Next opens the
	 * editor instead of saving.
	 */
	private String toname="";
	private String fromname="";
	private String qulation;
	private md5_and_pai mymd5;
	/**
	 * 1 while a save, an upload or the name editor is under way; Next ignores taps until a handler
	 * outcome code or onActivityResult sets it back to 0.
	 */
	private int pressedflag=0;
	
	private Bitmap bitmap;
	private original myOriginal;
	
	/**
	 * Read once in onCreate; handler code 166 uses it to choose the next screen, while
	 * save_local_image reads the preference again to decide whether to upload.
	 */
	private int isactivity;
	private Handler myhandler;
	/**
	 * 1 when an address is known; onActivityResult sets it to 0 for an empty address, and the
	 * value is passed into every template through set_all.
	 */
	private int isadress=1;
	
	private String city;
	/**
	 * Export bitmap, filled and compressed on the worker thread in save_local_image and recycled
	 * there before any result code is posted.
	 */
	Bitmap bm;
	private SharedPreferences.Editor myedit;
	private int size;
	private int windowheight,windowweight;
	/**
	 * Template coordinates and sizes are laid out on a 1500-unit width; inittemple multiplies font
	 * sizes by this factor, so a 1080 px wide screen gives 0.72 and a size of 40 becomes 28.
	 */
	private float windowscale;
	/**
	 * Index order matches the ispostcard values 0, 1 and 2, so toinit_text can highlight the
	 * current kind by index.
	 */
	private TextView[] myposttextTextViews=new TextView[3];
	private BitmapFactory.Options opts;
	private int shu_size,timesize;
	/**
	 * Extra font factor used by the isbig branch of inittemple; a scaled size of 28 becomes 38
	 * after the int cast.
	 */
	private float shu_han_size,howbig=1.3780992f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_temple_);
		
		// The paste bitmap is decoded from the picture3 path before any page is built; onResume
		// decodes it again because the Up button and code 166 recycle it.
		importantMessage.pasteBitmap=BitmapFactory.decodeFile(importantMessage.picture3);
		fortemple=(LinearLayout) findViewById(R.id.fortemple2);
		rerere=(RelativeLayout) findViewById(R.id.rerere);
		indexlinear=(LinearLayout)findViewById(R.id.indexlinear);
		getActionBar().hide();
		
		
		// The display size in pixels feeds every derived size below, so all of them scale with the
		// device.
		windowheight=this.getWindowManager().getDefaultDisplay().getHeight();
		windowweight=this.getWindowManager().getDefaultDisplay().getWidth();
        size=(int) (0.0331250*windowheight);
        windowscale=windowweight/1500.0f;
        
        // For a 1920 px tall window: size 63, shu_size 38, shu_han_size 0.7 (that is -1.2 + 1.9)
        // and timesize 18; shu_han_size falls as height grows and turns negative above 3040 px.
        shu_size=(int) (0.01979167*windowheight);
        shu_han_size=(float) (-0.000625*windowheight)+1.9f;
        timesize=(int) (0.00937500*windowheight);
    	
        bigLayoutParams=new LinearLayout.LayoutParams((int)(0.56842105*windowheight), windowheight);
        
		// The content text comes from the "qualotion" extra; getStringExtra gives null when the
		// extra is absent, and the value reaches every template through setmenssage.
		qulation=getIntent().getStringExtra("qualotion");
		opts=new BitmapFactory.Options();
		opts.inSampleSize=2;
		
		// The "user" preferences supply isactivity and city now, and id, photo_id and token when
		// uploading; myedit later writes the upload result back.
		share=getSharedPreferences("user", Context.MODE_PRIVATE);
		isactivity=share.getInt("isactivity", 0);
		myedit=share.edit();
		
		
		city=share.getString("city", "");
		
	    mymd5=new md5_and_pai();
		stamptime=mymd5.getnow();
		realTemple=new Temple(getApplicationContext());
			
		// init_image must run before inin_pager, because the first adapter reads imageid and
		// postmark for its count and its pages.
		init_image();
		
		
		inin_pager();
		init_imageview();
		init_text();
		// init_postcard and init_text register click listeners that post to myhandler; it is
		// assigned just below, and since clicks arrive on the same UI thread after onCreate
		// returns, it is set before any listener can use it.
		init_postcard();
		init_posttext();


		// Message codes: 112 re-renders with names; 123, 124 and 125 switch to postcard, poster
		// and greeting pages; 166 follows a local save and 167 a failed one; 199 starts the upload;
		// 1231 means the upload was accepted, 1271 that the server rejected it, and 1241 a network
		// failure. The outcome codes reset pressedflag so Next can be tapped again.
		myhandler=new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 112:
					// Code 112: setting the same adapter again makes the pager destroy and
					// re-create its pages, so instantiateItem runs again with the new names; the
					// saved index returns the user to the same template.
					int whichflag=indexview.getCurrentItem();
					
					indexview.setAdapter(adapter);
					indexview.setCurrentItem(whichflag);
					
				
					break;
				case 123:
					// Codes 123 to 125 build a fresh adapter for the kind just chosen and drop the
					// other two, so only the current kind's adapter is kept; code 112 depends on
					// adapter being the postcard one.
					adapter=new myadapter();
				
					indexview.setAdapter(adapter);
					if(adapter2!=null)
					{
						adapter2=null;
					}
					if(adapter3!=null)
					{
						adapter3=null;
					}
					break;
				case 124:
					adapter2=new myadapter2();
					indexview.setAdapter(adapter2);
					if(adapter!=null)
					{
						adapter=null;
					}
					if(adapter3!=null)
					{
						adapter3=null;
					}
					break;
				case 125:
					adapter3=new myadapter3();
					indexview.setAdapter(adapter3);
					if(adapter2!=null)
					{
						adapter2=null;
					}
					if(adapter!=null)
					{
						adapter=null;
					}
					break;
				case 166:
					// Code 166: the JPEG is already written, so the export view is removed from
					// fortemple and references are dropped before leaving for the next activity.
					fortemple.removeView(myOriginal);
					importantMessage.toRecyle_pasteBitmap();
					myOriginal=null;
					mytemple=null;
					pressedflag=0;
					Intent intent=new Intent();
					
					if(isactivity==1)
					{
						intent.setClass(getApplicationContext(), JoinActivity.class);
					}
					else
					{
						intent.setClass(getApplicationContext(), Templete_shareActivity.class);
					}
					startActivity(intent);
					break;
				case 167:
					// Code 167: the export view is removed as well, and pressedflag is cleared so
					// the user can try again.
					fortemple.removeView(myOriginal);
					Toast.makeText(getApplicationContext(), "保存失败", 1000).show();
					pressedflag=0;
					break;
				case 1234:
					// Code 1234 adds a new ImageView showing bm to rerere.
					ImageView mImageView=new ImageView(getApplicationContext());
					mImageView.setImageBitmap(bm);
					rerere.addView(mImageView);
					Toast.makeText(getApplicationContext(), "算是成功了", 1000).show();
					break;
				case 199:
					fortemple.removeView(myOriginal);
					// Code 199: the signature covers the six keys in this order with template and
					// activity ids fixed to "1"; the result of pai is passed through md5 and sent
					// as sign, while token is part of the signed values but is not sent as a form
					// part in commit_works.
					String time=mymd5.gettimetemp();
					String uid=share.getString("id", "");
					String photo_id=share.getString("photo_id", "");
					String token=share.getString("token", "");
					String[] key={"timestamp","uid","photo_id","template_id","activity_id","token"};
					String[] value={time,uid,photo_id,"1","1",token};
					
					String sign=mymd5.pai(key, value);
					sign=mymd5.md5(sign);
					
					commit_works(time, uid, photo_id, "1", "1", sign);
					
				
			     break;
				case 1271:
					// Code 1271 carries the server's msg text in obj and shows it.
					Toast.makeText(getApplicationContext(), (String)msg.obj, 1000).show();
					pressedflag=0;
					break;
			     
	
				case 1231:
					pressedflag=0;
					Intent mintent=new Intent();
					mintent.setClass(getApplicationContext(), JoinActivity.class);
					startActivity(mintent);
					break;
				case 1241:
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
					pressedflag=0;
					
					break;
	
				}
				super.handleMessage(msg);
			}
		};
	}
	
	
	
	protected void onResume() {
		// Runs before super.onResume so the paste bitmap exists again when the user returns here
		// after it was recycled.
		importantMessage.pasteBitmap=BitmapFactory.decodeFile(importantMessage.picture3);
		
		super.onResume();
	}



	/**
	 * Fills mytemple from dict number choice_templeid of the current kind's XML and returns it.
	 * Parsing collects key and string pairs; a chain of key checks then copies numbers into fixed
	 * temp slots and colours or names into temp2, scaling sizes by windowscale. isbig 0 passes
	 * these sizes as they are, any other value multiplies them by howbig, and in both cases
	 * temp[28] picks right-edge or left-edge coordinates for the location and by text.
	 */
	public Temple inittemple(int choice_templeid,Temple mytemple,int pictureid,int stampid,int isbig)
	 {
		 
		
		// The lists hold one template's pairs only, so each parse starts them empty.
		peizhiname.clear();
		peizhi.clear();
		// The raw resource is chosen by ispostcard, so the same position reads a different dict
		// for each kind.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	    try 
	    { 
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	        Document document;
	        InputStream is;
	        

	           if(ispostcard==0)
	        	{
	        	   is= getApplicationContext().getResources().openRawResource(R.raw.myposter);
	        	}
	           else if(ispostcard==1)
	           {
	        	   is= getApplicationContext().getResources().openRawResource(R.raw.postercard);
	           }
	           else
	           {
	        	  is= getApplicationContext().getResources().openRawResource(R.raw.greeting);
	           }
	           document = builder.parse(is);
	           Element root = document.getDocumentElement();  
	          
	             NodeList personNodes = root.getElementsByTagName("dict");
	          
	        
	             	// getElementsByTagName lists dict elements in document order, nested ones
	             	// included, so the page position selects the dict; choice_templeid must be
	             	// below their count, since item returns null past the end.
	             	Element personElement = (Element) personNodes.item(choice_templeid );
	     
	               
	                    
	                     NodeList personChilds = personElement.getChildNodes();
	                     
	          
	                        
	                        for (int j = 0; j < personChilds.getLength(); j++) 
	                        {
	                             Node node = personChilds.item(j);
	                             
	                             // Only element children count, so whitespace text between
	                             // elements is skipped.
	                             if (node.getNodeType() == Node.ELEMENT_NODE) 
	                             {
	                                Element childElement = (Element) node;  
	                                
	                              String textString=childElement.getNodeName();
	                              
	                                
	                            // Keys and strings are paired by position, so each key must be
	                            // followed by exactly one string element; any other element type
	                            // would shift every later pair.
	                            if(textString.equals("key"))
	                                {
	                            	peizhiname.add(childElement.getFirstChild().getNodeValue() ); 	
	                                }
	                            else if(textString.equals("string"))
	                            {
	                            	 // An empty string element has no first child, so getNodeValue
	                            	 // throws and "-1" is stored, the same marker the checks below
	                            	 // treat as absent.
	                            	 try {
	                            	 peizhi.add(childElement.getFirstChild().getNodeValue()) ;
										
									} catch (Exception e) {
										
										peizhi.add("-1");
									}
	                               
	                            }
	                             }
	                        }
	                   
	                     
	 is.close();
	                
	                    
	 } 
	 catch (ParserConfigurationException e) 
	 {
	     e.printStackTrace();
	 } 
	 catch (SAXException e) 
	 {
	      e.printStackTrace();
	 }   
	 catch (IOException e) 
	 {
	      e.printStackTrace();
	 }
	    
	    
		// temp holds numeric settings in fixed slots and temp2 the strings; slots whose key the
		// dict lacks stay 0 or null, and after a parse failure the lists are empty and every slot
		// stays that way. Rect values are comma-separated x,y,w,h integers.
		int[] temp=new int[40];
		String[] temp2=new String[10];

		
		for(int i=0;i<peizhiname.size();i++)
		{
			String text=peizhiname.get(i);		
			
		
			if(text.equals("type"))
			{
				temp[0]= Integer.parseInt(peizhi.get(i));
				
			}
			// Only x, y and one size are read; init_origin_temple uses that size as both width and
			// height of the crop.
			if(text.equals("imageCropperRect"))
			{
				if(!peizhi.get(i).equals("-1"))
				{
					
				String[] one=peizhi.get(i).split(",");
				{
					temp[1]=Integer.parseInt(one[0]);//x
					temp[2]=Integer.parseInt(one[1]);//y
					temp[3]=Integer.parseInt(one[2]);
				}
				}
				else
				{
					temp[1]=-1;
					temp[2]=-1;
					temp[3]=-1;
				}
				
			}
			
			if(text.equals("imageSize"))
			{
				if(!peizhi.get(i).equals("-1"))
				{
					
				String[] one=peizhi.get(i).split(",");
				{
					temp[4]=Integer.parseInt(one[0]);//长
					temp[5]=Integer.parseInt(one[1]);//宽
		
				}
			
				}
				else
				{
					temp[4]=-1;
					temp[5]=-1;
				}
				
			}
			// For "10,20,100,30": temp[6]=10, temp[7]=20 and temp[36]=110, the right edge that
			// toTextAlignment can put in place of x.
			if(text.equals("toRect"))
			{
				
				if(!peizhi.get(i).equals("-1"))
				{
			
				String[] one=peizhi.get(i).split(",");
				{
					temp[6]=Integer.parseInt(one[0]);
					temp[7]=Integer.parseInt(one[1]);
					temp[36]=Integer.parseInt(one[0])+Integer.parseInt(one[2]);//text右边
				}
			
				}
				else
				{
					temp[6]=-1;
					temp[7]=-1;
			
				}
				
			
			}
			// A value of -1 stays -1 and unscaled; any other size is scaled by windowscale, so 40
			// at 0.72 gives 28.
			if(text.equals("toFontSize"))
			{	
				
				  temp[8]=Integer.parseInt(peizhi.get(i));
				
				  if(temp[8]!=-1)
				  {
					  temp[8]=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
					
				  }
			
			}
			// For "10,20,100,30": bottom 50 in temp[9], right edge 110 in temp[10] and left x 10
			// in temp[37].
			if(text.equals("fromRect"))
			{
				if(!peizhi.get(i).equals("-1"))
				{
				String[] one=peizhi.get(i).split(",");
				{
					temp[9]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);//底边 y+h
					temp[10]=Integer.parseInt(one[2])+Integer.parseInt(one[0]);//右边 x+w
					temp[37]=Integer.parseInt(one[0]);//左边 x
				
				}
				}
				else
				{
					temp[9]=-1;
					temp[10]=-1;
			
				}
			}
			
			// For posters (ispostcard 1) a real size is replaced with -1, the same value stored
			// when the dict gives none.
			if(text.equals("fromFontSize"))
			{
				
				  temp[11]=Integer.parseInt(peizhi.get(i));
				
				  if(temp[11]!=-1)
				  {
					  if(ispostcard==1)
					  {
						  temp[11]=-1;
					  }
					  else
					  {
						  temp[11]=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
					  }
				  }
				  
			}
			
			
			// A "-1" rect sets all four content slots to -1, so x, y, width and height are either
			// all given or all absent.
			if(text.equals("contentRect"))
			{
				if(!peizhi.get(i).equals("-1"))
				{	
				String[] one=peizhi.get(i).split(",");
				{
					
			    	temp[12]=Integer.parseInt(one[0]);//x
					temp[13]=Integer.parseInt(one[1]);//y
					temp[14]=Integer.parseInt(one[2]);//宽度
					temp[15]=Integer.parseInt(one[3]);
				}
				}
				else
				{
					temp[12]=-1;
					temp[13]=-1;
					temp[14]=-1;
					temp[15]=-1;
				}
			}
			
			
			if(text.equals("contentFontSize"))
			{
				
				  temp[16]=Integer.parseInt(peizhi.get(i));
				
				  if(temp[16]!=-1)
				  {
					  temp[16]=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
				  }
				
			}
			
            // The to, from and content colours get a leading '#' before being passed on; the
            // postmark, location and by colours below are stored without one.
            if(text.equals("toFontColor"))
      		{
			   
				  
				  if(!peizhi.get(i).equals("-1"))
					  {
						  temp2[0]= "#"+peizhi.get(i);
					
					  }
				  else
				   {
					  temp2[0]= "-1";
					  
				   }
				  	  
			  
      		}
			if(text.equals("fromFontColor"))
      		{
				
				
				  if(!peizhi.get(i).equals("-1"))
					  {
			           temp2[1]= "#"+peizhi.get(i);
				       
					  }
				  else
				   {
					  temp2[1]= "-1";
					   
				   }
				  
			}
			if(text.equals("contentFontColor"))
      		{
				
				
				  if(!peizhi.get(i).equals("-1"))
					  {
			           temp2[2]= "#"+peizhi.get(i);
				   
					  }
					 else
					  {
						 temp2[2]= "-1";
						 
					  }
				
			}
			
			
			// Known font names map to 1 to 4 and any other name to 5, the same mapping as
			// getfontstyle; "-1" leaves fontstyle as it was.
			if(text.equals("contentFontName"))
			{
				
				 if(!peizhi.get(i).equals("-1"))
				 {
				  temp2[3]=peizhi.get(i);
				  if(temp2[3].equals("DFWaWaW5-GB"))
				  {
					  fontstyle=1;
				  }
				  else if(temp2[3].equals("FZBeiWeiKaiShu-S19S"))
				  {
					  fontstyle=2;
				  }
				  else if(temp2[3].equals("FZLiuXingTi"))
				  {
					  fontstyle=3;
				  }
				  else if(temp2[3].equals("LiDeBiao-Xing3"))
				  {
					  fontstyle=4;
				  }
				  else
				  {
					  fontstyle=5;
				  }
				 }
				 else
				 {
					 temp2[3]="-1";
				 }
				
			}
			if(text.equals("contentTextAlignment"))
			{
				
				
				
				if(!peizhi.get(i).equals("-1"))
				{
					if(peizhi.get(i).equals("vertical"))
					{
						shu_flag=1;
					
					}
					else if (peizhi.get(i).equals("left"))
					{
						shu_flag=0;
					
					}
					else if(peizhi.get(i).equals("right"))
					{
						shu_flag=4;
					
					}
					else if(peizhi.get(i).equals("centre"))
					{
						shu_flag=3;
					
					}
				}
				else
				{
					shu_flag=0;
				}
			}
			
	
					 // x and y go to temp[17] and temp[18], width to temp[32] and height to
					 // temp[33]; set_all receives the height before the width. For "-1" only x and
					 // y are marked.
					 if(text.equals("postMarkRect"))
						{
						 
						 if(!peizhi.get(i).equals("-1"))
						 {
						 
							 String[] one=peizhi.get(i).split(",");
							
							{
								temp[17]=Integer.parseInt(one[0]);
								temp[18]=Integer.parseInt(one[1]);
								
							     temp[32]=Integer.parseInt(one[2]);
							
							     temp[33]=Integer.parseInt(one[3]);
							 
							}
						 }
						 else
						 {
							temp[17]=-1;
							temp[18]=-1; 
						 }  
				
						}
					 if(text.equals("postMarkAngle"))
						{
						 
						 if(!peizhi.get(i).equals("-1"))
						 {
							 temp[19]=Integer.parseInt(peizhi.get(i));
						 }
						 else
						 {
							 temp[19]=-1;
						 }
						
						}
					 if(text.equals("postMarkFontColor"))
					 {
					
						
						
						 if(!peizhi.get(i).equals("-1"))
						 {
							 temp2[4]=peizhi.get(i);
						 }
						 else
						 {
							 temp2[4]="-1";
						 }
					
				
					 }
					 
					 // A real size replaces the timesize field, scaled by windowscale; for -1
					 // timesize keeps its value and temp2[4] is set to "-1", replacing a postmark
					 // colour read earlier in the dict.
					 if(text.equals("postMarkFontSize"))
						{
						 if(!peizhi.get(i).equals("-1"))
						 {
							 timesize=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
						 }
						 else
						 {
							 
							 temp2[4]="-1";
						 }	
						}
					 
					 // Stores the date's left x in temp[20] and its bottom y+h in temp[21].
					 if(text.equals("postMarkDateRect"))
						{
						 if(!peizhi.get(i).equals("-1"))
						 {

						  String[] one=peizhi.get(i).split(",");
						  temp[20]=Integer.parseInt(one[0]); 
						  temp[21]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);
						 }
						 else
						 {
							 temp[20]=-1;
							 temp[21]=-1; 

						 }	
						
						}
					 
					 // For "200,300,150,40": right edge 350 in temp[22], left x 200 in temp[31]
					 // and bottom 340 in temp[23].
					 if(text.equals("locationRect"))
					{
					
						 
						 if(!peizhi.get(i).equals("-1"))
						 {
							 

							 String[] one=peizhi.get(i).split(",");
							
							
							 temp[23]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);
							 temp[31]=Integer.parseInt(one[0]);//这是左边线的，不要搞混了。
							 
							 temp[22]=Integer.parseInt(one[2])+Integer.parseInt(one[0]);
						
							 
						 }
						 else
						 {
							temp[22]=-1;
							temp[23]=-1; 
						 }      
					 
					}
					 if(text.equals("locationFontSize"))
						{
						 
						 if(!peizhi.get(i).equals("-1"))
						 {
							 temp[24]=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
						 }
						 else
						 {
							 temp[24]=-1;
						 }
							
						}
					 if(text.equals("locationFontColor"))
						{
						
						 if(!peizhi.get(i).equals("-1"))
						 {
							 temp2[5]= peizhi.get(i);
						
						 }
						 else
						  {
	               
							 temp2[5]= "-1";
						  }	  
					}
					 
					 // Any value but left marks right alignment and moves temp[6] to the right
					 // edge temp[36]; that edge comes from toRect only if toRect came earlier in
					 // the dict, otherwise it is still 0.
					 if(text.equals("toTextAlignment"))
						{
						
						 if(!peizhi.get(i).equals("-1"))
						 {
							 
							 if(peizhi.get(i).equals("left"))
							 {
								temp[34]=0;
								 
							 }
							 else
							 {
								 temp[34]=1;
								 temp[6]=temp[36];
							 }
								 
						 }
						
						}
				
					 
					 // left puts the left edges temp[37] and temp[31] into temp[10] and temp[22];
					 // like the to case, this needs fromRect and locationRect earlier in the dict.
					 if(text.equals("fromTextAlignment"))
						{
						
						 if(!peizhi.get(i).equals("-1"))
						 {
							 
							 if(peizhi.get(i).equals("left"))
							 {
								temp[35]=0;
							    temp[10]=temp[37];
							    temp[22]=temp[31];
							 }
							 else
							 {
								 temp[35]=1; 
							 }
						 }
						}
					
					 // The by settings are read only for posters and greeting cards; postcards
					 // leave slots 25 to 30 at 0 and temp2[6] null.
					 if(ispostcard!=0)
					 {
						 if(text.equals("byFontColor"))
						 {
							 
							 
								temp2[6]=peizhi.get(i);
					
						
							
						 }
						 
						 if(text.equals("byFontSize"))
						 {
							
							
							 temp[27]=(int) (Integer.parseInt(peizhi.get(i))*windowscale);
					
						 }
						 if(text.equals("byTextAlignment"))
						 {
						
							 String by_right_or_left=peizhi.get(i);
							 if(by_right_or_left.equals("left"))
							 {
								 temp[28]=0;
							 }
							 else
							 {
								 temp[28]=1;
							 }
						 }
						 if(text.equals("byFontName"))
							{
							
								
								temp[29]=getfontstyle(peizhi.get(i));
							
							}
						 // For "50,60,200,30": right edge 250 in temp[25], bottom 90 in temp[26]
						 // and left x 50 in temp[30].
						 if(text.equals("byRect"))
							{
							 if(!peizhi.get(i).equals("-1"))
							 {
							     String[] one = peizhi.get(i).split(",");
								 temp[25] = Integer.parseInt(one[0])+Integer.parseInt(one[2]);
								 temp[26] = Integer.parseInt(one[1])+Integer.parseInt(one[3]);
								 temp[30] = Integer.parseInt(one[0]);
								 temp[26] = Integer.parseInt(one[1])+Integer.parseInt(one[3]);
							 }
							 else
							 {
								 temp[25] = -1;
								 temp[26] = -1;
							 }
								
							}
						 
					 }
			}
	
		if(isbig==0)
		{
		
		 // Postcards read no byTextAlignment, so the from alignment in temp[35] decides the float.
		 if(ispostcard==0)
		{
		 temp[28]=temp[35];	
		}
		// The right-float call passes right edges for the location (temp[22]) and the by text
		// (temp[25]); the other call passes the left edges temp[31] and temp[30].
		if(temp[28]==1)//向右浮动
		{
		  mytemple.set_all(windowweight,windowweight, pictureid, temp[4], temp[5],/*imagesize xy*/
				  		temp[1], temp[2], temp[3], /*imagecroppersize*/
				          temp[6],temp[7], temp[8], /*toRect xy 和字体大小*/
				          temp2[0],1,//颜色
				          temp[34],/*对不对齐*/
				          temp[12],temp[13], temp[14],temp[15],temp[16],/*contentRect 和字体大小*/
				          fontstyle,/*contentFontName*/
				          temp2[2],/*contentFontColor*/
				          temp[10], temp[9], temp[11], //开头xy 和 字体大小
				          temp2[1],//开头颜色
				          fontstyle,
				          temp[35],//对齐
				          ispostcard,stampid,
				          temp[17],temp[18],temp[19],
				          temp[33],
				          temp[32],
				          temp[20],temp[21],timesize,temp2[4],stamptime,isadress,city,
				          temp[22],temp[23],temp[24],temp2[5],0);
		  if(ispostcard!=0)
		  {
			  mytemple.set_by("我才", temp[25], temp[26], temp[27],temp[28], temp2[6] ,temp[29]);
		  }
		  
		}
		else
		{
		
			  mytemple.set_all(windowweight,windowweight, pictureid, temp[4],
						temp[5],//imagesize XY
						temp[1], 
						temp[2],
						temp[3],//imagecroppersize
						temp[6],temp[7], temp[8],//toRect
						temp2[0],1,//颜色
						temp[34],//对齐（左边）
						temp[12],
						temp[13], 
						temp[14], 
						temp[15],
						temp[16],//contentRect 和字体大小
						fontstyle,
						temp2[2],
						temp[10],  //文字开始的x，Y
						temp[9], 
						temp[11],
						temp2[1],//开头颜色
				        fontstyle,
						temp[35],//对齐
				       ispostcard,stampid,
				          temp[17],
				          temp[18],
				          temp[19],
				          temp[33],temp[32],
				          temp[20],temp[21],timesize,temp2[4],stamptime,isadress,city,
				          temp[31],temp[23],temp[24],temp2[5],0);
			 
			  if(ispostcard!=0)
			  {
				  mytemple.set_by("我才", temp[30], temp[26], temp[27],temp[28], temp2[6] ,temp[29]);

			  }
			
		}
		// The line value is scaled by 0.8 here, so 0.7 becomes 0.56.
		mytemple.setmenssage(qulation,shu_flag,shu_size,(float) (0.8*shu_han_size));
		
		}
		
		else//大图
		{
			// Same choice of alignment as above, with all font sizes and timesize multiplied by
			// howbig and cast to int.
			if(ispostcard==0)
			{
			 temp[28]=temp[35];	
			}
			if(temp[28]==1)//向右浮动
			{
			  mytemple.set_all(windowweight,windowweight, pictureid, temp[4], temp[5],/*imagesize xy*/
					  		temp[1], temp[2], temp[3], /*imagecroppersize*/
					          temp[6],temp[7], (int) (temp[8]*howbig), /*toRect xy 和字体大小*/
					          temp2[0],1,//颜色
					          temp[34],/*对不对齐*/
					          temp[12],temp[13], temp[14],temp[15],(int) (temp[16]*howbig),/*contentRect 和字体大小*/
					          fontstyle,/*contentFontName*/
					          temp2[2],/*contentFontColor*/
					          temp[10], temp[9], (int) (temp[11]*howbig), //开头xy 和 字体大小
					          temp2[1],//开头颜色
					          fontstyle,
					          temp[35],//对齐
					          ispostcard,stampid,
					          temp[17],temp[18],temp[19],
					          temp[33],
					          temp[32],
					          temp[20],temp[21],(int) (timesize*howbig),temp2[4],stamptime,isadress,city,
					          temp[22],temp[23],temp[24],temp2[5],1);
			  if(ispostcard!=0)
			  {
				  mytemple.set_by("我才", temp[25], temp[26], (int) (temp[27]*howbig) ,temp[28], temp2[6] ,temp[29]);
			  }
			  // For a 1920 px window, shu_size 38 becomes 52 and shu_han_size 0.7 becomes about
			  // 0.508.
			  mytemple.setmenssage(qulation,shu_flag,(int)(shu_size*howbig),shu_han_size*1/howbig);
			 
			}
			else
			{
				  mytemple.set_all(windowweight,windowweight, pictureid, temp[4],
						  		temp[5],//imagesize XY
							  	temp[1], 
							  	temp[2],
						        temp[3],//imagecroppersize
						        temp[6],temp[7], (int) (temp[8]*howbig),//toRect
						        temp2[0],1,//颜色
						        temp[34],//对齐（左边）
						        temp[12],
						        temp[13], 
						        temp[14], 
						        temp[15],
						        (int) (temp[16]*howbig),//contentRect 和字体大小
						        fontstyle,
						        temp2[2],
						        temp[10],  //文字开始的x，Y
						        temp[9], 
						        (int) (temp[11]*howbig),
						        temp2[1],//开头颜色
						        fontstyle,
						        temp[35],//对齐
						        ispostcard,stampid,
							    temp[17],
							    temp[18],
							    temp[19],
							    temp[33],temp[32],
							    temp[20],temp[21],(int) (timesize*howbig),temp2[4],stamptime,isadress,city,
						        temp[31],temp[23],temp[24],temp2[5],1);
						 
						  if(ispostcard!=0)
						  {
							  mytemple.set_by("我才", temp[30], temp[26], (int) (temp[27]*howbig), temp[28], temp2[6] ,temp[29]);

						  }
				  mytemple.setmenssage(qulation,shu_flag,(int)(shu_size*howbig),shu_han_size*1/howbig);

						
					}
		}
	
		 
		return mytemple; 
	
	
	 }

 
     
       /**
        * A click on the tab already selected does nothing. Otherwise the tab is highlighted and
        * ispostcard is set before 123, 124 or 125 is posted, because the new adapter's pages read
        * ispostcard to pick the XML.
        */
       public void init_postcard()
       {
    	   postcard=(LinearLayout) findViewById(R.id.postcard);
    	   poster=(LinearLayout) findViewById(R.id.poster);
    	   greeting=(LinearLayout) findViewById(R.id.greeting_card);
    	   postcard.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				 
		
				if(ispostcard!=0)
				{	
					postcard.setBackgroundColor(getResources().getColor(R.color.choice_break));
					poster.setBackgroundColor(getResources().getColor(R.color.background_break));
					greeting.setBackgroundColor(getResources().getColor(R.color.background_break));
					ispostcard=0;
					
					
					toinit_text();
				
				Message message=new Message();
				message.what = 123;
				myhandler.sendMessage(message);
		       
                }
			
				 
				
			}
		});
    	   poster.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					
					
					if(ispostcard!=1 )
					{	
					  postcard.setBackgroundColor(getResources().getColor(R.color.background_break));
					  poster.setBackgroundColor(getResources().getColor(R.color.choice_break));
					  greeting.setBackgroundColor(getResources().getColor(R.color.background_break));
					  ispostcard=1;
                      toinit_text();
					   
					Message message=new Message();
					message.what = 124;
					myhandler.sendMessage(message);

	                
					}
		
				}

		
			});
    	  
    	   greeting.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					
					
					if(ispostcard!=2)
					{	
					  postcard.setBackgroundColor(getResources().getColor(R.color.background_break));
					  poster.setBackgroundColor(getResources().getColor(R.color.background_break));
					  greeting.setBackgroundColor(getResources().getColor(R.color.choice_break));
					  
					  ispostcard=2;
					  toinit_text();
					 
					Message message=new Message();
					message.what = 125;
					myhandler.sendMessage(message);
					
					
					
					}
				
					
					
				}
	   
			});
        }
     
     
/**
 * The Up label returns to MainTravle, clearing activities above it, recycles the paste bitmap and
 * finishes; Next saves, or in postcard mode first asks for names.
 */
public void init_text()
{
	
	uptemple=(TextView) findViewById(R.id.upissue);
	next_temple=(TextView) findViewById(R.id.issuenext);
	
	uptemple.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		
			indexview.destroyDrawingCache();
		   
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 intent.setClass(getApplicationContext(), MainTravle.class); 
			startActivity(intent);
			importantMessage.toRecyle_pasteBitmap();
			finish();
		
		}
	});
	
		next_temple.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(pressedflag==0)
			{
				// Set first, so a second tap during the save, the upload or the name editor is
				// ignored.
				pressedflag=1;//防止重复
				   if(ispostcard==0)
				  {
					   if(toname.equals(""))
					  {
						 
						   Intent intent=new Intent();
							 intent.setClass(getApplicationContext(), Edit_nameActivity.class); 
							 // Request code 1 is the one onActivityResult handles; the save starts
							 // only on a later Next tap once names are set.
							 startActivityForResult(intent, 1);


					  }
					  else
					  {
						  save_local_image();
						
					  }
				  }
				  else
				  {
					  save_local_image();
					  
				  }
			}
			
		}
	});
}
     public void init_imageview()
     {
    	 preview =(ImageView) findViewById(R.id.preview);
    	 next=(ImageView) findViewById(R.id.next); 
    	 up_linear=(LinearLayout) findViewById(R.id.up_linear);
    	 nextlinear=(LinearLayout) findViewById(R.id.next_linar);  
    	  
    	 up_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(indexview.getCurrentItem()>=1)
				{
					indexview.setCurrentItem(indexview.getCurrentItem()-1);
				}
				else
				{
					// On the first page this asks for page 99; ViewPager clamps it to its last
					// page, so Up wraps to the end, page 11 with twelve templates.
					indexview.setCurrentItem(99);
				}

				
			}
		});
    	 
    	 nextlinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With twelve pages the index never reaches 100, so this always asks for the next
				// page; on the last page the pager clamps and stays.
				if(indexview.getCurrentItem()<100)
				{
					indexview.setCurrentItem(indexview.getCurrentItem()+1);
				}
				
				
			}
		});
    	 
    	
     }    
     public void init_posttext()
     {
    	 postcardtext=(TextView) findViewById(R.id.postcardtext);
    	  postertext=(TextView) findViewById(R.id.postertext);
         greet=(TextView) findViewById(R.id.greettext);
         myposttextTextViews[0]=postcardtext;
         myposttextTextViews[1]=postertext;
         myposttextTextViews[2]=greet;

     }
     
     /**
      * Colours the label at index ispostcard with #db4f55 and the other two white; callers set
      * ispostcard before calling.
      */
     public void toinit_text()
     {
    	 for(int i=0;i<myposttextTextViews.length;i++)
    	 {
    		 if(ispostcard==i)
    		 {
    			 myposttextTextViews[i].setTextColor(Color.parseColor("#db4f55"));
    		 }
    		 else
    		 {
    			 myposttextTextViews[i].setTextColor(Color.WHITE);
    		 }
    	 }
    	 
     }
     
	public void init_image()
	{
		imageid = new int[] { R.drawable.template1,
				R.drawable.template2, R.drawable.template3,
				R.drawable.template4, R.drawable.template5,
				R.drawable.template6, R.drawable.template7,
				R.drawable.template8, R.drawable.template9,
				R.drawable.template10, R.drawable.template11,
				R.drawable.template12 };
		posterimage = new int[] { R.drawable.template13,
				R.drawable.template14, R.drawable.template15,
				R.drawable.template16, R.drawable.template17,
				R.drawable.template18, R.drawable.template19,
				R.drawable.template20, R.drawable.template21,
				R.drawable.template22, R.drawable.template23,
				R.drawable.template24 };
		
		postmark = new int[] { R.drawable.post1,
		        R.drawable.post2, R.drawable.post3,
				R.drawable.post4, R.drawable.post5,
				R.drawable.post6, R.drawable.post7,
				R.drawable.post8, R.drawable.post9,
				R.drawable.post10, R.drawable.post11,
				R.drawable.post12 };
		greetimage=new int[]{R.drawable.template25,
				R.drawable.template26, R.drawable.template27,
				R.drawable.template28, R.drawable.template29,
				R.drawable.template30, R.drawable.template31,
				R.drawable.template32, R.drawable.template33,
				R.drawable.template34, R.drawable.template35,
				R.drawable.template36 };
		
		
	}
	
	/**
	 * Starts on postcard pages, matching the initial ispostcard of 0; the page change callbacks do
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	public void inin_pager()
	{	
		
		adapter = new myadapter();
	    indexview = (ViewPager) findViewById(R.id.viewpager);
		indexview.setAdapter(adapter);
	
		indexview.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	/**
	 * The adapters read these arrays in getCount and instantiateItem, so this may only run once
	 * the pager asks for no more pages.
	 */
	public void cleanImage() {
		imageid = null;
		posterimage = null;

		postmark = null;

	}

	/**
	 * bitmap must be non-null here, since isRecycled is called on it directly.
	 */
	public void cleanBitmap() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();

			bitmap = null;
		}

	}

	/**
	 * Both parse methods call clear on these lists first, so neither may run after this.
	 */
	public void cleanarray() {
		peizhi = null;
		peizhiname = null;

	}

	public void cleantemple() {
		mytemple = null;

	}

	/**
	 * save_local_image and code 199 read share and mymd5, so neither may run after this.
	 */
	public void memory() {

		mymd5 = null;
		share = null;

	}
	

    /**
     * A first Back press, not an auto-repeat, starts MainTravle with clear-top and single-top and
     * is consumed, so this activity does not finish itself here; other keys keep the default
     * handling.
     */
    @Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
    
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainTravle.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		    flag=true;

		} else {
		
			flag=super.onKeyDown(keyCode, event);
		}

		return flag;
	
}
    
    /**
     * For example "FZLiuXingTi" gives 3, an unknown name 5 and "-1" the default 1.
     */
    public int getfontstyle(String fontname)
    {
    	int reasonstyle=1;
    	  if(!fontname.equals("-1"))
			 {
				  if(fontname.equals("DFWaWaW5-GB"))
				  {
					  reasonstyle=1;
				  }
				  else if(fontname.equals("FZBeiWeiKaiShu-S19S"))
				  {
					  reasonstyle=2;
				  }
				  else if(fontname.equals("FZLiuXingTi"))
				  {
					  reasonstyle=3;
				  }
				  else if(fontname.equals("LiDeBiao-Xing3"))
				  {
					  reasonstyle=4;
				  }
				  else
				  {
					  reasonstyle=5;
				  }
			 }
    	    return reasonstyle;
    }
 //来自姓名页面的回馈
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the name editor's result; pressedflag is cleared for any result of request 1, so
		// Next works again even if the editor was cancelled.
		switch (requestCode) {
		case 1:
			if (requestCode == 1) {
				pressedflag=0;
				if (resultCode == 1) {
					if (data != null) {
						Bundle bundle = data.getExtras();
					
						
						// toname gets the "name" extra after "From:" and fromname the "toname"
						// extra after "To:"; myadapter passes them to setname as fromname, then
						// toname.
						toname = "From:" + bundle.getString("name");
						
						fromname = "To:"+bundle.getString("toname");
						city = bundle.getString("adress");
						
						
						// An empty "toname" extra leaves just "To:", which is cleared so no label
						// is drawn.
						if(fromname.equals("To:"))
						{
							fromname = "";
						}
						if(toname.equals("from:"))
						{
							toname="";
						}
						// city replaces the preference value for all pages built from now on, and
						// isadress follows whether it is empty.
						if(city.equals(""))
						{
							isadress=0;
						}
						else
						{
							isadress=1;
						}
						
						// Code 112 rebuilds the pages so they show the names; the break then
						// leaves the switch and super.onActivityResult runs.
						Message message=new Message();
						message.what = 112;
						myhandler.sendMessage(message);
						break;
						
					}
					// 无数据时直接返回
					return;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

    
    
  /**
   * Postcard pages: instantiateItem builds a fresh Temple from dict number position and applies
   * the names once the editor has supplied them; destroyItem removes the view, so only pages the
   * pager keeps alive exist.
   */
  public class myadapter extends PagerAdapter
  {

	  @Override
	    public int getCount() {
	  return imageid.length;
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
	
		((ViewPager)container).removeView((View)object);
	}
	@Override
	public Object instantiateItem(View container, int position) {
	
		mytemple = new Temple(getApplicationContext());
		
		// Position indexes imageid and postmark and also selects the dict, so the XML needs at
		// least as many dicts as there are images.
		mytemple=inittemple(position,mytemple,imageid[position],postmark[position],0);
		if(!toname.equals("")) 
		{
			mytemple.setname(fromname,toname);
		}
		((ViewPager)container).addView(mytemple,0);	
		return mytemple;
	}
	 
  }
       
  /**
   * Poster pages, built like postcard pages but without names.
   */
  public class myadapter2 extends PagerAdapter
  {

	  @Override
	    public  int getCount() {
			
		return posterimage.length;
	
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
	
		((ViewPager)container).removeView((View)object);
	}
	@Override
	public Object instantiateItem(View container, int position) {
	
		mytemple = new Temple(getApplicationContext());
		mytemple=inittemple(position,mytemple,posterimage[position],postmark[position],0);
		
		
		((ViewPager)container).addView(mytemple,0);	
		return mytemple;
	}
	 
  }
  
  /**
   * Greeting-card pages, built like poster pages from the greeting XML.
   */
  public class myadapter3 extends PagerAdapter
  {

	  @Override
	    public  int getCount() {
			
		return greetimage.length;
	
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
	
		((ViewPager)container).removeView((View)object);
	}
	@Override
	public Object instantiateItem(View container, int position) {
	
		mytemple = new Temple(getApplicationContext());
		mytemple=inittemple(position,mytemple,greetimage[position],postmark[position],0);
		
		
		((ViewPager)container).addView(mytemple,0);	
		return mytemple;
	}
	 
  }
  
  
  /**
   * Builds a full-size instance of original for the current page and adds it to fortemple so it is
   * laid out, then after 100 ms a worker thread draws it into a 1080 x 1900 bitmap written as
   * cutpitch3.jpg in external storage. Success posts 199 when the stored isactivity is 1 and 166
   * otherwise; a file error posts 167.
   */
  public void save_local_image()
	{
		  myOriginal=new original(getApplicationContext());
		  // The current page index selects the drawables and the dict, so the export matches the
		  // template on screen.
		  int i=indexview.getCurrentItem();	
		  switch (ispostcard) {

		case 0:
			myOriginal=init_origin_temple(myOriginal, i, imageid[i], postmark[i]);	
			break;	
			
		case 1:
			myOriginal=init_origin_temple(myOriginal, i, posterimage[i], postmark[i]);	
			break;
		case 2:
			myOriginal=init_origin_temple(myOriginal, i, greetimage[i], postmark[i]);	
			break;

		default:
			break;
		}

		// The view is drawn later at whatever size layout gives it; these params set that size
		// from the window height.
		myOriginal.setLayoutParams(bigLayoutParams);
		fortemple.addView(myOriginal);
		final Runnable runnable=new Runnable() {

			@Override
			public void run() {
				
				File f = new File(Environment.getExternalStorageDirectory(),
						"cutpitch3.jpg");
				BufferedOutputStream bos;
				try {
					  // The canvas is fixed at 1080 x 1900, so a view laid out larger is cut off
					  // and a smaller one leaves the rest of the bitmap empty.
					  bm =Bitmap.createBitmap(1080,1900, Bitmap.Config.ARGB_8888);
				
					  Canvas canvas= new Canvas(bm);
					  
			        myOriginal.draw(canvas);
					 
					bos = new BufferedOutputStream(

							new FileOutputStream(f));
					
					// Written at quality 100; commit_works reads this same file back for the
					// upload.
					bm.compress(CompressFormat.JPEG, 100, bos);
					
					bos.flush();
					bos.close();
				
					
					// bm is recycled and nulled before any code is posted, so the handler cases
					// cannot draw it afterwards.
					bm.recycle();
					bm=null;
					
					// The preference is read again here rather than the isactivity field from
					// onCreate.
					if(share.getInt("isactivity", 0)==1)//活动模式下上传作品
					{
						Message message=new Message();
						message.what = 199;
						myhandler.sendMessage(message);
						
					}
					else
					{
						Message message=new Message();
						message.what = 166;
						myhandler.sendMessage(message);
					}
					
				} catch (FileNotFoundException e) {

					e.printStackTrace();
					Message message=new Message();
					message.what = 167;
					myhandler.sendMessage(message);
				} catch (IOException e) {
					
					e.printStackTrace();
					Message message=new Message();
					message.what = 167;
					myhandler.sendMessage(message);
				}

			}
		};
		
		// The 100 ms delay lets the added view be measured and laid out before it is drawn, and
		// the task only starts a thread, so the file work never runs on the timer thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				
				Thread thread =new Thread(runnable);
				thread.start();
				// One task per timer, so its thread can end now.
				timer.cancel();
				
			}
		};
		timer.schedule(task, 100);
		
	}

       
       /**
        * Uploads cutpitch3.jpg with the given fields on a new thread and reports through
        * myhandler: 1231 when the server accepts it, 1271 with the server message for a non-zero
        * code, and 1241 for a non-200 status or any caught failure.
        */
       public void commit_works(final String time,final String uid,final String photo_id,final String template_id,final String activity_id,final String sign)
       {
    	   final Runnable runnable=new Runnable() {
				
				@Override
				public void run() {
			
			String pathString=Environment.getExternalStorageDirectory()+"/cutpitch3.jpg";
			// The saved JPEG is decoded and encoded again at quality 100 before sending;
			// decodeFile gives null if the file cannot be read.
			Bitmap worksBitmap=BitmapFactory.decodeFile(pathString);
			String uriAPI="http://api.example/api/account/postCreation";
			MultipartEntity multipartEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			
			worksBitmap.compress(CompressFormat.JPEG, 100, bos);
			byte[] data=  bos.toByteArray();
			
			multipartEntity.addPart("image", new ByteArrayBody(data,"image.jpg"));
			
			try 	
			{
				// StringBody uses its default charset; if it throws, the exception is only logged
				// and the remaining parts are skipped too.
				multipartEntity.addPart("timestamp", new StringBody(time));
				multipartEntity.addPart("template_id", new StringBody(template_id));
				multipartEntity.addPart("uid", new StringBody(uid));
				multipartEntity.addPart("photo_id", new StringBody(photo_id));
				multipartEntity.addPart("activity_id", new StringBody(activity_id));
				multipartEntity.addPart("sign", new StringBody(sign));
				
		
			}
			catch (UnsupportedEncodingException e2) 
			{
				
				e2.printStackTrace();
			}
			
			HttpPost httpPost=new HttpPost(uriAPI);
			HttpClient httpClient=new DefaultHttpClient();
			
			// Limits of 30 s for connecting and for waiting on data; a connect timeout also gets
			// its own toast on the UI thread besides code 1241.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			
			
			HttpResponse httpResp;
			try 
			{
				
				httpPost.setEntity(multipartEntity);
				httpResp=httpClient.execute(httpPost);
				
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					
						String result=EntityUtils.toString(httpResp.getEntity(),"UTF-8");
						JSONObject jsonObject=new JSONObject(result);
					
						// HTTP 200 alone is not success; the JSON "code" must also be 0. Any other
						// code is shown with the server's msg (such as the work-count limit).
						if(Integer.parseInt(jsonObject.getString("code"))==0)
						{
						
							 JSONObject dataObject=jsonObject.getJSONObject("data");
							 // The work's id and image URL from data, plus the photo_id that was
							 // sent, are saved in the user preferences before code 1231 is posted.
							 myedit.putString("worksid", dataObject.getString("id"));
							 myedit.putString("worksurl", dataObject.getString("image"));
							 myedit.putString("now_commit", photo_id);
							 myedit.commit();
							 
							 Message message=new Message();
							 message.what=1231;
							 myhandler.sendMessage(message);
						
						}
						else
						{
							Message message=new Message();
							 message.what=1271;
							 message.obj=jsonObject.getString("msg");
							 myhandler.sendMessage(message);
						}
					
				}	
				else
				{
					Message message=new Message();
					 message.what=1241;
					 myhandler.sendMessage(message);
				}
				
			}
			catch (ConnectTimeoutException e)
			{
				Message message=new Message();
				 message.what=1241;
				 myhandler.sendMessage(message);
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
					}
				});
			}
			
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
				Message message=new Message();
				 message.what=1241;
				 myhandler.sendMessage(message);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				Message message=new Message();
				 message.what=1241;
				 myhandler.sendMessage(message);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Message message=new Message();
				 message.what=1241;
				 myhandler.sendMessage(message);
			} catch (JSONException e) 
			{
				e.printStackTrace();
				Message message=new Message();
				 message.what=1241;
				 myhandler.sendMessage(message);
			}
			finally
			{
				// Runs on every path, so each upload's client releases its connections.
				httpClient.getConnectionManager().shutdown();
			}
			
				}
			};	
			Thread thread=new Thread(runnable);
			thread.start();
        }
       
       
       
       /**
        * Same parse as inittemple but without windowscale, so sizes stay in template units for the
        * full-size export; only the picture, the crop, the content rect, font size, font and
        * colour, and the content alignment reach the instance of original.
        */
       public original init_origin_temple(original myOriginal,int choice_templeid,int pictureid,int stampid)
       {
    	 // These lists are shared with inittemple, as are the fields fontstyle, shu_flag and
    	 // timesize, so each parse starts by clearing the lists.
    	 peizhiname.clear();
    	 peizhi.clear();
    	 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
    	    try 
    	    { 
    	    	DocumentBuilder builder = factory.newDocumentBuilder();
    	        Document document;
    	        InputStream is;
    	        

    	           if(ispostcard==0)
    	        	{
    	        	   is= getApplicationContext().getResources().openRawResource(R.raw.myposter);
    	        	}
    	           else if(ispostcard==1)
    	           {
    	        	   is= getApplicationContext().getResources().openRawResource(R.raw.postercard);
    	           }
    	           else
    	           {
    	        	  is= getApplicationContext().getResources().openRawResource(R.raw.greeting);
    	           }
    	           document = builder.parse(is);
    	           Element root = document.getDocumentElement();  
    	          
    	             NodeList personNodes = root.getElementsByTagName("dict");
    	          
    	        
    	             	Element personElement = (Element) personNodes.item(choice_templeid );
    	     
    	               
    	                    
    	                     NodeList personChilds = personElement.getChildNodes();
    	                     
    	          
    	                        
    	                        for (int j = 0; j < personChilds.getLength(); j++) 
    	                        {
    	                             Node node = personChilds.item(j);
    	                             
    	                             if (node.getNodeType() == Node.ELEMENT_NODE) 
    	                             {
    	                                Element childElement = (Element) node;  
    	                                
    	                              String textString=childElement.getNodeName();
    	                              
    	                                
    	                            if(textString.equals("key"))
    	                                {
    	                            	peizhiname.add(childElement.getFirstChild().getNodeValue() ); 	
    	                                }
    	                            else if(textString.equals("string"))
    	                            {
    	                            	 try {
    	                            	 peizhi.add(childElement.getFirstChild().getNodeValue()) ;
    										
    									} catch (Exception e) {
    										
    										peizhi.add("-1");
    									}
    	                               
    	                            }
    	                             }
    	                        }
    	                   
    	                     
    	 is.close();
    	                
    	                    
    	 } 
    	 catch (ParserConfigurationException e) 
    	 {
    	     e.printStackTrace();
    	 } 
    	 catch (SAXException e) 
    	 {
    	      e.printStackTrace();
    	 }   
    	 catch (IOException e) 
    	 {
    	      e.printStackTrace();
    	 }
    	    
    	
    	int[] temp=new int[40];
    	String[] temp2=new String[10];
    	
    	
    	for(int i=0;i<peizhiname.size();i++)
    	{
    		String text=peizhiname.get(i);		
    		
    	
    		if(text.equals("type"))
    		{
    			temp[0]= Integer.parseInt(peizhi.get(i));
    			
    		}
    		if(text.equals("imageCropperRect"))
    		{
    			if(!peizhi.get(i).equals("-1"))
				{
				String[] one=peizhi.get(i).split(",");
				{
					temp[1]=Integer.parseInt(one[0]);//x
					temp[2]=Integer.parseInt(one[1]);//y
					temp[3]=Integer.parseInt(one[2]);
				}
				}
    			else
    			{
    			 temp[1]=-1;
    			 temp[2]=-1;//y
    			 temp[3]=-1;
    			}
			
    		}
    		
    		if(text.equals("imageSize"))
    		{
    			if(!peizhi.get(i).equals("-1"))
				{
    			
				String[] one=peizhi.get(i).split(",");
				{
					temp[4]=Integer.parseInt(one[0]);//长
					temp[5]=Integer.parseInt(one[1]);//宽
		
				}
			
				}
    			else
    			{
    				temp[4]=-1;
    				temp[5]=-1;
    			}
        
    		}
    		if(text.equals("toRect"))
    		{
    			
    			if(!peizhi.get(i).equals("-1"))
				{
					
			
				String[] one=peizhi.get(i).split(",");
				{
					temp[6]=Integer.parseInt(one[0]);
					temp[7]=Integer.parseInt(one[1]);
					temp[36]=Integer.parseInt(one[0])+Integer.parseInt(one[2]);//text右边
				}
			
				}
    			else
    			{
    				temp[6]=-1;
    				temp[7]=-1;
    			}
    		
    		}
    		if(text.equals("toFontSize"))
    		{	
    			
    			  temp[8]=Integer.parseInt(peizhi.get(i));
    			
    			  if(temp[8]!=-1)
    			  {
    				  // Unlike inittemple the size is stored as written, whichever branch runs.
    				  temp[8]=Integer.parseInt(peizhi.get(i));
    			  }
    	    
    		}
    		if(text.equals("fromRect"))
    		{
    			if(!peizhi.get(i).equals("-1"))
				{
    			
    			String[] one=peizhi.get(i).split(",");
    			{
    				temp[9]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);//y+h
    				temp[10]=Integer.parseInt(one[2])+Integer.parseInt(one[0]);
    				temp[37]=Integer.parseInt(one[0]);
    			}
    			}
    			else
    			{
    				temp[9]=-1;
    				temp[10]=-1;
    		
    			}
    		}
    		
    		if(text.equals("fromFontSize"))
    		{
    			
    			  temp[11]=Integer.parseInt(peizhi.get(i));
    			
    			  if(temp[11]!=-1)
    			  {
    				  if(ispostcard==1)
    				  {
    					  temp[11]=-1;
    				  }
    				  else
    				  {
    					  temp[11]=Integer.parseInt(peizhi.get(i));  
    				  }
    				 
    			  }
    		}
    		
    		
    		if(text.equals("contentRect"))
    		{
    			if(!peizhi.get(i).equals("-1"))
				{	
    			String[] one=peizhi.get(i).split(",");
    			{
    				
    		    	temp[12]=Integer.parseInt(one[0]);//x
    				temp[13]=Integer.parseInt(one[1]);//y
    				temp[14]=Integer.parseInt(one[2]);//content frame宽度
    				temp[15]=Integer.parseInt(one[3]);
    			}
				}
    			else
    			{
    				temp[12]=-1;
    				temp[13]=-1;
    				temp[14]=-1;
    				temp[15]=-1;
    			}
    		}
    		
    		
    		if(text.equals("contentFontSize"))	
			{
    			
    			  temp[16]=Integer.parseInt(peizhi.get(i));
    			
    			  if(temp[16]!=-1)
    			  {
    				  temp[16]=Integer.parseInt(peizhi.get(i));
    			  }
			}
    		
                if(text.equals("toFontColor"))
          		{
    			   
    				  
    				  if(!peizhi.get(i).equals("-1"))
    					  {
    						  temp2[0]= "#"+peizhi.get(i);
    					
    					  }
    				  else
    				   {
    					  temp2[0]= "-1";
    					  
    				   }
          		}
         	if(text.equals("fromFontColor"))
          		{
    				
    				
    				  if(!peizhi.get(i).equals("-1"))
    					  {
    			           temp2[1]= "#"+peizhi.get(i);
    				       
    					  }
    				  else
    				   {
    					  temp2[1]= "-1";
    					   
    				   }
    			}
         	if(text.equals("contentFontColor"))
      		{
				
				
				  if(!peizhi.get(i).equals("-1"))
					  {
			           temp2[2]= "#"+peizhi.get(i);
				   
					  }
				 else
				  {
					 temp2[2]= "-1";
					 
				  }
			}
    		
			if(text.equals("contentFontName"))
			{
				 if(!peizhi.get(i).equals("-1"))
				 {
				  temp2[3]=peizhi.get(i);
				 
				  if(temp2[3].equals("DFWaWaW5-GB"))
				  {
					  fontstyle=1;
				  }
				  else if(temp2[3].equals("FZBeiWeiKaiShu-S19S"))
				  {
					  fontstyle=2;
				  }
				  else if(temp2[3].equals("FZLiuXingTi"))
				  {
					  fontstyle=3;
				  }
				  else if(temp2[3].equals("LiDeBiao-Xing3"))
				  {
					  fontstyle=4;
				  }
				  else
				  {
					  fontstyle=5;
				  }
				 }
				 else
				 {
					 temp2[3]="-1";
				 }
			}
			if(text.equals("contentTextAlignment"))
			{	
				
				
				if(!peizhi.get(i).equals("-1"))
				{
					if(peizhi.get(i).equals("vertical"))
					{
						shu_flag=1;
					
					}
					else if (peizhi.get(i).equals("left"))
					{
						shu_flag=0;
					
					}
					else if(peizhi.get(i).equals("right"))
					{
						shu_flag=4;
					
					}
					else if(peizhi.get(i).equals("centre"))
					{
						shu_flag=3;
					
					}
				}
				else
				{
					shu_flag=0;
				}
			}
		
				 if(text.equals("postMarkRect"))
					{
					
					 if(!peizhi.get(i).equals("-1"))
					 {
					
						 String[] one=peizhi.get(i).split(",");
						
						{
							temp[17]=Integer.parseInt(one[0]);
							temp[18]=Integer.parseInt(one[1]);
							
						    temp[32]=Integer.parseInt(one[2]);
						
						    temp[33]=Integer.parseInt(one[3]);
						 
						}
					 }
					 else
					 {
							temp[17]=-1;
							temp[18]=-1;
					 }
					}
				 if(text.equals("postMarkAngle"))
					{
					
					 if(!peizhi.get(i).equals("-1"))
					 {
						 temp[19]=Integer.parseInt(peizhi.get(i));
					 }
					 else
					 {
						 temp[19]=-1;
					 }
					}
				 if(text.equals("postMarkFontColor"))
				 {
				
					
					
					 if(!peizhi.get(i).equals("-1"))
					 {
						 temp2[4]=peizhi.get(i);
					 }
					 else
					 {
						 temp2[4]="-1";
					 }
			
		
				 }
				 
				 if(text.equals("postMarkFontSize"))
					{
					 if(!peizhi.get(i).equals("-1"))
					 {
						 // This sets the shared timesize field to an unscaled value, which the
						 // next inittemple call passes to set_all unless its own dict sets a size
						 // again.
						 timesize=Integer.parseInt(peizhi.get(i));
					 }
					 else
					 {
						 
						 temp2[4]="-1";
					 }	
					}
				 
				 if(text.equals("postMarkDateRect"))
					{
					 if(!peizhi.get(i).equals("-1"))
					 {
						 
					  String[] one=peizhi.get(i).split(",");
					  temp[20]=Integer.parseInt(one[0]);
					  temp[21]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);
					 }
					 else
					 {
						 temp[20]=-1;
						 temp[21]=-1;

					 }	
					}
				 
				 if(text.equals("locationRect"))
					{
						 if(!peizhi.get(i).equals("-1"))
						 {
							 

							 String[] one=peizhi.get(i).split(",");
							
							
							 temp[23]=Integer.parseInt(one[1])+Integer.parseInt(one[3]);
							 temp[31]=Integer.parseInt(one[0]);
							 temp[22]=Integer.parseInt(one[2])+Integer.parseInt(one[0]);
							
							 
						 }
						 else
						 {
								temp[22]=-1;
								temp[23]=-1;
						 }
				}
				 if(text.equals("locationFontSize"))
					{
					 if(!peizhi.get(i).equals("-1"))
					 {
						 temp[24]=Integer.parseInt(peizhi.get(i));
					 }
					 else
					 {
						 temp[24]=-1;
					 }
						
					}
				 
				 if(text.equals("locationFontColor"))
					{
					
					 if(!peizhi.get(i).equals("-1"))
					 {
						 temp2[5]= peizhi.get(i);
						
					 }
					 else
					  {
               
						 temp2[5]= "-1";
					  }	  
				}
				 if(text.equals("toTextAlignment"))
					 
				 {
					  if(!peizhi.get(i).equals("-1"))
					  {	
						 if(peizhi.get(i).equals("left"))
							 {
							 temp[34]=0;
							 }
							 else
							 {
								 temp[34]=1;
								 temp[6]=temp[36];
							 }
					  }
				 }
				 
				 if(text.equals("fromTextAlignment"))
				 {
					 if(!peizhi.get(i).equals("-1"))
					 {	
						 if(peizhi.get(i).equals("left"))
							 {
							     temp[35]=0;
							     temp[10]=temp[37];
							     temp[22]=temp[31];
							 }
							 else
							 {
							    temp[35]=1;
							 }
					 }
				 }
				 if(ispostcard!=0)
				 {
					 if(text.equals("byFontColor"))
					 {
						 
						 
							temp2[6]=peizhi.get(i);
				
					
						
					 }
					 
					 if(text.equals("byFontSize"))
					 {
						
						
						 temp[27]=Integer.parseInt(peizhi.get(i));
				
					 }
					 if(text.equals("byTextAlignment"))
					 {
					
						 if(peizhi.get(i).equals("left"))
						 {
							 temp[28]=0;
						 }
						 else
						 {
							 temp[28]=1;
						 }
					 }
					 if(text.equals("byFontName"))
						{
						 
						 
							temp[29]=getfontstyle(peizhi.get(i));
						
						}
					 if(text.equals("byRect"))
						{
						 if(!peizhi.get(i).equals("-1"))
						 {
						     String[] one = peizhi.get(i).split(",");
							 temp[25] = Integer.parseInt(one[0])+Integer.parseInt(one[2]);
							 temp[26] = Integer.parseInt(one[1])+Integer.parseInt(one[3]);
							 temp[30] = Integer.parseInt(one[0]);
							 temp[26] = Integer.parseInt(one[1])+Integer.parseInt(one[3]);
						 }
						 else
						 {
							 temp[25] = -1;
							 temp[26] = -1;
						 }
							
						}
					 
				 }
			}
    	
		 // set_paste gets left, top, right and bottom, with the single crop size used as both
		 // width and height, so "100,200,300" gives 100, 200, 400 and 500.
		 myOriginal.set_temple(pictureid);
		  myOriginal.set_paste(temp[1], temp[2], (temp[1]+temp[3]), (temp[2]+temp[3])/*crop*/);
		 
		  // The content rect and font size are in template units here, unlike the scaled values
		  // inittemple passes to Temple.
		  myOriginal.set_qualotion(temp[12], temp[13], temp[14], temp[15], temp[16], fontstyle, temp2[2]);
		  
		
		  myOriginal.set_qualotion_message(qulation,shu_flag,1,50);
    	return myOriginal; 
    	
       }
       
}

/*
 * Lets the user pick a colour lookup filter or an adjustment for a photo, previewed through a GPU
 * pipeline that feeds a bitmap into filters, an on-screen endpoint and JPEG file endpoints.
 * onCreate sizes thumbnails from the screen and fills the filter row; onResume deletes
 * cutpitch4.jpg, reloads cutpitch.jpg, rebuilds pipeline and view and wires the buttons. Tapping a
 * filter thumbnail rewires the input to that filter and records it in choiceflag. The next button
 * sends the chosen filter's output to a cutpitch4 endpoint, opens IssueActivity, and memory()
 * drops references that onResume builds again.
 */
package com.example.travleshow;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.filter.colour.LookupFilter;
import project.android.imageprocessing.input.ImageResourceInput;
import project.android.imageprocessing.output.JPGFileEndpoint;
import project.android.imageprocessing.output.ScreenEndpoint;

public class EditpictureActivity extends Activity{
	
	private ScreenEndpoint screen ;
	public  ImageView  lvjing1, lvjing2, lvjing3,lvjing4, lvjing5,lvjing6, lvjing7,lvjing8, lvjing9,lvjing10, lvjing11 ;
    private ImageResourceInput  imageIn;
	private JPGFileEndpoint imageOut;
	private LinearLayout pictureLinearLayout , perferLayout ;
	private LinearLayout button_lvjing ,button_control;
	/**
	 * One filter per thumbnail, indexed like id and lvimageid; slot 0 also carries the original
	 * preview and the file output.
	 */
	private LookupFilter[]  mylook=new LookupFilter[11];
	private int  picture_width= 20 ;
	public ImageView  control1, control2, control3,control4, control5 ;
	 /**
	  * Built from fields that are still null, so it starts as 11 nulls; creat_really_lvjingview
	  * stores each thumbnail in its slot before init_bule reads it.
	  */
	 public ImageView[]  lvjingImage = { lvjing1, lvjing2, lvjing3,lvjing4, lvjing5,lvjing6, lvjing7,lvjing8, lvjing9,lvjing10, lvjing11} ;
	 /**
	  * Likewise starts as 5 nulls and is filled by creat_controlview.
	  */
	 private ImageView  [] controlImage = { control1, control2, control3,control4, control5 } ;
     private FastImageProcessingPipeline pipeline ;
     private Runnable  delayRunnable ;
     private FastImageProcessingView  view ;
     private Bitmap bitmap  ;
     private Bitmap ddbitmap  ;
	private  ActionBar.LayoutParams viewLayoutParams;
	private double  shaper = 0.1 ;
	private  int  height ;
	private  int  width ;
	private Handler myhHandler;
	private int has_creat_controlflag  =0 ;
	private  GLRenderer  myg ;
	private  int  choiceflag =0 ; //选取的图片序号
	private   int  controlflag = -1;//控制选择的序号
	public   String   svaeing_flag ="0" ;
	/**
	 * Stays -1 until ControlActivity returns result 1; any other value makes onResume route the
	 * preview through mylook[0].
	 */
	private int  must_change = -1  ;
	/**
	 * Reset to 11 zeros in each onResume; a 0 makes the next tap on that thumbnail create a fresh
	 * LookupFilter.
	 */
	private int  iscreat_new [] ; 
	private ImageView backButton ;
    private	 int windowwidth ; //获取屏幕的宽度
    private int  windowheight; //获得屏幕的高度
    private  ImageView controlButton ;
	private  ImageView lvjingButton ;
	private  TextView editnext ; 
    /**
     * Lookup drawables for the 11 filters, at the same index as their lvimageid thumbnails.
     */
    private int[]  id =new int [] { R.drawable.lookuporign,R.drawable.t11, R.drawable.t21, R.drawable.t31,R.drawable.t41,R.drawable.t5,
								R.drawable.t6,R.drawable.t7, R.drawable.t8,R.drawable.t9,R.drawable.t10 };
	private int[] lvimageid = new int []{R.drawable.lv0,R.drawable.lv1,R.drawable.lv2,R.drawable.lv3,R.drawable.lv4,R.drawable.lv5,R.drawable.lv6,
			R.drawable.lv7,R.drawable.lv8,R.drawable.lv9,R.drawable.lv10} ;
	private int[] controlid = new int [] {R.drawable.baoguan, R.drawable.duibi, R.drawable.ruili,R.drawable.baohe, R.drawable.sewen} ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpicture);
		getActionBar().hide() ;
		WindowManager windowManager = getWindowManager();
		 windowwidth = windowManager.getDefaultDisplay().getWidth();
		 windowheight = windowManager.getDefaultDisplay().getHeight();
		// Example for 1080x1920: width 1080/6.25 = 172, height 1920/8.33 = 230, gap (1080 -
		// 5*172)/6 = 36, which exceeds 20 and becomes the adjustment thumbnail margin.
		width =(int) (windowwidth/6.25);
		height = (int)(windowheight/8.33);
		int pictureflag =(windowwidth  - width*5)/6 ;
		if(pictureflag>20)
			picture_width  = pictureflag ;
	
		//初始化layout
	    initlayout();
	    // initlayout must find perferLayout first, and this call fills lvjingImage before
	    // init_bule reads it.
	    initlvjing() ;
	    init_bule() ;

	}
	 public void  init_bule(){
		 System.out.println("has bule");
		 // Gives the thumbnail at choiceflag a blue stroke and clears the other ten; every slot
		 // must already hold a view.
		 if(choiceflag!=-1)
		 for(int i=0;i<11;i++)
		 {
		 	if(i==choiceflag){
		 		lvjingImage[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bule_stroke));
		 	}else{
		 		lvjingImage[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bule_no_stroke));
		 	}
		 }
	  }
	 public void  init_control_bule(){
		 // controlflag is -1 until an adjustment thumbnail is tapped, so nothing is highlighted
		 // before that.
		 if(controlflag!=-1)
		 for(int i=0;i<5;i++)
		 {
		 	if(i==controlflag){
		 		controlImage[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bule_stroke));
		 	}else{
		 		controlImage[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bule_no_stroke));
		 	}
		 }
	  }
	 @Override
			protected void onResume() {
	    	  //刷新数据删除编辑后的图片
	    	  File filee = new  File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cutpitch4.jpg");
	    	  // cutpitch4.jpg is what the next button writes, so coming back here discards the
	    	  // last export.
	    	  if(filee.exists())
	    		  filee.delete();
	    	  //新建控制器状态，为每个滤镜创立滤镜状态
				iscreat_new =  new int  [11] ;	    		
				// The pipeline below is rebuilt without any chosen filter, so the choice starts
				// over at the original.
				choiceflag = 0 ;
				// Runs before the row is rebuilt, restyling the existing thumbnails with slot 0
				// selected.
				init_bule() ;
					 				 initBitmap();
									 // initpicture builds a first view and pipeline; the lines
									 // below empty the picture layout and replace both with a new
									 // view, pipeline, input and screen.
									 initpicture();
									 initlayout();
									  // Button fields and listeners are set anew because memory()
									  // cleared them.
									  inittext_and_button() ;			
									//初始化页面不断更新的内容	    		  
								    pictureLinearLayout.removeAllViews();
								    viewLayoutParams =
								       new ActionBar.LayoutParams(windowwidth, windowwidth,Gravity.NO_GRAVITY);
								    pictureLinearLayout =(LinearLayout) findViewById(R.id.temp);
								    view = new FastImageProcessingView(this);
								    pipeline = new FastImageProcessingPipeline() ;		
								    view.setPipeline(pipeline);			
								    imageIn = new ImageResourceInput(view, bitmap);
								    screen = new ScreenEndpoint(pipeline) ;	        
								    
								    // must_change is set from ControlActivity result 1. When it is
								    // set, the preview runs through mylook[0]; otherwise the input
								    // feeds the screen directly, and mylook[0] only for the file.
								    if(must_change!=-1){
								    	mylook[0] = new LookupFilter(getApplicationContext(),R.drawable.lookuporign);
								    	imageIn.addTarget(mylook[0]);
								    mylook[0].addTarget(screen);
								    }   
								 else{
									 System.out.println("输入的id"+must_change);
								mylook[0] = new LookupFilter(getApplicationContext(),R.drawable.lookuporign);
								imageIn.addTarget(screen);
								imageIn.addTarget(mylook[0]);
									 
								 }
								    pipeline.addRootRenderer(imageIn);
								    
								    // Whichever path was taken above, mylook[0] also feeds a file
								    // endpoint at cutpitch2 on external storage.
								    imageOut= new JPGFileEndpoint(getApplicationContext(), false,
								              Environment.getExternalStorageDirectory() + "/cutpitch2",
								              false) ;			  
								    mylook[0].addTarget(imageOut);
								    pipeline.startRendering();
								    view.setLayoutParams(viewLayoutParams);
								    pictureLinearLayout.addView(view);
								    myhHandler =new Handler(){
						    	    	@Override
						    	    	public void handleMessage(Message msg) {

						    	    		switch(msg.what)
						    	    		{
						    	    		case  111:
						    	    			  // While cutpitch.jpg is missing, each 111 message
						    	    			  // starts a thread that sleeps 150 ms and posts 111
						    	    			  // again; once the file exists nothing more is
						    	    			  // posted.
						    	    			  File file = new  File(Environment.getExternalStorageDirectory()+"/cutpitch.jpg");
						    	    			   if(!file.exists()){
						    	    						new  Thread(new Runnable() {
																				public void run() {
																					try {
																						System.out.println("bucunzaiguo");
																						Thread.sleep(150);
																					} catch (InterruptedException e) {
																						e.printStackTrace();
																					}
																					  Message message=new Message();
																					  message.what = 111;
																					  myhHandler.sendMessage(message);
																								
																				}
																}).start() ;
										    	    		   
						    	    			   }
						    	    		
										    	   break ;
										    	   default:
										    	   break ;
						    	    		}
						    	         
						    	    	 super.handleMessage(msg);
						    	    }



						    	};
								    
						    		
						    		  super.onResume();
						    
							
							  }
                        //初始化upperlayout
               public void  initlayout(){

       	perferLayout = (LinearLayout)this.findViewById(R.id.lvjing);
		  
        }
              //初始化text和button
       public void  inittext_and_button(){

    	   button_control=(LinearLayout)this.findViewById(R.id.button_control);
    	   button_lvjing=(LinearLayout)this.findViewById(R.id.button_lvjing);
    	   lvjingButton=(ImageView)this.findViewById(R.id.show);
    	   controlButton=(ImageView)this.findViewById(R.id.control);
    	   backButton =(ImageView)this.findViewById(R.id.upedit) ;
    	   editnext = (TextView)this.findViewById(R.id.editnext);
         // Reattaches a cutpitch2 file endpoint to mylook[0] and re-renders, then swaps the row
         // for the five adjustment thumbnails and restores their highlight.
         button_control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				  imageOut= new JPGFileEndpoint(getApplicationContext(), false,
				              Environment.getExternalStorageDirectory() + "/cutpitch2",
				              false) ;			  
				    mylook[0].addTarget(imageOut);
				    pipeline.startRendering();
				    view.requestRender();
				perferLayout.removeAllViews();
				controlButton.setImageResource(R.drawable.adjustthe2x);
				lvjingButton.setImageResource(R.drawable.filter_noselectioneffect2x);
				for(int i=0;i<5;i++)
				perferLayout.addView(creat_controlview(controlid[i],i));
			    init_control_bule() ;
			}
		});
        
         // Rebuilds the 11 filter thumbnails; creat_really_lvjingview overwrites lvjingImage so
         // init_bule styles the new views.
         button_lvjing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				perferLayout.removeAllViews();
				lvjingButton.setImageResource(R.drawable.afilter);
			  controlButton.setImageResource(R.drawable.adjust_no2x);
			  for(int i=0;i<11;i++)
					perferLayout.addView(creat_really_lvjingview(lvimageid[i],id[i],i)); 
			   init_bule() ;
			}
		});
         // Finishes on the press itself; other actions show the normal icon, and returning false
         // leaves the event to the view's other handling.
         backButton.setOnTouchListener(new View.OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				 
 				switch(event.getAction())
 				{
 				case  MotionEvent.ACTION_DOWN:
 					
 					backButton.setImageResource(R.drawable.return_mx);
 								finish() ;					
 					break ;
 					default:
 						backButton.setImageResource(R.drawable.return2x);
 					break ;
 				}
 			
 				return false;
 			}
 		});
 		 
          // Points a new file endpoint at cutpitch4, attaches it to whichever filter is showing,
          // then opens IssueActivity with request code 3.
          editnext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 imageOut= new JPGFileEndpoint(getApplicationContext(), false,
		                 Environment.getExternalStorageDirectory() + "/cutpitch4",
		                 false) ;
		  
				 // With the original chosen, both branches connect mylook[0] to imageIn and the
				 // current screen before the endpoint is attached.
				 if(choiceflag ==0){  //原图，不施加滤镜
					if(mylook[choiceflag] == null){
		
							pipeline.pauseRendering();
							imageIn.addTarget(mylook[0]);
							mylook[0].addTarget(screen);
							// This attaches the filter to the current screen and then swaps in a
							// new, unattached ScreenEndpoint.
							screen = new ScreenEndpoint(pipeline) ;
							
							pipeline.startRendering();
						    view.requestRender();
							mylook[0].addTarget(imageOut);
							 pipeline.startRendering();
							 
							 view.requestRender();
						
					}
				
					else{
						
						pipeline.pauseRendering();
						imageIn.addTarget(mylook[0]);
						mylook[0].addTarget(screen);
						screen = new ScreenEndpoint(pipeline) ;
					
						pipeline.startRendering();
					    view.requestRender();
						mylook[0].addTarget(imageOut);
						 
						 pipeline.startRendering();	 
						 view.requestRender();
					}
				}
				else{  //有滤镜的时候，要重新addtarget
					
				  
					// A chosen filter is already fed from imageIn by its thumbnail tap, so only
					// the endpoint is added.
					mylook[choiceflag].addTarget(imageOut);
					 pipeline.startRendering();
						 
					 view.requestRender();
				}
					    Intent intent = new Intent();
				    	intent.setClass(getApplicationContext(), IssueActivity.class);
				    	startActivityForResult(intent, 3);
				    	// Runs right after starting IssueActivity and nulls the fields; onResume
				    	// reassigns them when this activity returns.
				    	memory(); 
			}
		});          
         
        
    }   
	  
	 
	/**
	 * Builds a view whose pipeline runs bitmap to mylook[0] (R.drawable.lookup) to screen;
	 * initBitmap must have set bitmap first.
	 */
	public  void  initpicture(){
		viewLayoutParams =
			       new ActionBar.LayoutParams(windowwidth, windowwidth,Gravity.NO_GRAVITY);
			    pictureLinearLayout =(LinearLayout) findViewById(R.id.temp);
			    view = new FastImageProcessingView(this);
			    pipeline = new FastImageProcessingPipeline() ;		
			    view.setPipeline(pipeline);			
			    imageIn = new ImageResourceInput(view, bitmap);
			    mylook[0] = new LookupFilter(getApplicationContext(),R.drawable.lookup);
			    screen = new ScreenEndpoint(pipeline) ;		    
			    imageIn.addTarget(mylook[0]);
			    mylook[0].addTarget(screen);
			    pipeline.addRootRenderer(imageIn);
			    pipeline.startRendering();
			    view.setLayoutParams(viewLayoutParams);
			    pictureLinearLayout.addView(view);
	}
	public  void   initBitmap(){
		String  pathString= Environment.getExternalStorageDirectory()+"/cutpitch.jpg"; 
		// The file is decoded once just to test it; that copy is recycled and the file decoded
		// again, and a missing or undecodable file falls back to the fen drawable.
		Bitmap b = BitmapFactory.decodeFile(pathString); 
		if(b!=null){ 
		  b.recycle();
		  bitmap=BitmapFactory.decodeFile(pathString);
		}
		else{
			 bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fen);	
		}
		  File f = new File(Environment.getExternalStorageDirectory() ,"cutpitch2.jpg");  
	      BufferedOutputStream bos = null;
	      try {  
	            bos = new BufferedOutputStream(  
	                    new FileOutputStream(f));  
	           // Writes a quality-100 JPEG copy to cutpitch2.jpg. A write failure is printed.
	           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
	            bos.flush();  
	        } catch (Exception e) {  
	            e.printStackTrace();
	        } finally {
	            try {
	                if (bos != null)
	                    bos.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        } 
	}
	
	public void  initlvjing()
	{
		// Pairs thumbnail lvimageid[i] with lookup id[i] for each of the 11 filters.
		for(int i=0;i<11;i++)
		{
			perferLayout.addView(creat_really_lvjingview(lvimageid[i],id[i],i));  
		}
		
	}
	//创建微调
    public  LinearLayout   creat_controlview(int id,int styleint)
    {
    	    // Wraps one adjustment thumbnail, width by height with left margin picture_width, in a
    	    // vertical layout; styleint must be 0 to 4 because it indexes controlImage.
    	    final   int  styleint1 = styleint;
    	    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		    linearLayout.setOrientation(LinearLayout.VERTICAL);
			linLayoutParams.setMargins(picture_width, 0, 0, 0);//为图片之间添加缝隙
			linearLayout.setLayoutParams(linLayoutParams);
			 ImageView mylvjingImageView = new ImageView(getApplicationContext());
			 ActionBar.LayoutParams lvjingParams = new ActionBar.LayoutParams(width , height , Gravity.NO_GRAVITY);
			 lvjingParams.setMargins(picture_width, 0, 0, 0);
			 mylvjingImageView.setLayoutParams(lvjingParams);
			 mylvjingImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			 mylvjingImageView.setImageResource(id); //微调
	         linearLayout.addView(mylvjingImageView); 
	         mylvjingImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 // Opens ControlActivity with the adjustment index under "style" and request
					 // code 1, then marks it selected.
					 Intent intent = new Intent();
				    	intent.setClass(getApplicationContext(), ControlActivity.class);
				    	intent.putExtra("style", styleint1);
					    startActivityForResult(intent, 1);
					    controlflag=styleint1;
					    init_control_bule() ;
				}
			});
	         controlImage[styleint] = mylvjingImageView ;
    	
    	return linearLayout ;
    }
	//创建真正的滤镜
	public  LinearLayout   creat_really_lvjingview(int id,int lvjingid,int lvid)
	{  
		    // lvid must be 0 to 10, the range of mylook, iscreat_new and lvjingImage.
		    final  int   lvid1 = lvid ;
		    final  int   lvjingid1 = lvjingid ;
		    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		    linearLayout.setOrientation(LinearLayout.VERTICAL);
			linLayoutParams.setMargins(20, 0, 0, 0);//为图片之间添加缝隙
			linearLayout.setLayoutParams(linLayoutParams);
			 ImageView mylvjingImageView = new ImageView(getApplicationContext());
			 ActionBar.LayoutParams lvjingParams = new ActionBar.LayoutParams(width , height , Gravity.NO_GRAVITY);
			 lvjingParams.setMargins(20, 0, 0, 0);
			 mylvjingImageView.setLayoutParams(lvjingParams);
			 mylvjingImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			 mylvjingImageView.setImageResource(id);
	         linearLayout.addView(mylvjingImageView); 
	         mylvjingImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
                  // The filter object is made lazily, once per onResume, because iscreat_new is
                  // reset there.
                  if(iscreat_new[lvid1]==0)
                  {
                	  iscreat_new[lvid1]=1 ;
                		mylook[lvid1] = new LookupFilter(getApplicationContext(),lvjingid1);
                			System.out.println("mynewloog"+lvid1);
                	    
                  }
                  
                	       
                		System.out.println("mylook"+lvid1);
							pipeline.pauseRendering();
							// 断开原图和上一个滤镜，屏幕只接这一个滤镜
							imageIn.removeTarget(screen);
							imageIn.removeTarget(mylook[choiceflag]);
							imageIn.addTarget(mylook[lvid1]);//滤镜处理
							//起渲染作用
							mylook[lvid1].addTarget(screen);
				
							    pipeline.startRendering();

							   view.requestRender();
							     // Updated only after rewiring, since the removal above needs the
							     // previous choice; example: with choiceflag 0, tapping slot 3
							     // cuts imageIn from screen and mylook[0], feeds mylook[3] into
							     // screen, and choiceflag becomes 3.
							     choiceflag=lvid1;
							     System.out.println("choicefalg="+choiceflag);
							     init_bule() ;
					
						 
				}
			});
	         lvjingImage[lvid] = mylvjingImageView ;//初始化滤镜对象
	         
		return  linearLayout ;
	}

    	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
			
			// The back key also returns RESULT_CANCELED, which resets the selection to the original.
			if(resultCode  ==RESULT_CANCELED){
					choiceflag = 0 ;
					init_bule() ;
					System.out.println("has shou "+choiceflag);
			}	   
			  // Tests resultCode, not requestCode, so any child returning 1 or 3 triggers these
			  // branches.
			  if(resultCode  ==1){
					// choiceflag is 0 to 10 here, so must_change leaves -1 and onResume switches
					// the preview to mylook[0].
					must_change = choiceflag ;			
			System.out.println("has shou2 "+choiceflag+id[choiceflag]);
					// onResume rebuilds the preview through mylook[0], so next must use it.
					choiceflag = 0 ;
		    }
				 // Result 3 closes this screen as well.
				 if(resultCode  ==3){
					finish();
			    }
			super.onActivityResult(requestCode, resultCode, data);
		}

	/**
	 * Divides by screen density and adds 0.5 before truncating to round to the nearest dp: 301 px
	 * at density 2.0 gives 150.5 + 0.5 = 151.
	 */
	public static int px2dip(Context context, float pxValue) {  
         final float scale = context.getResources().getDisplayMetrics().density;  
         return (int) (pxValue / scale + 0.5f);  
         }

	public  void  memory(){
		
		// Drops references to the view, pipeline, layouts, handler and buttons and recycles both
		// bitmaps; onResume reassigns the fields it uses.
		view = null;
    			pipeline = null ; 
    			viewLayoutParams = null ;
    			recycle_bitmap(bitmap);
    			recycle_bitmap(ddbitmap);
    			  
    			 imageIn = null;
    			
    			 screen=null ;
    		
    			 
    			 pictureLinearLayout = null ;
    			 perferLayout = null ; 
    			 button_lvjing = null ;
    			 button_control = null ;
    			 delayRunnable = null ;
    			 myhHandler = null ;
    			 myg = null ;
    			
                 backButton = null ;
		
	}
	
	/**
	 * Recycle Bitmap
	 * 
	 * @param bitmap
	 */
	public void recycle_bitmap(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so calling it twice or on a cleared field does
		// nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
}

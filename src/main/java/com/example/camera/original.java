/*
 * Custom View that composes an image from a sticker, a template and styled text. Once set_paste
 * has run, onDraw draws the static bitmap from importantMessage into the sticker rectangle and
 * then stretches the template resource over a fixed 1080x1900 area. Once set_qualotion_message has
 * run, it also draws the message in the layout mode selected by shu_or_not. Callers set the
 * template id and the style through set_qualotion before text is enabled, since onDraw reads those
 * fields. The vertical modes split the message with get_cai_text, then get_cai, using a column
 * length read from preferences.
 */
package com.example.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

public class original extends View{
	//整张图片的Bitmap
	private Bitmap pasteBitmap;
	/**
	 * Set to 1 by set_paste and never reset in this class, so the sticker and template are drawn
	 * on every later frame.
	 */
	private int pasteflag=0;
	//整张图片在原图的Rect
	private Rect rect1,rect2;
	private int qualotionflag=0;
	private int qualotion_height;
	//贴图位置Rect
	private Rect rect3;
	private int qualotion_starx,qualotion_stary;
	private int qualotion_long;
	/**
	 * Fixed layout width used for each vertical column in modes 1 and 2.
	 */
	private int qualotion_message_hang=55; 
	private int qualotion_size;
	private int qualotion_style;
	private String qualotion_color;
	private String message;
	/**
	 * shu_or_not selects one of the modes in onDraw's switch, shu_flag is passed to StaticLayout
	 * as its line spacing multiplier, and shu_long is the horizontal step between vertical
	 * columns.
	 */
	private int shu_or_not,shu_flag,shu_long;
	private int templeid;
	private SharedPreferences share;
	String pathString;
	private SharedPreferences.Editor myedit;
	//绘图
	private Paint paint=new Paint();
	//字体
	private String[] fontname = { "a.ttf", "b.ttf", "f.TTF", "d.ttf", "b.ttf" };
	private Typeface typeFace; 
	public original(final Context context){ 
		super(context); 
		share=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		pathString=Environment.getExternalStorageDirectory().getAbsolutePath()+"/cutpitch4.jpg";

	} 
	//绘图函数
	@Override  
	protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);
		if(pasteflag==1){
			// The static bitmap must be non-null whenever pasteflag is 1; because it is drawn
			// first, the template drawn next covers it wherever the template is opaque.
			pasteBitmap=importantMessage.pasteBitmap;
			//贴花
			rect1=new Rect(0, 0,pasteBitmap.getWidth(), pasteBitmap.getHeight());
			canvas.drawBitmap(pasteBitmap, rect1, rect3, paint);
			//模板
			pasteBitmap=BitmapFactory.decodeResource(getResources(),templeid);
			rect1=new Rect(0, 0, pasteBitmap.getWidth(), pasteBitmap.getHeight());
			// The destination is fixed and does not depend on the view's size.
			rect2=new Rect(0, 0, 1080, 1900);
			canvas.drawBitmap(pasteBitmap, rect1, rect2, paint);
		}
		//css如果有文字
		if(qualotionflag==1){
		//先設置樣式
		typeFace=Typeface.createFromAsset(getResources().getAssets(), fontname[qualotion_style-1]);
		  TextPaint tp = new TextPaint(); 
		   // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		   // anything it cannot parse.
		   tp.setColor(Color.parseColor(qualotion_color));
		   tp.setStyle(Paint.Style.FILL); 
		   tp.setTextSize(qualotion_size); 
		   tp.setTypeface(typeFace);
		   tp.setAntiAlias(true);
		//橫豎寫，居中，左，右。
		   String real_shu[] ;
		   int traslate_x = 0;
		   String twoString; 
		   StaticLayout myStaticLayout;
		   switch (shu_or_not) {
		case 0:
			    canvas.save();
			    // Mode 0 wraps the message left-aligned within qualotion_long pixels, with its
			    // top-left at the start point.
			    myStaticLayout=new StaticLayout(message,tp,  qualotion_long,  
			                Layout.Alignment.ALIGN_NORMAL, shu_flag, 0.0f, false);          
			    canvas.translate(qualotion_starx, qualotion_stary);
			    myStaticLayout.draw(canvas); 
			    canvas.restore();
			break;

		case 1:
			 // Mode 1 places columns right to left: the first starts at starx+qualotion_long and
			 // each next one is shu_long further left, for example starx 100, long 300 and step 60
			 // give x values of 400, 340 and 280.
			 real_shu =get_shu_string();
			   traslate_x = 0;
			  for (int j = 0; j < real_shu.length; j++) {
				  canvas.save();  
				  twoString="";
				for(int i=0;i<real_shu[j].length();i++){
					// Putting a newline after every character makes the narrow layout stack the
					// characters vertically.
					twoString+=real_shu[j].substring(i, i+1)+"\n";
				}
				 myStaticLayout=new StaticLayout(twoString,tp,  qualotion_message_hang,  
			                Layout.Alignment.ALIGN_CENTER, shu_flag, 0.0f, false);
			    canvas.translate(qualotion_starx+qualotion_long-traslate_x, qualotion_stary);
			    myStaticLayout.draw(canvas); 
			    canvas.restore();
				traslate_x+=shu_long;
			} 
			break;
		case 2:
			 real_shu =get_shu_string();
			   traslate_x = 0;
			   for(int j=0;j<real_shu.length;j++){
				   canvas.save();  
					  twoString="";
					for(int i=0;i<real_shu[j].length();i++){
						twoString+=real_shu[j].substring(i, i+1)+"\n";
					}
					 myStaticLayout=new StaticLayout(twoString,tp,  qualotion_message_hang,  
				                Layout.Alignment.ALIGN_CENTER, shu_flag, 0.0f, false);
				    // Here columns step rightward from the left edge, qualotion_starx, instead.
				    canvas.translate(qualotion_starx+traslate_x, qualotion_stary);
				    myStaticLayout.draw(canvas); 
				    canvas.restore();	
					traslate_x+=shu_long; 
			   }
			break;
		case 3:
			 canvas.save();
			 // Mode 3 centres each wrapped line within qualotion_long, and mode 4 below aligns the
			 // lines to the opposite edge.
			 myStaticLayout=new StaticLayout(message,tp,  qualotion_long,  
		                Layout.Alignment.ALIGN_CENTER, shu_flag, 0.0f, false);
			 canvas.translate(qualotion_starx, qualotion_stary);
			 myStaticLayout.draw(canvas); 
			 canvas.restore();
			break;
		case 4:
			canvas.save();
			   myStaticLayout=new StaticLayout(message,tp,  qualotion_long,  
		                Layout.Alignment.ALIGN_OPPOSITE, shu_flag, 0.0f, false);          
		    canvas.translate(qualotion_starx, qualotion_stary);
		    myStaticLayout.draw(canvas); 
		    canvas.restore();
			break;
		// Any other mode value draws like mode 0.
		default:
			canvas.save();
			myStaticLayout=new StaticLayout(message,tp,  qualotion_long,  
	                Layout.Alignment.ALIGN_NORMAL, shu_flag, 0.0f, false);          
	            canvas.translate(qualotion_starx, qualotion_stary);
	            myStaticLayout.draw(canvas); 
	            canvas.restore();
			break;
		}  		   
		}
	}
	//设置模板
	public void set_temple(int id){
		templeid=id;
	}
	//设置贴纸
	public void set_paste(int pasteleft,int pastetop,int pasteright,int pastebottm){
		pasteflag=1;
		rect3=new Rect(pasteleft, pastetop, pasteright, pastebottm);
	}
	//设置css
	public void set_qualotion(int qualotion_star_x,int qualotion_star_y,int qualotion_long,int qulotion_height,int qualotion_sized,int qualotion_style,String qualotion_color ){
		this.qualotion_height=qulotion_height;
		this.qualotion_starx=qualotion_star_x;
		this.qualotion_stary=qualotion_star_y;
		this.qualotion_long=qualotion_long;
		this.qualotion_size=qualotion_sized;
		this.qualotion_style=qualotion_style;
		this.qualotion_color=qualotion_color;
		System.out.println("颜色"+this.qualotion_color);
	}
	//设置css文字
/*	shu_or_not:排版方式;
	shu_flag:行距倍数;
	shu_long:就是文字排版的留白*/
	public void set_qualotion_message(String message,int shu_or_not,int shu_flag,int shu_long){
		this.message=message;
		this.shu_or_not=shu_or_not;
		this.shu_flag=shu_flag;
		this.shu_long=shu_long;
		// The text appears only from the next draw, and invalidate schedules that draw; set_paste
		// does not invalidate on its own.
		qualotionflag=1;
		//刷新界面
        this.invalidate();
	}
	//竖排获得字符串分组
	public String[] get_shu_string(){
		String textString=message;    
		// Characters per column come from the "qualotionnumber" preference and default to 4.
		int number=share.getInt("qualotionnumber", 4)  ;
		String sentences=get_cai_text(textString);
		String columnText=get_cai(sentences,number);
		// split drops the trailing empty string left by get_cai's final newline, so no empty
		// column is drawn.
		String[] real_shu =columnText.split("\n");   
		return real_shu;
	}
	//文字分行 
	public String get_cai(String text,int maxnumber){
		String realString="";
		String[] textStrings = text.split("\n");		
 		//判断数组每列长度是否超出最大量
		for(int i=0;i<textStrings.length;i++){
			if(textStrings[i].length()>maxnumber){
				// Ceiling division: with length 10 and a limit of 4, max is 2 with remainder 2, so
				// there are 3 pieces, of length 4, 4 and 2.
				int max=textStrings[i].length()/maxnumber; 
				int yushu=textStrings[i].length()%maxnumber;
				if(yushu!=0){
					max+=1;
				}
				//对每列分组
				for (int j = 0; j < max; j++) {
					if(j<max-1){
						realString+=textStrings[i].substring(j*maxnumber, j*maxnumber+maxnumber)+"\n";			
					}else{
						realString+=textStrings[i].substring(j*maxnumber, textStrings[i].length())+"\n";		
					}
				}
			}else{
				// Each output piece ends in a newline, including the last one.
				realString+=textStrings[i]+"\n";		
			}
		}
		return realString; 
	}
	//文字分段，按照.和，分段 
	public String get_cai_text(String text){ 
		// The appended sentinel character makes the look-ahead at i+1 valid, and the loop stops
		// before it, so it never reaches the output; for example "a,b" becomes "a,\nb", while
		// punctuation at the very end gets no newline.
		text+="我";
		String realString ="";
		for(int i=0;i<text.length()-1;i++){
			String s=text.substring(i, i+1);
			if(s.equals(",")||s.equals(".")||s.equals("，")||s.equals("。")){
				if(i<text.length()-2){
					// Punctuation that is already followed by a newline gets no second one, which
					// would otherwise produce an empty column.
					if(!text.substring(i+1, i+2).equals("\n")){
						realString+=s+"\n";
					}else{
						realString+=s;
					}
				}else{
					realString+=s;
				}
			}else{
				realString+=s;
			}
		}
		return realString;
	}
	//得到新行的列，和答案
	public String get_shu_text(String[] lines,String textString ){
		int max=0;
		String[] chuStrings=textString.split("\n");
		// Each line that is not longer than the running maximum is overwritten with the previous
		// line, so max ends at the index of the last strictly longer line, and ties keep the
		// earlier one.
		for(int i=1;i<chuStrings.length;i++){
			if(chuStrings[i].length()>chuStrings[i-1].length()){	
				max=i;
			}else{
				chuStrings[i]=chuStrings[i-1];
			}
		}
		String realString="";
		String answer="";
		//竖编排换行
		for(int i=0;i<=lines[max].length();i++){
			for(int j=0;j<lines.length;j++){			
				if(lines[j].length()>i){ 
					String temp =lines[j].substring(i, (i+1));
					// Prepending reverses the order, so the first line ends up rightmost in every
					// row, and a line that is too short is padded with five spaces.
					realString=temp+" "+realString;
				}else{
					realString="     "+realString;
				}
				if(j==lines.length-1){
					answer+="\n"+realString;
					realString="";
				}
			}
		}		
		// The result starts with an ideographic space, and each row is preceded by a newline.
		return "\u3000"+answer;
	}

}

/*
 * Shows one picture in a square view and lets callers adjust it. Saturation, brightness, contrast
 * and per-channel colour settings each build a fresh ColorMatrix and replace the paint's filter,
 * so only the latest adjustment is visible. Sharpening instead rewrites pixels: setbitmap always
 * starts from secondBitmap and runs the convolution on a worker thread. Through message 11 the
 * result is swapped into bitmap and the view repaints. threadflag allows only one sharpen at a
 * time and is cleared by the handler, and setmemory frees the source picture when no sharpen is
 * running.
 */
package com.example.travleshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class tempercolor extends View{
   private Paint paint;
   private Matrix matrix;
   private float temp = 255,y1,y2;
   private float baohe = 250;
   private Bitmap bitmap,secondBitmap;
   private ColorMatrix colorMatrix;
   private int threadflag = 0;
   private Handler myHandler;
   /**
    * Delegating to the two-argument constructor sets up the handler, and the lines after it then
    * replace the paint, the matrix and the picture with the bundled drawable.
    */
   public tempercolor(Context context) {
		this(context, null);
		paint = new Paint();
		matrix = new Matrix();
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fen);
		secondBitmap = bitmap;
	}
	public tempercolor(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
		matrix = new Matrix();
		String pathString = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cutpitch2.jpg";
		// This first decode only tests whether the file exists and can be decoded. It is recycled
		// and the picture is decoded again for use; without the file, the bundled drawable is
		// used.
		Bitmap b = BitmapFactory.decodeFile(pathString);
		if(b != null){
			b.recycle();
			bitmap = BitmapFactory.decodeFile(pathString);
		}
		else{bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fen);}
		// secondBitmap references the same object as bitmap.
		secondBitmap = bitmap;
		 myHandler = new Handler() {

				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 11:
						// The sharpened bitmap is taken here, on the main thread, together with
						// the filter. setSaturation is overwritten by set below, and the
						// identity matrix shows the sharpened bitmap as computed.
						bitmap = (Bitmap) msg.obj;
						if(bitmap != null&&!bitmap.isRecycled()){
							ColorMatrix cMatrix = new ColorMatrix();   
				            cMatrix.setSaturation(5);
				            float[] mMatrix = new float[]{
				                1, 0, 0, 0, 0, 
				                0, 1,0, 0, 0,
								0, 0, 1, 0, 0, 
				                0, 0, 0, 1, 0,  
				            };
				        cMatrix.set(mMatrix);
				        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix)); 
						tempercolor.this.postInvalidate();
				            }
						// The flag is cleared even when the result is null, so the next setbitmap
						// call can start a new sharpen.
						threadflag = 0;
						break;
						
					}
					super.handleMessage(msg);
				}

			};
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is made equal to width. Example: a width spec of 720 px gives a 720 x 720 view.
        setMeasuredDimension(widthSize, widthSize);
    }
	
   @Override 
   protected void onDraw(Canvas canvas) {
      // The matrix is the identity it was created as, so the picture is drawn at full size from
      // the top-left corner.
      canvas.drawBitmap(bitmap, matrix, paint);    
       super.onDraw(canvas);
   }
   public void settemp(float tem){
	  ColorMatrix cMatrix = new ColorMatrix();   
      // tem is read as a percentage: 100 gives saturation 1 (unchanged), 0 gives greyscale, and
      // values above 100 boost colour.
      cMatrix.setSaturation((float) (tem/100.0));
      baohe = (float) (tem/100.0);
      paint.setColorFilter(new ColorMatrixColorFilter(cMatrix)); 
	  invalidate();  
   }   
   public void setbrightness(int brightness){
	   ColorMatrix cMatrix = new ColorMatrix();   
       cMatrix.setSaturation(baohe);
	      // The fifth column adds brightness to red, green and blue. Example: 30 turns a channel
	      // of 100 into 130, and a channel of 240 becomes 255 after clamping.
	      float[] mMatrix = new float[]{
	              1, 0, 0, 0, brightness, //亮度偏移
	              0, 1,0, 0, brightness,
					0, 0, 1, 0, brightness, 
	              0, 0, 0, 1, 0,  
	          };
	     cMatrix.set(mMatrix);
	     paint.setColorFilter(new ColorMatrixColorFilter(cMatrix)); 
		 invalidate();  	   
   }
   public void setduibi(float contrast){
	   ColorMatrix cMatrix = new ColorMatrix();   
       cMatrix.setSaturation(2);
	      // Each channel becomes 1.7c·x + 104 − 170c, which leaves values near 100 at 104 for any
	      // c. Example: c = 1 maps 100 to 104 and 200 to 274, clamped to 255, while c = 0 gives a
	      // flat grey of 104.
	      float[] mMatrix = new float[]{
	              1.7f*contrast, -0, -0, 0, 104-170*contrast, 
	              -0, 1.7f*contrast,-0, 0, 104-170*contrast,
					-0, -0, 1.7f*contrast, 0, 104-170*contrast, 
	              0, 0, 0, 1, 0,  
	          };
	     cMatrix.set(mMatrix);
	     paint.setColorFilter(new ColorMatrixColorFilter(cMatrix)); 
		 invalidate();  	   
   }
   public void setbitmap(int alphad){
	     float alpha = 0;
		   // Levels 0 to 10 map to sharpen strengths from 0.005 to 0.1. Any other level leaves
		   // alpha at 0, which reproduces the source colours.
		   switch(alphad){
		   case 0:
			   alpha = (float) 0.005;
			   break;
		   case 1:
			   alpha =(float) 0.01;
			   break;
		   case 2:
			   alpha = (float) 0.02;
			   break;
		   case 3:
			   alpha = (float) 0.03;
			   break;
		   case 4:
			   alpha =  (float) 0.04;
			   break;
		   case 5:
			   alpha =  (float) 0.05;
			   break;
		   case 6:
			   alpha =  (float) 0.06;
			   break;
		   case 7:
			   alpha =  (float) 0.07;
			   break;
		   case 8:
			   alpha =  (float) 0.08;
			   break;
		   case 9:
			   alpha =  (float) 0.09;
			   break;
		   case 10:
			   alpha =  (float) 0.1;
			   break;
		   }
		   // Resetting to secondBitmap makes each call sharpen the original rather than the last
		   // result, so strengths do not accumulate.
		   bitmap = secondBitmap;
		    // A call made while a sharpen is running is dropped, not queued.
		    if(threadflag == 0){
			   threadflag = 1;
			   newthread(bitmap,alpha);
			   }
		   
  }
  public void setwendu(float RED,float GREEN,float BLUE){
	  ColorMatrix cMatrix = new ColorMatrix();   
      
      // Red, green and blue are each scaled by their own factor, and 1, 1, 1 leaves the picture
      // unchanged.
      float[] mMatrix = new float[]{
              RED, 0, 0, 0, 0, 
              0, GREEN,0, 0, 0,
              0, 0, BLUE, 0, 0, 
              0, 0, 0, 1, 0,  
          };
     cMatrix.set(mMatrix);
     paint.setColorFilter(new ColorMatrixColorFilter(cMatrix)); 
	 invalidate();      
  }
  //锐化算法
	public static Bitmap sharpenImageAmeliorate(Bitmap bmp,float alphad) {
		System.out.println("在锐度着呢");
		// Calculate the time
		long start = System.currentTimeMillis();
		// The kernel weights sum to 1, so a flat area keeps its value and only the edge part, the
		// result minus the pixel, is scaled by alpha. Example: a flat area of 200 stays 200.
		int[] laplacian = new int[] { -1, -1, -1, 
				-1,	9, -1, 
					-1, -1, -1 };
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, bmp.getConfig());
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		float alpha = alphad;
		

		int pixColor = 0;

		int newR = 0;
		int newG = 0;
		int newB = 0;

		int idx = 0;
		
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] source = pixels.clone();

		// The loops skip the one-pixel border, which keeps its source values, so images under 3 px
		// in either dimension come out unchanged.
		for (int i = 1, length = height - 1; i < length; i++) {
			for (int k = 1, len = width - 1; k < len; k++) {
				idx = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						pixColor = source[(i + n) * width + k + m];
						pixR = Color.red(pixColor);
						pixG = Color.green(pixColor);
						pixB = Color.blue(pixColor);

						newR = newR + pixR * laplacian[idx];
						newG = newG + pixG * laplacian[idx];
						newB = newB + pixB * laplacian[idx];
						idx++;
					}
				}
				pixColor = source[i * width + k];
				// Example: a centre of 100 with eight neighbours of 50 gives a sum of 900 − 400 =
				// 500 and an edge part of 400, and with alpha 0.05 the result is 100 + 20 = 120.
				newR = Color.red(pixColor) + (int) ((newR - Color.red(pixColor)) * alpha);
				newG = Color.green(pixColor) + (int) ((newG - Color.green(pixColor)) * alpha);
				newB = Color.blue(pixColor) + (int) ((newB - Color.blue(pixColor)) * alpha);

				newR = Math.min(255, Math.max(0, newR ));
				newG = Math.min(255, Math.max(0, newG ));
				newB = Math.min(255, Math.max(0, newB ));

				// Reads come from the untouched copy, so every pixel sees the original neighbours.
				// Alpha is forced to 255.
				pixels[i * width + k] = Color.argb(255, newR, newG, newB);
				// The sums are reset so that the next pixel starts from zero.
				newR = 0;
				newG = 0;
				newB = 0;
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		// Calculate the time
		long end = System.currentTimeMillis();
		Log.e("sharpenImageAmeliorate", "used time=" + (end - start));
		
		// The result is also handed to ImageCache under this fixed key.
		ImageCache.put("sharpenImageAmeliorate", bitmap);
		return bitmap;

	}
	public void newthread(final Bitmap bitmapd,final float alphd){
		// Runs the sharpen off the UI thread. Message 11 applies the filter and repaints on the
		// main thread.
		// The worker keeps the handler it was started with, since setmemory drops the field.
		final Handler handler = myHandler;
		Runnable sharp = new Runnable(){

			@Override
			public void run() {
				Bitmap sharpenedBitmap = sharpenImageAmeliorate(bitmapd,alphd);
				  Message message = new Message();
		          message.what = 11;
		          message.obj = sharpenedBitmap;
		          handler.sendMessage(message);
			}
		};
		Thread my = new Thread(sharp);
		my.start();
	}
	public void setmemory(){
		// A running sharpen still reads secondBitmap, so it is left to the garbage collector then.
		if(threadflag==0 && secondBitmap!=null && !secondBitmap.isRecycled()){
			secondBitmap.recycle();
			secondBitmap =null;
		}

		if(bitmap!=null){
			bitmap.isRecycled();
		}
		colorMatrix = null;
		myHandler = null;
	}
}

/*
 * A custom View that shows one bitmap through a Matrix inside a square area as wide as the view,
 * and lets one finger pan it and two fingers zoom it. setbitmap must run before the image can
 * show: it copies the image, downsamples and recompresses it through comp and compressImage while
 * a side exceeds 3500 pixels, and sets the starting scale so the shorter side spans the given
 * display width. onTouchEvent then changes the shared matrix, multiple and the wherex/wherey
 * offsets, and onDraw paints the bitmap with that matrix. memory releases the bitmap, after which
 * nothing is drawn.
 */
package com.example.travleshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cutbitmap extends View {
	/**
	 * multiple is the current scale, multipleset the smallest scale allowed (the one setbitmap
	 * starts with), and direction the two-finger spread recorded when the second finger lands.
	 */
	private float x1,y1,x2,y2,direction,direction2,multiple,x3,y3,x4,y4,multipleset;
	private float recx,recy,recwidth,recheight,bitmapheight,bitmapweight;
	private float displayweight;
	private int width,height;
	private Boolean redrec;
	private Paint mypaint;
	private float dx,dy;
	/**
	 * wherex and wherey total the pan applied since the last setScale and stay at or below 0, so
	 * the image can only move left or up from its origin.
	 */
	private float wherex=0,wherey=0;
	private float gox,goy;
	private Bitmap becutbitmap=null;//主图
	private Matrix matrix;

	public cutbitmap( Context context, Bitmap bitmap,float weight) {
		super(context);
	}

	public cutbitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix=new Matrix();
		mypaint=new Paint();
	    mypaint.setColor(Color.RED);
	    mypaint.setStrokeWidth(3);
	    mypaint.setStyle(Style.STROKE);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The rec fields store a centred square whose side is the view height; drawing relies only
	    // on the matrix.
	    height = MeasureSpec.getSize(heightMeasureSpec);
	    width = MeasureSpec.getSize(widthMeasureSpec);
	    recwidth=width;
	    recheight=height;
	    //裁剪区域为正方形
	    recx=(recwidth-recheight)/2;
	    recy=0;
	    // Both dimensions use the width, so the view is always square.
	    setMeasuredDimension(width, width);
	}
	@Override
	protected void onDraw(Canvas canvas) {
	    // Stays empty until setbitmap runs, and again after memory.
	    if(becutbitmap!=null) {
	    	canvas.drawBitmap(becutbitmap, matrix, mypaint);//主图
	    }
	    super.onDraw(canvas);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is compared without masking, so the POINTER_2 cases match only the pointer at
		// index 1.
		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			//单点触控移动
			if(redrec) {
				// A drag moves by a fixed 10 pixels per move event, whatever the distance. The
				// direction comes only from the sign of the offset from the touch-down point, and
				// x1 and y1 are not updated here.
				x2=event.getX();
				y2=event.getY();
				dx=x2-x1;
				dy=y2-y1;
				// When an axis shows no offset, its step is cleared so postTranslate does not move
				// along it.
				if(dx==0) {
					gox=0;
				}
				if(dy==0) {
					goy=0;
				}
				
				//向左移
				if(dx<0) {
					// Left limit example: a 1000-wide bitmap at scale 0.72 with display 720 gives
					// -(720-720)=0, so no horizontal pan is allowed.
					if(wherex-10>-(bitmapweight*multiple-displayweight)) {
						wherex=wherex-10;
						gox=-10;
					}
				}
				//向右移
				if(dx>0) {
					if(wherex+10<0) {
						wherex=wherex+10;
						gox=10;
					}
				}
				//向下移
				if(dy>0) {
					if(wherey+10<0) {
						wherey=wherey+10;
						goy=10;
					}
				}
				//向上
				if(dy<0) {
					if(wherey-10>-(bitmapheight*multiple-displayweight)) {
						wherey=wherey-10;
						goy=-10;
					}
				}
				// postTranslate adds to the current translation, so only the 10-pixel step is
				// passed, not the total.
				matrix.postTranslate(gox,goy);//从上一个位置移动的坐标，不是从原点点
				invalidate();
				gox=0;
				goy=0;
				break;
			}
			//双点触控缩放
			else
			try {
				// A second pointer is expected here; if reading it throws
				// IllegalArgumentException, the move is skipped.
				x1=event.getX(0);
				x2=event.getX(1);
				y1=event.getY(0);
				y2=event.getY(1);
				// Spread is the square root of the summed absolute x and y gaps, e.g. points (0,0)
				// and (30,70) give sqrt(100)=10.
				direction2=(float)Math.sqrt(Math.abs(x1-x2)+Math.abs(y1-y2));
				//放大时宽度最大变为2倍
				if(direction2>direction) {
					if(multiple<2) {
						// setScale replaces the whole matrix and drops any translation, so the pan
						// totals are reset to match.
						wherex=0;
						wherey=0;
						multiple=multiple+0.01f;
						matrix.setScale(multiple,multiple);
						invalidate();
					}
				}
				else 
					//缩小时宽度最小值是设定值
				if(multiple>multipleset) {
					// The clamp keeps the scale from going below multipleset, e.g. 0.245 with a
					// minimum of 0.24 lands on 0.24 instead of 0.235.
					if((multiple-0.01f<multipleset)) {
						wherex=0;
						wherey=0;
						multiple=multipleset;
						
					}
					else {
							wherex=0;
							wherey=0;
							multiple=multiple-0.01f;
						
					}
					matrix.setScale(multiple,multiple);
					invalidate();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Stores the reference point that later drags are measured against.
			x1=event.getX();
			y1=event.getY();
			redrec=true;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears both spreads, so the next pinch starts from a new
			// baseline.
			redrec=true;
			direction=0;
			direction2=0;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			//两个点触碰
			redrec=false;
			x1=event.getX(0);
			x2=event.getX(1);
			y1=event.getY(0);
			y2=event.getY(1);
			// Baseline spread that later move events compare against.
			direction=(float)Math.sqrt(Math.abs(x1-x2)+Math.abs(y1-y2));
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			redrec=true;
			direction=0;
			direction2=0;
			break;
		}
		return true;
	}
	public void setbitmap(Bitmap incutbitmap,float displayweitght) {
		Bitmap cutbitmap=incutbitmap;
		//获得可裁减的备份
		becutbitmap=Bitmap.createBitmap(incutbitmap);
		bitmapheight=incutbitmap.getHeight();
		bitmapweight=incutbitmap.getWidth();
		
		// Each pass targets half the current size, e.g. 8000x6000 becomes 4000x3000 with sample
		// size 2, then 2000x1500, after which the loop stops.
		while(bitmapheight>3500||bitmapweight>3500) {
			cutbitmap=comp(cutbitmap,bitmapweight/2,bitmapheight/2);
			becutbitmap=Bitmap.createBitmap(cutbitmap);
			bitmapheight=cutbitmap.getHeight();
			bitmapweight=cutbitmap.getWidth();
			System.out.println("裁剪过图片了哦"+bitmapheight+":"+bitmapweight);
		}

		System.out.println("图片大小"+bitmapheight+":"+bitmapweight);
		displayweight=displayweitght;
		//等比例缩小 
		//竖图裁剪
		if(bitmapheight>bitmapweight) {
			// Portrait images are scaled by width, e.g. 3000x4000 with display 720 gives 0.24, so
			// the image becomes 720x960 and can pan 240 pixels vertically.
			multiple=displayweitght/cutbitmap.getWidth();
			matrix.setScale(displayweitght/cutbitmap.getWidth(),displayweitght/cutbitmap.getWidth());
			invalidate();
		}
		//横图裁剪
		else {
			System.out.println("图片裁剪2");
			multiple=displayweitght/cutbitmap.getHeight();
			matrix.setScale(displayweitght/cutbitmap.getHeight(),displayweitght/cutbitmap.getHeight());
			invalidate();
		}
		
		// The starting scale becomes the lower limit for pinch zoom.
		multipleset=multiple;
	}
	public void memory() {
		// Must follow setbitmap; afterwards onDraw skips drawing until a new bitmap is set.
		becutbitmap.recycle();
		becutbitmap=null;
	}
	private Bitmap comp(Bitmap image,float w,float h) { 
		Bitmap bb;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中 
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		// Encoded data larger than 1024 KB is re-encoded at quality 50 before decoding.
		if(baos.toByteArray().length / 1024>1024) {
			baos.reset(); 
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos); 
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中 
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); 
		// 把ByteArrayInputStream数据生成图片 
		BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true了 
		newOpts.inJustDecodeBounds = true; 
		
		// The first decode reads only the dimensions into newOpts, so the sample size can be
		// chosen without allocating pixels.
		bb = BitmapFactory.decodeStream(isBm, null, newOpts); 
		newOpts.inJustDecodeBounds = false; 
		int w1 = newOpts.outWidth; 
		int h1 = newOpts.outHeight; 
		float hh = h;
		float ww = w;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可 
		int be = 1;	// be=1表示不缩放 
		// A square image takes the width branch.
		if (w1 >= h1 && w1 > ww) {	// 如果宽度大的话根据宽度固定大小缩放 
			// The integer ratio of the larger side to its target becomes the sample size, e.g.
			// 8000/4000=2.
			be = (int) (newOpts.outWidth / ww); 
		} else if (w1 < h1 && h1 > hh) {	// 如果高度高的话根据高度固定大小缩放 
			be = (int) (newOpts.outHeight / hh); 
		} 
		if (be <= 0) 
			be = 1; 
		// BitmapFactory reads every be-th pixel on each axis, so the decoded image is roughly 1/be
		// as wide and tall.
		newOpts.inSampleSize = be;	// 设置缩放比例 
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了 
		isBm = new ByteArrayInputStream(baos.toByteArray()); 
		bb = BitmapFactory.decodeStream(isBm, null, newOpts); 
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// The pixel size stays the same; only the JPEG quality used for the final decode changes.
		return compressImage(bb);	// 压缩好比例大小后再进行质量压缩 
	}

	//质量缩放
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int options = 100; 
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);	// 质量压缩方法，把压缩后的数据存放到baos中 
		// The quality drops by 10 per pass (100, 90, 80, ...) until the encoded data is at most
		// 500 KB.
		while (baos.toByteArray().length / 1024>500) {	// 循环判断如果压缩后图片是否大于500kb,大于继续压缩	 
		baos.reset();	// 重置baos即清空baos 
		options -= 10;// 每次都减少10 
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);	// 这里压缩options%，把压缩后的数据存放到baos中 
		} 
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());	// 把压缩后的数据baos存放到ByteArrayInputStream中 
		// The result is a new bitmap decoded from the JPEG data, with the same dimensions as its
		// input.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);	// 把ByteArrayInputStream数据生成图片 
		return bitmap; 
	}

}

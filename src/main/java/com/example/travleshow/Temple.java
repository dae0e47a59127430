/*
 * Builds a postcard or poster preview: a cropped photo is drawn into a square window, and the
 * template bitmap is drawn over it. On top come the message, the names or a "By:" line, a location
 * line with a pin icon, and, on postcards, a rotated stamp. set_all takes layout values in
 * template units, where -1 keeps the previous value, decodes the background and converts positions
 * into decoded-bitmap pixels. onMeasure and set_all derive scalex and scaley, which onDraw
 * multiplies in to reach screen pixels. The photo comes from importantMessage.pasteBitmap, reread
 * on each draw, and the nickname and per-column character count live in the "user"
 * SharedPreferences. onDraw paints nothing of its own until setname or set_all sets first_flag, so
 * set_all must run first to supply the bitmap, font styles and coordinates.
 */
package com.example.travleshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.example.camera.Creat_stamp;
import com.example.camera.Drawtext;
import com.example.camera.importantMessage;

/**
 * Coordinates live in three spaces: template units measured against truepicture_w by
 * truepicture_h, pixels of the decoded bitmap, and screen pixels reached by multiplying by scalex
 * and scaley.
 */
public class Temple extends View {
	/**
	 * Reference template size; every conversion divides by these, so they must be nonzero whenever
	 * a position is converted.
	 */
	private int truepicture_w = 1080;
	private int truepicture_h = 1900;
	/**
	 * Top-left of the photo window in template units; Bitmapx and Bitmapy hold the same point in
	 * bitmap pixels.
	 */
	private int true_star_x = 52, true_star_y = 52;
	/**
	 * Side of the square photo window in template units, converted to bitmap pixels afresh on each
	 * draw.
	 */
	private int picture_long = 976;
	private int name_starx = 52;
	private int name_stary = 1140;
	private int toname_starx = 976;
	private int toname_stary = 1770;
	private int qualotion_starx = 190;
	private int qualotion_stary = 1320;
	private int qualotion_long = 510;
	/**
	 * isbig 1 decodes the background at full size; only isbig 0 computes and stores the per-column
	 * character count, and any other value reads it back from preferences.
	 */
	private int isbig;// 对于大图进行分别处理。
	private int name_size = 18;
	private int toname_size = 18;
	private int qualotion_size = 25;
	private String name_color = "#444444";
	private String toname_colorString = "#444444";
	private String qualotion_color = "#444444";
	/**
	 * onDraw skips all content while this is 0; setname and set_all set it to 1.
	 */
	private int first_flag = 0;
	public Bitmap bitmap;
	public Bitmap locationBitmap;
	private String name = "To:___";
	private String toname = "From:_(选填)_";
	private int[] imageid;
	public Paint paint;
	private int height;// 高度
	private int width;// 宽度
	private int Bitmapx, Bitmapy;
	private float scalex, scaley;
	private int from_Alignment;
	private Paint secondePaint, thirdpaint, fourpaint;

	private int picture_widht, picture_height;
	private Canvas mycanvas;// 绘图布
	/**
	 * Line-spacing multiplier given to each StaticLayout: 1.3 for horizontal modes, the caller's
	 * value for vertical ones.
	 */
	private float shu_flag = 1.0f;
	/**
	 * Message layout mode: 0 left, 3 centred, 4 right-aligned horizontal text, 1 columns right to
	 * left, 2 columns left to right.
	 */
	private int shu_or_not = 0;
	/**
	 * Message box height in template units, used only to work out how many characters fit in one
	 * vertical column.
	 */
	private int qualotion_height = 300;
	private int qualotion_left = 0;
	private int qualotion_center = 0;
	private int qualotion_right = 0;
	/**
	 * Distance between vertical columns, already in screen pixels.
	 */
	private int shu_long = 0;
	/**
	 * Box height in bitmap pixels (qualotionx1) and in screen pixels (qualotionx2), both refreshed
	 * by get_shu_string.
	 */
	private int qualotionx1;
	private int qualotionx2;

	private Bitmap stampBitmap;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	private int name_style, toname_style;
	private int qualotion_style;
	private Typeface typeFace;
	private Typeface typeface2, typeface3, typeface4;

	/**
	 * Style values index this array from 1, so name, toname, message and by styles must be 1 to 5
	 * before a draw uses them.
	 */
	String fontname[];
	/**
	 * Only 0 takes the postcard branch in onDraw; every other value draws the poster layout.
	 */
	private int ispostcard = 1;// 0代表明信片；其他代表海报

	private int stampx = 0, stampy = 0, stamplong, stampwidth;
	/**
	 * Rotation in degrees applied around the stamp's centre before the stamp is drawn.
	 */
	private int stampdegree = -180;
	private String timestring;
	private int timex = 0, timey = 0, timesize;
	private String timecolor;
	public Matrix matrix;// 存储矩阵
	private int isdraw = 0;
	private Creat_stamp mycreat;
	private Drawtext mydrawtext;
	private Rect rect1, rect2;
	private Bitmap pasteBitmap;// 裁剪图
	private int to_Alignment;
	private int pastewidth, pasteheight;
	private String by_text;
	private String by_color;
	private int by_size;
	private int by_style;
	private int by_x, by_y;
	private int by_isright;
	private String locationtext;
	private int loca_x, loca_y, loca_size;
	private String location_color;
	private int isadress;
	private int converted = 0;// 1: name, toname and message positions are already in bitmap pixels

	public Temple(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageid = new int[] { R.drawable.template1, R.drawable.template2,
				R.drawable.template3, R.drawable.template4,
				R.drawable.template5, R.drawable.template6,
				R.drawable.template7, R.drawable.template8,
				R.drawable.template9, R.drawable.template10,
				R.drawable.template11, R.drawable.template12,
				R.drawable.template13, R.drawable.template14,
				R.drawable.template15, R.drawable.template16,
				R.drawable.template17, R.drawable.template18,
				R.drawable.template19, R.drawable.template20,
				R.drawable.template21, R.drawable.template22,
				R.drawable.template23, R.drawable.template24 };
		paint = new Paint();
		matrix = new Matrix();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes the default template at reduced resolution, so every position below is converted
		// against the decoded size rather than the template's nominal size.
		opts.inSampleSize = 2;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.t1,
				opts);
		// 计算成相对应的位置
		picture_height = bitmap.getHeight();
		picture_widht = bitmap.getWidth();
		// Multiplying before dividing keeps integer precision: with a 540-pixel-wide bitmap, 52 *
		// 540 / 1080 = 26, whereas dividing first would truncate the ratio 540 / 1080 to 0.
		Bitmapx = true_star_x * picture_widht / truepicture_w;
		Bitmapy = true_star_y * picture_height / truepicture_h;

		name_starx = name_starx * picture_widht / truepicture_w;
		name_stary = name_stary * picture_height / truepicture_h;

		toname_starx = toname_starx * picture_widht / truepicture_w;
		toname_stary = toname_stary * picture_height / truepicture_h;

		qualotion_starx = qualotion_starx * picture_widht / truepicture_w;
		qualotion_stary = qualotion_stary * picture_height / truepicture_h;
		qualotion_long = qualotion_long * picture_widht / truepicture_w;
		// 获取裁剪图
		String pathString = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/cutpitch4.jpg";
		pasteBitmap = BitmapFactory.decodeFile(pathString);
		pastewidth = pasteBitmap.getWidth();
		pasteheight = pasteBitmap.getHeight();
		share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		myedit = share.edit();
		fontname = new String[] { "a.ttf", "b.ttf", "f.TTF", "d.ttf", "b.ttf" };
		locationBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.location_2x);
		secondePaint = new Paint();
		thirdpaint = new Paint();
		fourpaint = new Paint();
		mycreat = new Creat_stamp(context);
		mydrawtext = new Drawtext(context);
		// The default positions were converted above, so set_all treats any later -1 positions as
		// already in bitmap pixels.
		converted = 1;
	}

	/**
	 * importantMessage.pasteBitmap must be non-null before this runs.
	 */
	public Temple(Context context) {
		// No template bitmap is decoded here and converted stays 0, so the first set_all must pass
		// a background, and it then converts every position, defaults included.
		super(context);
		share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		myedit = share.edit();
		fontname = new String[] { "a.ttf", "b.ttf", "f.TTF", "d.ttf", "b.ttf" };
		// The "From:" text uses the stored nickname, or the placeholder when none is saved.
		toname = "From:" + share.getString("nickname", "_(选填)_");
		locationBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.location_2x);
		imageid = new int[] { R.drawable.template1, R.drawable.template2,
				R.drawable.template3, R.drawable.template4,
				R.drawable.template5, R.drawable.template6,
				R.drawable.template7, R.drawable.template8,
				R.drawable.template9, R.drawable.template10,
				R.drawable.template11, R.drawable.template12,
				R.drawable.template13, R.drawable.template14,
				R.drawable.template15, R.drawable.template16,
				R.drawable.template17, R.drawable.template18,
				R.drawable.template19, R.drawable.template20,
				R.drawable.template21, R.drawable.template22,
				R.drawable.template23, R.drawable.template24 };
		paint = new Paint();
		paint.setAntiAlias(true);
		secondePaint = new Paint();
		thirdpaint = new Paint();
		fourpaint = new Paint();
		matrix = new Matrix();
		mycreat = new Creat_stamp(context);
		mydrawtext = new Drawtext(context);
		// The photo is shared with importantMessage; its width and height captured here become the
		// source rectangle in onDraw.
		pasteBitmap = importantMessage.pasteBitmap;

		pastewidth = pasteBitmap.getWidth();
		pasteheight = pasteBitmap.getHeight();
	}

	/**
	 * Both sizes are taken from the specs whatever their mode, and the template is stretched
	 * separately on each axis to fill the view.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		// 设置缩放比例
		scalex = (float) width / picture_widht;
		scaley = (float) height / picture_height;
		matrix.setScale(scalex, scaley);

		setMeasuredDimension(width, height);
	}

	/**
	 * The photo is painted first and the template over it, so the photo shows only where the
	 * template is transparent.
	 */
	protected void onDraw(Canvas canvas) {
		if (first_flag > 0) {
			rect1 = new Rect(0, 0, pastewidth, pasteheight);
			// The destination is square, with both sides taken from picture_long scaled by scalex,
			// plus 3 pixels of overlap: picture_long 976 on a 540/1080 bitmap gives 488, times 2.0
			// is 976, so with Bitmapx 26 the right edge is 52 + 976 + 3 = 1031.
			rect2 = new Rect((int) (Bitmapx * scalex),
					(int) (Bitmapy * scaley),
					(int) ((picture_long * picture_widht / truepicture_w)
							* scalex + Bitmapx * scalex + 3),
					(int) ((picture_long * picture_widht / truepicture_w)
							* scalex + Bitmapy * scaley + 3));
			// Read at each draw: the chooser's onResume decodes a new one after case 166 recycles it.
			pasteBitmap = importantMessage.pasteBitmap;
			canvas.drawBitmap(pasteBitmap, rect1, rect2, paint);
			// 模板
			matrix.setScale(scalex, scaley);
			canvas.drawBitmap(bitmap, matrix, paint);

			// In the horizontal modes the restore inside each case undoes this save and the
			// translate, so the name and location text that follow start from the unshifted
			// canvas.
			canvas.save();
			// qualotion_style is 1-based into fontname, and the font file is loaded from assets on
			// every draw.
			typeFace = Typeface.createFromAsset(getResources().getAssets(),
					fontname[qualotion_style - 1]);
			if (!message.equals("")) {
				TextPaint tp = new TextPaint();
				tp.setColor(Color.parseColor(qualotion_color));
				tp.setStyle(Paint.Style.FILL);
				// The text size is used in raw screen pixels, not multiplied by the scale factors.
				tp.setTextSize(qualotion_size);
				tp.setTypeface(typeFace);
				tp.setAntiAlias(true);

				System.out.println("排版模式" + shu_or_not);
				switch (shu_or_not) {
				case 0:// 横着，的排版默认是左的。
					// The wrap width is the message box in screen pixels, e.g. 255 * 2.0 = 510, so
					// lines break at the box's right edge.
					StaticLayout myStaticLayout3 = new StaticLayout(message,
							tp, (int) (qualotion_long * scalex),
							Layout.Alignment.ALIGN_NORMAL, shu_flag, 0, false);

					canvas.translate(qualotion_starx * scalex, qualotion_stary
							* scaley);
					myStaticLayout3.draw(canvas);
					canvas.restore();// 必须restore才能影响下面的文字
					break;
				case 1:// 竖排，从右往左
					// Each array entry is one column of at most the per-column character count.
					String[] real_shu = get_shu_string();
					int traslate_x = 0;
					// 竖排，横着走遍历
					for (int j = 0; j < real_shu.length; j++) {
						canvas.save();
						// 每个字后加换行，竖着排列
						String twoString = "";
						// A newline after every character makes the narrow layout stack them one
						// per line: "春风" becomes "春\n风\n".
						for (int i = 0; i < real_shu[j].length(); i++) {
							twoString += real_shu[j].substring(i, i + 1) + "\n";
						}
						// The 23-pixel layout width centres each character in its column.
						StaticLayout myStaticLayout = new StaticLayout(
								twoString, tp, 23, Layout.Alignment.ALIGN_CENTER,
								shu_flag, 0, false);

						switch (shu_or_not) {
						case 1:

							// Columns start at the right edge of the message box in mode 1 and
							// at its left edge in mode 2. Each next column moves shu_long screen
							// pixels left in mode 1 and right in mode 2, and the inner switch
							// picks the direction.
							canvas.translate((qualotion_starx + qualotion_long)
									* scalex - traslate_x, qualotion_stary
									* scaley);
							break;

						case 2:
							canvas.translate(qualotion_starx
									* scalex + traslate_x, qualotion_stary
									* scaley);

							break;
						default:
							break;
						}
						myStaticLayout.draw(canvas);
						canvas.restore();
						// Column j sits j * shu_long pixels from the starting edge: with shu_long
						// 40 the offsets are 0, 40, 80.
						traslate_x += shu_long;
					}
					break;
				case 2:// 竖排，从左往右
					// The same column loop as mode 1; because shu_or_not is 2 here, only the inner
					// switch's case 2 runs, so the columns advance rightward from the box's left
					// edge.
					String[] real_shu1 = get_shu_string();
					int traslate_x1 = 0;

					for (int j = 0; j < real_shu1.length; j++) {
						canvas.save();
						String twoString = "";
						for (int i = 0; i < real_shu1[j].length(); i++) {
							twoString += real_shu1[j].substring(i, i + 1)
									+ "\n";
						}
						StaticLayout myStaticLayout = new StaticLayout(
								twoString, tp, 23, Layout.Alignment.ALIGN_CENTER,
								shu_flag, 0, false);
						switch (shu_or_not) {
						case 1:
							canvas.translate((qualotion_starx + qualotion_long)
									* scalex - traslate_x1, qualotion_stary
									* scaley);
							break;

						case 2:
							canvas.translate(qualotion_starx
									* scalex + traslate_x1, qualotion_stary
									* scaley);

							break;
						default:
							break;
						}
						myStaticLayout.draw(canvas);
						canvas.restore();
						traslate_x1 += shu_long;
					}
					break;

				// Each line is centred within the box width.
				case 3:
					StaticLayout myStaticLayout = new StaticLayout(message, tp,
							(int) (qualotion_long * scalex),
							Layout.Alignment.ALIGN_CENTER, shu_flag,
							0, false);

					canvas.translate(qualotion_starx * scalex,
							qualotion_stary * scaley);
					myStaticLayout.draw(canvas);
					canvas.restore();// 必须restore才能影响下面的文字
					break;
				// ALIGN_OPPOSITE pushes each line against the box's right edge for left-to-right
				// text.
				case 4:
					StaticLayout myStaticLayout2 = new StaticLayout(message,
							tp, (int) (qualotion_long * scalex),
							Layout.Alignment.ALIGN_OPPOSITE, shu_flag, 0, false);

					canvas.translate(qualotion_starx * scalex,
							qualotion_stary * scaley);
					myStaticLayout2.draw(canvas);
					canvas.restore();// 必须restore才能影响下面的文字
					break;
				default:
					StaticLayout myStaticLayout4 = new StaticLayout(message,
							tp, (int) (qualotion_long * scalex),
							Layout.Alignment.ALIGN_NORMAL, shu_flag, 0, false);

					canvas.translate(qualotion_starx * scalex,
							qualotion_stary * scaley);
					myStaticLayout4.draw(canvas);
					canvas.restore();// 必须restore才能影响下面的文字

					break;
				}

			}
			// Postcard layout: the two name lines, an optional location line, then the stamp.
			if (ispostcard == 0) {// 明信片
				// 首先写字
				typeface2 = Typeface.createFromAsset(getResources().getAssets(),
						fontname[toname_style - 1]);
				// Positions go in as bitmap pixels together with scalex and scaley; the toname
				// text uses to_Alignment, and the name text below uses from_Alignment.
				mydrawtext.drawtext(canvas, paint, toname, toname_starx,
						toname_stary, toname_size, scalex, scaley,
						toname_colorString, typeface2, to_Alignment);

				typeface3 = Typeface.createFromAsset(getResources().getAssets(),
						fontname[name_style - 1]);
				mydrawtext.drawtext(canvas, secondePaint, name, name_starx,
						name_stary, name_size, scalex, scaley, name_color,
						typeface3, from_Alignment);

				// The location text shares the toname font style.
				typeface4 = Typeface.createFromAsset(getResources().getAssets(),
						fontname[toname_style - 1]);
				// The location line and icon are drawn only when isadress is 1.
				if (isadress == 1) {
					// With to_Alignment 1 the icon sits at loca_x and the text is shifted right by
					// 1.8 font sizes: loca_x 100 and size 20 put the text at 136.
					if (to_Alignment == 1) {
						// 地址文字右移，图标画在左边
						mydrawtext.drawtext(canvas, thirdpaint, locationtext,
								(int) (loca_x + loca_size * 1.8), loca_y,
								loca_size, scalex, scaley, location_color,
								typeface4, 1);
						Rect recta = new Rect(0, 0, locationBitmap.getWidth(),
								locationBitmap.getHeight());
						// The icon is a square loca_size screen pixels wide, whose bottom sits a
						// sixth of the size below the scaled baseline: a baseline of 800 and size
						// 24 give a top of 780 and a bottom of 804.
						Rect rectb = new Rect((int) (loca_x * scalex),
								(int) (loca_y * scaley + loca_size / 6.0f)
										- loca_size,
								(int) (loca_size + loca_x * scalex),
								(int) (loca_y * scaley + loca_size / 6.0f));
						canvas.drawBitmap(locationBitmap, recta, rectb, paint);
					} else {
						// 画地址
						mydrawtext.drawtext(canvas, thirdpaint, locationtext,
								loca_x, loca_y, loca_size, scalex, scaley,
								location_color, typeface4, 0);
						// 定位图标画在文字左边
						Rect recta = new Rect(0, 0, locationBitmap.getWidth(),
								locationBitmap.getHeight());
						// The icon is placed left of loca_x by an estimate from the character
						// count: at 900 with 5 characters of size 20, left = 900 - 5 * 21.3 - 20 /
						// 3.4, about 787, and right = (int)(900 - 5 * 21.5 - 20 / 3) + 20 = 805.
						Rect rectb = new Rect(
								(int) ((loca_x * scalex
										- locationtext.length()
										* (loca_size + 1.3) - loca_size / 3.4)),
								(int) (loca_y * scaley + loca_size / 6f)
										- loca_size, (int) ((loca_x * scalex
										- locationtext.length()
										* (loca_size + 1.5) - loca_size / 3f))
										+ loca_size,
								(int) (loca_y * scaley + loca_size / 6f));
						canvas.drawBitmap(locationBitmap, recta, rectb, fourpaint);
					}

				}
				// The pivot is the stamp's centre in screen pixels, e.g. stampx 400, width 100 and
				// scalex 2 give x 900; the restore keeps the rotation off anything drawn later.
				canvas.save();
				// 绕邮票中心旋转
				canvas.rotate(stampdegree, (int) (stampx * scalex + stampwidth
						* scalex / 2.0f), (int) (stampy * scaley + stamplong
						* scaley / 2.0f));

				// stampBitmap is set only when set_all received a stamp resource other than -1.
				mycreat.draw_stamp(canvas, fourpaint, stampBitmap, stampx,
						stampy, stamplong, stampwidth, timex, timey, timesize,
						timecolor, timestring, scalex, scaley);
				canvas.restore();
			} else {// 海报

				// 首先写字
				typeface2 = Typeface.createFromAsset(getResources().getAssets(),
						fontname[by_style - 1]);

				// Both the byline and the location text use by_style in the poster layout.
				typeface3 = Typeface.createFromAsset(getResources().getAssets(),
						fontname[by_style - 1]);
				// With by_isright 0 the texts are drawn with alignment 1 and the icon sits at
				// loca_x; otherwise alignment 0 is used and the icon is placed to the left, as on
				// postcards.
				if (by_isright == 0) {
					// The label is built from the stored nickname, which is empty when none is
					// saved.
					mydrawtext.drawtext(canvas, secondePaint, "By:"
							+ share.getString("nickname", ""), by_x, by_y,
							by_size, scalex, scaley, by_color,
							typeface2, 1);
					mydrawtext.drawtext(canvas, thirdpaint, locationtext,
							(int) (loca_x + loca_size * 1.8), loca_y,
							loca_size, scalex, scaley, location_color,
							typeface3, 1);
					// 定位图标
					Rect recta = new Rect(0, 0, locationBitmap.getWidth(),
							locationBitmap.getHeight());
					Rect rectb = new Rect((int) (loca_x * scalex),
							(int) (loca_y * scaley + loca_size / 6.0f)
									- loca_size,
							(int) (loca_size + loca_x * scalex),
							(int) (loca_y * scaley + loca_size / 6.0f));
					canvas.drawBitmap(locationBitmap, recta, rectb, paint);

				} else {
					mydrawtext.drawtext(canvas, secondePaint, "By:"
							+ share.getString("nickname", ""), by_x, by_y,
							by_size, scalex, scaley, by_color,
							typeface2, 0);
					mydrawtext.drawtext(canvas, thirdpaint, locationtext,
							loca_x, loca_y, loca_size, scalex, scaley,
							location_color, typeface3, 0);
					// 定位图标
					Rect recta = new Rect(0, 0, locationBitmap.getWidth(),
							locationBitmap.getHeight());
					Rect rectb = new Rect(
							(int) ((loca_x * scalex - locationtext.length()
									* (loca_size + 1.3) - loca_size / 3.4)),
							(int) (loca_y * scaley + loca_size / 6f)
									- loca_size,
							(int) ((loca_x * scalex - locationtext.length()
									* (loca_size + 1.5) - loca_size / 3f))
									+ loca_size,
							(int) (loca_y * scaley + loca_size / 6f));
					canvas.drawBitmap(locationBitmap, recta, rectb, paint);

				}
				System.out.println("计算好的位置" + loca_x + "by的x" + by_x);

			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Only the reference values change; positions already converted are not recomputed, so the new
	 * size affects the photo window side on the next draw and any later set_by or set_all
	 * conversion.
	 */
	public void set_picture_true_w_and_y(int windowwight, int windowheight,
			int picturelong) {
		truepicture_w = windowwight;
		truepicture_h = windowheight;
		picture_long = picturelong;
		invalidate();
	}

	public void drawtext() {
		paint.setStrokeWidth(3);
		paint.setColor(Color.RED);
		// The text goes onto a mutable copy of the template, which onDraw shows.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mycanvas = new Canvas(bitmap);
		// The coordinates are bitmap pixels, so on screen the text appears at 200 * scalex.
		mycanvas.drawText("写下了", 200, 200, paint);

		invalidate();
	}

	/**
	 * Only stored; Bitmapx and Bitmapy are recomputed from these on the next set_all call.
	 */
	public void starx_andY(int x, int y) {
		true_star_x = x;
		true_star_y = y;
	}

	/**
	 * Placeholder text shown until setmenssage supplies a message.
	 */
	private String message = "正在加载中，请耐性等候哟~~~";

	/**
	 * linespace is used only by the vertical modes 1 and 2; the horizontal modes fix the spacing
	 * at 1.3.
	 */
	public void setmenssage(String menssages, int shu_or_h, int paixushu_long,
			float linespace) {
		// 0、3、4 横排（左、中、右对齐）；1、2 竖排
		switch (shu_or_h) {
		case 0:
			message = menssages;
			shu_or_not = 0;
			shu_flag = 1.3f;
			break;
		case 1:
			message = menssages;
			shu_flag = linespace;
			shu_or_not = 1;
			break;
		case 2:
			message = menssages;
			shu_flag = linespace;
			shu_or_not = 2;
			break;

		case 3:
			shu_or_not = 3;
			shu_flag = 1.3f;
			message = menssages;
			break;
		case 4:
			shu_or_not = 4;
			shu_flag = 1.3f;
			message = menssages;
			break;
		// An unknown mode replaces only the text and keeps the previous layout mode and spacing.
		default:
			message = menssages;
			break;
		}
		shu_long = paixushu_long;// 竖排的列距

		invalidate();
	}

	public void setname(String From_name, String To_name) {
		name = From_name;
		toname = To_name;
		first_flag = 1;
		invalidate();
	}

	/**
	 * The position is converted with the current bitmap and reference sizes, so this should follow
	 * the set_all that decodes the background; the colour is given without its leading '#'.
	 */
	public void set_by(String By, int x_by, int y_by, int size_by,
			int right_flag, String color_by, int style_by) {
		by_text = By;
		by_color = "#" + color_by;
		by_size = size_by;
		by_style = style_by;
		by_isright = right_flag;
		// Template to bitmap pixels: x_by 540 on a 540-wide bitmap with a 1080 reference gives
		// 270.
		by_x = picture_widht * x_by / truepicture_w;
		by_y = picture_height * y_by / truepicture_h;
		invalidate();

	}

	// 设立layout解析的值，时间和位置也有，还有(名字)；-1 表示不设置
	public void set_all(int windowwight, int windowheight, int background,
			int bitmap_width, int bitmap_height, int x, int y, int width_size,
			int name_x, int name_y, int name_size, String name_color,
			int name_ziti, int name_Alignment,
			int message_x, int message_y, int message_width, int message_hight,
			int message_size,

			int message_ziti, String message_color, int toname_x,
			int toname_y, int toname_size, String toname_color, int toname_ziti,
			int to_Alignmen, int ispostcard_t,
			int stamp_bitmap, int x_stamp, int y_stamp, int degree_stamp,
			int stamplong_t, int stampwidth_t,
			int x_time, int y_time, int time_size, String time_color,
			String time_string,
			int isadress_t, String addess, int locationx, int locationy,
			int loca_ziti_size, String loca_ziti_color, int isbig_t) {
		// to_Alignment takes the name alignment argument and from_Alignment the toname one; onDraw
		// pairs to_Alignment with the toname text and the location icon, and from_Alignment with
		// the name text.
		to_Alignment = name_Alignment;
		from_Alignment = to_Alignmen;
		isbig = isbig_t;
		isadress = isadress_t;
		stampx = x_stamp;
		stampy = y_stamp;
		stampdegree = degree_stamp;
		stamplong = stamplong_t;
		stampwidth = stampwidth_t;
		timex = x_time;
		timey = y_time;
		timesize = time_size;
		timecolor = time_color;
		timestring = time_string;
		locationtext = addess;
		loca_x = locationx;
		loca_y = locationy;
		loca_size = loca_ziti_size;
		// Only the location colour gets a '#' added; the name, message and toname colours must
		// already carry one for Color.parseColor.
		location_color = "#" + loca_ziti_color;

		// With -1 the previous stamp bitmap stays in use.
		if (stamp_bitmap != -1) {
			stampBitmap = BitmapFactory.decodeResource(getResources(),
					stamp_bitmap);
		}
		// 对于大图进行处理
		if (background != -1) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (isbig != 1) {
				// 不是大图片
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are decoded.
				BitmapFactory.decodeResource(getResources(), background, opts);
				int bitmapheight = opts.outHeight;
				int bitmapwidth = opts.outWidth;
				int t_h = windowheight;
				int t_w = windowwight;

				// 计算比例
				int w_scale = bitmapwidth / t_w;
				// Integer ratio of image to window: 2160 by 3800 into 1080 by 1900 gives 2 and 2,
				// so the subsample is 2; the window sizes must be nonzero.
				int h_scale = bitmapheight / t_h;
				int scaling = 0;// 求出要缩小多少倍
				if (w_scale > h_scale) {
					scaling = w_scale;
				} else {
					scaling = h_scale;
				}
				opts.inJustDecodeBounds = false;
				// BitmapFactory treats values below 1 as 1 and rounds other values down to a power
				// of two, so a ratio of 3 decodes at half size.
				opts.inSampleSize = scaling;
			} else {
				opts.inSampleSize = 1;
			}
			bitmap = BitmapFactory.decodeResource(getResources(), background,
					opts);
		}

		// 模板的参数
		if (bitmap_width != -1) {
			// Each -1 argument below leaves the previous value in place, whether that is a default
			// or an earlier setting.
			truepicture_w = bitmap_width;
		}
		if (bitmap_height != -1) {
			truepicture_h = bitmap_height;
		}
		if (x != -1) {
			true_star_x = x;
		}
		if (y != -1) {
			true_star_y = y;
		}

		if (width_size != -1) {
			picture_long = width_size;
		}

		// Name文字的参数
		if (name_x != -1) {
			name_starx = name_x;
		}
		if (name_y != -1) {
			name_stary = name_y;
		}
		if (name_size != -1) {
			this.name_size = name_size;
		}
		if (!name_color.equals("-1")) {
			this.name_color = name_color;
		}
		if (name_ziti != -1) {
			this.name_style = name_ziti;
		}

		// 文字属性
		if (message_x != -1) {
			qualotion_starx = message_x;
		}
		if (message_y != -1) {
			qualotion_stary = message_y;
		}
		if (message_width != -1) {
			this.qualotion_long = message_width;
		}
		if (message_hight != -1) {
			this.qualotion_height = message_hight;
		}
		if (!message_color.equals("-1")) {
			this.qualotion_color = message_color;
		}
		if (message_ziti != -1) {
			this.qualotion_style = message_ziti;
		}

		if (message_size != -1) {
			this.qualotion_size = message_size;
		}
		if (!toname_color.equals("-1")) {
			this.toname_colorString = toname_color;
		}
		if (toname_size != -1) {
			this.toname_size = toname_size;
		}

		if (toname_x != -1) {
			this.toname_starx = toname_x;
		}

		if (toname_y != -1) {
			this.toname_stary = toname_y;
		}

		if (toname_ziti != -1) {
			this.toname_style = toname_ziti;
		}
		// Unlike the other fields, the postcard flag is overwritten on every call.
		ispostcard = ispostcard_t;
		// 换算成实际位图上的坐标
		picture_height = bitmap.getHeight();
		// If no background was passed, these sizes come from the previously loaded bitmap.
		picture_widht = bitmap.getWidth();
		Bitmapx = true_star_x * picture_widht / truepicture_w;
		Bitmapy = true_star_y * picture_height / truepicture_h;

		// A position given as -1 keeps its earlier value, already converted after the first call.
		if (name_x != -1 || converted == 0) {
			name_starx = name_starx * picture_widht / truepicture_w;
		}
		if (name_y != -1 || converted == 0) {
			name_stary = name_stary * picture_height / truepicture_h;
		}

		// The location, stamp and time fields are assigned from the arguments on every call, so
		// converting them unconditionally never converts a value twice; stamp height uses the
		// height ratio and stamp width the width ratio.
		loca_x = loca_x * picture_widht / truepicture_w;
		loca_y = loca_y * picture_height / truepicture_h;

		stampx = stampx * picture_widht / truepicture_w;
		stampy = stampy * picture_height / truepicture_h;
		stamplong = stamplong * picture_height / truepicture_h;
		stampwidth = stampwidth * picture_widht / truepicture_w;
		timex = timex * picture_widht / truepicture_w;
		timey = timey * picture_height / truepicture_h;

		if (toname_x != -1 || converted == 0) {
			toname_starx = toname_starx * picture_widht / truepicture_w;
		}
		if (toname_y != -1 || converted == 0) {
			toname_stary = toname_stary * picture_height / truepicture_h;
		}

		if (message_x != -1 || converted == 0) {
			qualotion_starx = qualotion_starx * picture_widht / truepicture_w;
		}
		if (message_y != -1 || converted == 0) {
			qualotion_stary = qualotion_stary * picture_height / truepicture_h;
		}
		if (message_width != -1 || converted == 0) {
			this.qualotion_long = this.qualotion_long * picture_widht
					/ truepicture_w;
		}
		// Nothing here calls invalidate; the new layout appears on the next draw, for example
		// after setname or setmenssage.
		converted = 1;
		first_flag = 1;
		// These use the last measured view size; before the first onMeasure they are 0, and
		// onMeasure then recomputes them.
		scalex = (float) width / picture_widht;
		scaley = (float) height / picture_height;
	}

	/**
	 * Draws text on the canvas, rotated around its start point.
	 * 
	 * @param canvas
	 * @param text
	 * @param startX
	 *            Horizontal starting position for text.
	 * @param startY
	 *            Vertical starting position for text (remember 0 is the top).
	 */
	public void drawText(Canvas canvas, String text, float startX,
			float startY, Paint fourpaint, float degree) {
		// Rotating back by the negative angle undoes the turn without save and restore, and a zero
		// angle skips both rotations.
		if (degree != 0) {
			canvas.rotate(degree, startX, startY);
		}
		canvas.drawText(text, startX, startY, fourpaint);
		if (degree != 0) {
			canvas.rotate(-degree, startX, startY);
		}
	}

	// 把每一行按 maxnumber 个字切分，每段后加换行
	public String get_cai(String despcrip, int maxnumber) {
		// Breaks each line into chunks of maxnumber characters, each followed by a newline:
		// "abcdefg" with 3 gives "abc\ndef\ng\n"; maxnumber must be at least 1.
		String result = "";
		String[] lines = despcrip.split("\n");
		for (int i = 0; i < lines.length; i++) {

			// Lines at or under the limit are copied whole, and split drops trailing empty lines
			// from the input.
			if (lines[i].length() > maxnumber) {
				// 计算有几组maxnumber的字符串
				int len = lines[i].length() / maxnumber;
				int yushu = lines[i].length() % maxnumber;
				if (yushu != 0) {
					len += 1;
				}
				for (int j = 0; j < len; j++) {

					if (j < len - 1) {
						result += lines[i].substring(j * maxnumber, j * maxnumber
								+ maxnumber)
								+ "\n";
					} else {// 结尾段长度
						result += lines[i].substring(j * maxnumber,
								lines[i].length())
								+ "\n";
					}

				}
			} else {
				result += lines[i] + "\n";
			}

		}

		return result;
	}

	// 在逗号和句号后面加换行（后面已是换行的除外）
	public String get_cai_text(String qualotion) {
		// The sentinel "我" lets the loop look one character ahead; the loop stops before the
		// sentinel, so it never reaches the result.
		String qualotions = qualotion + "我";
		String result = "";
		for (int i = 0; i < qualotions.length() - 1; i++) {
			String text = qualotions.substring(i, i + 1);
			if (text.equals(",") || text.equals(".") || text.equals("，")
					|| text.equals("。")) {
				// A newline is added after a comma or full stop only when a real character follows
				// that is not already a newline: "你好，世界。" becomes "你好，\n世界。", with no newline
				// after the final "。".
				if (i < qualotions.length() - 2) {
					String text_zai = qualotions.substring(i + 1, i + 2);
					if (!text_zai.equals("\n")) {
						result += text + "\n";
					} else {
						result += text;
					}
				} else {
					result += text;
				}
			} else {
				result += text;
			}
		}
		return result;

	}

	public String get_shu_text(String[] da, String qualotion_textq) {

		// row becomes the index of the first line that reaches the greatest length, because
		// shorter lines are overwritten with the running longest; da must have at least as many
		// entries as the text has lines.
		int row = 0;// the number of coloum;
		String[] temp = qualotion_textq.split("\n");
		for (int i = 1; i < temp.length; i++) {
			if (temp[i].length() > temp[i - 1].length()) {
				row = i;
			} else {
				temp[i] = temp[i - 1];
			}
		}
		String content = "";// the true string.
		String content_str = "";
		// Builds one output row for each character position, up to and including da[row].length(),
		// so the last row is padding only. Entries are prepended, so da[0] ends up rightmost:
		// {"ab","c"} gives rows "c a " and "     b ".
		for (int j = 0; j <= da[row].length(); j++) {// the row.
			for (int i = 0; i < da.length; i++) {// the coloum
				if (da[i].length() > j) {
					String text = da[i].substring(j, j + 1);
					content = text + " " + content;
				} else {
					// Five spaces pad a column that has no character at this position.
					content = "     " + content;
				}

				if ((i == (da.length - 1))) {
					content_str += "\n" + content;
					content = "";
				}
			}

		}
		// The result starts with an ideographic space, and every row begins with a newline.
		return "\u3000" + content_str;

	}

	public String[] get_shu_string() {
		String qualotion_textq = message;

		// Box height to bitmap pixels, then to screen pixels: 300 on a 950/1900 bitmap is 150, and
		// with scaley 2 that is 300, which at size 25 gives 12 characters per column.
		qualotionx1 = qualotion_height * picture_height / truepicture_h;
		qualotionx2 = (int) (qualotionx1 * scaley);
		int number;
		// commit writes synchronously, and this runs on every vertical-mode draw when isbig is 0.
		if (isbig == 0) {
			number = qualotionx2 / qualotion_size;
			myedit.putInt("qualotionnumber", number);// 记录每列字数，大图时使用
			myedit.commit();

		} else {
			// Other isbig values reuse the last count stored, or 4 if none has been stored.
			number = share.getInt("qualotionnumber", 4);
		}
		// Line breaks are added after punctuation first, then the lines are cut to the per-column
		// length, so each element becomes one column.
		String despcrip = get_cai_text(qualotion_textq);
		String[] columns = get_cai(despcrip, number).split("\n");
		return columns;
	}

}

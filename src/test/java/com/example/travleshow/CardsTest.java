/*
 * Robolectric tests for the card chooser, the names page, the share page and the join page. Each
 * rendered card is checked pixel by pixel against a solid-colour photo and the templates' corner
 * colours. Before each test, @Before stores a city and a photo id in the "user" preferences and
 * writes a 600x600 JPEG in PHOTO that importantMessage.picture3 points to, so the card's photo
 * window has a known colour. Pages are measured on a 1080x1900 design grid that at and ink scale
 * to the bitmap. Fixtures supplies login and point reads against the local HTTP server. A test
 * clicks with click, then inspects the result through started, saved and page.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.camera.importantMessage;
import com.example.camera.original;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixes the screen size, so the pager's pages, and the scaling that at and ink apply, do not
 * depend on the runner's default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h950dp")
public class CardsTest {
	/**
	 * Fill colour of every written test photo. near compares against it with a tolerance because
	 * JPEG compression shifts the channels a little.
	 */
	static final int PHOTO = Color.rgb(40, 200, 80);
	/**
	 * Quotation passed to the chooser as the qualotion extra. It mixes Latin and CJK text with a
	 * full-width comma.
	 */
	static final String QUOTE = "Travel far，看见世界。";
	Context app;
	SharedPreferences user;

	/**
	 * The postcard test expects the names page's address field to show the city. The campaign test
	 * expects now_commit to equal photo_id. picture3 is the photo the cards draw in their window.
	 */
	@Before
	public void photo() throws Exception {
		app = RuntimeEnvironment.getApplication();
		user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		user.edit().putString("city", "Dali").putString("photo_id", "3").commit();
		importantMessage.picture3 = write("cutpitch4.jpg", 600, 600);
	}

	/**
	 * Writes a w×h JPEG filled with PHOTO at quality 100 to external storage and returns its path.
	 * A file of the same name is overwritten, which is how the share test preloads cutpitch3.jpg.
	 */
	static String write(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f.getPath();
	}

	Choice_temple_Activity open() {
		// setup() runs create, start and resume, so the layout exists before any click.
		return Robolectric.buildActivity(Choice_temple_Activity.class, new Intent().putExtra("qualotion", QUOTE)).setup().get();
	}

	static void click(Activity a, int id) {
		// The looper is drained after the click so work the click posted has run before the test
		// inspects anything.
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static int current(Activity a) {
		return ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
	}

	// the pager's current page, laid out
	static Temple shown(Activity a) {
		// Forces a measure and layout pass at the pager's own size, so each child's left edge
		// matches its page index before the search below.
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewpager);
		vp.measure(MeasureSpec.makeMeasureSpec(vp.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vp.getHeight(), MeasureSpec.EXACTLY));
		vp.layout(vp.getLeft(), vp.getTop(), vp.getRight(), vp.getBottom());
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i);
			// ViewPager puts page i at left = i × width, so on a pager 1000 px wide item 11 sits
			// at x 11000, and that child is the one shown.
			if (v.getLeft() == vp.getCurrentItem() * vp.getWidth())
				return (Temple) v;
		}
		// Reached when no laid-out child sits at the current item's offset.
		throw new AssertionError("no page");
	}

	// the pager's current page as drawn
	static Bitmap page(Activity a) {
		View v = shown(a);
		// The bitmap has the page's own pixel size; at and ink later scale design coordinates onto
		// it.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	// what a card draws: each line's x, y, size and font, the message's font, the location icon's place
	static class Rec extends Canvas {
		/**
		 * Keyed by the drawn string, so a line drawn twice keeps only its last call. Each value is
		 * {x, y, text size}.
		 */
		Map<String, float[]> at = new HashMap<String, float[]>();
		Map<String, Typeface> font = new HashMap<String, Typeface>();
		/**
		 * Only the CharSequence-range overload sets this, so it stays null unless the card draws
		 * its message through that overload.
		 */
		Typeface message;
		/**
		 * Taken from the card before drawing, so drawBitmap can recognise the location icon by
		 * reference.
		 */
		Bitmap icon;
		Rect iconAt;

		Rec(Temple t) {
			// A real backing bitmap of the card's size lets the super calls still render. The card
			// is drawn inside the constructor, so every field is filled once it returns.
			super(Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888));
			icon = t.locationBitmap;
			t.draw(this);
		}

		@Override
		public void drawText(String s, float x, float y, Paint p) {
			at.put(s, new float[] { x, y, p.getTextSize() });
			font.put(s, p.getTypeface());
			super.drawText(s, x, y, p);
		}

		@Override
		public void drawText(CharSequence s, int start, int end, float x, float y, Paint p) {
			message = p.getTypeface();
			super.drawText(s, start, end, x, y, p);
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			// The comparison is by ==, so only the exact Bitmap object held in locationBitmap
			// counts. A copy or a rescaled bitmap would leave iconAt null.
			if (b == icon)
				iconAt = new Rect(dst);
			super.drawBitmap(b, src, dst, p);
		}
	}

	Typeface font(String name) {
		return Typeface.createFromAsset(app.getAssets(), name);
	}

	static int views(Activity a) {
		// The save test expects 0 here after Next, meaning the snapshot view a save adds to
		// fortemple2 has been removed again.
		return ((ViewGroup) a.findViewById(R.id.fortemple2)).getChildCount();
	}

	static long timers() {
		// java.util.Timer names its thread "Timer-" plus a number. Counting live threads with that
		// prefix before and after a save shows whether the save's timer thread has ended.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static Bitmap saved() {
		// Decodes the card the chooser writes on Next. It returns null if the file is missing or
		// not an image.
		return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/cutpitch3.jpg");
	}

	int id(int n) {
		// Finds the template drawable by name. getIdentifier returns 0 when no such drawable
		// exists.
		return app.getResources().getIdentifier("template" + n, "drawable", app.getPackageName());
	}

	// colour of template n around its window
	int cardColour(int n) {
		// The drawable's top-left pixel is taken as the frame colour. Tests compare it with the
		// page at design point (20,1880), near the bottom-left corner, outside the photo window.
		return BitmapFactory.decodeResource(app.getResources(), id(n)).getPixel(0, 0);
	}

	// pixel at a point of the 1080x1900 design
	static int at(Bitmap b, int x, int y) {
		// Integer scaling truncates. On a 540x950 bitmap, design point (540,540) maps to pixel
		// (540·540/1080, 540·950/1900) = (270,270).
		return b.getPixel(x * b.getWidth() / 1080, y * b.getHeight() / 1900);
	}

	static void near(int want, int got) {
		// The check passes when the largest single-channel difference is below 24; alpha is
		// ignored. For example, 0x28C850 against 0x2AC04C differs by 2, 8 and 4, so 8 < 24 passes.
		int d = Math.max(Math.abs(Color.red(want) - Color.red(got)), Math.max(Math.abs(Color.green(want) - Color.green(got)), Math.abs(Color.blue(want) - Color.blue(got))));
		assertTrue(Integer.toHexString(want) + " vs " + Integer.toHexString(got), d < 24);
	}

	// how many text pixels (dark ink) lie in a rectangle of the design
	static int ink(Bitmap b, int x0, int y0, int x1, int y1) {
		int n = 0;
		// Both axes scale with the same truncation as at, and the rectangle is half-open. A pixel
		// counts only when even its brightest channel is below 170, so the photo (green 200) and
		// white never count.
		for (int x = x0 * b.getWidth() / 1080; x < x1 * b.getWidth() / 1080; x++)
			for (int y = y0 * b.getHeight() / 1900; y < y1 * b.getHeight() / 1900; y++) {
				int c = b.getPixel(x, y);
				if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) < 170)
					n++;
			}
		return n;
	}

	Intent started(final Activity a, Class<?> c) {
		// Waits, idling the looper, until a start is queued. This also catches starts that happen
		// only after later looper tasks or a worker thread finish.
		Fixtures.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so the next call checks the following start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String printed(Runnable r) throws Exception {
		// System.out is swapped for a UTF-8 buffer while r runs and restored in finally even if r
		// throws. Share actions are checked through what they print.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	int points(String token) {
		// The timestamp is Unix seconds, hence the /1000. The request is signed with token and
		// asks for the stored user's profile point total.
		return Fixtures.call("account/profile", token, "timestamp", "" + System.currentTimeMillis() / 1000, "uid", user.getString("id", ""))
				.optJSONObject("data").optInt("point");
	}

	@Test
	public void postcardAsksNamesOnceThenSavesTheChosenCard() throws Exception {
		Choice_temple_Activity a = open();
		Bitmap p = page(a);
		// Design point (540,540) lies inside template 1's photo window (x and y 60 to 1020, per
		// the plist test). (20,1880) lies on the frame outside it.
		near(PHOTO, at(p, 540, 540));
		near(cardColour(1), at(p, 20, 1880));
		// Text is already present below the photo before any names are entered.
		assertTrue(ink(p, 90, 1080, 400, 1200) > 0);

		// a card made by the layout constructor draws like the chooser's own
		Temple made = a.inittemple(0, new Temple(app, null), id(1), R.drawable.post1, 0);
		made.measure(MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(950, MeasureSpec.EXACTLY));
		made.layout(0, 0, 540, 950);
		Bitmap drawn = Bitmap.createBitmap(540, 950, Bitmap.Config.ARGB_8888);
		made.draw(new Canvas(drawn));
		near(PHOTO, at(drawn, 540, 540));

		// set_all again with -1 keeps the lines where they were; each line, the message and the location icon
		// follow their own style and size
		Temple t = shown(a);
		Rec first = new Rec(t);
		t.set_all(540, 540, -1, -1, -1, -1, -1, -1, -1, -1, 60, "-1", -1, 0, -1, -1, -1, -1, -1, 3, "-1", -1, -1, -1, "-1", 4, 1, 0,
				-1, 770, 1390, 0, 220, 220, 800, 1520, 10, "c0392b", "2024.01.01", 1, "Dali", 990, 1770, 20, "666666", 0);
		Rec again = new Rec(t);
		// Positions are compared with delta 0 because -1 must leave them exactly as they were, not
		// recompute them.
		for (String line : new String[] { "To:___", "From:_(选填)_" }) {
			assertEquals(first.at.get(line)[0], again.at.get(line)[0], 0);
			assertEquals(first.at.get(line)[1], again.at.get(line)[1], 0);
		}
		assertEquals(font("a.ttf"), again.font.get("To:___"));
		assertEquals(font("d.ttf"), again.font.get("From:_(选填)_"));
		assertEquals(font("f.TTF"), again.message);
		// lz is passed as 20 in the call above. The drawn icon must be within 2 px of that width,
		// which allows for rounding.
		assertTrue(again.iconAt.toString(), Math.abs(again.iconAt.width() - 20) <= 2);
		Bitmap plain = page(a);
		// drawtext must change what the card draws, so the page bitmap taken after it has to
		// differ from the one before.
		t.drawtext();
		assertFalse(plain.sameAs(page(a)));

		// Next goes from 0 to 1. Up twice then goes 1 → 0 → 11, so the pager wraps from the first
		// postcard to the last of its 12.
		click(a, R.id.next_linar);
		assertEquals(1, current(a));
		click(a, R.id.up_linear);
		click(a, R.id.up_linear);
		assertEquals(11, current(a));

		Bitmap before = page(a);
		// This strip has ink before naming. After the names come back with an empty address, it
		// must be blank.
		assertTrue(ink(before, 90, 1720, 610, 1780) > 0);
		// On a postcard without names, Next opens the names page instead of saving.
		click(a, R.id.issuenext);
		Intent ask = started(a, Edit_nameActivity.class);
		Edit_nameActivity e = Robolectric.buildActivity(Edit_nameActivity.class, ask).setup().get();
		EditText adress = (EditText) e.findViewById(R.id.adress);
		// The address field is prefilled with the city stored in @Before.
		assertEquals("Dali", adress.getText().toString());
		((EditText) e.findViewById(R.id.toname)).setText("Mei");
		((EditText) e.findViewById(R.id.name)).setText("Lin");
		adress.setText("");
		click(e, R.id.confirm);
		// Robolectric does not route results between activities built separately, so the names
		// page's result code 1 and intent are handed to the chooser by hand.
		assertEquals(1, shadowOf(e).getResultCode());
		shadowOf(a).receiveResult(ask, 1, shadowOf(e).getResultIntent());
		ShadowLooper.idleMainLooper();
		Bitmap named = page(a);
		// The strip at design y 1450–1510 changes once a recipient name arrives.
		assertNotEquals(ink(before, 470, 1450, 990, 1510), ink(named, 470, 1450, 990, 1510));
		assertEquals(0, ink(named, 90, 1720, 610, 1780));
		// a recipient left empty leaves no bare "To:" on the card
		shadowOf(a).receiveResult(ask, 1, new Intent().putExtra("name", "Lin").putExtra("toname", "").putExtra("adress", ""));
		ShadowLooper.idleMainLooper();
		assertEquals(0, ink(page(a), 470, 1450, 990, 1510));

		// With names already given, the second Next saves the card and opens the share page.
		click(a, R.id.issuenext);
		started(a, Templete_shareActivity.class);
		Bitmap out = saved();
		// The saved card is always full 1080x1900 design size, whatever the screen. It uses the
		// current page's template 12 (item 11).
		assertEquals(1080, out.getWidth());
		assertEquals(1900, out.getHeight());
		near(PHOTO, at(out, 540, 540));
		near(cardColour(12), at(out, 20, 1880));
		assertTrue(ink(out, 690, 1050, 990, 1150) > 0);
	}

	@Test
	public void posterAndGreetingTabsSwitchPagesAndSaveWithoutNames() throws Exception {
		Choice_temple_Activity a = open();
		// Tab backgrounds are ColorDrawables. The selected tab gets choice_break and the others
		// background_break, while the labels switch between 0xffdb4f55 and white.
		int on = app.getResources().getColor(R.color.choice_break), off = app.getResources().getColor(R.color.background_break);
		click(a, R.id.poster);
		assertEquals(on, ((ColorDrawable) a.findViewById(R.id.poster).getBackground()).getColor());
		assertEquals(off, ((ColorDrawable) a.findViewById(R.id.postcard).getBackground()).getColor());
		assertEquals(0xffdb4f55, ((TextView) a.findViewById(R.id.postertext)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.postcardtext)).getCurrentTextColor());
		// The first poster page uses template 13, so poster templates follow the 12 postcard ones.
		near(cardColour(13), at(page(a), 20, 1880));
		// the By line at its own size
		int w = a.getWindowManager().getDefaultDisplay().getWidth();
		// The By size is 40 scaled by display width over 1500, truncated. On a 1080 px display
		// that is (int)(40 × 0.72) = 28.
		assertEquals((int) (40 * ((float) w / 1500.0f)), new Rec(shown(a)).at.get("By:")[2], 0);

		click(a, R.id.greeting_card);
		assertEquals(on, ((ColorDrawable) a.findViewById(R.id.greeting_card).getBackground()).getColor());
		assertEquals(off, ((ColorDrawable) a.findViewById(R.id.poster).getBackground()).getColor());
		assertEquals(0xffdb4f55, ((TextView) a.findViewById(R.id.greettext)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.postertext)).getCurrentTextColor());
		Bitmap p = page(a);
		// Greeting pages start at template 25 and place the photo lower, around design y 1020.
		near(cardColour(25), at(p, 20, 1880));
		near(PHOTO, at(p, 540, 1020));

		// the save's timer thread ends
		long before = timers();
		click(a, R.id.issuenext);
		started(a, Templete_shareActivity.class);
		near(cardColour(25), at(saved(), 20, 1880));
		Fixtures.waitFor(() -> timers() <= before);
	}

	@Test
	public void backFromTheSharePageShowsThePhotoAndSavesAgain() throws Exception {
		// The controller is kept so the lifecycle can be driven after leaving for the share page.
		ActivityController<Choice_temple_Activity> c = Robolectric.buildActivity(Choice_temple_Activity.class, new Intent().putExtra("qualotion", QUOTE)).setup();
		Choice_temple_Activity a = c.get();
		click(a, R.id.greeting_card);
		click(a, R.id.issuenext);
		started(a, Templete_shareActivity.class);
		// Cycles the chooser through stop and restart, as returning from the share page does. The
		// photo must still be drawn afterwards.
		c.pause().stop().restart().start().resume();
		near(PHOTO, at(page(a), 540, 1020));
		File card = new File(Environment.getExternalStorageDirectory(), "cutpitch3.jpg");
		// The card is deleted and replaced by a directory of the same name, so the next save
		// cannot open it as a file.
		assertTrue(card.delete());
		// a card that can't be written: a message, the snapshot view gone, and Next works again
		assertTrue(card.mkdir());
		click(a, R.id.issuenext);
		Fixtures.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, views(a));
		assertTrue(card.delete());
		click(a, R.id.issuenext);
		started(a, Templete_shareActivity.class);
		near(PHOTO, at(saved(), 540, 1020));

		// Back goes to MainTravle with SINGLE_TOP and CLEAR_TOP, so an existing MainTravle
		// instance is brought forward with what sat above it cleared.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int flags = started(a, MainTravle.class).getFlags();
		assertTrue((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertTrue((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void verticalQuotationDrawsInColumnsFromTheRight() throws Exception {
		Choice_temple_Activity a = open();
		click(a, R.id.poster);
		// The second poster page draws its quotation in columns from the right. The right-hand
		// strip has ink and the middle stays empty.
		click(a, R.id.next_linar);
		Bitmap p = page(a);
		assertTrue(ink(p, 850, 1000, 1060, 1500) > 0);
		assertEquals(0, ink(p, 330, 1000, 750, 1500));
		// columns from the left start at the box's left edge
		shown(a).setmenssage(QUOTE, 2, 20, 0.6f);
		Bitmap left = page(a);
		assertTrue(ink(left, 330, 1000, 750, 1500) > 0);
		assertEquals(0, ink(left, 1000, 1000, 1080, 1500));
		click(a, R.id.issuenext);
		started(a, Templete_shareActivity.class);
		Bitmap out = saved();
		assertTrue(ink(out, 850, 1000, 1060, 1500) > 0);
		assertEquals(0, ink(out, 330, 1000, 750, 1500));
		// the saved card's columns from the left start at the box's left edge too
		original card = new original(a);
		card.set_qualotion(100, 100, 600, 400, 40, 1, "#000000");
		card.set_qualotion_message(QUOTE, 2, 1, 60);
		Bitmap b = Bitmap.createBitmap(1080, 1900, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		card.draw(new Canvas(b));
		assertTrue(ink(b, 100, 100, 700, 800) > 0);
		assertEquals(0, ink(b, 700, 100, 1080, 800));
	}

	@Test
	public void sharePageSavesSharesAndJoinsUpToFiveWorks() throws Exception {
		// A running server and a signed-in user give a real token, so points can be read before
		// and after sharing.
		Fixtures.server();
		Fixtures.signIn("13900000701", "cards");
		String token = user.getString("token", "");
		int start = points(token);
		// The share page shows cutpitch3.jpg, so the card is written here at design size, since no
		// chooser ran.
		write("cutpitch3.jpg", 1080, 1900);
		final Templete_shareActivity s = Robolectric.buildActivity(Templete_shareActivity.class).setup().get();

		click(s, R.id.save_me);
		assertEquals("已保存", ((TextView) s.findViewById(R.id.savetext)).getText().toString());
		// Save puts one file into the public Pictures directory, with the same length as the
		// source card.
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "cutpitch3.jpg").length(), pictures[0].length());

		String shares = printed(() -> {
			click(s, R.id.weixin);
			click(s, R.id.weixinf);
			click(s, R.id.qq_login);
		});
		assertTrue(shares, shares.contains("WeChat share: scene=0"));
		assertTrue(shares, shares.contains("WeChat share: scene=1"));
		assertTrue(shares, shares.contains("QQ share: type=5"));
		// one add-point of 5 per WeChat share; QQ adds none here
		Fixtures.waitFor(() -> points(token) == start + 10);

		// a refused submit shows the server's reason, and joining works again after it
		user.edit().putString("token", "stale").commit();
		click(s, R.id.join_me);
		Fixtures.waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		user.edit().putString("token", token).commit();
		// Five joins each open JoinActivity and add no points. The sixth is refused with the
		// more-than-five-works message and starts nothing.
		for (int i = 0; i < 5; i++) {
			click(s, R.id.join_me);
			started(s, JoinActivity.class);
		}
		assertEquals(start + 10, points(token));
		click(s, R.id.join_me);
		Fixtures.waitFor(() -> "作品数量已经超过五个".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void campaignNextUploadsTheCardAndJoinSharesAddPoints() throws Exception {
		Fixtures.server();
		Fixtures.signIn("13900000702", "cards");
		String token = user.getString("token", "");
		// Opening the campaign page first (which sets isactivity, per the campaign test in
		// PagesTest) makes Next upload and open JoinActivity instead of the share page.
		Robolectric.buildActivity(ActivityActivity.class, new Intent().putExtra("activity", "1")).setup();
		Choice_temple_Activity a = open();
		click(a, R.id.poster);
		// a refused upload shows the server's reason, and Next works again after it
		user.edit().putString("token", "stale").commit();
		click(a, R.id.issuenext);
		Fixtures.waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
		user.edit().putString("token", token).commit();
		click(a, R.id.issuenext);
		started(a, JoinActivity.class);
		assertEquals(0, views(a));
		// now_commit holds the photo id stored in @Before, and worksid is filled from the upload.
		assertEquals("3", user.getString("now_commit", ""));
		assertFalse(user.getString("worksid", "").isEmpty());

		int start = points(token);
		JoinActivity j = Robolectric.buildActivity(JoinActivity.class).setup().get();
		click(j, R.id.weixin);
		click(j, R.id.weixinf);
		click(j, R.id.qq_login);
		// 5 to a friend, 10 to the timeline, 5 once for the completed QQ share
		Fixtures.waitFor(() -> points(token) == start + 20);
		// The sleep and the re-check make sure no late duplicate award pushes the total past +20.
		Thread.sleep(300);
		assertEquals(start + 20, points(token));
		// down goes home with CLEAR_TOP and finishes. On a fresh join page, up only finishes.
		click(j, R.id.down);
		Intent home = started(j, MainTravle.class);
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(j.isFinishing());
		JoinActivity k = Robolectric.buildActivity(JoinActivity.class).setup().get();
		click(k, R.id.up);
		assertTrue(k.isFinishing());
	}

	// Records what inittemple hands the card, as parsed from the plists.
	static class Probe extends Temple {
		/**
		 * all keeps a subset of set_all's arguments in a fixed order, so one list comparison
		 * checks them. by holds the By line's x, y, alignment and colour.
		 */
		List<Object> all, by, align;

		Probe(Context c) {
			super(c);
		}

		@Override
		public void set_all(int ww, int wh, int bg, int bw, int bh, int x, int y, int size, int nx, int ny, int ns, String nc, int nz, int na,
				int mx, int my, int mw, int mh, int ms, int mz, String mc, int tx, int ty, int ts, String tc, int tz, int ta, int ip, int sb,
				int sx, int sy, int sd, int sl, int sw, int dx, int dy, int dz, String dc, String ds, int ia, String ad, int lx, int ly, int lz,
				String lc, int big) {
			// Neither override calls super, so the probe records arguments without setting up any
			// drawing.
			all = Arrays.<Object> asList(x, y, size, nx, ny, nc, tx, ty, lx, ly, sx, sy, sl, sw, dc, lc);
			align = Arrays.<Object> asList(na, ta);
		}

		@Override
		public void set_by(String b, int x, int y, int s, int r, String c, int st) {
			by = Arrays.<Object> asList(x, y, r, c);
		}
	}

	@Test
	public void plistRectsColoursUnsetValuesAndRightFloatEdges() throws Exception {
		Choice_temple_Activity a = open();
		Probe t = (Probe) a.inittemple(0, new Probe(app), id(1), R.drawable.post1, 0);
		// window x,y,side; To at its left x (top y); From and location at their right edges x+w (bottom y+h);
		// postmark x,y,h,w; colours: To gets "#", postmark and location go on as given
		assertEquals(Arrays.<Object> asList(60, 60, 960, 90, 1500, "#333333", 990, 1700, 990, 1770, 770, 1390, 220, 220, "c0392b", "666666"), t.all);
		t = (Probe) a.inittemple(1, new Probe(app), id(2), R.drawable.post2, 0);
		// To floats right: x+w; From and location float left: x
		assertEquals(Arrays.<Object> asList(90, 90, 900, 990, 1500, "#333333", 90, 1700, 90, 1770, 90, 1390, 220, 220, "c0392b", "666666"), t.all);

		click(a, R.id.poster);
		t = (Probe) a.inittemple(0, new Probe(app), id(13), R.drawable.post1, 0);
		// an empty <string/> reads as -1: no To or From line, no postmark
		assertEquals(Arrays.<Object> asList(40, 40, 1000, -1, -1, "-1", -1, -1, 90, 1690, -1, -1), t.all.subList(0, 12));
		assertEquals(Arrays.<Object> asList(90, 1600, 0, "333333"), t.by);
		// no To or From alignment of its own, and none left over from the postcards parsed before
		assertEquals(Arrays.<Object> asList(0, 0), t.align);
		t = (Probe) a.inittemple(1, new Probe(app), id(14), R.drawable.post2, 0);
		// On template 14 the By line takes alignment 1 at x 1000, and the location x (index 8 of
		// all) is also 1000.
		assertEquals(Arrays.<Object> asList(1000, 1600, 1, "333333"), t.by);
		assertEquals(1000, t.all.get(8));
	}
}

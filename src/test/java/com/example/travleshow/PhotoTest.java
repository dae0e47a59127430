/*
 * Drives the photo flow end to end under Robolectric. A photo is picked or shot, cropped square in
 * CutActivity, filtered and adjusted in EditpictureActivity and ControlActivity, then given a
 * quotation and posted from IssueActivity. The screens pass JPEGs to each other through files in
 * the external storage root (cutpitch.jpg, cutpitch2.jpg, cutpitch4.jpg). So a test either writes
 * the file a screen reads before building that screen, or runs the earlier screen first. Test
 * photos are flat colour bands from photo, and because JPEG is lossy, colours are compared with
 * near's per-channel tolerance.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/**
	 * Band colours for photo. S = (100,150,200) is the flat source that the adjustment and posting
	 * tests start from.
	 */
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, S = Color.rgb(100, 150, 200);

	/**
	 * Screen width in pixels. The crop screen saves a square with this side, so tests size their
	 * photos and choose sample points from it.
	 */
	static int width() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Resolves a name in the external storage root, where the screens read and write their JPEGs.
	 */
	static File ext(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** A w×h photo of equal bands, side by side when across, else one above another. */
	static byte[] photo(int w, int h, boolean across, int... colours) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		// Band edges use integer division, so the last band takes any remainder: w = 10 with three
		// colours gives columns 0–3, 3–6 and 6–10.
		for (int i = 0; i < colours.length; i++) {
			p.setColor(colours[i]);
			int n = colours.length;
			if (across)
				c.drawRect(i * w / n, 0, (i + 1) * w / n, h, p);
			else
				c.drawRect(0, i * h / n, w, (i + 1) * h / n, p);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Quality 100 still goes through lossy JPEG, so decoded pixels can drift by a few levels
		// from the drawn colour.
		b.compress(Bitmap.CompressFormat.JPEG, 100, o);
		return o.toByteArray();
	}

	static void write(String name, byte[] jpeg) throws Exception {
		Files.write(ext(name).toPath(), jpeg);
	}

	static Bitmap read(String name) {
		return BitmapFactory.decodeFile(ext(name).getPath());
	}

	/**
	 * Compares only red, green and blue, each within 6 levels, and ignores alpha.
	 */
	static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 6 && Math.abs(Color.green(expected) - Color.green(actual)) <= 6
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6;
	}

	static void assertNear(int expected, int actual) {
		// The failure message shows both colours as hex ARGB, so it is clear which channel
		// drifted.
		assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
	}

	/**
	 * Draws the view into a width×width canvas from its top-left corner and samples the middle.
	 * This is the view's own centre only when the view fills that square.
	 */
	static int centre(View v) {
		Bitmap b = Bitmap.createBitmap(width(), width(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(width() / 2, width() / 2);
	}

	static void touch(View v, int action, float x, float y) {
		// Each event is dispatched straight to the view with down time 0 and no meta state, and it
		// is not recycled.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** The device's media store, which scans the camera's output file (targetSdk below 30). */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any method by treating arg as a file path and returning its file Uri under
		 * EXTRA_STREAM. Method and extras are ignored.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		/**
		 * The remaining operations do nothing: queries return no cursor and writes change nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Registers Media under the "media" authority, signs in, opens the main screen and taps its
	 * camera button. It then taps the camera or album entry in the popup that appears; any value
	 * other than "camera" chooses the album.
	 */
	static MainTravle popup(String button) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		Fixtures.signIn("13900000601", "pw");
		MainTravle main = Robolectric.buildActivity(MainTravle.class).setup().get();
		main.findViewById(R.id.camera).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button.equals("camera") ? R.id.camera : R.id.album).performClick();
		// Runs work the clicks posted to the main looper, so the activity they start is recorded
		// before the caller reads it.
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void cropFromAlbumAndCameraSavesTheShownSquare() throws Exception {
		int w = width();
		// album: a landscape photo is fitted by its height, so the square shows its left half
		MainTravle main = popup("album");
		// The album entry starts a pick for result. The test answers it with a content Uri whose
		// stream returns the generated photo.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The photo is 4w×2w with four bands, each w wide: red, green, blue, blue. Fitting its
		// height to w scales it by 1/2 to 2w×w. The square then covers the original left 2w, which
		// is red then green, sampled at w/4 and 3w/4.
		final byte[] wide = photo(4 * w, 2 * w, true, RED, GREEN, BLUE, BLUE);
		Uri uri = Uri.parse("content://media/external/images/media/6");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(wide));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent toCut = shadowOf(main).getNextStartedActivity();
		// The crop screen is built from exactly the intent the main screen started.
		CutActivity cut = Robolectric.buildActivity(CutActivity.class, toCut).setup().get();
		cut.findViewById(R.id.cutnext).performClick();
		Bitmap square = read("cutpitch.jpg");
		assertEquals(w, square.getWidth());
		assertEquals(w, square.getHeight());
		assertNear(RED, square.getPixel(w / 4, w / 2));
		assertNear(GREEN, square.getPixel(3 * w / 4, w / 2));
		// Confirming the crop starts the editor and finishes the crop screen.
		assertEquals(EditpictureActivity.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cut.isFinishing());
		// a square photo over 3500 px is halved until it fits, then shown whole
		final byte[] big = photo(3600, 3600, true, RED, GREEN);
		Uri bigUri = Uri.parse("content://media/external/images/media/7");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(bigUri, () -> new ByteArrayInputStream(big));
		// 3600 exceeds 3500, and one halving gives 1800, which fits. Shown whole at side w, the
		// left half is red and the right half green. This crop screen is started directly with the
		// Uri in the "Uri" extra.
		cut = Robolectric.buildActivity(CutActivity.class, new Intent().putExtra("Uri", bigUri)).setup().get();
		cut.findViewById(R.id.cutnext).performClick();
		square = read("cutpitch.jpg");
		assertNear(RED, square.getPixel(w / 4, w / 2));
		assertNear(GREEN, square.getPixel(3 * w / 4, w / 2));

		// camera: a portrait photo shows its top; five upward drags pan it 50 px
		main = popup("camera");
		Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The photo is w×2w, red on top and blue below. Fitted to width at scale 1, the square
		// first shows rows 0..w, all red.
		write("camera.jpg", photo(w, 2 * w, false, RED, BLUE));
		// Answered with no data intent; the picture to crop is the camera.jpg written just above.
		shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
		toCut = shadowOf(main).getNextStartedActivity();
		// The crop screen is reached through this custom action rather than an explicit class.
		assertEquals("com.example.luo", toCut.getAction());
		cut = Robolectric.buildActivity(CutActivity.class, toCut).setup().get();
		View view = cut.findViewById(R.id.cut);
		// Press at y 200, then five moves to y 100. After the 50 px pan, the square shows rows
		// 50..w+50, so the red/blue boundary at row w lands at w−50. That makes row w−60 red and
		// row w−40 blue.
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		for (int i = 0; i < 5; i++)
			touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		cut.findViewById(R.id.cutnext).performClick();
		square = read("cutpitch.jpg");
		assertNear(RED, square.getPixel(w / 2, w - 60));
		assertNear(BLUE, square.getPixel(w / 2, w - 40));
	}

	@Test
	public void filterWritesThePhotoThroughTheChosenTable() throws Exception {
		int src = Color.rgb(200, 100, 50);
		// A single band of src fills the whole square that the editor reads.
		write("cutpitch.jpg", photo(width(), width(), true, src));
		// t11 is grey: 0.299*200 + 0.587*100 + 0.114*50 = 124.2
		EditpictureActivity e = Robolectric.buildActivity(EditpictureActivity.class).setup().get();
		// Tapping filter 1 gives it the stroked background and clears filter 0's.
		e.lvjingImage[1].performClick();
		assertEquals(R.drawable.bule_stroke, shadowOf(e.lvjingImage[1].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bule_no_stroke, shadowOf(e.lvjingImage[0].getBackground()).getCreatedFromResId());
		// Next writes the filtered picture to cutpitch4.jpg and starts the post screen for result.
		e.findViewById(R.id.editnext).performClick();
		assertNear(Color.rgb(124, 124, 124), read("cutpitch4.jpg").getPixel(10, 10));
		assertEquals(IssueActivity.class.getName(), shadowOf(e).getNextStartedActivityForResult().intent.getComponent().getClassName());

		e = Robolectric.buildActivity(EditpictureActivity.class).setup().get();
		// Choosing filter 1 and then filter 0 must undo the grey, so the saved pixel equals src
		// again.
		e.lvjingImage[1].performClick();
		e.lvjingImage[0].performClick();
		e.findViewById(R.id.editnext).performClick();
		assertNear(src, read("cutpitch4.jpg").getPixel(10, 10));

		// leaving and coming back rebuilds the preview without the filter; next writes what it shows
		ActivityController<EditpictureActivity> ec = Robolectric.buildActivity(EditpictureActivity.class).setup();
		e = ec.get();
		e.lvjingImage[1].performClick();
		// Pausing and resuming the same instance is enough to reset the selection to filter 0.
		ec.pause().resume();
		assertEquals(R.drawable.bule_stroke, shadowOf(e.lvjingImage[0].getBackground()).getCreatedFromResId());
		e.findViewById(R.id.editnext).performClick();
		assertNear(src, read("cutpitch4.jpg").getPixel(10, 10));
	}

	@Test
	public void adjustControlsChangeThePictureAndConfirmFeedsTheEditor() throws Exception {
		int w = width();
		byte[] flat = photo(w, w, true, S);
		write("cutpitch.jpg", flat);
		// Sharpening changes even a flat image's centre, so the expected value comes from running
		// the same routine with 0.03.
		int sharp = tempercolor.sharpenImageAmeliorate(BitmapFactory.decodeByteArray(flat, 0, flat.length), 0.03f).getPixel(w / 2, w / 2);
		// Slider positions for styles 0 to 4, paired by index with the centre colour each should
		// give from S. For example, style 0 at 80 adds 30 to each channel, and style 4 at 100
		// gives (150,150,100).
		int[] progress = { 80, 85, 30, 0, 100 };
		int[] expected = { Color.rgb(130, 180, 230), Color.rgb(104, 189, 255),
				sharp,
				Color.rgb(143, 143, 143), Color.rgb(150, 150, 100) };
		ActivityController<EditpictureActivity> ec = Robolectric.buildActivity(EditpictureActivity.class).setup();
		EditpictureActivity e = ec.get();
		Intent control = null;
		for (int i = 0; i < 5; i++) {
			// Each round reopens the controls tab and taps the first child of entry i, which must
			// start ControlActivity with style i.
			e.findViewById(R.id.button_control).performClick();
			((ViewGroup) ((ViewGroup) e.findViewById(R.id.lvjing)).getChildAt(i)).getChildAt(0).performClick();
			control = shadowOf(e).getNextStartedActivityForResult().intent;
			assertEquals(i, control.getIntExtra("style", -1));
			final ControlActivity c = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
			drag((SeekBar) c.findViewById(R.id.seekbar), progress[i]);
			final int want = expected[i];
			// Polls the preview's centre through Fixtures.waitFor until it is near the expected
			// colour.
			Fixtures.waitFor(() -> near(want, centre(c.findViewById(R.id.picture))));
			// OK returns result code 1, and the adjusted colour is expected in cutpitch.jpg.
			c.findViewById(R.id.controlok).performClick();
			assertEquals(1, shadowOf(c).getResultCode());
			assertNear(want, read("cutpitch.jpg").getPixel(w / 2, w / 2));
		}
		// sharpening keeps flat areas and lifts an edge by alpha times the kernel's edge response,
		// each pixel from its original neighbours: 50|150 at alpha 0.1 gives 20|180
		int g = Color.rgb(50, 50, 50), h = Color.rgb(150, 150, 150);
		// A 4×3 image whose columns run g g h h on every row. Column 1 falls from 50 to 20 and
		// column 2 rises from 150 to 180, a change of 30 = 0.1 × 300. Border column 0 keeps g.
		Bitmap edge = tempercolor.sharpenImageAmeliorate(Bitmap.createBitmap(new int[] { g, g, h, h, g, g, h, h, g, g, h, h }, 4, 3, Bitmap.Config.ARGB_8888), 0.1f);
		assertEquals(Color.rgb(20, 20, 20), edge.getPixel(1, 1));
		assertEquals(Color.rgb(180, 180, 180), edge.getPixel(2, 1));
		assertEquals(g, edge.getPixel(0, 1));
		// a sharpen still running when the view lets go of its bitmaps, or on a view made in code
		final tempercolor shown = (tempercolor) Robolectric.buildActivity(ControlActivity.class, control).setup().get().findViewById(R.id.picture);
		// The view comes from a fresh ControlActivity built on the last control intent (style 4).
		// setmemory follows setbitmap(3) at once, and a tempercolor made in code also gets
		// setbitmap(3). Any exception on another thread within 1.5 s fails the test.
		assertNull(thrownBy(() -> { shown.setbitmap(3); shown.setmemory(); new tempercolor(e).setbitmap(3); }, 1500));

		// the last confirm (warmer) becomes the editor's source
		shadowOf(e).receiveResult(control, 1, null);
		// Result 1 for the style-4 intent, followed by a resume, must leave the warmer picture in
		// cutpitch2.jpg.
		ec.pause().resume();
		assertNear(expected[4], read("cutpitch2.jpg").getPixel(w / 2, w / 2));

		// back keeps the source
		e.findViewById(R.id.button_control).performClick();
		((ViewGroup) ((ViewGroup) e.findViewById(R.id.lvjing)).getChildAt(0)).getChildAt(0).performClick();
		control = shadowOf(e).getNextStartedActivityForResult().intent;
		ControlActivity c = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
		((SeekBar) c.findViewById(R.id.seekbar)).setProgress(100);
		// Back returns result 0 even though the slider was moved to 100, and the editor's source
		// stays the warmer picture.
		c.findViewById(R.id.controlback).performClick();
		assertEquals(0, shadowOf(c).getResultCode());
		shadowOf(e).receiveResult(control, 0, null);
		ec.pause().resume();
		assertNear(expected[4], read("cutpitch2.jpg").getPixel(w / 2, w / 2));
	}

	/** Runs r, then waits ms; returns what another thread threw meanwhile, or null. */
	static Throwable thrownBy(Runnable r, long ms) throws Exception {
		// A one-element array lets the handler lambda store what it catches.
		final Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the process-wide default handler, which sees only threads that have no handler
		// of their own. If several threads throw, the last one is kept.
		Thread.setDefaultUncaughtExceptionHandler((t, x) -> thrown[0] = x);
		try {
			r.run();
			Thread.sleep(ms);
		} finally {
			// Restored in finally, so later tests get the previous handler even when r throws. r's
			// own exception propagates on this thread and is not returned.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		return thrown[0];
	}

	// the user drags the slider one step at a time, then lets go
	static void drag(SeekBar bar, int to) {
		// Moves one step at a time so the listener sees every value in between. to must lie within
		// the bar's range, because setProgress clamps and the loop ends only on an exact match.
		while (bar.getProgress() != to)
			bar.setProgress(bar.getProgress() + Integer.signum(to - bar.getProgress()));
		// Release is simulated by calling the registered listener directly, because setProgress
		// raises no stop-tracking event.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void backFromThePostScreenLeavesTheEditorsTabsWorking() throws Exception {
		write("cutpitch.jpg", photo(width(), width(), true, Color.rgb(200, 100, 50)));
		ActivityController<EditpictureActivity> ec = Robolectric.buildActivity(EditpictureActivity.class).setup();
		EditpictureActivity e = ec.get();
		e.findViewById(R.id.editnext).performClick();
		Intent post = shadowOf(e).getNextStartedActivityForResult().intent;
		// After the post screen is cancelled and the editor resumes, the controls tab must still
		// list 5 entries and filter 1 must still grey the output.
		shadowOf(e).receiveResult(post, Activity.RESULT_CANCELED, null);
		ec.pause().resume();
		e.findViewById(R.id.button_control).performClick();
		assertEquals(5, ((ViewGroup) e.findViewById(R.id.lvjing)).getChildCount());
		e.findViewById(R.id.button_lvjing).performClick();
		e.lvjingImage[1].performClick();
		e.findViewById(R.id.editnext).performClick();
		assertNear(Color.rgb(124, 124, 124), read("cutpitch4.jpg").getPixel(10, 10));
		assertEquals(IssueActivity.class.getName(), shadowOf(e).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void nextAfterAFilterAndAnAdjustmentWritesWhatThePreviewShows() throws Exception {
		int w = width();
		write("cutpitch.jpg", photo(w, w, true, S));
		ActivityController<EditpictureActivity> ec = Robolectric.buildActivity(EditpictureActivity.class).setup();
		EditpictureActivity e = ec.get();
		// Filter 1 is chosen first, then the style-0 adjustment at 80 is confirmed on top of it.
		e.lvjingImage[1].performClick();
		e.findViewById(R.id.button_control).performClick();
		((ViewGroup) ((ViewGroup) e.findViewById(R.id.lvjing)).getChildAt(0)).getChildAt(0).performClick();
		Intent control = shadowOf(e).getNextStartedActivityForResult().intent;
		ControlActivity c = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
		drag((SeekBar) c.findViewById(R.id.seekbar), 80);
		c.findViewById(R.id.controlok).performClick();
		shadowOf(e).receiveResult(control, 1, null);
		ec.pause().resume();
		// Runs posted work so the resumed editor has rebuilt its preview before it is sampled.
		ShadowLooper.idleMainLooper();
		int shown = centre(e.findViewById(R.id.temp));
		// The preview shows S raised by 30, not grey, and next must save exactly what the preview
		// shows.
		assertNear(Color.rgb(130, 180, 230), shown);
		e.findViewById(R.id.editnext).performClick();
		assertNear(shown, read("cutpitch4.jpg").getPixel(w / 2, w / 2));
	}

	static IssueActivity issue() throws Exception {
		// Each call rewrites cutpitch4.jpg with flat S and builds a new post screen.
		write("cutpitch4.jpg", photo(width(), width(), true, S));
		return Robolectric.buildActivity(IssueActivity.class).setup().get();
	}

	static String text(Activity a) {
		return ((TextView) a.findViewById(R.id.issue_edittext)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void quotationsFillStepSearchAndComeBack() throws Exception {
		String first = "世界那么大，我想去看看", second = "旅行不是为了远方，而是为了路上的自己", last = "下一站，去海边吹风";
		// The "default" key holds the quotation index the next post screen opens on.
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		IssueActivity a = issue();
		assertEquals(first, text(a));
		// Opening on the first quotation stores 1 for the following screen.
		assertEquals(1, user.getInt("default", 0));
		// Up from the first quotation wraps to the last, and next from the last wraps back to the
		// first.
		click(a, R.id.up_button);
		assertEquals(last, text(a));
		click(a, R.id.next_button);
		assertEquals(first, text(a));
		click(a, R.id.next_button);
		assertEquals(second, text(a));
		click(a, R.id.up_button);
		assertEquals(first, text(a));
		// Cancel empties the text field.
		click(a, R.id.cancel_button);
		assertEquals("", text(a));
		// the saved index advances, and starts over near the end; next and up step from the shown one
		IssueActivity b = issue();
		assertEquals(second, text(b));
		click(b, R.id.next_button);
		assertEquals("带上相机，去看海", text(b));
		click(b, R.id.up_button);
		assertEquals(second, text(b));
		// 14 is the last of the 15 entries counted below, and the next screen starts over at the
		// first quotation.
		user.edit().putInt("default", 14).commit();
		assertEquals(first, text(issue()));

		// while the picture is missing it is retried each second; leaving the screen stops that
		ext("cutpitch4.jpg").delete();
		// Built with cutpitch4.jpg deleted. Tapping the quotation button must then let no
		// background exception surface within 1.5 s.
		final IssueActivity waiting = Robolectric.buildActivity(IssueActivity.class).setup().get();
		assertNull(thrownBy(() -> click(waiting, R.id.qualotion), 1500));

		click(a, R.id.qualotion);
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		Choice_qualotionA_ctivity q = Robolectric.buildActivity(Choice_qualotionA_ctivity.class, choose).setup().get();
		EditText search = (EditText) q.findViewById(R.id.choice_edittext);
		ListView list = (ListView) q.findViewById(R.id.choice_list);
		// The full list holds 15 quotations. A search with no matches shows one placeholder row,
		// and "海" leaves two rows in list order.
		assertEquals(15, list.getAdapter().getCount());
		search.setText("没有这句");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("抱歉，没有更多的数据了", item(list, 0));
		search.setText("海");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("带上相机，去看海", item(list, 0));
		assertEquals(last, item(list, 1));
		// Choosing row 0 finishes with result code 3, and passing that result back fills the post
		// text.
		list.performItemClick(null, 0, 0);
		assertEquals(3, shadowOf(q).getResultCode());
		shadowOf(a).receiveResult(choose, 3, shadowOf(q).getResultIntent());
		assertEquals("带上相机，去看海", text(a));
	}

	static String item(ListView list, int i) {
		// Builds row i through the adapter with no recycled view and reads its listtext.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listtext)).getText().toString();
	}

	@Test
	public void postSendsPhotoAndTextThenOpensTheTemplates() throws Exception {
		Fixtures.signIn("13900000602", "pw");
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		// A token the server never issued must make the post fail.
		user.edit().putString("token", "wrong").commit();
		final IssueActivity refused = issue();
		click(refused, R.id.issuenext);
		// No screen change marks the failure, so the loop gives the request about one second (50
		// rounds of 20 ms) while running posted work.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNull(shadowOf(refused).peekNextStartedActivity());
		assertFalse(refused.isFinishing());
		// the refusal is shown, stops the spinner, keeps the editor open on back, and allows a retry
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		// After the refusal, the spinner view is gone.
		assertEquals(View.GONE, refused.findViewById(R.id.movie).getVisibility());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		// Signing in again replaces the bad token, and a retry on the same screen now opens the
		// template chooser.
		Fixtures.signIn("13900000602", "pw");
		click(refused, R.id.issuenext);
		Fixtures.waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
		assertEquals(Choice_temple_Activity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		final IssueActivity a = issue();
		((EditText) a.findViewById(R.id.issue_edittext)).setText("看海去");
		click(a, R.id.issuenext);
		Fixtures.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Choice_temple_Activity.class.getName(), next.getComponent().getClassName());
		// The typed text reaches the template chooser as the "qualotion" extra, and the new
		// photo's id is stored in preferences.
		assertEquals("看海去", next.getStringExtra("qualotion"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertFalse(user.getString("photo_id", "").isEmpty());

		// back while the post is on its way (a request whose body is still coming holds the
		// stand-in server): the answer that comes after is dropped
		final IssueActivity left = issue();
		// A raw socket to local port 80 sends headers that promise one body byte and withholds it,
		// as the comment above describes.
		final Socket slow = new Socket("127.0.0.1", 80);
		slow.getOutputStream().write("POST /api/x HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
		Thread.sleep(100);
		// The post starts 100 ms after the socket, and back is pressed 300 ms after the post.
		click(left, R.id.issuenext);
		Thread.sleep(300);
		click(left, R.id.upissue);
		// Sending the withheld byte lets the server continue. The late answer to the abandoned
		// post must raise nothing on any thread for 1.5 s.
		assertNull(thrownBy(() -> {
			try {
				slow.getOutputStream().write('x');
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}, 1500));
		slow.close();
		// Back from the post screen returns to the editor.
		assertEquals(EditpictureActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
	}
}

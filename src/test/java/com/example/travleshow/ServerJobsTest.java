/*
 * Runs the app's network jobs against a local server started through Fixtures. It covers request
 * signing, city and server time, notices and the unread badge, the personal page with its round
 * avatar, and blocking between users. Helpers call the account and photo endpoints directly with
 * the token saved in the "user" preferences, so server state can be set up and checked without
 * going through screens. Asynchronous results are awaited with Fixtures.waitFor, or with idle when
 * nothing on screen changes.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.camera.httpget;
import com.example.camera.md5_and_pai;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * The session store; the tests read token, id, city, ismessage and headimage from it.
	 */
	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Gives each signed call a fresh timestamp from the app's own helper.
	 */
	static String now() {
		return new md5_and_pai().gettimetemp();
	}

	// lets worker threads finish when nothing on screen shows that they have
	static void idle(int ms) throws InterruptedException {
		// Runs ms/50 rounds of looper idling and 50 ms sleeps, so 1500 gives 30 rounds and any
		// remainder under 50 is dropped.
		for (int i = 0; i < ms / 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	static int mail(MainTravle m) {
		// Resource id the mail icon's drawable was created from, compared below with hasmessage
		// and information2x.
		return shadowOf(((ImageView) m.findViewById(R.id.email)).getDrawable()).getCreatedFromResId();
	}

	static void addPoint(String uid, String type) {
		// Sends a signed addPoint for uid with the given type, using the saved token.
		Fixtures.call("account/addPoint", user().getString("token", ""), "timestamp", now(), "uid", uid, "type", type);
	}

	// opens the notice; waits until its title shows; returns its content
	static String readNotice(JSONArray notices, int i, String title) {
		// The notice's id from the list is the only extra the detail screen receives.
		Intent in = new Intent().putExtra("id", notices.optJSONObject(i).optString("id"));
		NoticedetailActivity a = Robolectric.buildActivity(NoticedetailActivity.class, in).setup().get();
		final TextView t = (TextView) a.findViewById(R.id.noticetitle);
		// Waiting for the title means the content is read only after the detail screen has filled
		// in.
		Fixtures.waitFor(() -> title.equals(t.getText().toString()));
		return ((TextView) a.findViewById(R.id.textview)).getText().toString();
	}

	static JSONArray notices(String uid) {
		// optJSONArray yields null if the reply has no "data" array.
		return Fixtures.call("account/notices", user().getString("token", ""), "timestamp", now(), "uid", uid).optJSONArray("data");
	}

	// a view of a shown popup window
	static View popup(int id) {
		// Searches every window root, popups included, and returns the first view with that id, or
		// null if none has it.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.findViewById(id) != null)
				return v.findViewById(id);
		return null;
	}

	static boolean sees(String viewer, String photoId) {
		// Lists non-featured photos as viewer sees them, with no token, and looks for photoId
		// among them.
		JSONArray l = Fixtures.call("photo/list", null, "featured", "0", "uid", viewer).optJSONArray("data");
		for (int i = 0; i < l.length(); i++)
			if (l.optJSONObject(i).optString("id").equals(photoId))
				return true;
		return false;
	}

	static String post(String uid, String token) {
		// Posts a photo with fixed text and returns the new photo's id from the reply's data
		// object.
		return Fixtures.call("account/postPhoto", token, "timestamp", now(), "uid", uid, "text", "旅途")
				.optJSONObject("data").optString("id");
	}

	@Test
	public void signingSortsKeysAndHashesLowercaseHex() {
		md5_and_pai m = new md5_and_pai();
		// Values follow their keys through the sort, and pairs are joined as key=value with &, so
		// uid moves after token.
		assertEquals("timestamp=100&token=t&uid=7", m.pai(new String[] { "uid", "timestamp", "token" }, new String[] { "7", "100", "t" }));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", m.md5(""));
	}

	@Test
	public void startStoresCityOfThisMachine() {
		Fixtures.server();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city is stored asynchronously, so the test waits for the key before reading it.
		Fixtures.waitFor(() -> user().contains("city"));
		assertEquals("中国.杭州", user().getString("city", ""));
		a.findViewById(R.id.cancelbutton).performClick();
	}

	@Test
	public void serverTimeComesOnTheSecondCall() {
		Fixtures.server();
		// The first get_time only starts the fetch. Once g.time is set, the second call returns
		// epoch seconds within 5 of the local clock.
		final httpget g = new httpget(RuntimeEnvironment.getApplication());
		g.get_time();
		Fixtures.waitFor(() -> g.time != null);
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(g.get_time()), 5);

		// myhttpget 发出请求（替身服务器不提供这个地址，只看它到了）
		PrintStream out = System.out;
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Standard output is captured so the request line can be seen, and the original stream is
		// restored in finally.
		System.setOut(new PrintStream(b, true));
		try {
			g.myhttpget();
			Fixtures.waitFor(() -> b.toString().contains("GET /index.php/api/service/foundOutLocal"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void badgeShowsWhileAnyNoticeIsUnread() {
		String uid = Fixtures.signIn("13800000301", "pw");
		// After this award, the user has two notices.
		addPoint(uid, "2");
		final MainTravle m = Robolectric.buildActivity(MainTravle.class).setup().get();
		Fixtures.waitFor(() -> user().getInt("ismessage", 0) == 1);
		assertEquals(R.drawable.hasmessage, mail(m));

		JSONArray n = notices(uid);
		assertEquals(2, n.length());
		assertTrue(readNotice(n, 0, "积分到账").contains("5积分"));
		// Reading one notice and clearing the flag is not enough: the other notice is still
		// unread, so a new main screen sets ismessage back to 1.
		user().edit().putInt("ismessage", 0).commit();
		final MainTravle again = Robolectric.buildActivity(MainTravle.class).setup().get();
		Fixtures.waitFor(() -> user().getInt("ismessage", 0) == 1);
		assertEquals(R.drawable.hasmessage, mail(again));
	}

	@Test
	public void noticeDetailShowsItAndMarksItRead() throws Exception {
		String uid = Fixtures.signIn("13800000302", "pw");
		assertTrue(readNotice(notices(uid), 0, "欢迎加入").startsWith("      欢迎注册"));
		// 别人的通知：服务器拒绝，要告诉用户
		String other = notices(Fixtures.signIn("13800000307", "pw")).optJSONObject(0).optString("id");
		// Having taken another user's notice id, the test signs back in as the first user before
		// opening it.
		Fixtures.signIn("13800000302", "pw");
		Robolectric.buildActivity(NoticedetailActivity.class, new Intent().putExtra("id", other)).setup();
		Fixtures.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

		// With its notice read, a new main screen must show the plain mail icon and keep ismessage
		// at 0 after 1.5 s.
		MainTravle m = Robolectric.buildActivity(MainTravle.class).setup().get();
		idle(1500);
		assertEquals(R.drawable.information2x, mail(m));
		assertEquals(0, user().getInt("ismessage", 0));
	}

	@Test
	public void personalPageShowsServerPointsAndRoundHead() {
		Fixtures.signIn("13800000303", "pw");
		Activity c = Robolectric.buildActivity(CompleteActivity.class).setup().get();
		((EditText) c.findViewById(R.id.username)).setText("小游");
		// Completing the profile with a name and the girl option, then waiting for an http
		// head-image URL, gives the personal page an avatar to download.
		c.findViewById(R.id.girl).performClick();
		c.findViewById(R.id.confirm).performClick();
		Fixtures.waitFor(() -> user().getString("headimage", "").startsWith("http://"));
		// A type-3 award is expected to show as 5 points.
		addPoint(user().getString("id", ""), "3");

		MainTravle m = Robolectric.buildActivity(MainTravle.class).setup().get();
		m.findViewById(R.id.personlinear).performClick();
		ShadowLooper.idleMainLooper();
		// The personal page is the fragment in door_contents_fl, opened by the personlinear tab.
		View p = m.getSupportFragmentManager().findFragmentById(R.id.door_contents_fl).getView();
		assertEquals("小游    ♀", ((TextView) p.findViewById(R.id.username)).getText().toString());
		assertEquals("世界那么大，我想去看看", ((TextView) p.findViewById(R.id.yulu)).getText().toString());
		final TextView count = (TextView) p.findViewById(R.id.count);
		Fixtures.waitFor(() -> count.getText().toString().equals("积分    5分"));
		final ImageView head = (ImageView) p.findViewById(R.id.headimage);
		// 下载的头像被裁成圆形，按视图宽度缩放（布局里的占位图是 160 像素宽）
		Fixtures.waitFor(() -> Math.abs(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() - head.getWidth()) <= 1);
		Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// The corner outside the circle is transparent, and the centre is opaque.
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));
		assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));

		// 不是正方形的头像：圆裁在末端的正方形里（高图在下，宽图在右）
		Bitmap tall = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.RED);
		wide.eraseColor(Color.RED);
		// The 40×80 image keeps its bottom 40×40 square, centred at (20,60). The 80×40 image keeps
		// its right square, centred at (60,20).
		assertEquals(255, Color.alpha(personalfragment.getRoundedCornerBitmap(tall).getPixel(20, 60)));
		assertEquals(255, Color.alpha(personalfragment.getRoundedCornerBitmap(wide).getPixel(60, 20)));
	}

	@Test
	public void blockingTypesHideThePhotosTheySay() {
		String other = Fixtures.signIn("13800000305", "pw");
		// Each user posts one photo with their own token, so visibility can be checked in both
		// directions.
		String hisPhoto = post(other, user().getString("token", ""));
		String me = Fixtures.signIn("13800000304", "pw");
		String myPhoto = post(me, user().getString("token", ""));
		MytravleActivity a = Robolectric.buildActivity(MytravleActivity.class, new Intent().putExtra("id", other)).setup().get();
		WebView w = (WebView) a.findViewById(R.id.indexweb);
		// The page load is simulated so the screen fills in its title and menu button.
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/MyJourney.html");
		ShadowLooper.idleMainLooper();
		assertEquals("TA的相册", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.dian_choice).getVisibility());

		// 1: TA 看不到我的照片；2: 我不看 TA 的；3: 两者
		int[][] ticks = { { R.id.one }, { R.id.one, R.id.two }, { R.id.one } };
		boolean[][] seen = { { true, false }, { false, true }, { false, false } };
		for (int t = 0; t < 3; t++) {
			a.findViewById(R.id.dian_choice).performClick();
			assertNotNull(popup(R.id.confirm));
			for (int id : ticks[t])
				popup(id).performClick();
			// Counting toasts before the click tells the new toast apart from earlier ones.
			final int toasts = ShadowToast.shownToastCount();
			popup(R.id.confirm).performClick();
			Fixtures.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
			assertEquals(seen[t][0], sees(me, hisPhoto));
			assertEquals(seen[t][1], sees(other, myPhoto));
		}
	}

	@Test
	public void signWithATokenNotGivenIsRefused() {
		String other = Fixtures.signIn("13800000305", "pw");
		Fixtures.signIn("13800000306", "pw");
		// A well-formed token the server never issued. The block request must be refused with an
		// error toast.
		user().edit().putString("token", "0123456789abcdef").commit();
		MytravleActivity a = Robolectric.buildActivity(MytravleActivity.class, new Intent().putExtra("id", other)).setup().get();
		a.findViewById(R.id.dian_choice).performClick();
		popup(R.id.two).performClick();
		popup(R.id.confirm).performClick();
		Fixtures.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}
}

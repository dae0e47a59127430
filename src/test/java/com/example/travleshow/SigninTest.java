/*
 * Robolectric tests click through sign-in, profile completion, the personal tab, the rows that
 * need a login, and the report and feedback screens. Each flow calls Fixtures.server(), gets past
 * the splash with main(), reaches the personal tab with tab(), and enters each next screen with
 * open(), which builds it from the Intent PagesTest.next returns for the screen that launched it.
 * Results are read from views, popups, toasts and the "user" SharedPreferences, whose login_flag,
 * nickname and invite_code hold the app's record of who is signed in. member() prepares a
 * returning user whose profile is already complete.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	// MainActivity → MainTravle (index tab)
	private static ActivityController<MainTravle> main() {
		Fixtures.server();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The skip button leaves the splash at once (StartTest checks that it starts MainTravle),
		// so no timer wait is needed.
		splash.findViewById(R.id.cancelbutton).performClick();
		// The controller is returned rather than the activity so that back() can later pause and
		// resume this same MainTravle.
		return Robolectric.buildActivity(MainTravle.class, PagesTest.next(splash, MainTravle.class)).setup();
	}

	private static MainTravle tab(ActivityController<MainTravle> c) {
		// Draining the looper lets the fragment transaction run, so the personal page's views can
		// be found.
		c.get().findViewById(R.id.personlinear).performClick();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	// back from a screen: the tab rebuilds the personal page
	private static void back(ActivityController<MainTravle> c) {
		// Pausing and resuming the same controller mimics coming back from a screen; idling lets
		// the refreshed views settle before they are read.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	private static <T extends Activity> T open(Activity from, Class<T> c) {
		// Building from the launching Intent keeps its extras, such as the imageid the report
		// screen receives.
		return Robolectric.buildActivity(c, PagesTest.next(from, c)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The cast covers EditText fields too; setText puts the text in place without key events.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String popup() {
		// The popup read is the most recent one Robolectric recorded, and it stays the latest
		// until another opens; with none shown yet this throws a NullPointerException.
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dialog_text)).getText().toString();
	}

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	// a user who has completed the profile, still signed in
	private static void member(String phone, String password, String nickname) {
		Fixtures.server();
		Fixtures.signIn(phone, password);
		CompleteActivity c = Robolectric.buildActivity(CompleteActivity.class).setup().get();
		type(c, R.id.username, nickname);
		c.findViewById(R.id.confirm).performClick();
		// Confirm does not finish the screen within the click itself, so the test waits for
		// isFinishing.
		Fixtures.waitFor(c::isFinishing);
		PagesTest.next(c, MainTravle.class);
	}

	@Test
	public void newUserCompletesProfileAndIsSignedIn() {
		MainTravle main = tab(main());
		main.findViewById(R.id.no_login).performClick();
		Real_loginActivity login = open(main, Real_loginActivity.class);
		type(login, R.id.phone, "13710000001");
		type(login, R.id.password, "one");
		login.findViewById(R.id.login).performClick();
		Fixtures.waitFor(login::isFinishing);
		CompleteActivity complete = open(login, CompleteActivity.class);
		// login_flag stays 0 while the profile is unfinished, even though the login screen has
		// closed.
		assertEquals(0, user().getInt("login_flag", 0));

		// 请求码 3 选头像：图片和解不开的文件都不崩，选中文件的流都关上
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 100x100 PNG made in memory is the readable picture; the second entry is plain text
		// that no image decoder accepts.
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (final byte[] file : new byte[][] { png.toByteArray(), "不是图片".getBytes() }) {
			final boolean[] closed = { false };
			// The Uri ends in the byte count, so the PNG and the much shorter text get different
			// Uris.
			Uri uri = Uri.parse("content://media/external/images/media/" + file.length);
			// The anonymous subclass records close() in a one-element array, because a lambda
			// cannot assign a local variable.
			shadowOf(complete.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(file) {
				public void close() {
					closed[0] = true;
				}
			});
			// closed is checked right after the call, so the stream must already be closed when
			// onActivityResult returns, even for the undecodable file.
			complete.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(uri));
			assertTrue(closed[0]);
		}

		complete.findViewById(R.id.confirm).performClick();
		// Here an empty nickname is refused with a popup; the profile edit screen uses a toast
		// instead.
		assertEquals("请填写昵称", popup());
		type(complete, R.id.username, "小雨");
		// Picking girl is what makes the header show ♀ below.
		complete.findViewById(R.id.girl).performClick();
		complete.findViewById(R.id.confirm).performClick();
		Fixtures.waitFor(complete::isFinishing);
		// Completing the profile is what turns login_flag to 1.
		assertEquals(1, user().getInt("login_flag", 0));
		MainTravle home = tab(Robolectric.buildActivity(MainTravle.class, PagesTest.next(complete, MainTravle.class)).setup());
		assertEquals("小雨    ♀", text(home, R.id.username));
		assertEquals("积分    0分", text(home, R.id.count));
	}

	@Test
	public void returningUserSignsInAndWrongPasswordIsRefused() {
		member("13710000002", "two", "老王");
		// Clearing the preferences signs the app out locally, while the account that member() made
		// still exists.
		user().edit().clear().commit();
		MainTravle main = tab(main());
		main.findViewById(R.id.no_login).performClick();
		Real_loginActivity login = open(main, Real_loginActivity.class);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号", popup());
		type(login, R.id.phone, "13710000002");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", popup());

		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		// The reply arrives later, and the latest popup still shows the earlier prompt, so the
		// test waits for the text to change.
		Fixtures.waitFor(() -> "密码错误".equals(popup()));
		assertEquals(0, user().getInt("login_flag", 0));

		type(login, R.id.password, "two");
		login.findViewById(R.id.login).performClick();
		Fixtures.waitFor(login::isFinishing);
		PagesTest.next(login, MainTravle.class);
		assertEquals(1, user().getInt("login_flag", 0));
		// The preferences were cleared above, so this nickname must have come back with the
		// sign-in.
		assertEquals("老王", user().getString("nickname", ""));
	}

	@Test
	public void gatedRowsNeedLoginOthersOpenForAnyone() {
		MainTravle main = tab(main());
		// gated[i] must open screens[i] once signed in, so the two arrays have to stay in the same
		// order.
		int[] gated = { R.id.invite, R.id.setting, R.id.mytravle, R.id.mymessage };
		Class<?>[] screens = { InviteActivity.class, SettingActivity.class, MytravleActivity.class, MessageActivity.class };
		for (int id : gated) {
			main.findViewById(id).performClick();
			PagesTest.next(main, Real_loginActivity.class);
		}
		main.findViewById(R.id.agreement).performClick();
		open(main, AgreementActivity.class);
		main.findViewById(R.id.opinion).performClick();
		// The opinion row opens its screen even when signed out; the screen then finishes at once
		// and forwards to login.
		OpinionActivity opinion = open(main, OpinionActivity.class);
		assertTrue(opinion.isFinishing());
		PagesTest.next(opinion, Real_loginActivity.class);
		main.findViewById(R.id.aboutus).performClick();
		assertEquals("版本号  1.0", text(open(main, AboutActivity.class), R.id.version));

		// The tab is not rebuilt after sign-in, so the rows must read the login state when they
		// are clicked.
		Fixtures.signIn("13710000003", "three");
		for (int i = 0; i < gated.length; i++) {
			main.findViewById(gated[i]).performClick();
			PagesTest.next(main, screens[i]);
		}
		main.findViewById(R.id.invite).performClick();
		InviteActivity invite = open(main, InviteActivity.class);
		// The "?" default makes a missing invite_code fail the comparison.
		assertEquals("我的邀请码  " + user().getString("invite_code", "?"), text(invite, R.id.invite_code));
		invite.findViewById(R.id.myback).performClick();
		assertTrue(invite.isFinishing());
		main.findViewById(R.id.count_rule).performClick();
		open(main, PiontActivity.class);
	}

	@Test
	public void editedProfileShowsOnPersonalPageThenSignOut() {
		member("13710000004", "four", "阿明");
		ActivityController<MainTravle> c = main();
		MainTravle main = tab(c);
		// member() never picks a sex, so the header shows ♂.
		assertEquals("阿明    ♂", text(main, R.id.username));
		main.findViewById(R.id.has_login).performClick();
		Personal_data_Activity data = open(main, Personal_data_Activity.class);
		assertEquals("阿明", text(data, R.id.nickname));
		type(data, R.id.nickname, "");
		data.findViewById(R.id.save).performClick();
		// This screen reports an empty nickname with a toast, not a popup.
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		type(data, R.id.nickname, "阿花");
		data.findViewById(R.id.girl).performClick();
		type(data, R.id.signature, "去远方");
		data.findViewById(R.id.save).performClick();
		Fixtures.waitFor(data::isFinishing);
		// After coming back, the personal page must show the saved nickname, sex and signature.
		back(c);
		assertEquals("阿花    ♀", text(main, R.id.username));
		assertEquals("去远方", text(main, R.id.yulu));

		main.findViewById(R.id.setting).performClick();
		SettingActivity setting = open(main, SettingActivity.class);
		setting.findViewById(R.id.logout).performClick();
		assertTrue(setting.isFinishing());
		back(c);
		// After logout the signed-out row shows again and the signed-in row is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.has_login).getVisibility());
	}

	@Test
	public void reportFromTheFeedAndFeedbackAreSent() throws Exception {
		ActivityController<MainTravle> c = main();
		MainTravle main = c.get();
		PagesTest.js(PagesTest.web(main), "request_report", "toreport", "7");
		RepotrActivity out = open(main, RepotrActivity.class);
		// While signed out, the report screen closes at once and forwards to login.
		assertTrue(out.isFinishing());
		PagesTest.next(out, Real_loginActivity.class);

		Fixtures.signIn("13710000005", "five");
		PagesTest.js(PagesTest.web(main), "request_report", "toreport", "7");
		Intent i = PagesTest.next(main, RepotrActivity.class);
		assertEquals("7", i.getStringExtra("imageid"));
		RepotrActivity report = Robolectric.buildActivity(RepotrActivity.class, i).setup().get();
		report.findViewById(R.id.send).performClick();
		assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
		type(report, R.id.reason, "广告");
		report.findViewById(R.id.send).performClick();
		Fixtures.waitFor(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		// The opinion row is on the personal tab, so the tab is switched first; now that the user
		// is signed in, OpinionActivity stays open.
		tab(c).findViewById(R.id.opinion).performClick();
		OpinionActivity opinion = open(main, OpinionActivity.class);
		opinion.findViewById(R.id.send).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(opinion, R.id.opinion, "希望多些模板");
		opinion.findViewById(R.id.send).performClick();
		Fixtures.waitFor(opinion::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}

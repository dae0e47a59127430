/*
 * Robolectric tests cover the splash screen's two timed stages, its skip and join buttons, and the
 * rule that a splash which was left or destroyed starts nothing. They also cover MainTravle's tab
 * swaps, its handling of camera results and its back-to-exit toast. server() runs
 * Fixtures.server() before every test. shown() drains the main looper before it reads the fragment
 * in door_contents_fl, so pending transactions have been applied.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		Fixtures.server();
	}

	private static Fragment shown(MainTravle main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.door_contents_fl);
	}

	@Test
	public void splashThenTimerOpensTheIndex() {
		final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View starpage = splash.findViewById(R.id.starpage);
		// At first the star page sits inside the real container; the first timed stage detaches
		// it.
		assertSame(splash.findViewById(R.id.real), starpage.getParent());
		Fixtures.waitFor(() -> starpage.getParent() == null);
		// peek leaves the queue as it is; null here proves the star page goes away before
		// MainTravle is started.
		assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
		Fixtures.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		// Unlike peek, getNextStartedActivity removes the Intent it returns.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTravle.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// MainTravle is built from the splash's own Intent, as the app would start it.
		MainTravle main = Robolectric.buildActivity(MainTravle.class, next).setup().get();
		Fragment index = shown(main);
		assertTrue(index instanceof indexfragment);
		WebView web = (WebView) index.getView().findViewById(R.id.indexweb);
		assertEquals("file:///android_asset/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void skipOpensMainAndJoinOpensTheCampaign() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.cancelbutton).performClick();
		assertEquals(MainTravle.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		b.findViewById(R.id.joinbutton).performClick();
		Intent join = Shadows.shadowOf(b).getNextStartedActivity();
		assertEquals(ActivityActivity.class.getName(), join.getComponent().getClassName());
		// Join opens the campaign screen with the extra "activity" set to "1".
		assertEquals("1", join.getStringExtra("activity"));
		assertTrue(b.isFinishing());

		// 按返回离开或被销毁的启动页不再跳转；计时跳转已到时再按跳过，只打开一次首页
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sleeping in real time lets every splash timer run out, both before the click on c and
		// before left and gone are checked.
		Thread.sleep(8000);
		c.findViewById(R.id.cancelbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainTravle.class.getName(), Shadows.shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// A second read gives null, so the timer and the click together started MainTravle only
		// once.
		assertNull(Shadows.shadowOf(c).getNextStartedActivity());
		assertNull(Shadows.shadowOf(left.get()).getNextStartedActivity());
		assertNull(Shadows.shadowOf(gone.get()).getNextStartedActivity());
	}

	@Test
	public void tabsSwapFragmentsAndBackAsksBeforeExit() {
		// This MainTravle is built without an Intent, and the index tab shows by default.
		ActivityController<MainTravle> c = Robolectric.buildActivity(MainTravle.class).setup();
		MainTravle main = c.get();
		assertTrue(shown(main) instanceof indexfragment);
		main.findViewById(R.id.personlinear).performClick();
		assertTrue(shown(main) instanceof personalfragment);
		// On the personal tab the me header shows and the index title is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.me).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.indextitle).getVisibility());
		main.findViewById(R.id.indexlinear).performClick();
		assertTrue(shown(main) instanceof indexfragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.indextitle).getVisibility());
		// 再点当前的页签，页面还在
		main.findViewById(R.id.indexlinear).performClick();
		assertTrue(shown(main) instanceof indexfragment);
		main.findViewById(R.id.personlinear).performClick();
		main.findViewById(R.id.personlinear).performClick();
		assertTrue(shown(main) instanceof personalfragment);
		main.findViewById(R.id.indexlinear).performClick();

		// 拍照后从裁剪页回来（首页或我的页上），筛选和切换照常
		for (int tab : new int[] { R.id.indexlinear, R.id.personlinear }) {
			main.findViewById(tab).performClick();
			// A camera result with null data still starts CutActivity.
			main.onActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(CutActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// The stop and restart round trip mimics returning from CutActivity; switching tabs
			// and the zuijin filter must still work afterwards.
			c.pause().stop().restart().start().resume();
			main.findViewById(R.id.indexlinear).performClick();
			assertTrue(shown(main) instanceof indexfragment);
			main.findViewById(R.id.zuijin).performClick();
		}

		// 只按一次：第二次会调用 System.exit
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows a toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// 取消拍照：不进裁剪页，首页重开
		main.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(MainTravle.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Only one MainTravle start is queued, so the cancelled photo restarts the index just
		// once.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}
}

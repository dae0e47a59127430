package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
		assertSame(splash.findViewById(R.id.real), starpage.getParent());
		Fixtures.waitFor(() -> starpage.getParent() == null);
		assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
		Fixtures.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTravle.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainTravle main = Robolectric.buildActivity(MainTravle.class, next).setup().get();
		Fragment index = shown(main);
		assertTrue(index instanceof indexfragment);
		WebView web = (WebView) index.getView().findViewById(R.id.indexweb);
		assertEquals("file:///android_asset/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void skipOpensMainAndJoinOpensTheCampaign() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.cancelbutton).performClick();
		assertEquals(MainTravle.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		b.findViewById(R.id.joinbutton).performClick();
		Intent join = Shadows.shadowOf(b).getNextStartedActivity();
		assertEquals(ActivityActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("1", join.getStringExtra("activity"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void tabsSwapFragmentsAndBackAsksBeforeExit() {
		MainTravle main = Robolectric.buildActivity(MainTravle.class).setup().get();
		assertTrue(shown(main) instanceof indexfragment);
		main.findViewById(R.id.personlinear).performClick();
		assertTrue(shown(main) instanceof personalfragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.me).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.indextitle).getVisibility());
		main.findViewById(R.id.indexlinear).performClick();
		assertTrue(shown(main) instanceof indexfragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.indextitle).getVisibility());

		// 只按一次：第二次会调用 System.exit
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}

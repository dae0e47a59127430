/*
 * Robolectric tests for the WebView screens. Each test loads a screen, calls its client's
 * onPageFinished by hand, and reads the javascript: call the activity loads in reply. It then
 * calls the page's bridge objects by reflection, as the page script would. After each bridge call
 * the looper is idled and the started screen is checked by class and extras. Most tests sign in
 * first through Fixtures, so the calls carry a real uid and token.
 */
package com.example.travleshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	// the page has loaded: returns the javascript: call the Activity hands it
	static String finish(WebView w) {
		// Robolectric loads no page, so the finish is signalled by hand. The activity answers by
		// loading a javascript: URL, which becomes the last loaded URL.
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		return shadowOf(w).getLastLoadedUrl();
	}

	// the page calls a bridge object as its script would
	static void js(WebView w, String name, String method, Object... args) throws Exception {
		Object o = shadowOf(w).getJavascriptInterface(name);
		for (Method m : o.getClass().getMethods()) {
			// Matches by name and argument count only. Boxed args must fit the parameter types, or
			// invoke throws.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// setAccessible lets invoke reach public methods declared in a non-public class,
				// such as an inner or anonymous bridge.
				m.setAccessible(true);
				m.invoke(o, args);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(name + "." + method);
	}

	static WebView web(Activity a) {
		// Idling first lets the loading work posted during onCreate run.
		ShadowLooper.idleMainLooper();
		return (WebView) a.findViewById(R.id.indexweb);
	}

	// the next screen started from a, checked by class; its intent is returned
	static Intent next(Activity a, Class<?> c) {
		// The intent is removed from the queue, so each call checks a different start. If nothing
		// was started, i is null and getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String printed(WebView w, String name, String method, Object... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			js(w, name, method, args);
		} finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	static String signIn() throws Exception {
		return Fixtures.signIn("13900000505", "pages");
	}

	@Test
	public void feed() throws Exception {
		String uid = signIn();
		MainTravle main = open(MainTravle.class, null);
		WebView w = web(main);
		assertEquals("file:///android_asset/index.html", shadowOf(w).getLastLoadedUrl());
		String call = finish(w);
		// The first load asks for the featured list (isFeatured "1") with the signed-in uid inside
		// a JSON string argument.
		assertTrue(call, call.startsWith("javascript: indexPar('{") && call.contains("\"isFeatured\":\"1\"") && call.contains("\"uid\":\"" + uid + "\""));
		// zuijin reloads with isFeatured "0", and realgood switches back to "1".
		main.findViewById(R.id.zuijin).performClick();
		assertTrue(finish(w).contains("\"isFeatured\":\"0\""));
		main.findViewById(R.id.realgood).performClick();
		assertTrue(finish(w).contains("\"isFeatured\":\"1\""));

		js(w, "request_detail", "todetail", "5");
		assertEquals("5", next(main, DetailActivity.class).getStringExtra("id"));
		js(w, "request_tralvle", "todetail", uid);
		assertEquals(uid, next(main, MytravleActivity.class).getStringExtra("id"));
		js(w, "request_save", "tosave", "5");
		assertEquals("5", main.getSharedPreferences("user", 0).getString("saveid", ""));
		js(w, "request_report", "toreport", "5");
		assertEquals("5", next(main, RepotrActivity.class).getStringExtra("imageid"));
		js(w, "toactivity", "toactivity", "1");
		assertEquals("1", next(main, ActivityActivity.class).getStringExtra("activity"));
		View bar = main.findViewById(R.id.dibu);
		js(w, "setdibu", "dibu", "0");
		assertEquals(View.GONE, bar.getVisibility());
		js(w, "setdibu", "dibu", "1");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 连着两次调用：各按自己的值处理
		Object o = shadowOf(w).getJavascriptInterface("setdibu");
		Method dibu = o.getClass().getMethod("dibu", String.class);
		dibu.setAccessible(true);
		dibu.invoke(o, "0");
		dibu.invoke(o, "1");
		// Running one task shows the first call's "0" applied while the "1" post is still queued.
		// Idling then applies it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.GONE, bar.getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void feedSignedOut() throws Exception {
		MainTravle main = open(MainTravle.class, null);
		WebView w = web(main);
		// Signed out, the uid goes to the page as an empty string.
		assertTrue(finish(w).contains("\"uid\":\"\""));
		js(w, "request_login", "tologin");
		next(main, Real_loginActivity.class);
	}

	@Test
	public void photoDetail() throws Exception {
		String uid = signIn();
		MessageActivity m = open(MessageActivity.class, null);
		js(web(m), "request_detail", "todetail", "5");
		// The detail screen is built from the intent the message screen started, so its photoId
		// comes from that extra.
		DetailActivity d = open(DetailActivity.class, next(m, DetailActivity.class));
		WebView w = web(d);
		assertEquals("file:///android_asset/circleDetail.html", shadowOf(w).getLastLoadedUrl());
		String call = finish(w);
		assertTrue(call, call.startsWith("javascript: detailPar('{") && call.contains("\"photoId\":\"5\"") && call.contains("\"uid\":\"" + uid + "\""));
		js(w, "request_tralvle", "todetail", "8");
		assertEquals("8", next(d, MytravleActivity.class).getStringExtra("id"));
		js(w, "request_report", "toreport", "5");
		assertEquals("5", next(d, RepotrActivity.class).getStringExtra("imageid"));
		js(w, "request_main", "tomain");
		assertTrue(d.isFinishing());
	}

	@Test
	public void albums() throws Exception {
		String uid = signIn();
		MainTravle main = open(MainTravle.class, null);
		main.findViewById(R.id.personlinear).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.mytravle).performClick();
		MytravleActivity own = open(MytravleActivity.class, next(main, MytravleActivity.class));
		WebView w = web(own);
		// Own album: start gets the uid and a second argument 1. Another user's album gets only
		// the id, the title TA的相册 and a visible dian_choice.
		assertEquals("javascript: start(" + uid + ",1)", finish(w));
		js(w, "histravle", "setname", main.getSharedPreferences("user", 0).getString("nickname", ""));
		assertEquals("我的相册", ((TextView) own.findViewById(R.id.title)).getText().toString());
		js(w, "request_detail", "todetail", "5");
		assertEquals("5", next(own, DetailActivity.class).getStringExtra("id"));
		js(w, "request_mywork", "tomywork", uid);
		next(own, Show_worksActivity.class);

		MytravleActivity his = open(MytravleActivity.class, new Intent().putExtra("id", "99"));
		assertEquals("javascript: start(99)", finish(web(his)));
		ShadowLooper.idleMainLooper();
		assertEquals("TA的相册", ((TextView) his.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, his.findViewById(R.id.dian_choice).getVisibility());
	}

	@Test
	public void messages() throws Exception {
		String uid = signIn();
		MainTravle main = open(MainTravle.class, null);
		main.findViewById(R.id.email).performClick();
		MessageActivity m = open(MessageActivity.class, next(main, MessageActivity.class));
		WebView w = web(m);
		assertEquals("file:///android_asset/News.html", shadowOf(w).getLastLoadedUrl());
		String token = m.getSharedPreferences("user", 0).getString("token", "");
		assertEquals("javascript: start('" + uid + "','" + token + "')", finish(w));
		String now = "" + System.currentTimeMillis() / 1000;
		// Posting a photo makes the server add a notice. The test expects the first notice
		// returned to point at that photo and the poster's uid.
		String photo = Fixtures.call("account/postPhoto", token, "timestamp", now, "uid", uid, "text", "海边").getJSONObject("data").getString("id");
		JSONObject first = Fixtures.call("account/notices", token, "timestamp", now, "uid", uid).getJSONArray("data").getJSONObject(0);
		js(w, "request_detail", "todetail", first.getString("photo_id"));
		assertEquals(photo, next(m, DetailActivity.class).getStringExtra("id"));
		js(w, "request_travle", "todetail", first.getString("uid"));
		assertEquals(uid, next(m, MytravleActivity.class).getStringExtra("id"));
		js(w, "request_notice", "notice", first.getString("id"));
		final TextView title = (TextView) open(NoticedetailActivity.class, next(m, NoticedetailActivity.class)).findViewById(R.id.noticetitle);
		// The notice title appears later, so the test waits for it instead of reading it at once.
		Fixtures.waitFor(() -> title.getText().toString().equals(first.optString("title")));
		js(w, "injectedObject2", "question_main");
		next(m, MainTravle.class);
	}

	@Test
	public void campaign() throws Exception {
		MainActivity splash = open(MainActivity.class, null);
		splash.findViewById(R.id.joinbutton).performClick();
		ActivityActivity a = open(ActivityActivity.class, next(splash, ActivityActivity.class));
		WebView w = web(a);
		assertEquals("http://lt.photojourney.example/activityAnd/actAnd.html?", shadowOf(w).getLastLoadedUrl());
		assertEquals("javascript: start(\"1\")", finish(w));
		// Loading the campaign page stores isactivity = 1 in the user preferences.
		assertEquals(1, a.getSharedPreferences("user", 0).getInt("isactivity", 0));
		js(w, "request_detail", "todetail", "1");
		assertEquals("1", next(a, ActivityActivity.class).getStringExtra("activity"));
		js(w, "request_rule", "torule");
		ActivityruleActivity rule = open(ActivityruleActivity.class, next(a, ActivityruleActivity.class));
		assertEquals("http://lt.photojourney.example/activityAnd/actRuleAnd.html", shadowOf(web(rule)).getLastLoadedUrl());
		// issue_work opens login while signed out. Once signed in, it opens the gallery picker for
		// a result.
		js(w, "issue_work", "issue");
		next(a, Real_loginActivity.class);
		signIn();
		js(w, "issue_work", "issue");
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

		js(w, "request_todetail_activity", "todetail", "4");
		ActivitydetailActivity d = open(ActivitydetailActivity.class, next(a, ActivitydetailActivity.class));
		WebView dw = web(d);
		String call = finish(dw);
		// The detail's argument is JSON inside a double-quoted JavaScript string, so its inner
		// quotes arrive escaped.
		assertTrue(call, call.startsWith("javascript: activityDetailPar(\"{") && call.contains("\\\"photoId\\\":\\\"4\\\""));
		String url = "http://api.app-host.example/upload/w.jpg";
		// Shares are checked through printed output that carries the photoId.
		assertTrue(printed(dw, "qq_share", "toqq", "4", url).contains("photoId=4"));
		assertTrue(printed(dw, "wei_share", "towei", 1, "4", url).contains("photoId=4"));
		js(dw, "request_detail", "todetail", "8");
		assertEquals("8", next(d, MytravleActivity.class).getStringExtra("id"));
		js(dw, "request_report", "toreport", "6");
		assertEquals("6", next(d, RepotrActivity.class).getStringExtra("imageid"));
		js(dw, "request_toactivity", "toactivity");
		assertEquals("1", next(d, ActivityActivity.class).getStringExtra("activity"));
		js(dw, "request_tomain", "toactivity");
		assertTrue(d.isFinishing());
	}

	@Test
	public void myWorks() throws Exception {
		String uid = signIn();
		MytravleActivity album = open(MytravleActivity.class, new Intent().putExtra("id", "0"));
		js(web(album), "request_mywork", "tomywork", uid);
		Show_worksActivity s = open(Show_worksActivity.class, next(album, Show_worksActivity.class));
		WebView w = web(s);
		assertEquals("http://lt.trip-site.example/activityAnd/myWorksAnd.html", shadowOf(w).getLastLoadedUrl());
		String call = finish(w);
		assertTrue(call, call.startsWith("javascript: myWorksPar('{") && call.contains("\"uid\":\"" + uid + "\""));
		String url = "http://api.app-host.example/upload/w.jpg";
		assertTrue(printed(w, "qq_share", "toqq", "4", url).contains("photoId=4"));
		assertTrue(printed(w, "wei_share", "towei", 0, "4", url).contains("photoId=4"));

		// 昵称里的引号原样交给网页
		s.getSharedPreferences("user", 0).edit().putString("nickname", "小'游\\").commit();
		String mine = finish(web(open(MyworkActivity.class, null)));
		assertTrue(mine, mine.startsWith("javascript: myWorksPar(") && mine.endsWith(")"));
		// substring(23) skips the 23 characters of "javascript: myWorksPar(", and the last
		// character drops ")". Wrapping the rest in [] lets JSONArray parse the single string
		// argument together with its escapes.
		String arg = new JSONArray("[" + mine.substring(23, mine.length() - 1) + "]").getString(0);
		// A single quote and a backslash in the nickname must come through unchanged, so the
		// activity has to escape them for the JavaScript string.
		assertEquals("小'游\\", new JSONObject(arg).getString("nickname"));
		assertEquals(uid, new JSONObject(arg).getString("uid"));
	}
}

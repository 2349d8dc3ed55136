/*
 * Exercises the helpers directly: the three Volley request classes against the StubServer,
 * MyTask.task, MyCountDownTimer and MyApplication.formatData. The request test queues six requests
 * at once and waits until each slot of got holds either its response or its error, then checks
 * each one's type. The other tests run on the main looper alone, and the timer test moves its
 * clock forward with idleFor.
 */
package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.wang.bean_and_tools.JSONArrayRequest;
import com.wang.bean_and_tools.JSONObjectRequest;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyCountDownTimer;
import com.wang.bean_and_tools.MyJsonObjectRequest;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.bean_and_tools.MyTask;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The helper calls of bean_and_tools. */
public class HelperCallsTest extends AppTestBase {

	@Test
	public void jsonRequestsParseTheAnswerOrReportAParseError() throws Exception {
		// The user is registered so that the login request below gets code 200.
		register("13800000002", "123456");
		// Each request owns one slot, filled with its parsed JSON on success or the VolleyError on
		// failure.
		final Object[] got = new Object[6];
		String base = server.url(), text = base + MyNetUtil.xieyiUrl;
		// This is the app's shared queue. Its callbacks arrive through the main looper, which
		// waitFor idles.
		RequestQueue q = MyApplication.requestQueue;
		q.add(new JSONObjectRequest(Request.Method.POST, base + MyNetUtil.kefuUrl, r -> got[0] = r, e -> got[0] = e));
		q.add(new JSONArrayRequest(Request.Method.POST, base + MyNetUtil.brandurl, r -> got[1] = r, e -> got[1] = e));
		q.add(new MyJsonObjectRequest(base + MyNetUtil.loginUrl, "phone_number=13800000002&password=123456",
				r -> got[2] = r, e -> got[2] = e));
		// the licence text is plain text, no JSON
		q.add(new JSONObjectRequest(Request.Method.POST, text, r -> got[3] = r, e -> got[3] = e));
		// The same plain-text URL goes to each request class, so each class's own parse failure is
		// checked.
		q.add(new JSONArrayRequest(Request.Method.POST, text, r -> got[4] = r, e -> got[4] = e));
		q.add(new MyJsonObjectRequest(text, "", r -> got[5] = r, e -> got[5] = e));
		waitFor(() -> got[0] != null && got[1] != null && got[2] != null && got[3] != null && got[4] != null
				&& got[5] != null);
		assertEquals("18800001111", ((JSONObject) got[0]).getString("call"));
		// Index 1 is the second brand the server lists.
		assertEquals("徐工", ((JSONArray) got[1]).getJSONObject(1).getString("pp_name"));
		assertEquals(200, ((JSONObject) got[2]).getInt("code"));
		assertTrue(got[3] instanceof ParseError);
		assertTrue(got[4] instanceof ParseError);
		assertTrue(got[5] instanceof ParseError);
	}

	@Test
	public void taskClosesOnlyAnActivityThatIsNotTheTaskRoot() {
		// A Robolectric activity is the task root by default, so the first call leaves it open.
		// After setIsTaskRoot(false), the second call finishes it.
		LicenseAgreementActivity activity = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		MyTask.task(activity);
		assertFalse(activity.isFinishing());
		shadowOf(activity).setIsTaskRoot(false);
		MyTask.task(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void countDownTimerCountsDownOnItsTextView() {
		TextView view = new TextView(app);
		ColorDrawable counting = new ColorDrawable(1), done = new ColorDrawable(2);
		// The timer counts 60 s in 1 s ticks, with one background while counting and another when
		// done.
		new MyCountDownTimer(view, 60000, 1000, counting, done).start();
		// After 10 s of looper time, 60000 - 10000 = 50000 ms remain, shown as 50 seconds. The
		// view is not clickable meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50秒后可重新发送", view.getText().toString());
		assertFalse(view.isClickable());
		assertEquals(counting, view.getBackground());
		// 10 s + 51 s = 61 s is past the 60 s total, so the finish state has been applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("重新获取验证码", view.getText().toString());
		assertTrue(view.isClickable());
		assertEquals(done, view.getBackground());
	}

	@Test
	public void formatDataFormatsUnixSeconds() {
		// noon UTC: the same day in nearly every time zone
		assertEquals("2017-07-14", app.formatData("yyyy-MM-dd", 1500033600L));
		// A time of 0 gives no date text.
		assertEquals("", app.formatData("yyyy-MM-dd", 0));
	}
}

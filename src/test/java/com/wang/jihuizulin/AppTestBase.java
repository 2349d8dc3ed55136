package com.wang.jihuizulin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.StubServer;

import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.personalcenter.NetUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the stand-in back end of stubs/ on a free loopback port (the app is pointed at it
 * through the setting jihuizulin.http), the app's static views cleared between tests, and the user's steps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer server = startServer();

	private static StubServer startServer() {
		StubServer s = new StubServer(0);
		s.start();
		System.setProperty("jihuizulin.http", s.url());
		return s;
	}

	protected MyApplication app;

	@Before
	public void resetState() throws Exception {
		server.reset();
		MyNetUtil.http = server.url(); // each Robolectric sandbox (one a graphics mode) has its own server
		// The fragments keep their views (and the rent tab its menus) in static fields: a new MainActivity of a
		// later test must build them again.
		setStatic("com.wang.homepage.HomePageFragment", "hpview");
		setStatic("com.wang.zulin.ZuLinFragment", "zlview");
		setStatic("com.wang.zulin.ZuLinFragment", "expandTabView");
		setStatic("com.wang.zulin.ZuLinFragment", "mViewArray");
		setStatic("com.wang.personalcenter.PersonFragment", "view");
		app = MyApplication.getInstance();
	}

	private static void setStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (Volley and the image loader answer on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met in time");
			}
			Thread.sleep(10);
		}
	}

	/** Lets the queued requests answer for a while, for checks that something did not happen. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts the app as its launcher does: the guide loads the shared data, `enter` opens the main screen. */
	protected ActivityController<MainActivity> startMain() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		waitFor(() -> app.kefu != null && app.superList.size() > 0 && app.brandList.size() > 0
				&& app.bannerList.size() > 0 && app.typeImageList.size() > 0);
		click(guide, R.id.enter);
		Intent next = shadowOf(guide).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Registers a user on the back end, as RegisterActivity would, with the code sent to the phone. */
	protected static void register(String phone, String password) throws Exception {
		post(MyNetUtil.codeUrl + "/phone_number/" + phone, "");
		post("/index.php/Home/Users/register", "phone_number=" + phone + "&password=" + password + "&code=" + server.code(phone));
	}

	/** Logs in through LoginActivity; returns the result it hands back to MainActivity. */
	protected static Intent login(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
		waitFor(() -> login.isFinishing());
		return shadowOf(login).getResultIntent();
	}

	/** Registers and logs in, and hands the result to MainActivity, which asked for it (kefu or the avatar row). */
	protected static void loginFrom(MainActivity main, String phone) throws Exception {
		register(phone, "123456");
		Intent result = login(phone, "123456");
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a machine with a logo and one picture (the stand-in's own PNG) on the back end, through the app's
	 * multipart writer, as FaBuAcivity's upload does. */
	protected static void publish(Map<String, String> fields) throws Exception {
		File png = File.createTempFile("pic", ".png");
		Files.copy(new URL(server.url() + "/img/type1.png").openStream(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Map<String, File> files = new HashMap<>();
		files.put("logo", png);
		files.put("image1", png);
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + MyNetUtil.fabuUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		NetUtil.writeStringParams(fields, ds);
		NetUtil.writeFileParams(files, ds);
		NetUtil.paramsEnd(ds);
		ds.close();
		conn.getResponseCode();
	}

	protected static String post(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		return NetUtil.readString(conn.getInputStream());
	}

	protected static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}
}

/*
 * Seeds the StubServer with one user and two published machines, starts the app through the guide,
 * and waits until the home list shows both. It then prints the title, the tab names, the banner
 * page count, the type strip labels and each machine row. Finally it draws the whole window into
 * an ARGB bitmap and writes it as a PNG. Native graphics mode and the w360dp-h720dp qualifier make
 * the drawing real and fix its size.
 */
package com.wang.jihuizulin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test of the suite (its name does not end in Test): the README's start command runs it to launch the app
 * against the stand-in and print what the main screen shows, and to draw the screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MainScreenShow extends AppTestBase {

	@Test
	public void show() throws Exception {
		register("13800000001", "123456");
		// i = 1 gives type 4, address 1000, brand 1, year 2016, 800 hours and model SY75. i = 2
		// gives type 6, address 1001, brand 2, year 2017, 1600 hours and SY90.
		for (int i = 1; i <= 2; i++) {
			Map<String, String> f = new HashMap<>();
			// The owner is the first and only registered user.
			f.put("uid", "" + server.users().get(0).get("id"));
			f.put("type_id", "" + (2 + 2 * i));
			f.put("address_id", "" + (999 + i));
			f.put("pp_id", "" + i);
			f.put("name", "201" + (5 + i));
			f.put("usetime", "" + (800 * i));
			f.put("model", "SY" + (60 + 15 * i));
			f.put("separa", "");
			publish(f);
		}
		MainActivity main = startMain().get();
		View home = main.getSupportFragmentManager().findFragmentByTag("homepage").getView();
		ListView list = (ListView) home.findViewById(R.id.mlistview);
		// The wait ends once both machines are in the home list.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// settle, then 100 ms of looper time, lets pending answers and delayed main-looper work
		// finish before anything is read or drawn.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		System.out.println("Title: " + text(main.getWindow().getDecorView(), R.id.title));
		System.out.println("Tabs: " + text(main.getWindow().getDecorView(), R.id.homepage) + " | "
				+ text(main.getWindow().getDecorView(), R.id.zulin) + " | "
				+ text(main.getWindow().getDecorView(), R.id.fabu) + " | "
				+ text(main.getWindow().getDecorView(), R.id.personalcenter));
		ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_viewPager_banner);
		System.out.println("Banner pages: " + pager.getAdapter().getCount() + " (" + app.bannerList.size()
				+ " images and a wrap-around copy at each end)");
		// The first child of hor_listview holds one item per type.
		ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.hor_listview)).getChildAt(0);
		StringBuilder types = new StringBuilder("Type strip:");
		for (int i = 0; i < strip.getChildCount(); i++) {
			types.append(' ').append(text(strip.getChildAt(i), R.id.text_list_item));
		}
		System.out.println(types);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row to read from.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("Machine " + (i + 1) + ": " + text(row, R.id.name) + " / " + text(row, R.id.rent)
					+ " / " + text(row, R.id.address));
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist. The stream is closed by
		// try-with-resources.
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/main-screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}

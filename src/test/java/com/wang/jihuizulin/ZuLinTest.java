/*
 * Drives the rent tab, the machine details screen and the list rows' call buttons against the stub
 * back end. Each test registers users and stores machines through the base class's register and
 * publish helpers, starts the app, clicks rows of menus and lists, and then checks the names,
 * texts, toasts, dialogs and intents that result. Menu rows are clicked through their own views
 * because they carry their own listeners, and pick waits for the progress dialog to hide after
 * each filter. Two tests put a JDK HttpServer in front of the stub or in its place by pointing
 * MyNetUtil.http at it, and put the stub's address back in finally.
 */
package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.fabu.SelectDataPopupWindow;
import com.wang.personalcenter.NetUtil;
import com.wang.zulin.ExpandMenuView;
import com.wang.zulin.ZuLinDetailsActivity;
import com.wang.zulin.ZuLinFragment;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rent tab, machine details, calling the owner from a list row and the rules they rest on. */
public class ZuLinTest extends AppTestBase {

	@Test
	public void rentTabPagesFiltersAndOpensDetails() throws Exception {
		register("13800000001", "123456");
		// Only m0 and m1 get brand 2 (徐工); the other nine get brand 3, so the brand filter later
		// leaves exactly two rows.
		for (int i = 0; i < 11; i++) {
			machine("m" + i, 1035, 9, i < 2 ? 2 : 3, "13800000001");
		}
		MainActivity main = startMain().get();
		final ZuLinFragment f = openRentTab(main);
		// A page holds ten rows, so the eleventh machine shows only after the refresh button asks
		// again.
		assertEquals(10, rows(f).size());
		click(f, R.id.refresh);
		waitFor(() -> rows(f).size() == 11);

		ExpandMenuView bar = f.getExpandTabView();
		bar.getChildAt(0).performClick();
		assertTrue(bar.getPopupWindow().isShowing());
		// Back while a menu is open is consumed: onKeyDown returns true, hides the popup and
		// unchecks that menu's toggle.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(bar.getPopupWindow().isShowing());
		assertFalse(((ToggleButton) bar.getChildAt(0)).isChecked());

		// Menu 2 has a single list, so superRow is -1; row 2 is 徐工, the toggle takes that name as
		// its label, and rows come newest first (m1 before m0).
		pick(f, 2, -1, 2); // 徐工
		assertEquals(Arrays.asList("m1", "m0"), rows(f));
		assertEquals("徐工", ((ToggleButton) bar.getChildAt(2)).getText().toString());
		// Row 0 drops the brand filter, and the list falls back to a first page of ten.
		pick(f, 2, -1, 0); // 全部品牌
		assertEquals(10, rows(f).size());

		ListView list = list(f);
		// Rows run newest first (m10, m9, m8, m7), so position 3 is m7, which the click leaves in
		// app.machineBean.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ZuLinDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m7", app.machineBean.getName());
	}

	@Test
	public void cityAndTypeMenusSetTheFilters() throws Exception {
		register("13800000001", "123456");
		machine("A", 1000, 4, 1, "13800000001"); // 云南 昆明 五华区, 小型挖掘机
		machine("B", 1003, 5, 2, "13800000001"); // 云南 曲靖 麒麟区, 中型挖掘机
		machine("C", 104, 6, 2, "13800000001"); // 四川 成都市, 轮式装载机
		machine("E", 1016, 7, 1, "13800000001"); // 四川 自贡 贡井区
		machine("D", 1035, 2, 3, "13800000001"); // 广东
		// Synchronized because the proxy's handler adds from the HttpServer's threads while the
		// test reads on its own.
		final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
		HttpServer proxy = serve(ex -> {
			String body = NetUtil.readString(ex.getRequestBody());
			// Only list requests (path containing screll) are recorded; every request is still
			// forwarded.
			if (ex.getRequestURI().getPath().contains("screll")) {
				bodies.add(body);
			}
			// Forwards the path and query unchanged to the stub, copying the method and, only for
			// a non-empty body, the body and its Content-Type.
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
			c.setRequestMethod(ex.getRequestMethod());
			if (!body.isEmpty()) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				c.getOutputStream().write(body.getBytes("UTF-8"));
			}
			reply(ex, NetUtil.readString(c.getInputStream()));
		});
		try {
			MyNetUtil.http = "http://127.0.0.1:" + proxy.getAddress().getPort();
			ZuLinFragment f = openRentTab(startMain().get());
			// Opening the tab sends exactly one list request: page 1, with no filter.
			assertEquals(Arrays.asList("p=1&"), bodies);
			assertEquals(Arrays.asList("D", "E", "C", "B", "A"), rows(f));

			f.getExpandTabView().getChildAt(0).performClick();
			View menu = f.getExpandTabView().getPopupWindow().getContentView();
			// Left list: 全部城市, then the four provinces; rows 3 and 4 fill the right list with the
			// province itself first, then its cities or areas.
			assertEquals(Arrays.asList("全部城市", "云南省", "贵州省", "四川省", "广东省"), items(menu, R.id.view_listView_main));
			tap(menu, R.id.view_listView_main, 3);
			assertEquals(Arrays.asList("四川省", "成都市", "自贡市", "攀枝花市", "泸州市", "德阳市", "绵阳市", "广元市", "遂宁市"),
					items(menu, R.id.view_listView_child));
			tap(menu, R.id.view_listView_main, 4);
			assertEquals(Arrays.asList("广东省", "越秀区", "天河区", "海珠区", "福田区", "罗湖区", "南山区"),
					items(menu, R.id.view_listView_child));

			// pick(f, 0, p, c) clicks province row p and then row c of the right list, where c = 0
			// picks the whole province.
			pick(f, 0, 1, 0); // 云南省
			assertEquals(Arrays.asList("B", "A"), rows(f));
			pick(f, 0, 1, 4); // 麒麟区
			assertEquals(Arrays.asList("B"), rows(f));
			pick(f, 0, 3, 0); // 四川省 clears the area
			assertEquals(Arrays.asList("E", "C"), rows(f));
			pick(f, 0, 3, 1); // 成都市
			assertEquals(Arrays.asList("C"), rows(f));
			pick(f, 0, 1, 0); // 云南省, then an area of another province clears the province
			pick(f, 0, 4, 1); // 越秀区
			assertEquals(Arrays.asList("D"), rows(f));
			pick(f, 0, 1, 0); // 云南省, then a city of another province
			pick(f, 0, 3, 1); // 成都市
			assertEquals(Arrays.asList("C"), rows(f));
			pick(f, 0, 0, 0); // 全部城市
			assertEquals(5, rows(f).size());

			pick(f, 1, 1, 1); // 小型挖掘机
			assertEquals(Arrays.asList("A"), rows(f));
			String last = bodies.get(bodies.size() - 1);
			// The latest list request carries both type ids and, after 全部城市, no address_id at all.
			assertTrue(last, last.contains("p_type_id=1&") && last.contains("type_id=4&") && !last.contains("address_id"));
			pick(f, 1, 1, 0); // 挖掘机 clears the child type
			assertEquals(Arrays.asList("B", "A"), rows(f));
		} finally {
			// Stops the proxy and puts the stub's address back whether or not the checks pass.
			proxy.stop(0);
			MyNetUtil.http = server.url();
		}
	}

	@Test
	public void selectDataPopupWindowReportsParentOrChild() throws Exception {
		// Children are keyed by the left row's index; row 0's list starts with the province
		// itself, and row 2 has none.
		SparseArray<List<String>> children = new SparseArray<>();
		children.put(0, Arrays.asList("云南省", "昆明市"));
		children.put(1, Arrays.asList("贵阳市"));
		children.put(2, new ArrayList<String>());
		final SelectDataPopupWindow w = new SelectDataPopupWindow(app, null, null,
				new ArrayList<>(Arrays.asList("云南省", "贵州省", "四川省")), children);
		final List<String> got = new ArrayList<>();
		// Each report is kept as text + superPosition + position, e.g. 昆明市 + 0 + 1 gives 昆明市01.
		w.setOnSelectListener((text, superPosition, position) -> got.add(text + superPosition + position));
		View v = w.getContentView();

		tap(v, R.id.view_listView_child, 1);
		assertEquals("昆明市01", got.get(0));
		assertEquals("云南省昆明市", w.getShowText());
		// Child 0 is the province itself, so the shown text is just 云南省 rather than province plus
		// city.
		tap(v, R.id.view_listView_child, 0);
		assertEquals("云南省", w.getShowText());

		// A parent with children only reloads the right list and reports nothing, so got stays at
		// two entries.
		tap(v, R.id.view_listView_main, 1);
		assertEquals(Arrays.asList("贵阳市"), items(v, R.id.view_listView_child));
		assertEquals(2, got.size());
		// A parent with an empty child list reports at once, with its own index in both positions:
		// 四川省22.
		tap(v, R.id.view_listView_main, 2);
		assertEquals("四川省22", got.get(2));
	}

	@Test
	public void detailsShowTheMachineCollectAndCall() throws Exception {
		register("13800000001", "123456");
		// Address 1000, type 4 and brand 2 show below as 昆明市五华区, 小型挖掘机 and 徐工.
		Map<String, String> m = fields("SY75C", 1000, 4, 2, "13800000001");
		m.put("name", "2015");
		m.put("usetime", "800");
		m.put("separa", "斗容0.3");
		// publish sends only a logo and image1, so image2 stays empty on the details screen.
		publish(m);
		MainActivity main = startMain().get();
		ZuLinFragment f = openRentTab(main);
		ListView list = list(f);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final ZuLinDetailsActivity d = Robolectric
				.buildActivity(ZuLinDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> !d.pd.isShowing());
		// picture gives the bitmap's width, or 0 until an image is set; 120 marks the stub's PNG.
		waitFor(() -> picture(d, R.id.topimage) == 120 && picture(d, R.id.image1) == 120); // the uploaded 120x120 PNG
		assertNull(((ImageView) d.findViewById(R.id.image2)).getDrawable());
		View root = d.getWindow().getDecorView();
		assertEquals("2015", text(root, R.id.name));
		assertEquals("800 小时", text(root, R.id.usetime));
		assertEquals("未租", text(root, R.id.isrentout));
		assertEquals("小型挖掘机", text(root, R.id.type));
		assertEquals("徐工", text(root, R.id.brand));
		assertEquals("SY75C", text(root, R.id.model));
		assertEquals("昆明市五华区", text(root, R.id.address));
		assertEquals("斗容0.3", text(root, R.id.spepara));
		assertEquals("未填写", text(root, R.id.nick_name));

		// While logged out, neither button may open a dialog, so the latest dialog must stay the
		// same object.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		click(d, R.id.menu_right);
		assertEquals("登录后可进行收藏", ShadowToast.getTextOfLatestToast());
		click(d, R.id.call_user);
		assertEquals("登录后可联系机主", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

		click(main, R.id.kefu); // logged out, the service button opens the login
		loginFrom(main, "13900000002");
		// Collecting twice: the back end accepts the first request and answers 401 for the
		// duplicate.
		for (String toast : new String[] {"状态码：200，收藏成功", "状态码：401，该机械已收藏"}) {
			click(d, R.id.menu_right);
			confirm();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		click(d, R.id.call_user);
		confirm();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the owner's number, not to the logged-in user's.
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void listRowCallsItsOwner() throws Exception {
		register("13800000001", "123456");
		register("13800000002", "123456");
		machine("a", 1000, 4, 2, "13800000001");
		machine("b", 1000, 4, 1, "13800000002");
		MainActivity main = startMain().get();
		ZuLinFragment f = openRentTab(main);
		ListView list = list(f);
		// Rows run newest first, so row 1 is a; its call view is kept and clicked again after
		// login.
		View call = list.getAdapter().getView(1, null, list).findViewById(R.id.call);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		call.performClick();
		assertEquals("登录后可联系机主", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

		click(main, R.id.kefu);
		loginFrom(main, "13900000003");
		call.performClick();
		// The confirm dialog carries the owner's phone as its message.
		assertEquals("13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:13800000001", intent.getDataString());
		pick(f, 2, -1, 2); // 徐工: only a, which still calls its own owner
		list.getAdapter().getView(0, null, list).findViewById(R.id.call).performClick();
		assertEquals("13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void detailsAnswerMissingAKeyStillClosesTheDialog() throws Exception {
		// No "image3": the fields read after it keep their layout text.
		HttpServer fake = serve(ex -> reply(ex, "{\"id\":5,\"phone_number\":\"13800000001\",\"head\":\"\",\"logo\":\"\","
				+ "\"image1\":\"\",\"image2\":\"\",\"name\":\"2015\",\"model\":\"SY75C\",\"isrenout\":1}"));
		try {
			MyNetUtil.http = "http://127.0.0.1:" + fake.getAddress().getPort();
			// The details screen reads its machine from app.machineBean, so only the id is set;
			// the fake answers every path alike.
			app.machineBean = new MachineBean();
			app.machineBean.setId(5);
			final ZuLinDetailsActivity d = Robolectric.buildActivity(ZuLinDetailsActivity.class).setup().get();
			waitFor(() -> !d.pd.isShowing());
			assertEquals("", text(d.getWindow().getDecorView(), R.id.name));
			assertEquals("", text(d.getWindow().getDecorView(), R.id.isrentout)); // not 已租
		} finally {
			fake.stop(0);
			MyNetUtil.http = server.url();
		}
	}

	/** A machine of the registered user `owner` (the stand-in's user ids run on across tests). */
	private static Map<String, String> fields(String name, int address, int type, int brand, String owner) {
		// The name doubles as the model; the owner's id is looked up by phone among the stub's
		// users, and no uid is put if none matches.
		Map<String, String> m = new HashMap<>();
		m.put("name", name);
		m.put("model", name);
		m.put("usetime", "100");
		m.put("address_id", "" + address);
		m.put("type_id", "" + type);
		m.put("pp_id", "" + brand);
		for (Map<String, Object> u : server.users()) {
			if (owner.equals(u.get("phone_number"))) {
				m.put("uid", "" + u.get("id"));
			}
		}
		return m;
	}

	/** Stores a machine as publish does, with real pictures. */
	private static void machine(String name, int address, int type, int brand, String owner) throws Exception {
		publish(fields(name, address, type, brand, owner));
	}

	/** Shows the rent tab as the user does and waits for its first page. */
	private static ZuLinFragment openRentTab(MainActivity main) throws Exception {
		click(main, R.id.zulin);
		final ZuLinFragment f = (ZuLinFragment) main.getSupportFragmentManager().findFragmentByTag("zulin");
		// Waits until the progress dialog is hidden and the list has a row; a back end with no
		// machines would time out here.
		waitFor(() -> !f.getZulinPd().isShowing() && list(f).getAdapter().getCount() > 0);
		return f;
	}

	private static ListView list(ZuLinFragment f) {
		return (ListView) f.getView().findViewById(R.id.mlistview);
	}

	private static List<String> rows(ZuLinFragment f) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list(f).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((MachineBean) a.getItem(i)).getName());
		}
		return names;
	}

	private static void click(ZuLinFragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	/** Opens menu `menu` of the rent tab (if closed), clicks row `superRow` of its left list (if any) and `row` of
	 * its right or only list, and waits for the filtered list. */
	private static void pick(final ZuLinFragment f, int menu, int superRow, int row) throws Exception {
		ExpandMenuView bar = f.getExpandTabView();
		// The popup may not exist before its menu's first open, hence the null check.
		if (bar.getPopupWindow() == null || !bar.getPopupWindow().isShowing()) {
			bar.getChildAt(menu).performClick();
		}
		View view = bar.getPopupWindow().getContentView();
		if (superRow >= 0) {
			tap(view, R.id.view_listView_main, superRow);
		}
		// superRow -1 means a one-list menu (listView_list); otherwise the row is taken from the
		// right-hand list.
		tap(view, superRow >= 0 ? R.id.view_listView_child : R.id.listView_list, row);
		waitFor(() -> !f.getZulinPd().isShowing());
	}

	/** Clicks a row of a menu list (the rows carry their own click listeners). */
	private static void tap(View root, int listId, int position) {
		ListView list = (ListView) root.findViewById(listId);
		// Builds the row view and clicks it, because the listeners sit on the rows rather than on
		// the list.
		list.getAdapter().getView(position, null, list).performClick();
	}

	private static List<String> items(View root, int listId) {
		ListAdapter a = ((ListView) root.findViewById(listId)).getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add((String) a.getItem(i));
		}
		return l;
	}

	private static int picture(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Gives 0 for a missing drawable or one that is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Idles the main looper so that whatever the positive button starts has run before the
		// test checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 picks a free loopback port; a backlog of 0 takes the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", handler);
		s.start();
		return s;
	}

	private static void reply(HttpExchange ex, String body) throws java.io.IOException {
		byte[] b = body.getBytes("UTF-8");
		// The body's byte length is known up front, so the reply goes out with a fixed length and
		// the exchange is closed.
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}

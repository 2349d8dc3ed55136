/*
 * These tests cover two personal centre screens: the favourites list and the list of the user's
 * own machines. They check what each row does when tapped, paging, recreation of a screen, and
 * refusals from the server. Data is set up through the test server: machine publishes a machine
 * for a user found by phone with uid, and the test then reads the server's state back. Rows are
 * built straight from each ListView's adapter. tap clicks a child view and then drains the main
 * looper so the click's posted work has run. The login, open and answer helpers are shared with
 * PersonalCentreTest.
 */
package com.wang.jihuizulin;

import static com.wang.jihuizulin.PersonalCentreTest.answer;
import static com.wang.jihuizulin.PersonalCentreTest.loggedIn;
import static com.wang.jihuizulin.PersonalCentreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wang.bean_and_tools.MyApplication;
import com.wang.personalcenter.MyCollectionActivity;
import com.wang.personalcenter.MyJiYuanActivity;
import com.wang.zulin.ZuLinDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collection and my machines: their lists and what each row does. */
public class MyListsTest extends AppTestBase {

	/** Stores a machine of the user with that phone; returns its id. */
	private static int machine(String phone) throws Exception {
		Map<String, String> f = new HashMap<>();
		// If no user has this phone, uid returns null and the field becomes the text "null", so
		// the owner must be registered first.
		f.put("uid", uid(phone) + "");
		f.put("type_id", "4");
		f.put("address_id", "1001");
		f.put("pp_id", "1");
		f.put("name", "2015");
		f.put("usetime", "3000");
		f.put("model", "SY60");
		f.put("separa", "6吨");
		publish(f);
		// The new machine is taken to be the last entry of server.machines(), so publish must
		// append. The cast needs the id to be stored as an Integer.
		return (int) server.machines().get(server.machines().size() - 1).get("id");
	}

	/**
	 * Linear scan over the server's users; returns the first id whose phone_number matches, or
	 * null when none does.
	 */
	private static Object uid(String phone) {
		for (Map<String, Object> u : server.users()) {
			if (u.get("phone_number").equals(phone)) {
				return u.get("id");
			}
		}
		return null;
	}

	private static ListAdapter adapter(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter();
	}

	/** The row the adapter shows at that position. */
	private static View row(Activity a, int list, int position) {
		// Passing null as convertView builds a fresh row from the adapter's current data, so after
		// a delete or a status change the row must be fetched again, as the tests do.
		return adapter(a, list).getView(position, null, (ListView) a.findViewById(list));
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Idling runs the work the click posted (dialogs, started activities, adapter updates)
		// before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(View row) {
		// Compares by the drawable's source resource id, so the tests can check against
		// R.drawable.yizu or R.drawable.weizu.
		return shadowOf(((ImageView) row.findViewById(R.id.isrentout)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myCollectionListsCallsOpensAndDeletes() throws Exception {
		register("13700000001", "123456");
		register("13700000002", "123456");
		int first = machine("13700000001");
		int second = machine("13700000002");
		// Only the second machine is marked rented, so the icons tell the rows apart: row 0 (yizu)
		// is the second machine and row 1 (weizu) is the first.
		post("/index.php/Home/Jixie/saverenout", "jid=" + second + "&isrenout=1");
		MainActivity main = loggedIn(startMain().get(), "13900000001");
		click(main, R.id.personalcenter);
		for (int jid : new int[] {first, second}) {
			// uid for 13900000001 resolves only because the login above has made that user exist
			// on the server.
			post("/index.php/Home/Jixie/soucadd", "uid=" + uid("13900000001") + "&jid=" + jid);
		}
		MyCollectionActivity c = open(main, R.id.collection, MyCollectionActivity.class);
		int list = R.id.my_collection_listview;
		// The list loads asynchronously, so the test waits for both favourites before building
		// rows.
		waitFor(() -> adapter(c, list).getCount() == 2);
		assertEquals(R.drawable.yizu, icon(row(c, list, 0)));
		assertEquals(R.drawable.weizu, icon(row(c, list, 1)));

		tap(row(c, list, 1), R.id.call);
		// A null answer presses the confirm button without typing; that confirm is what starts
		// ACTION_CALL.
		answer(null);
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());

		tap(row(c, list, 0), R.id.rl_layout);
		assertEquals(ZuLinDetailsActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// Row 0 is the rented second machine, so opening it must leave that machine in
		// app.machineBean.
		assertEquals(second, app.machineBean.getId());

		tap(row(c, list, 0), R.id.delete);
		// No wait is needed here: deleting removes the row locally, while the server removal is
		// checked at the end through soucindex.
		assertEquals(1, adapter(c, list).getCount());
		tap(row(c, list, 0), R.id.call); // the row left calls its own owner
		answer(null);
		assertEquals("tel:13700000001", shadowOf(c).getNextStartedActivity().getDataString());
		waitFor(() -> post("/index.php/Home/Jixie/soucindex", "uid=" + uid("13900000001")).startsWith("{\"count\":1,"));
	}

	@Test
	public void myMachinesPagesMarksRentedOpensAndDeletes() throws Exception {
		MainActivity main = loggedIn(startMain().get(), "13900000001");
		click(main, R.id.personalcenter);
		// Eleven machines, one more than the first page of ten, so the first refresh adds one row
		// and the second finds nothing further.
		for (int i = 0; i < 11; i++) {
			machine("13900000001");
		}
		// Index 10 is the eleventh machine published in this test; the row assertions show it as
		// row 0, the newest first.
		int newest = (int) server.machines().get(10).get("id");
		MyJiYuanActivity j = open(main, R.id.my_jiyuan, MyJiYuanActivity.class);
		int list = R.id.my_jiyuan_listview;
		waitFor(() -> adapter(j, list).getCount() == 10);
		click(j, R.id.refresh);
		waitFor(() -> adapter(j, list).getCount() == 11);
		click(j, R.id.refresh);
		waitFor(() -> "该类数据已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, adapter(j, list).getCount());

		tap(row(j, list, 0), R.id.rented);
		// Both the server's isrenout and the row icon are awaited together, because the update
		// goes over the network before the icon changes.
		waitFor(() -> server.machines().get(10).get("isrenout").equals(1) && icon(row(j, list, 0)) == R.drawable.yizu);
		tap(row(j, list, 0), R.id.unrent);
		waitFor(() -> server.machines().get(10).get("isrenout").equals(0) && icon(row(j, list, 0)) == R.drawable.weizu);

		tap(row(j, list, 0), R.id.rl_layout);
		assertEquals(ZuLinDetailsActivity.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
		assertEquals(newest, app.machineBean.getId());

		tap(row(j, list, 0), R.id.delete);
		assertEquals(10, adapter(j, list).getCount());
		// The row has already left the adapter; this waits for the server to drop the machine as
		// well.
		waitFor(() -> server.machines().stream().noneMatch(m -> m.get("id").equals(newest)));
	}

	@Test
	public void recreatedListsLoadTheirFirstPageOnce() throws Exception {
		register("13900000001", "123456");
		login("13900000001", "123456");
		post("/index.php/Home/Jixie/soucadd", "uid=" + uid("13900000001") + "&jid=" + machine("13900000001"));
		List<Class<? extends Activity>> screens = Arrays.asList(MyJiYuanActivity.class, MyCollectionActivity.class);
		int[] lists = {R.id.my_jiyuan_listview, R.id.my_collection_listview};
		for (int i = 0; i < 2; i++) {
			int list = lists[i];
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(i)).setup();
			waitFor(() -> adapter(screen.get(), list).getCount() == 1);
			List<Object> asked = new ArrayList<>();
			// The listener is added only after the first load, so it counts just the requests that
			// follow recreate: exactly one, with the list still holding one row.
			MyApplication.requestQueue.addRequestFinishedListener(asked::add);
			screen.recreate();
			// Waits until no loading dialog is still showing, then settles, so late requests would
			// be counted too.
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
			settle();
			assertEquals(1, asked.size());
			assertEquals(1, adapter(screen.get(), list).getCount());
		}
	}

	@Test
	public void rowsRefuseWhatTheServerOrNumberDoNotAllow() throws Exception {
		register("0871651234", "123456");
		// This phone has 10 digits, so calling its owner from the favourite must be refused.
		int landline = machine("0871651234");
		MainActivity main = loggedIn(startMain().get(), "13900000001");
		click(main, R.id.personalcenter);
		int mine = machine("13900000001");
		post("/index.php/Home/Jixie/soucadd", "uid=" + uid("13900000001") + "&jid=" + landline);

		// An owner number that is not 11 digits is not dialled.
		MyCollectionActivity c = open(main, R.id.collection, MyCollectionActivity.class);
		waitFor(() -> adapter(c, R.id.my_collection_listview).getCount() == 1);
		tap(row(c, R.id.my_collection_listview, 0), R.id.call);
		answer(null);
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("服务器未返回客服电话", ShadowToast.getTextOfLatestToast());

		// A machine the server no longer has keeps its icon when marked rented.
		MyJiYuanActivity j = open(main, R.id.my_jiyuan, MyJiYuanActivity.class);
		waitFor(() -> adapter(j, R.id.my_jiyuan_listview).getCount() == 1);
		// Removing the machine on the server leaves the row in place. Marking it rented then fails
		// with 401, and the row keeps weizu.
		post("/index.php/Home/Jixie/removeuserjixie", "uid=" + uid("13900000001") + "&jid=" + mine);
		tap(row(j, R.id.my_jiyuan_listview, 0), R.id.rented);
		waitFor(() -> "状态码：401,修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.weizu, icon(row(j, R.id.my_jiyuan_listview, 0)));
	}
}

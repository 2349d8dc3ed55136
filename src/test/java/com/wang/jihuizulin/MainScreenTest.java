/*
 * Checks the main screen end to end against the StubServer. It covers the guide's loading of
 * shared data and the update offer, the home tab's banner, type strip and paged list, the jump
 * from the strip to the filtered rent tab, the order in which the back key closes things, and an
 * activity recreated with its state. Machines are placed on the server with publish before
 * startMain or before a refresh, since the lists load from the server. The address parser is also
 * run on the app's own city.xml asset.
 */
package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.Area;
import com.wang.bean_and_tools.City;
import com.wang.bean_and_tools.Province;
import com.wang.homepage.HomePageFragment;
import com.wang.zulin.PullAddressParser;
import com.wang.zulin.ZuLinDetailsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, home tab, type strip, back key and saved state of the main screen. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Returns the id of the first stored user as text, ready for the uid field.
	 */
	private String owner() throws Exception {
		register("13800000001", "123456");
		return "" + server.users().get(0).get("id");
	}

	/** A machine of the given type in 昆明市五华区: factory year 2000+i, i*100 working hours. */
	private static void machine(String uid, int type, int i) throws Exception {
		// Brand, address and model are fixed, so only type, year and hours tell machines apart.
		Map<String, String> f = new HashMap<>();
		f.put("uid", uid);
		f.put("type_id", "" + type);
		f.put("address_id", "1000");
		f.put("pp_id", "1");
		f.put("name", "" + (2000 + i));
		f.put("usetime", "" + (100 * i));
		f.put("model", "SY75");
		f.put("separa", "");
		publish(f);
	}

	/**
	 * The tabs are found by the tags "homepage", "zulin" and "person".
	 */
	private static Fragment tab(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(MainActivity main, String tag) {
		return (ListView) tab(main, tag).getView().findViewById(R.id.mlistview);
	}

	/**
	 * Builds a fresh row for the position and reads one text field from it.
	 */
	private static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static ViewGroup strip(MainActivity main) {
		return (ViewGroup) ((ViewGroup) tab(main, "homepage").getView().findViewById(R.id.hor_listview)).getChildAt(0);
	}

	private static void pressBack(MainActivity main) {
		// onKeyDown must consume the back key and return true. The looper is idled so any posted
		// work runs.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsTheSharedDataOpensHomeAndOffersTheUpdate() throws Exception {
		// The server reports version 1.1 with code 2, which is what brings up the update dialog
		// later.
		server.version = "1.1";
		server.times = 2;
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		waitFor(() -> app.kefu != null && app.brandList.size() > 0 && app.superList.size() > 0
				&& app.bannerList.size() > 0 && app.typeImageList.size() > 0);
		click(guide, R.id.enter);
		// Tapping enter finishes the guide and starts MainActivity.
		assertTrue(guide.isFinishing());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Four provinces, the same count the parser test reads from city.xml.
		assertEquals(4, app.provinces.size());
		assertEquals("起重机", app.superList.get(2).getType_name());
		assertEquals(2, app.superList.get(0).list.size());
		assertEquals(9, app.idTypeList.size());
		assertEquals("柳工", app.brandList.get(2).getName());
		assertEquals("18800001111", app.kefu);
		assertEquals(server.url() + "/img/banner1.png", app.bannerList.get(0));
		assertEquals(server.url() + "/img/type3.png", app.typeImageList.get(2));
		assertEquals("首页", text(main.getWindow().getDecorView(), R.id.title));
		assertTrue(tab(main, "homepage").isVisible());
		assertFalse(tab(main, "zulin").isVisible());

		// The dialog appears once the version answer arrives. Its positive button opens the
		// download URL with ACTION_VIEW.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本：1.1 Code:2"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "/download/jihuizulin.apk", view.getDataString());
	}

	@Test
	public void homeTabShowsBannerStripAndPagesTheList() throws Exception {
		MainActivity main = startMain().get();
		View home = tab(main, "homepage").getView();
		ListView list = list(main, "homepage");
		// With no machines on the server, the no-data hint shows.
		waitFor(() -> home.findViewById(R.id.nodata_hint).getVisibility() == View.VISIBLE);
		// 5 pages come from 3 banners plus one copy at each end.
		assertEquals(5, ((ViewPager) home.findViewById(R.id.homepage_viewPager_banner)).getAdapter().getCount());
		assertEquals(3, strip(main).getChildCount());
		assertEquals("装载机", text(strip(main).getChildAt(1), R.id.text_list_item));

		String uid = owner();
		// Twelve type-4 machines are added. The first page shows 10 rows, newest first, so row 0
		// is year 2012 with 1200 hours.
		for (int i = 1; i <= 12; i++) {
			machine(uid, 4, i);
		}
		home.findViewById(R.id.refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(View.GONE, home.findViewById(R.id.nodata_hint).getVisibility());
		assertEquals("出厂时间：2012", row(list, 0, R.id.name));
		assertEquals("工作小时：1200 小时", row(list, 0, R.id.rent));
		assertEquals("地址：昆明市五华区", row(list, 0, R.id.address));
		home.findViewById(R.id.refresh).performClick();
		// The second refresh brings the remaining two rows, and the last one is year 2001.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("出厂时间：2001", row(list, 11, R.id.name));
		// A third refresh only shows the all-loaded toast, and the count stays at 12.
		home.findViewById(R.id.refresh).performClick();
		waitFor(() -> "该类数据已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());

		// Position 1 is the 2011 machine. Clicking it stores that machine in app.machineBean and
		// opens the details screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(ZuLinDetailsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2011", app.machineBean.getName());
	}

	@Test
	public void listStopsAfterAFullLastPage() throws Exception {
		String uid = owner();
		for (int i = 1; i <= 20; i++) {
			machine(uid, 4, i);
		}
		MainActivity main = startMain().get();
		ListView list = list(main, "homepage");
		View refresh = tab(main, "homepage").getView().findViewById(R.id.refresh);
		waitFor(() -> list.getAdapter().getCount() == 10);
		refresh.performClick();
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals("出厂时间：2001", row(list, 19, R.id.name));
		refresh.performClick();
		waitFor(() -> "该类数据已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void bannerWrapsAroundWithCopiesAtBothEnds() throws Exception {
		MainActivity main = startMain().get();
		ViewPager pager = (ViewPager) tab(main, "homepage").getView().findViewById(R.id.homepage_viewPager_banner);
		PagerAdapter adapter = pager.getAdapter();
		// Moving to 2, 3 and then 4 (the copy of banner 1) makes the pager jump back to the real
		// page 1.
		for (int i = 2; i <= 4; i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the current page and its neighbours stay attached.
		assertEquals(3, pager.getChildCount()); // the pages swiped past are taken out
		String[] shown = new String[5];
		for (int i = 0; i < 5; i++) {
			// instantiateItem returns each page's ImageView. Its loading URI shows which banner it
			// displays: 0 and 3 show banner 3, and 1 and 4 show banner 1.
			View page = (View) adapter.instantiateItem(pager, i);
			shown[i] = ImageLoader.getInstance().getLoadingUriForView((ImageView) page);
		}
		String img = server.url() + "/img/banner";
		assertTrue(shown[0].startsWith(img + "3.png"));
		assertTrue(shown[1].startsWith(img + "1.png"));
		assertTrue(shown[3].startsWith(img + "3.png"));
		assertTrue(shown[4].startsWith(img + "1.png"));
		assertEquals(1, pager.getCurrentItem());
		// Landing on copy 4 jumps back to 1, and landing on copy 0 jumps to the real page 3.
		pager.setCurrentItem(4);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void homeTabTakesNoBannersAndAPictureWithoutType() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		waitFor(() -> app.kefu != null && app.superList.size() > 0 && app.brandList.size() > 0
				&& app.bannerList.size() > 0 && app.typeImageList.size() > 0);
		app.bannerList.clear(); // as if the server listed no banners
		app.typeImageList.add(app.typeImageList.get(0)); // and one type picture more than types
		click(guide, R.id.enter);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		assertEquals(0, ((ViewPager) tab(main, "homepage").getView().findViewById(R.id.homepage_viewPager_banner)).getAdapter().getCount());
		// Child 3 exists only because of the extra picture. With no type behind it, the click
		// leaves the title at 首页.
		strip(main).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("首页", text(main.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void typeStripOpensTheRentTabFilteredByType() throws Exception {
		String uid = owner();
		// A type-4 machine from 2001 and a type-6 machine from 2002 are added.
		machine(uid, 4, 1);
		machine(uid, 6, 2);
		MainActivity main = startMain().get();
		ListView rent = list(main, "zulin");
		// Both lists must first load unfiltered, so that the later count of 1 comes from the
		// filter.
		waitFor(() -> rent.getAdapter().getCount() == 2 && list(main, "homepage").getAdapter().getCount() == 2);

		// The first strip item switches to the rent tab, sets its type menu to 挖掘机 and narrows the
		// list to the type-4 machine.
		strip(main).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设备租赁", text(main.getWindow().getDecorView(), R.id.title));
		assertTrue(tab(main, "zulin").isVisible());
		assertFalse(tab(main, "homepage").isVisible());
		ViewGroup menus = (ViewGroup) tab(main, "zulin").getView().findViewById(R.id.expandTabView);
		assertEquals("挖掘机", ((ToggleButton) menus.getChildAt(1)).getText().toString());
		waitFor(() -> rent.getAdapter().getCount() == 1);
		// settle, then the same check again, so that a late unfiltered answer cannot pass
		// unnoticed.
		settle();
		assertEquals(1, rent.getAdapter().getCount());
		assertEquals("出厂时间：2001", row(rent, 0, R.id.name));
	}

	@Test
	public void backKeyClosesMenuAndDialogBeforeAskingToExit() throws Exception {
		MainActivity main = startMain().get();
		// Both progress dialogs must close first, or the back key would go to them instead of the
		// menu.
		waitFor(() -> !main.zuLinFragment.getZulinPd().isShowing()
				&& !((HomePageFragment) tab(main, "homepage")).getHomePagePd().isShowing());
		click(main, R.id.zulin);
		ViewGroup menus = (ViewGroup) tab(main, "zulin").getView().findViewById(R.id.expandTabView);
		// Opening the first menu shows the popup. Back closes it and, through onDismiss, unchecks
		// the button.
		menus.getChildAt(0).performClick();
		assertTrue(main.zuLinFragment.getExpandTabView().getPopupWindow().isShowing());
		pressBack(main);
		assertFalse(main.zuLinFragment.getExpandTabView().getPopupWindow().isShowing());
		assertFalse(((ToggleButton) menus.getChildAt(0)).isChecked());

		// Back closes the progress dialog without a toast. Only the next back shows the exit hint,
		// and the screen stays open.
		main.pd.show();
		pressBack(main);
		assertFalse(main.pd.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void recreatedMainKeepsTabServiceNumberAndPhone() throws Exception {
		machine(owner(), 4, 1);
		ActivityController<MainActivity> controller = startMain();
		// The service click starts a login request, so the result from loginFrom has a request to
		// answer.
		click(controller.get(), R.id.kefu);
		loginFrom(controller.get(), "13900001111");
		click(controller.get(), R.id.zulin);
		// as if the process had been ended: the application's copies are gone
		app.kefu = null;
		app.personalDataBean.setPhone_number(null);
		// recreate destroys and rebuilds the activity with its saved state. The title, the phone
		// number and the service number must come back from that state.
		controller.recreate();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设备租赁", text(main.getWindow().getDecorView(), R.id.title));
		assertEquals("13900001111", app.personalDataBean.getPhone_number());
		click(main, R.id.kefu);
		// The service dialog's message is the number itself.
		assertEquals("18800001111", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// one set of tabs, and each answers on the new screen
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
		click(main, R.id.homepage);
		ListView home = list(main, "homepage");
		// Both lists are waited on so each tab is known to answer on the new screen.
		waitFor(() -> home.getAdapter().getCount() == 1 && list(main, "zulin").getAdapter().getCount() == 1);
		home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0);
		assertEquals(ZuLinDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		strip(main).getChildAt(1).performClick(); // 装载机: none
		waitFor(() -> list(main, "zulin").getAdapter().getCount() == 0);
		click(main, R.id.personalcenter);
		waitFor(() -> text(PersonalCentreTest.person(main), R.id.username).equals("13900001111"));
		PersonalCentreTest.person(main).findViewById(R.id.login_out).performClick();
		PersonalCentreTest.answer(null);
		// After logging out, the service button reads 登录/注册 again.
		assertEquals("登录/注册", text(main.getWindow().getDecorView(), R.id.kefu));
	}

	@Test
	public void addressParserReadsTheAppsCityXml() throws Exception {
		// Indices follow document order, because parse appends each element as its start tag is
		// read.
		List<Province> provinces = new PullAddressParser().parse(app.getAssets().open("city.xml"));
		assertEquals(4, provinces.size());
		assertEquals("广东省", provinces.get(0).getName());
		assertEquals(3, provinces.get(3).getId());
		assertEquals(8, provinces.get(3).getCitys().size());
		City shenzhen = provinces.get(0).getCitys().get(1);
		assertEquals(113, shenzhen.getId());
		assertEquals("深圳市", shenzhen.getName());
		Area nanshan = shenzhen.getAreas().get(2);
		assertEquals(1040, nanshan.getId());
		assertEquals("南山区", nanshan.getName());
	}
}

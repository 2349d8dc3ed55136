/*
 * These tests drive the personal centre tab of MainActivity and each screen its rows open, against
 * the test server. They also check what every screen shows when it cannot reach the server. The
 * package-visible helpers loggedIn, person, open and answer are shared with MyListsTest. loggedIn
 * logs in from the avatar row. open taps a row, checks which activity the tap started and builds
 * that activity from the same intent. answer completes whichever alert dialog came last. Each
 * helper consumes the intents it checks, so the next assertion sees only later activity starts.
 */
package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.wxapi.WXEntryActivity;
import com.wang.personalcenter.MyCollectionActivity;
import com.wang.personalcenter.MyJiYuanActivity;
import com.wang.personalcenter.PersonalDataActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre tab and the screens its rows open, and their answers when the server is down. */
public class PersonalCentreTest extends AppTestBase {

	/** The main screen on the personal centre tab. */
	private MainActivity personTab() throws Exception {
		// The personal centre fragment has to be shown before its rows exist to be clicked.
		MainActivity main = startMain().get();
		click(main, R.id.personalcenter);
		return main;
	}

	/** The personal centre after logging in from its avatar row (which starts LoginActivity for its result). */
	static MainActivity loggedIn(MainActivity main, String phone) throws Exception {
		person(main).findViewById(R.id.linear_icon).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(MyApplication.LOGIN_CODE, login.requestCode);
		// startActivityForResult is recorded both as a result request and as a plain start;
		// popping the plain one too keeps it out of later getNextStartedActivity checks, such as
		// the one in open.
		assertEquals(login.intent, shadowOf(main).getNextStartedActivity());
		loginFrom(main, phone);
		// The username text changes to the phone only after the login result reaches the fragment,
		// so waiting on it proves the login took effect.
		waitFor(() -> text(person(main), R.id.username).equals(phone));
		return main;
	}

	static View person(MainActivity main) {
		// The fragment is found by the "person" tag, which exists only after the personal centre
		// tab has been opened.
		return main.getSupportFragmentManager().findFragmentByTag("person").getView();
	}

	/** Taps a row of the personal centre and builds the screen it starts. */
	static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		person(main).findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building from the captured intent passes on its extras; setup runs the activity through
		// to resumed so its requests start.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Types into the latest dialog's EditText and presses its positive button. */
	static void answer(String text) {
		// Non-null text requires the dialog's custom view to be an EditText; null skips typing,
		// for plain confirm dialogs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, such as saving or logging out, before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalCentreLogsInSavesAddressAndLogsOut() throws Exception {
		MainActivity main = loggedIn(personTab(), "13900000001");
		View person = person(main);
		// login_out is clickable only while logged in; the end of this test checks that it is not
		// after logging out.
		assertTrue(person.findViewById(R.id.login_out).isClickable());

		person.findViewById(R.id.address).performClick();
		answer("盘龙区北京路1号");
		// The first user is the one just logged in, and the address is saved asynchronously, so
		// the test waits on the server's field.
		waitFor(() -> "盘龙区北京路1号".equals(server.users().get(0).get("address_details")));

		person.findViewById(R.id.login_out).performClick();
		answer(null);
		assertEquals("点击登录", text(person, R.id.username));
		assertFalse(person.findViewById(R.id.login_out).isClickable());
	}

	@Test
	public void personalDataShowsAndChangesNickNameAndQq() throws Exception {
		MainActivity main = loggedIn(personTab(), "13900000001");
		// The nickname and QQ are set on the server before the screen opens, so its first load
		// must show them.
		post("/index.php/Home/Users/saveuser", "id=" + server.users().get(0).get("id") + "&nick_name=老王&qq=10001");
		PersonalDataActivity data = open(main, R.id.personal_ziliao, PersonalDataActivity.class);
		waitFor(() -> text(data.getWindow().getDecorView(), R.id.nick_name).equals("老王"));
		assertEquals("10001", text(data.getWindow().getDecorView(), R.id.qq_number));
		assertEquals("13900000001", text(data.getWindow().getDecorView(), R.id.phone_number));

		click(data, R.id.nick_name_change);
		answer("小李");
		click(data, R.id.qq_number_change);
		answer("20002");
		// The two edits are saved asynchronously, so both server fields and the displayed QQ are
		// awaited together.
		waitFor(() -> "小李".equals(server.users().get(0).get("nick_name"))
				&& "20002".equals(server.users().get(0).get("qq"))
				&& text(data.getWindow().getDecorView(), R.id.qq_number).equals("20002"));
		assertEquals("小李", text(data.getWindow().getDecorView(), R.id.nick_name));
	}

	@Test
	public void callUsShowsTheContactNumbers() throws Exception {
		CallUsActivity callUs = open(personTab(), R.id.call_us, CallUsActivity.class);
		View v = callUs.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.call_phone).equals("18800001111"));
		assertEquals("0871-65123456", text(v, R.id.call_tel));
		assertEquals("jixiezulin_kf", text(v, R.id.weixin_number));
		assertEquals("800012345", text(v, R.id.qq_number));
	}

	@Test
	public void licenceShowsTheServersText() throws Exception {
		LicenseAgreementActivity licence = open(personTab(), R.id.note, LicenseAgreementActivity.class);
		waitFor(() -> text(licence.getWindow().getDecorView(), R.id.xieyi_text).startsWith("机械租赁软件许可协议\n"));
		assertTrue(text(licence.getWindow().getDecorView(), R.id.xieyi_text).endsWith("注册即表示已阅读并同意本协议。"));
	}

	@Test
	public void shareToWeChatSaysWeChatIsNotInstalled() throws Exception {
		WXEntryActivity share = open(personTab(), R.id.share, WXEntryActivity.class);
		GridView grid = (GridView) share.findViewById(R.id.share_gridview);
		// The grid has two share targets. Tapping the first without WeChat installed shows a toast
		// and starts nothing.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void screensSayWhenTheServerIsDown() throws Exception {
		register("13900000001", "123456");
		login("13900000001", "123456");
		int port;
		// Binding port 0 gets a free loopback port; closing the socket at the end of the block
		// leaves that port with no listener, so the screens' connections fail.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		// Points the shared base URL at the dead port for every screen built after this.
		MyNetUtil.http = "http://127.0.0.1:" + port;
		// Starting the toast count at zero lets toast(n) expect exactly n toasts after the n-th
		// screen.
		ShadowToast.reset();

		Activity jiyuan = Robolectric.buildActivity(MyJiYuanActivity.class).setup().get();
		toast(1, "未连接服务器");
		assertEquals(View.VISIBLE, jiyuan.findViewById(R.id.nodata_hint).getVisibility());
		Activity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		toast(2, "未连接服务器");
		assertEquals(View.VISIBLE, collection.findViewById(R.id.nodata_hint).getVisibility());
		Robolectric.buildActivity(CallUsActivity.class).setup();
		toast(3, "未连接服务器");
		Robolectric.buildActivity(LicenseAgreementActivity.class).setup();
		toast(4, "未连接服务器");
		Robolectric.buildActivity(PersonalDataActivity.class).setup();
		// PersonalDataActivity words its failure differently from the four screens before it.
		toast(5, "无法连接服务器，网络未连接或者服务器异常");
	}

	private static void toast(int count, String text) throws Exception {
		// Waiting for an exact count makes sure each screen added one toast before its text is
		// compared.
		waitFor(() -> ShadowToast.shownToastCount() == count);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}

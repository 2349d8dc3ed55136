/*
 * Drives LoginActivity, RegisterActivity and RetrievePasswordAcitivity through Robolectric against
 * the StubServer from AppTestBase, checking the toasts, cleared fields and stored users each path
 * leaves. Toasts are compared exactly with the latest one. Steps that wait on the server use
 * waitFor, and checks that something did not happen use settle first. Users live only on the
 * server, which resetState clears before each test, so each test registers the numbers it needs.
 */
package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import com.wang.bean_and_tools.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Service button, login, register, reset password and the checks they rest on. */
public class AccountTest extends AppTestBase {

	/**
	 * The register and reset screens share these four field ids.
	 */
	private static void fill(Activity a, String phone, String code, String pw, String again) {
		type(a, R.id.username, phone);
		type(a, R.id.yanzheng, code);
		type(a, R.id.new_password, pw);
		type(a, R.id.again_password, again);
	}

	/** Asks for the code sent to the phone typed in, and types it in. */
	private static void typeCode(final Activity a, final String phone) throws Exception {
		// The click makes the screen ask the server for a code. waitFor polls until the server has
		// recorded one for this phone, and that exact code is then typed in.
		click(a, R.id.get_yanzhengma);
		waitFor(() -> server.code(phone) != null);
		type(a, R.id.yanzheng, server.code(phone));
	}

	/**
	 * The result is false when no toast has been shown, because the latest toast text is then
	 * null.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceButtonOpensLoginThenDialsService() throws Exception {
		MainActivity main = startMain().get();
		// Before login, the service button starts LoginActivity for a result instead of dialling.
		click(main, R.id.kefu);
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(MyApplication.LOGIN_CODE, login.requestCode);

		// Once loginFrom has delivered the login result, the same button shows a dialog, and its
		// positive button dials the service number the server returns.
		loginFrom(main, "13800000007");
		click(main, R.id.kefu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the work posted by the click runs before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18800001111", call.getDataString());
	}

	@Test
	public void loginRemembersPasswordAndEnablesLogOut() throws Exception {
		MainActivity main = startMain().get();
		register("13800000008", "abc123");
		click(main, R.id.kefu);
		// The login screen is built from the intent main started, so its result belongs to main's
		// request.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		type(login, R.id.login_user, "13800000008");
		type(login, R.id.login_password, "abc123");
		// Ticking remember_password is what makes a later LoginActivity come up already filled in.
		click(login, R.id.remember_password);
		click(login, R.id.login);
		waitFor(() -> login.isFinishing());
		// Robolectric does not pass results back by itself. receiveResult hands the login's result
		// intent to main.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK,
				shadowOf(login).getResultIntent());

		final View person = main.getSupportFragmentManager().findFragmentByTag("person").getView();
		waitFor(() -> text(person, R.id.username).equals("13800000008"));
		assertFalse(person.findViewById(R.id.login_out).isSelected()); // no longer greyed out

		// A fresh LoginActivity with no intent shows the remembered phone and password, so they
		// outlast the first screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000008", text(again.getWindow().getDecorView(), R.id.login_user));
		assertEquals("abc123", text(again.getWindow().getDecorView(), R.id.login_password));
		assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP); // the kept password stays out of backups
	}

	@Test
	public void loginRefusesBadPhonesAndWrongAccounts() throws Exception {
		// checkPhoneNum exists on all three screens. Numbers starting 13, 18, 17, 19 and 16 pass.
		// A 12 prefix, a letter or a twelfth digit fails.
		assertTrue(LoginActivity.checkPhoneNum("13912345678"));
		assertTrue(LoginActivity.checkPhoneNum("18912345678"));
		assertTrue(LoginActivity.checkPhoneNum("17712345678"));
		assertTrue(RegisterActivity.checkPhoneNum("19912345678"));
		assertTrue(RetrievePasswordAcitivity.checkPhoneNum("16612345678"));
		assertFalse(LoginActivity.checkPhoneNum("12912345678"));
		assertFalse(LoginActivity.checkPhoneNum("1391234567a"));
		assertFalse(LoginActivity.checkPhoneNum("139123456789"));
		// Underscores and dots are allowed, while a space or an empty password is refused.
		assertTrue(LoginActivity.checkPassword("ab_C.9"));
		assertFalse(LoginActivity.checkPassword("ab c9"));
		assertFalse(LoginActivity.checkPassword(""));

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		// Ten digits fail the length check and clear the field. A wrong prefix fails the format
		// check and also clears it.
		type(login, R.id.login_user, "1391234567");
		click(login, R.id.login);
		assertTrue(toast("请填写11位电话号码"));
		assertEquals("", text(root, R.id.login_user));
		type(login, R.id.login_user, "12912345678");
		click(login, R.id.login);
		assertTrue(toast("请输入正确格式的电话号码"));
		assertEquals("", text(root, R.id.login_user));

		// An unregistered number brings the server's 401 answer as a toast with its status code,
		// and both fields are cleared.
		type(login, R.id.login_user, "13900000001");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login);
		waitFor(() -> toast("状态码：401,该手机号未注册"));
		assertEquals("", text(root, R.id.login_user));
		assertEquals("", text(root, R.id.login_password));

		// With the account registered, a wrong password brings 402. Only the password is cleared,
		// and the screen stays open.
		register("13900000001", "123456");
		type(login, R.id.login_user, "13900000001");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login);
		waitFor(() -> toast("状态码：402,密码错误"));
		assertEquals("13900000001", text(root, R.id.login_user));
		assertEquals("", text(root, R.id.login_password));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerStoresTheUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register);
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// The agreement link opens the licence screen.
		click(reg, R.id.xieyi);
		assertEquals(LicenseAgreementActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		fill(reg, "13800000009", "123456", "abcdef", "abcdef");
		// The agreement is accepted, but no code has been sent, so the server answers 403 and
		// stores nobody.
		click(reg, R.id.checkbox);
		click(reg, R.id.register); // no code was sent to the phone
		waitFor(() -> toast("状态码：403,验证码错误"));
		assertTrue(server.users().isEmpty());
		typeCode(reg, "13800000009");
		click(reg, R.id.register);
		waitFor(() -> reg.isFinishing());
		assertEquals("13800000009", server.users().get(0).get("phone_number"));
		assertEquals("abcdef", server.users().get(0).get("password"));
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		// Each bad input gets its own toast, checked in this order: phone length, password length
		// (five characters fail), mismatch, agreement, then code length.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(reg, "1380000009", "123456", "abcdef", "abcdef");
		click(reg, R.id.register);
		assertTrue(toast("请输入11位电话号码"));
		fill(reg, "13800000009", "123456", "abcde", "abcde");
		click(reg, R.id.register);
		assertTrue(toast("请输入6位以上的密码"));
		fill(reg, "13800000009", "123456", "abcdef", "abcdeg");
		click(reg, R.id.register);
		assertTrue(toast("两次密码不同"));
		fill(reg, "13800000009", "123456", "abcdef", "abcdef");
		click(reg, R.id.register);
		assertTrue(toast("请接收用户协议"));
		// Two clicks leave the box unchecked again, so the agreement toast repeats.
		click(reg, R.id.checkbox);
		click(reg, R.id.checkbox);
		click(reg, R.id.register);
		assertTrue(toast("请接收用户协议"));
		click(reg, R.id.checkbox);
		fill(reg, "13800000009", "12345", "abcdef", "abcdef");
		click(reg, R.id.register);
		assertTrue(toast("请输入6位验证码"));
		// Stray requests get time to answer before the test checks that nobody was stored.
		settle();
		assertTrue(server.users().isEmpty());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void resetPasswordThenLogin() throws Exception {
		register("13800000010", "oldpw1");
		final RetrievePasswordAcitivity re = Robolectric.buildActivity(RetrievePasswordAcitivity.class).setup().get();
		// With a five-digit code, submitting leaves the stored password unchanged.
		fill(re, "13800000010", "12345", "newpw2", "newpw2");
		click(re, R.id.submit);
		settle();
		assertEquals("oldpw1", server.users().get(0).get("password"));

		// Six digits pass the length check, but no code was sent, so the server refuses with 403.
		type(re, R.id.yanzheng, "123456"); // no code was sent to the phone
		click(re, R.id.submit);
		waitFor(() -> toast("状态码：403,验证码错误"));
		assertEquals("oldpw1", server.users().get(0).get("password"));
		typeCode(re, "13800000010");
		click(re, R.id.submit);
		waitFor(() -> re.isFinishing());
		// Logging in with the new password works, and the id extra handed back matches the stored
		// user's id (getLongExtra defaults to 0).
		Intent result = login("13800000010", "newpw2");
		assertEquals(((Number) server.users().get(0).get("id")).longValue(), result.getLongExtra("id", 0));
	}
}

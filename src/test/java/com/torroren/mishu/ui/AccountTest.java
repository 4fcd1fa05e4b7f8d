/*
 * Robolectric tests that take accounts through the screens: one-tap register, login, register by
 * phone, binding and unbinding a phone, password recovery by SMS code, password change and log
 * out. They run against the MishuServer returned by TestServer.start, read verification codes from
 * it with codeFor and age them with expireCodes. The account the app last stored is read from the
 * "userInfo" preferences. Static helpers chain the screens together: each one taps, idles the main
 * looper, then waits for the toast or started activity that follows, so later steps always see the
 * earlier one finished. SMS delivery is simulated by broadcasting a hand-built 3GPP PDU.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import server.MishuServer;

/**
 * The account jobs (D1-D7, D9) and issue 4's register-then-login round trip, driven through the
 * screens against the server stand-in. ProfileTest (D8) uses the helpers here.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String SMS_SENDER = "106903368182676"; // the only sender FindPwdValidate reads
	/**
	 * Static, so it keeps counting across every test in the run and no two tests get the same
	 * phone.
	 */
	private static int phones;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The account the screens last stored; tests compare it with what the screens show.
	 */
	private final SharedPreferenceUtil user = new SharedPreferenceUtil(app, "userInfo");
	private MishuServer server;

	@Before
	public void startServer() throws Exception {
		// Kept so tests can read and expire the codes the server sends.
		server = TestServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	// ---- helpers (also used by ProfileTest) ----

	static String newPhone(int series) {
		// "147" plus a four-digit series plus the counter: series 0 on the third call gives
		// "14700000003".
		return String.format("147%04d%04d", series, ++phones);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs the work the click posted to the main thread, so its views and toasts can be
		// checked right after.
		ShadowLooper.idleMainLooper();
	}

	/** Waits until this toast is shown, then forgets it. */
	static void toast(String text) throws InterruptedException {
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so a later wait for the same text needs a new toast, not this one.
		ShadowToast.reset();
	}

	/** Waits for the next screen to be started and checks which one it is. */
	static Intent nextIntent(Class<? extends Activity> type) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Peeks first so the intent stays queued until it has arrived, then takes it.
		TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
	}

	/** One-tap register on a new login screen: the account's popup is shown. */
	static LoginActivity register() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		// The register button going disabled is taken as the sign that the account has come back
		// and the popup is up.
		TestServer.waitFor(() -> !login.findViewById(R.id.btn_register).isEnabled());
		return login;
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A new account, logged in through "login now" and the login button. */
	static void logIn() throws InterruptedException {
		LoginActivity login = register();
		// "Login now" fills the login fields from the popup before the login button is pressed.
		popup().findViewById(R.id.btn_login_now).performClick();
		ShadowLooper.idleMainLooper();
		click(login, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
	}

	/** Binds a new phone to the stored account through BindPhoneActivity and ValidateActivity. */
	static String bindPhone(MishuServer server, int series) throws InterruptedException {
		String phone = newPhone(series);
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(bind, R.id.bindphone_et_phone, phone);
		click(bind, R.id.bindphone_btn_next);
		ValidateActivity validate = next(ValidateActivity.class);
		// The correct code is taken from the server for that phone.
		type(validate, R.id.reg_verify_et_verifycode, server.codeFor(phone));
		click(validate, R.id.btn_bindphone_send_verify);
		nextIntent(PersonInfoActivity.class);
		return phone;
	}

	static String wrong(String code) {
		// Always differs from the given code: "000000" gives "111111", anything else gives
		// "000000".
		return "000000".equals(code) ? "111111" : "000000";
	}

	/** Whether the chat service (Easemob stand-in) takes this account. */
	private static boolean chatLogin(String name, String pwd) {
		final boolean[] ok = new boolean[1];
		// ok[0] is set only if onSuccess runs before login returns; callers poll with waitFor
		// because of this.
		EMChatManager.getInstance().login(name, pwd, new EMCallBack() {
			public void onSuccess() {
				ok[0] = true;
			}

			public void onError(int code, String message) {
			}
		});
		return ok[0];
	}

	/** The SMS the radio would deliver (a GSM SMS-DELIVER PDU, UCS2 text), as the system broadcasts it. */
	private void sms(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// Address length counts digits, not bytes; 0x81 is the address type field.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed as swapped pairs, padded with F when odd: "10086" becomes "10086F" and
		// writes 0x01, 0x80, 0xF6.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // PID
		pdu.write(0x08); // UCS2
		// Fills the seven-octet timestamp field that SMS-DELIVER carries before the user data
		// length.
		pdu.writeBytes(new byte[] { 0x51, 0x60, 0x11, 0x21, 0x43, 0x65, 0x23 });
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The user data length is written as one byte, so the UTF-16 text of the body must fit in
		// 255 bytes.
		pdu.write(text.length);
		pdu.writeBytes(text);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		// Lets the broadcast reach the registered receivers before the test reads the code field.
		ShadowLooper.idleMainLooper();
	}

	private int smsReceivers() {
		// How many receivers are currently registered for incoming SMS.
		return shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size();
	}

	// ---- D1, D2 and issue 4 ----

	/** Issue 4 and D1: 001 makes an account (and its chat account) shown in the popup; "login now" and 002. */
	@Test
	public void oneTapRegisterShowsTheAccountAndLoginNowLogsIn() throws Exception {
		LoginActivity login = register();
		String code = text(popup(), R.id.et_username), pwd = text(popup(), R.id.et_userpwd);
		// The popup shows a generated name and password, both non-empty and both stored.
		assertFalse(code.isEmpty() || pwd.isEmpty());
		assertEquals(code, user.getUserName());
		assertEquals(pwd, user.getPasswd());
		// Polled because the chat account is created in the background.
		TestServer.waitFor(() -> chatLogin(code, pwd));

		popup().findViewById(R.id.btn_login_now).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(code, text(login, R.id.et_username));
		assertEquals(pwd, text(login, R.id.et_userpwd));
		// The popup's picture was saved to the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // the popup's picture, in the gallery
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

		click(login, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
		// A successful login opens the profile and finishes the login screen.
		assertTrue(login.isFinishing());
		assertTrue(user.getIsLogin());
		assertEquals(code, user.getUserName());
	}

	@Test
	public void loginTellsEmptyFieldsUnknownNameAndWrongPasswordApart() throws Exception {
		LoginActivity login = register();
		String code = user.getUserName(), pwd = user.getPasswd();
		// Each case is refused by its own toast: empty name, a password of one space, an unknown
		// name, a wrong password.
		String[][] cases = { { "", pwd, "用户名不能为空" }, { code, " ", "密码不能为空" }, { "99999999", pwd, "该用户名不存在" },
				{ code, pwd + "0", "密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.et_username, c[0]);
			type(login, R.id.et_userpwd, c[1]);
			click(login, R.id.btn_login);
			toast(c[2]);
		}
		// No screen was started by any of the refused attempts.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertFalse(user.getIsLogin());
	}

	// ---- D3, D4, D5: phones ----

	/** D3: the login screen makes the account, RegisterPhoneActivity binds the phone, then log in by phone. */
	@Test
	public void registerByPhoneThenLogInWithThePhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register_new);
		RegisterPhoneActivity reg = next(RegisterPhoneActivity.class);
		// Entering this screen creates an account; the stored password appearing shows it has
		// arrived.
		TestServer.waitFor(() -> !user.getPasswd().isEmpty());
		String id = user.getId(), phone = newPhone(0);
		// A blank number, ten digits and "+86" are each refused before any code is sent.
		for (String[] c : new String[][] { { " ", "请输入电话号码" }, { "1380013800", "电话格式不正确" }, { "+86", "电话格式不正确" } }) {
			type(reg, R.id.bindphone_et_phone, c[0]);
			click(reg, R.id.btn_get_verifycode);
			toast(c[1]);
		}
		type(reg, R.id.bindphone_et_phone, phone);
		click(reg, R.id.btn_get_verifycode);
		// Waits for the code to be sent and the countdown label to start at 59.
		TestServer.waitFor(() -> server.codeFor(phone) != null && "重发(59)".equals(text(reg, R.id.btn_get_verifycode)));
		click(reg, R.id.btn_register_phone);
		toast("验证码不能为空！");
		type(reg, R.id.et_verifycode, wrong(server.codeFor(phone)));
		click(reg, R.id.btn_register_phone);
		toast("验证码错误！");
		type(reg, R.id.et_verifycode, server.codeFor(phone));
		click(reg, R.id.btn_register_phone);

		LoginActivity again = next(LoginActivity.class);
		toast("注册成功！");
		assertEquals(phone, text(again, R.id.et_username));
		click(again, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
		// Logging in by phone reaches the same account id as the one made on entry.
		assertEquals(id, user.getId());
		assertTrue(chatLogin(user.getUserName(), user.getPasswd()));
	}

	/** RegisterPhoneActivity's own register keeps the password 001 gave, so the phone bound next logs in. */
	@Test
	public void registerPhoneScreensRegisterKeepsTheGivenPassword() throws Exception {
		RegisterPhoneActivity reg = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// register() is called on the screen directly; the bound phone must then log in with the
		// password it gave.
		reg.register();
		String phone = newPhone(0);
		type(reg, R.id.bindphone_et_phone, phone);
		click(reg, R.id.btn_get_verifycode);
		TestServer.waitFor(() -> server.codeFor(phone) != null);
		type(reg, R.id.et_verifycode, server.codeFor(phone));
		click(reg, R.id.btn_register_phone);
		click(next(LoginActivity.class), R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
	}

	/** D4: "bind now" in the popup; ValidateActivity refuses an expired code and a wrong one, resends after 60 s. */
	@Test
	public void bindNowBindsThePhoneWithTheCodeResentAfterAnExpiredOne() throws Exception {
		register();
		popup().findViewById(R.id.btn_bind_now).performClick();
		BindPhoneActivity bind = next(BindPhoneActivity.class);
		String phone = newPhone(0);
		type(bind, R.id.bindphone_et_phone, phone);
		click(bind, R.id.bindphone_btn_next);
		ValidateActivity validate = next(ValidateActivity.class);
		assertTrue(bind.isFinishing());

		String first = server.codeFor(phone);
		// The first code is aged so that ValidateActivity answers with the timeout dialog.
		server.expireCodes();
		type(validate, R.id.reg_verify_et_verifycode, first);
		click(validate, R.id.btn_bindphone_send_verify);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "验证码已超时，请重新获取验证码！"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		View resend = validate.findViewById(R.id.reg_verify_btn_resend);
		assertFalse(resend.isEnabled());
		// After 60 seconds of main-looper time the resend button is enabled again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(resend.isEnabled());
		resend.performClick();
		// A fresh code has been sent once the server's code differs from the first.
		TestServer.waitFor(() -> !first.equals(server.codeFor(phone)));
		type(validate, R.id.reg_verify_et_verifycode, wrong(server.codeFor(phone)));
		click(validate, R.id.btn_bindphone_send_verify);
		toast("验证码错误！");
		type(validate, R.id.reg_verify_et_verifycode, server.codeFor(phone));
		click(validate, R.id.btn_bindphone_send_verify);
		nextIntent(PersonInfoActivity.class);
		toast("绑定成功！");
	}

	@Test
	public void bindPhoneRefusesASecondPhoneAndANumberBoundElsewhere() throws Exception {
		register();
		String phone = bindPhone(server, 0);
		// The stored account already has a phone, so a second one is refused.
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(bind, R.id.bindphone_et_phone, newPhone(0));
		click(bind, R.id.bindphone_btn_next);
		toast("该用户已绑定手机!");

		// A new account trying the phone bound to the first one is refused, and the screen stays
		// open.
		register();
		bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(bind, R.id.bindphone_et_phone, phone);
		click(bind, R.id.bindphone_btn_next);
		toast("该号码已绑定！");
		assertFalse(bind.isFinishing());
	}

	/** D5: the profile's phone row opens the unbinding; 037 sends a code to the phone, 038 checks it. */
	@Test
	public void unbindFromTheProfileWithTheCodeSentToThePhone() throws Exception {
		register();
		String phone = bindPhone(server, 0);
		PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The profile loads the bound phone in the background.
		TestServer.waitFor(() -> phone.equals(text(profile, R.id.personinfo_phone_tv)));
		click(profile, R.id.personinfo_phone_rl);
		RemoveBindPhoneActivity remove = next(RemoveBindPhoneActivity.class);
		String bindCode = server.codeFor(phone);
		// Resending replaces the code sent when the phone was bound.
		click(remove, R.id.reg_verify_btn_resend);
		TestServer.waitFor(() -> !bindCode.equals(server.codeFor(phone)));
		type(remove, R.id.reg_verify_et_verifycode, wrong(server.codeFor(phone)));
		click(remove, R.id.btn_bindphone_send_verify);
		toast("验证码错误！");
		type(remove, R.id.reg_verify_et_verifycode, server.codeFor(phone));
		click(remove, R.id.btn_bindphone_send_verify);

		PersonInfoActivity after = next(PersonInfoActivity.class);
		toast("解绑成功!");
		// After unbinding, the phone field shows 未绑定 and the row leads to binding instead.
		TestServer.waitFor(() -> "未绑定".equals(text(after, R.id.personinfo_phone_tv)));
		click(after, R.id.personinfo_phone_rl);
		nextIntent(BindPhoneActivity.class);
		remove = Robolectric.buildActivity(RemoveBindPhoneActivity.class).setup().get();
		click(remove, R.id.reg_verify_btn_resend);
		// Resending for an account with no phone is refused.
		toast("您尚未绑定手机！");
	}

	// ---- D6, D7: passwords ----

	/**
	 * D6: FindPwdPhone (008 type 1), the code filled in from the SMS (type 2), the new password (type 3);
	 * issue 18.2: the login screen then holds the recovered account (its phone), not the last stored one.
	 */
	@Test
	public void findPasswordWithTheCodeFromTheSmsThenLogInWithTheNewOne() throws Exception {
		register();
		String phone = bindPhone(server, 0), id = user.getId();
		// Another account is stored last, so the login screen must later show the recovered one
		// instead.
		LoginActivity login = register(); // another account is the last one stored
		click(login, R.id.tv_findpwd);
		FindPwdPhone find = next(FindPwdPhone.class);
		assertTrue(login.isFinishing());
		type(find, R.id.findpwdphone_et_phone, phone);
		click(find, R.id.findpwdphone_btn_next);
		FindPwdValidate validate = next(FindPwdValidate.class);
		assertEquals("验证码已经发送到* " + phone, text(validate, R.id.findpwd_verify_tv_phonenumber));
		// The SMS from the expected sender fills the code field by itself.
		sms(SMS_SENDER, "【秘书】您的验证码是" + server.codeFor(phone) + "，5分钟内有效。");
		assertEquals(server.codeFor(phone), text(validate, R.id.findpwd_verify_et_verifycode));
		click(validate, R.id.findpwd_sendverify_to_server);

		FindPwdSetNewActivity setNew = next(FindPwdSetNewActivity.class);
		type(setNew, R.id.findpwdphone_et_setpwd, "abc123");
		type(setNew, R.id.findpwdphone_et_resetpwd, "abc123");
		click(setNew, R.id.findpwdphone_btn_resetpwd);
		LoginActivity again = next(LoginActivity.class);
		toast("新密码设置成功");
		assertEquals(phone, text(again, R.id.et_username)); // the recovered account
		assertEquals("abc123", text(again, R.id.et_userpwd));
		click(again, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
		assertEquals(id, user.getId());
	}

	@Test
	public void findPasswordRefusesUnknownPhonesBadCodesAndShortOrUnequalPasswords() throws Exception {
		register();
		String phone = bindPhone(server, 0);
		FindPwdPhone find = Robolectric.buildActivity(FindPwdPhone.class).setup().get();
		type(find, R.id.findpwdphone_et_phone, "12345");
		click(find, R.id.findpwdphone_btn_next);
		toast("电话格式不正确");
		type(find, R.id.findpwdphone_et_phone, newPhone(0));
		click(find, R.id.findpwdphone_btn_next);
		toast("该手机尚未注册！");
		type(find, R.id.findpwdphone_et_phone, phone);
		click(find, R.id.findpwdphone_btn_next);
		ActivityController<FindPwdValidate> controller = Robolectric.buildActivity(FindPwdValidate.class,
				nextIntent(FindPwdValidate.class)).setup();
		FindPwdValidate validate = controller.get();

		String first = server.codeFor(phone);
		// A message from another sender is ignored, so the code field stays empty.
		sms("10086", "验证码 " + first); // another sender: not read
		click(validate, R.id.findpwd_sendverify_to_server);
		toast("验证码不能为空！");
		type(validate, R.id.findpwd_verify_et_verifycode, wrong(first));
		click(validate, R.id.findpwd_sendverify_to_server);
		toast("请输入正确的验证码！");
		server.expireCodes();
		type(validate, R.id.findpwd_verify_et_verifycode, first);
		click(validate, R.id.findpwd_sendverify_to_server);
		// An expired code is refused with the timeout message.
		toast("验证码已超时，请重新获取验证码！");

		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		click(validate, R.id.findpwd_verify_btn_resend);
		TestServer.waitFor(() -> !first.equals(server.codeFor(phone)));
		// Resending registers the SMS receiver again, exactly once.
		TestServer.waitFor(() -> smsReceivers() == 1); // listening again, once
		sms(SMS_SENDER, "您的验证码是" + server.codeFor(phone));
		click(validate, R.id.findpwd_sendverify_to_server);
		FindPwdSetNewActivity setNew = next(FindPwdSetNewActivity.class);
		// Destroying the screen must unregister its SMS receiver.
		controller.pause().stop().destroy();
		assertEquals(0, smsReceivers());

		String[][] cases = { { "", "", "请输入密码！" }, { "abcdef", "", "请再次输入密码！" }, { "abcdef", "abcdeg", "您两次输入的密码不一致！" },
				{ "abcde", "abcde", "密码位数必须大于6" } };
		for (String[] c : cases) {
			type(setNew, R.id.findpwdphone_et_setpwd, c[0]);
			type(setNew, R.id.findpwdphone_et_resetpwd, c[1]);
			click(setNew, R.id.findpwdphone_btn_resetpwd);
			toast(c[2]);
		}
		assertFalse(setNew.isFinishing());
	}

	/** D7: change the password from Settings while logged in; the old one must be right, the new one is kept. */
	@Test
	public void changePasswordRefusesAWrongOldOneAndStoresTheNewOne() throws Exception {
		logIn();
		String pwd = user.getPasswd();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.change_password_rl);
		ResetPwdactivity reset = next(ResetPwdactivity.class);
		// Each case is refused in turn, and the last leaves "new123" in both new-password fields.
		String[][] cases = { { "", "x", "x", "旧密码不能为空！" }, { pwd, "", "", "新密码不能为空！" }, { pwd, pwd, pwd, "新旧密码不能相同！" },
				{ pwd, "new123", "new124", "两次输入的新密码不相同！" }, { pwd + "9", "new123", "new123", "密码修改失败，原密码输入错误！" } };
		for (String[] c : cases) {
			type(reset, R.id.resetpwd_et_oldpwd, c[0]);
			type(reset, R.id.resetpwd_et_newpwd, c[1]);
			type(reset, R.id.resetpwd_et_newpwd_two, c[2]);
			click(reset, R.id.resetpwd_btn_newpwd);
			toast(c[3]);
		}
		// Only the old password is retyped; the new ones are still "new123" from the last case.
		type(reset, R.id.resetpwd_et_oldpwd, pwd);
		click(reset, R.id.resetpwd_btn_newpwd);
		toast("新密码设置成功");
		assertTrue(reset.isFinishing());
		assertEquals("new123", user.getPasswd());

		// A fresh login screen logs in with the stored new password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
	}

	// ---- D9 ----

	@Test
	public void logOutAndBackInFromSettings() throws Exception {
		logIn();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("退出登录", text(setting, R.id.exit_login_btn));
		click(setting, R.id.exit_login_btn);
		toast("您已经退出登录");
		assertEquals("登录", text(setting, R.id.exit_login_btn));
		assertFalse(user.getIsLogin());
		// While logged out, changing the password sends the user to the login screen.
		click(setting, R.id.change_password_rl);
		toast("您还没有登录，请您先登录！");
		nextIntent(LoginActivity.class);

		// The same button now reads 登录 and opens the login screen, finishing Settings.
		click(setting, R.id.exit_login_btn);
		LoginActivity login = next(LoginActivity.class);
		assertTrue(setting.isFinishing());
		click(login, R.id.btn_login);
		nextIntent(PersonInfoActivity.class);
		assertTrue(user.getIsLogin());
		// A fresh Settings screen shows 退出登录 again once logged in.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("退出登录", text(setting, R.id.exit_login_btn));
	}
}

/*
 * Drives the account screens as a user would, typing into fields and clicking, then checks the
 * toast, the next started activity and the static BaseActivity.appUser. Input rules are checked on
 * the device, so their toasts can be read right after the click; server answers come back later,
 * so those checks wait up to five seconds through Host.runUntil and Host.startNext. Users persist
 * in the backend between tests and appUser is static, so each test makes its own names with unique
 * and sets any shared flag it asserts on.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.kf.main.domain.AppUser;
import com.kf.main.thread.ClientMessage;
import com.kf.main.thread.PullHandler;
import com.kf.main.thread.UIHandler;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GamesPlazaActivityGroup;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.LoginActivity;
import com.kf.main.ui.LoginSuccessActivity;
import com.kf.main.ui.RePwdActivity;
import com.kf.main.ui.RegisterActivity;
import com.kf.main.ui.UserCenterActivity;
import com.kf.main.ui.UserGoodsActivity;
import com.kf.main.ui.UserSetInfoActivity;
import com.kf.main.utils.AppPackageInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account screens against the backend stand-in, which keeps its users for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counts calls to unique, so two names made in the same millisecond still differ.
	 */
	private static int seq;

	/**
	 * Runs before every test, so the backend is up again even after the test that stops it.
	 */
	@Before
	public void startBackend() throws Exception {
		Host.backend();
	}

	/** A name no other test of this JVM uses, 8 to 11 characters. */
	private static String unique(String prefix) {
		// %06d pads the millisecond remainder to six digits and seq follows it; for example,
		// prefix "tk", remainder 4321 and seq 7 give "tk0043217", nine characters. Since seq never
		// repeats, neither does the name.
		return String.format("%s%06d%d", prefix, System.currentTimeMillis() % 1000000, seq++);
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready to use.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The device the screen's requests name (Robolectric's TelephonyManager is one per context). */
	private static void device(Activity a, String id) {
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	private static boolean toast(String text) {
		// Polls rather than reading once, since a server answer shows its toast only after the
		// reply is handled; returning false on timeout lets the assert report it.
		return Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static Intent next() {
		// Takes the next queued start intent off the list, so each call sees a new one, or null
		// when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Both password fields get the same value so the match rule passes; the helper expects the
	 * success screen and the register screen finishing.
	 */
	private static void register(String name, String pwd) {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.register_loginname, name);
		type(reg, R.id.register_pwd, pwd);
		type(reg, R.id.register_confirm_pwd, pwd);
		click(reg, R.id.register_submit);
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);
		assertTrue(reg.isFinishing());
	}

	private static LoginActivity login(LoginActivity login, String name, String pwd) {
		type(login, R.id.login_loginname, name);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_submit);
		return login;
	}

	@Test
	public void loginInputRulesShowTheirToasts() {
		LoginActivity login = open(LoginActivity.class);
		// "请输入账号" is the placeholder the field holds until the user types a name
		String[][] cases = {{"", "secret1", "用户名不能为空"}, {"请输入账号", "secret1", "用户名不能为空"}, {"abcdef", "", "密码不能为空"},
				{"abcd", "secret1", "用户名过短"}, {"abcdef", "12345", "密码过短"},
				{"abcdefghijklm", "secret1", "用户名过长"}, {"abcdef", "1234567890123456789", "密码过长"}};
		// Each case fails a rule on the device, so its toast is the latest one right after the
		// click; the cases sit just outside the limits: a 4-character and a 13-character name, a
		// 5-character and a 19-character password.
		for (String[] c : cases) {
			login(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// One screen serves every case, so it must still be open after all of them.
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedLoginFillsTheNextScreenAndAFailureStaysOpen() {
		String name = "peaks"; // five characters, the fewest the rules accept
		LoginActivity first = open(LoginActivity.class);
		click(first, R.id.login_remeber);
		login(first, name, "se,cret1"); // a comma in the password is kept
		// No test registers "peaks", since unique names carry digits, so the backend always
		// reports an unknown user here.
		assertTrue(toast("用户不存在"));
		assertFalse(first.isFinishing());

		// The login failed, yet the ticked box still kept the name and password for the next
		// screen.
		LoginActivity again = open(LoginActivity.class);
		assertEquals(name, text(again, R.id.login_loginname));
		assertEquals("se,cret1", text(again, R.id.login_pwd));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remeber)).isChecked());
	}

	@Test
	public void registeredUserLogsInFromAFreshScreen() {
		String name = unique("l&+"); // the query carries "&" and "+" as the name's own
		register(name, "secret1");

		LoginActivity first = login(open(LoginActivity.class), name, "secret1");
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);
		assertTrue(first.isFinishing());
		assertEquals(name, BaseActivity.appUser.getUser_name());
		// The first login of a registered account leaves state 2.
		assertEquals(2, BaseActivity.appUser.getState());

		// later logins of the day just close the screen
		LoginActivity second = login(open(LoginActivity.class), name, "secret1");
		assertTrue(Host.runUntil(second::isFinishing, 5000));
		assertNull(next());
	}

	@Test
	public void loginLinksToRegisterAndResetAndCloses() {
		LoginActivity login = open(LoginActivity.class);
		// Each link starts its screen and finishes the login; next() has taken each intent, so the
		// final null shows that close started nothing.
		click(login, R.id.games_login_register);
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(login.isFinishing());

		login = open(LoginActivity.class);
		click(login, R.id.games_login_repwd);
		assertEquals(RePwdActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(login.isFinishing());

		login = open(LoginActivity.class);
		click(login, R.id.login_close);
		assertTrue(login.isFinishing());
		assertNull(next());
	}

	@Test
	public void fastLoginGivesEachDeviceItsGuest() {
		// The device id read from the TelephonyManager names the guest: the same id gets the same
		// guest back with just a close, and a new id gets a new guest.
		String dev = unique("dev");
		LoginActivity first = open(LoginActivity.class);
		device(first, dev);
		click(first, R.id.login_fast_login);
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);
		String guest = BaseActivity.appUser.getUser_name();
		assertEquals(1, BaseActivity.appUser.getState());

		LoginActivity again = open(LoginActivity.class);
		device(again, dev);
		click(again, R.id.login_fast_login);
		assertTrue(Host.runUntil(again::isFinishing, 5000));
		assertEquals(guest, BaseActivity.appUser.getUser_name());

		LoginActivity other = open(LoginActivity.class);
		device(other, unique("dev"));
		click(other, R.id.login_fast_login);
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);
		assertNotEquals(guest, BaseActivity.appUser.getUser_name());
	}

	@Test
	public void registerRulesAndATakenName() {
		RegisterActivity reg = open(RegisterActivity.class);
		// The same rules as login, plus a confirmation that must match the password.
		String[][] cases = {{"", "secret1", "secret1", "用户名不能为空"}, {"请输入账号", "secret1", "secret1", "用户名不能为空"},
				{"abcdef", "secret1", "", "密码不能为空"},
				{"abcdef", "secret1", "secret2", "两次输入密码不一致,请重新输入"}, {"abcd", "secret1", "secret1", "用户名过短"},
				{"abcdef", "12345", "12345", "密码过短"}, {"abcdefghijklm", "secret1", "secret1", "用户名过长"},
				{"abcdef", "1234567890123456789", "1234567890123456789", "密码过长"}};
		for (String[] c : cases) {
			type(reg, R.id.register_loginname, c[0]);
			type(reg, R.id.register_pwd, c[1]);
			type(reg, R.id.register_confirm_pwd, c[2]);
			click(reg, R.id.register_submit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}

		String name = unique("tk");
		// The name is now taken, so the server rather than the input rules rejects it, and this
		// screen stays open with nothing started.
		register(name, "secret1");
		type(reg, R.id.register_loginname, name);
		type(reg, R.id.register_pwd, "other12");
		type(reg, R.id.register_confirm_pwd, "other12");
		click(reg, R.id.register_submit);
		assertTrue(toast("用户名已存在"));
		assertFalse(reg.isFinishing());
		assertNull(next());
	}

	@Test
	public void passwordResetByEmailThenLoginWithTheNewPassword() {
		String name = unique("rp");
		register(name, "secret1");
		// register leaves that user logged in, so the bind screen already shows the new name.
		UserSetInfoActivity bind = open(UserSetInfoActivity.class);
		device(bind, unique("dev"));
		assertEquals(name, text(bind, R.id.repwd_loginname));
		type(bind, R.id.repwd_email, "r.p@example.com"); // a dot before the @ is a valid address
		// When binding, the confirmation field carries the current password.
		type(bind, R.id.register_confirm_pwd, "secret1");
		click(bind, R.id.register_submit);
		assertTrue(Host.runUntil(bind::isFinishing, 5000));

		RePwdActivity reset = open(RePwdActivity.class);
		reset.findViewById(R.id.repwd_email).requestFocus(); // the empty account gets its placeholder back
		type(reset, R.id.repwd_email, "r.p@example.com");
		type(reset, R.id.register_confirm_pwd, "newpass1");
		click(reset, R.id.register_submit);
		// With the account empty, that check fires before the email is looked at.
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.repwd_loginname, name);
		// An address without @ is rejected on the device.
		type(reset, R.id.repwd_email, "rp.example.com");
		click(reset, R.id.register_submit);
		assertEquals("邮箱地址不符合规范", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.repwd_email, "r.p@example.com");
		click(reset, R.id.register_submit);
		// A good reset starts the login screen and closes the reset one.
		Activity login = Host.startNext(5000);
		assertTrue(login instanceof LoginActivity);
		assertTrue(reset.isFinishing());

		// Logging in with the new password proves the reset reached the backend.
		login((LoginActivity) login, name, "newpass1");
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);
	}

	@Test
	public void loginSuccessShowsThePointsAndCoinOpensThePlazaWithTheGoldBanner() {
		String name = unique("ls");
		register(name, "secret1");
		login(open(LoginActivity.class), name, "secret1");
		LoginSuccessActivity success = (LoginSuccessActivity) Host.startNext(5000);
		// A new account's first login earns 10, the number the reward text shows.
		assertTrue(Host.texts(success).contains("恭喜你获得奖励10个金蛋"));

		// isgold is static and shared by every test, so it is cleared first to prove the click
		// sets it.
		GamesPlazaActivityGroup.isgold = 0;
		click(success, R.id.login_success_btn_coin);
		Intent home = next();
		assertEquals(HomeActivityGroup.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("gamesGroupViewIndex", -1));
		assertEquals(1, GamesPlazaActivityGroup.isgold);
		assertTrue(success.isFinishing());

		// Opened without a login first, the screen still closes on its close button.
		success = open(LoginSuccessActivity.class);
		click(success, R.id.login_success_btn_close);
		assertTrue(success.isFinishing());
	}

	@Test
	public void userCentreShowsTheAccountRefreshesGoodsPointsAndExits() {
		String name = unique("uc");
		register(name, "secret1");
		login(open(LoginActivity.class), name, "secret1");
		assertTrue(Host.startNext(5000) instanceof LoginSuccessActivity);

		UserCenterActivity centre = open(UserCenterActivity.class);
		assertEquals(name, text(centre, R.id.user_center_name));
		// Before binding, the state field holds the bind prompt, and the points are the 10 from
		// the first login.
		assertEquals("立即绑定", text(centre, R.id.user_center_state));
		assertEquals("10", text(centre, R.id.user_center_point));
		click(centre, R.id.user_center_refresh);
		assertTrue(toast("登录成功"));

		click(centre, R.id.user_center_chz);
		// Host.start launches the intent the click queued, since Robolectric records started
		// activities without launching them.
		Activity goods = Host.start(next());
		assertTrue(goods instanceof UserGoodsActivity);
		assertEquals("金蛋:10", text(goods, R.id.tvTopTitle));

		GamesPlazaActivityGroup.isgold = 0;
		click(centre, R.id.user_center_getpoint);
		Intent home = next();
		assertEquals(HomeActivityGroup.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("gamesGroupViewIndex", -1));
		assertEquals(1, GamesPlazaActivityGroup.isgold);

		centre = open(UserCenterActivity.class);
		click(centre, R.id.user_center_exit);
		// Exit asks first: the state is still 2 until the dialog's positive button is clicked and
		// the main looper runs what it posted.
		assertEquals(2, BaseActivity.appUser.getState());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, BaseActivity.appUser.getState());
		// Logging out sets state 0 and empties the state AppPackageInfoUtil keeps.
		assertEquals("", AppPackageInfoUtil.getState());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void guestRefreshesInTheCentreAndBindsTheAccount() {
		// A fresh AppUser has state 0, so the centre opens logged out; the controller is kept for
		// the pause and resume later.
		BaseActivity.appUser = new AppUser();
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity centre = controller.get();
		String dev = unique("dev");
		device(centre, dev);
		click(centre, R.id.user_center_refresh);
		// Refreshing while logged out makes a guest for this device; its 10 points are awaited,
		// and a guest's name stays hidden.
		assertTrue(Host.runUntil(() -> "10".equals(text(centre, R.id.user_center_point)), 5000));
		assertEquals(1, BaseActivity.appUser.getState());
		assertEquals(View.GONE, centre.findViewById(R.id.user_center_name).getVisibility());

		click(centre, R.id.user_center_state);
		Activity bind = Host.start(next());
		assertTrue(bind instanceof UserSetInfoActivity);
		// The bind screen gets the same device id, so it binds that guest rather than another.
		device(bind, dev);
		String name = unique("bd");
		type(bind, R.id.repwd_loginname, name);
		type(bind, R.id.repwd_email, "bd@example.com");
		type(bind, R.id.register_confirm_pwd, "secret1");
		click(bind, R.id.register_submit);
		assertTrue(Host.runUntil(bind::isFinishing, 5000));

		// After a pause and resume the centre shows the binding: the bound label, the new name
		// visible, and state 3 for a bound guest.
		controller.pause().resume();
		assertEquals(" (已绑定)", text(centre, R.id.user_center_state));
		assertEquals(name, text(centre, R.id.user_center_name));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_center_name).getVisibility());
		assertEquals(3, BaseActivity.appUser.getState());
	}

	@Test
	public void eachAccountRequestAnswersTheNetworkErrorWhenTheBackendIsDown() throws Exception {
		open(LoginActivity.class);
		List<Integer> replies = new ArrayList<Integer>();
		PullHandler pull = new PullHandler(new UIHandler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		});
		int[] requests = {ClientMessage.DO_GET_ALL_APPUSER_LOGIN, ClientMessage.DO_GET_ALL_APPUSER_REGISTER,
				ClientMessage.DO_GET_ALL_APPUSER_FASTLOGIN, ClientMessage.DO_GET_ALL_APPUSER_REPWD,
				ClientMessage.DO_GET_ALL_APPUSER_SETINFO, ClientMessage.DO_GET_ALL_APPUSER_DOWNGAMEPOINT};
		// The request list is built before the backend stops; finally starts it again so later
		// tests find it up.
		Host.backend().stop();
		try {
			for (int request : requests) {
				// Calling handleMessage directly runs each request on this thread in order; the
				// replies are posted to the main looper, which idle() then delivers, so all six
				// must come back as NetwokError in that order.
				pull.handleMessage(pull.obtainMessage(request));
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Collections.nCopies(requests.length, ClientMessage.NetwokError), replies);
		} finally {
			Host.backend();
		}
	}
}

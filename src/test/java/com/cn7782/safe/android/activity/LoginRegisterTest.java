/*
 * Tests registration and login from the launcher screen, checking three things: the screen each
 * step opens, what the backend replacement stores, and what ends up in shared preferences. Every
 * test builds its user with the `register` helper and a fresh mobile from `Flow.newMobile()`. The
 * login tests register first and then work against that account. Values that arrive only after a
 * later reply, such as the attendance settings and `apn_identifier`, are polled with `waitFor`
 * instead of being asserted at once.
 */
package com.cn7782.safe.android.activity;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.util.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Registering a company and logging in, from the launcher screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/** Registers through LoginActivity → RegisterActivity; returns the register screen after submit. */
	static RegisterActivity register(String mobile, String pwd, String pwd2) {
		// Starts at `LoginActivity` and goes through its register button, so the test walks the
		// same path as a user instead of opening the register form directly.
		RegisterActivity reg = screen(open(LoginActivity.class), R.id.btn_regrist, RegisterActivity.class);
		type(reg, R.id.et_company_name, "测试科技");
		type(reg, R.id.et_user_name, "张三");
		type(reg, R.id.et_phone, mobile);
		type(reg, R.id.et_pwd, pwd);
		// The repeat password is a separate argument so that the mismatch test can pass a
		// different second value.
		type(reg, R.id.et_pwd2, pwd2);
		type(reg, R.id.et_user_mail, "zs@example.com");
		((CheckBox) reg.findViewById(R.id.chk_useragree)).setChecked(true);
		// The agreement box is ticked before this submit, so the inputs that differ between tests
		// are only the mobile and the two passwords.
		click(reg, R.id.btn_register);
		return reg;
	}

	@Test
	public void registerCreatesCompanyAndCreatorThenGoesOnToAddColleagues() throws Exception {
		Backend backend = Flow.backend();
		String mobile = Flow.newMobile();
		RegisterActivity reg = register(mobile, "secret1", "secret1");
		Intent next = started(reg);
		assertStarted(ContactListActivity.class, next);
		// The register screen marks the `ContactListActivity` it opens with `isRegirst` set to
		// true.
		assertEquals(true, next.getBooleanExtra("isRegirst", false));
		JSONObject creator = backend.store.userByMobile(mobile);
		// The backend keeps `isAdmin` as the string "2", while preferences give back the int 2
		// below.
		assertEquals("2", creator.getString("isAdmin"));
		assertEquals(creator.getString("user_id"), SharePreferenceUtil.getMyUser_Id(reg));
		assertEquals(2, SharePreferenceUtil.getIsAdminInt(reg));
		assertEquals("测试科技", SharePreferenceUtil.getMy_User_Company(reg));
		// `apn_identifier` is added to the stored user later than the registration reply, so it is
		// polled.
		waitFor(() -> backend.store.userByMobile(mobile).has("apn_identifier"));
	}

	@Test
	public void registerWithSecondPasswordDifferentSendsNothing() throws Exception {
		Backend backend = Flow.backend();
		String mobile = Flow.newMobile();
		register(mobile, "secret1", "secret2");
		toast("两次输入密码不匹配");
		assertNull(backend.store.userByMobile(mobile));
	}

	@Test
	public void loginSavesTheLoginReadsAttendanceTimesAndOpensTheHomeTabs() throws Exception {
		Backend backend = Flow.backend();
		String mobile = Flow.newMobile();
		started(register(mobile, "secret1", "secret1"));
		// Clearing preferences makes the checks below prove that the login wrote the user id and
		// password itself, not values left by registration.
		SharePreferenceUtil.clearPreferenceInfo(BaseApplication.getInstance());

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_login);
		assertStarted(TabActiviy1.class, started(login));
		JSONObject user = backend.store.userByMobile(mobile);
		assertEquals(user.getString("user_id"), SharePreferenceUtil.getMyUser_Id(login));
		// The password is kept in preferences under the key "password", exactly as typed.
		assertEquals("secret1", SharePreferenceUtil.getSharePrefernceStr(login, "password"));
		// The attendance start time is read after login, so it is polled before `kq_repeat` is
		// checked directly.
		waitFor(() -> "09:00".equals(BaseApplication.preferences.getString("kq_start_time_ck", "")));
		assertEquals("1,2,3,4,5", BaseApplication.preferences.getString("kq_repeat", ""));
		waitFor(() -> backend.store.userByMobile(mobile).has("apn_identifier"));
	}

	@Test
	public void loginRefusesAnEmptyPasswordAndShowsTheServersTextForAWrongOne() throws Exception {
		Flow.backend();
		String mobile = Flow.newMobile();
		started(register(mobile, "secret1", "secret1"));

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		// The login is sent with no password typed, which brings up the empty-password toast.
		click(login, R.id.btn_login);
		toast("密码不能为空");
		// A wrong password follows, and the text expected here is the server's reply, not a check
		// on the device.
		type(login, R.id.et_pwd, "wrong99");
		click(login, R.id.btn_login);
		toast("密码错误");
	}
}

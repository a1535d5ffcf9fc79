package com.torvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeData;
import com.torvenix.ui.ContributeActivity;
import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.RegisterActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.ui.SettingsActivity;
import com.torvenix.ui.UserInfoActivity;
import com.torvenix.ui.UserInfoModifyActivity;
import com.torvenix.ui.VerifyJokeActivity;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	/** Registers a new account through the backend and writes the preferences of its login; returns its id. */
	static String newAccount(String account) throws Exception {
		String acc = RSAUtils.encrypt(account), pwd = RSAUtils.encrypt("abc123");
		AccountTest.get("http://passport.example/service/regJson.do?acc=" + acc + "&pwd=" + pwd);
		JSONObject user = new JSONObject(AccountTest.get("http://passport.example/service/loginJson.do?acc=" + acc + "&pwd=" + pwd))
				.getJSONObject("result");
		String id = RSAUtils.decrypt(user.getString("id"));
		TestSupport.login(id, account, account);
		return id;
	}

	private FragmentActivity userCentre() {
		Intent intent = new Intent(app, MyContributeActivity.class).putExtra("flag", 4);
		return Robolectric.buildActivity(MyContributeActivity.class, intent).setup().get();
	}

	private static View page(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static Intent open(FragmentActivity activity, View page, int id) {
		page.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void userCentreShowsCountsSignsInOnceAndOpensEachEntry() throws Exception {
		String id = newAccount("centre01");
		AccountTest.favourite("centre01", "105");
		AccountTest.get("http://api.example/joke/focusJson.do?from=" + id + "&to=1");
		FragmentActivity activity = userCentre();
		View page = page(activity);
		TestSupport.until(() -> text(page, R.id.tv_user_integral).equals("积分( 0 )"));
		assertEquals("我的收藏( 1 )", text(page, R.id.btn_user_favorite));
		assertEquals("我关注的人( 1 )", text(page, R.id.btn_user_focus));
		assertEquals("关注我的人( 0 )", text(page, R.id.btn_user_fans));
		assertEquals("centre01", text(page, R.id.tv_user_nickname));

		page.findViewById(R.id.btn_user_sign).performClick();
		TestSupport.until(() -> text(page, R.id.tv_user_integral).equals("积分( 5 )"));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sign"));
		page.findViewById(R.id.btn_user_sign).performClick();
		TestSupport.until(() -> activity.getSupportFragmentManager().findFragmentByTag("signed") != null);
		assertTrue(AccountTest.get("http://api.example/joke/userNumsJson.do?acc=" + RSAUtils.encrypt("centre01")).contains("\"integral\":5"));

		Object[][] entries = { { R.id.btn_user_favorite, FavCommentActivity.class, 0 },
				{ R.id.btn_user_comment, FavCommentActivity.class, 1 }, { R.id.btn_user_recommend, FavCommentActivity.class, 2 },
				{ R.id.btn_user_focus, FavCommentActivity.class, 3 }, { R.id.btn_user_fans, FavCommentActivity.class, 4 },
				{ R.id.btn_user_tougao, MyContributeActivity.class, 0 }, { R.id.btn_user_message, MyContributeActivity.class, 1 },
				{ R.id.btn_user_elraro_mall, MyContributeActivity.class, 2 }, { R.id.btn_user_hot_event, RuleActivity.class, 8 },
				{ R.id.tv_rule, RuleActivity.class, -1 }, { R.id.btn_user_verify, VerifyJokeActivity.class, -1 },
				{ R.id.btn_user_info, UserInfoActivity.class, -1 }, { R.id.ibtn_user_info, UserInfoActivity.class, -1 },
				{ R.id.tv_modify_user_nickname, UserInfoModifyActivity.class, 0 } };
		for (Object[] entry : entries) {
			Intent intent = open(activity, page, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
			String extra = FavCommentActivity.class == entry[1] || UserInfoModifyActivity.class == entry[1] ? "type" : "flag";
			assertEquals(entry[2], intent.getIntExtra(extra, FavCommentActivity.class == entry[1] ? 0 : -1));
		}
		assertEquals(SettingsActivity.class.getName(), open(activity, activity.getWindow().getDecorView(), R.id.ibtn_top_right).getComponent().getClassName());
		assertEquals(ContributeActivity.class.getName(), open(activity, activity.getWindow().getDecorView(), R.id.ibtn_top_contribute).getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheAccountAndTheUserCentreOffersLoginAndRegister() {
		TestSupport.login("6", "axin", "阿鑫");
		JokeData.getInstance().getIsFavMap().put("101", true);
		FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("mi_account"));
		assertTrue(JokeData.getInstance().getIsFavMap().isEmpty());
		assertTrue(settings.isFinishing());

		FragmentActivity activity = userCentre();
		View page = page(activity);
		assertEquals(View.VISIBLE, page.findViewById(R.id.noLoginLinear).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_user_nickname_linear).getVisibility());
		assertEquals(LoginActivity.class.getName(), open(activity, page, R.id.login_now).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), open(activity, page, R.id.btn_user_favorite).getComponent().getClassName());

		FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(RegisterActivity.class.getName(), open(login, login.getWindow().getDecorView(), R.id.btn_register_login_save).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}

/*
 * Checks the user-centre page of MyContributeActivity opened with flag 4: the counts loaded for a
 * fresh account, daily sign-in, the screen each entry opens, the late answers after the screen is
 * gone, and the state after logout. newAccount, also used by MyPagesTest, registers and logs in an
 * account on the backend with a fixed password. It decrypts the returned id and records the login
 * through TestSupport.login, so the last account made becomes the current user. page() reads the
 * fragment in frame_container, and open() clicks a view and returns the activity intent that click
 * recorded.
 */
package com.torvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeData;
import com.torvenix.ui.ContributeActivity;
import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.RegisterActivity;
import com.torvenix.ui.SettingsActivity;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	/** Registers a new account through the backend and writes the preferences of its login; returns its id. */
	static String newAccount(String account) throws Exception {
		// Account and password are sent RSA-encrypted to the passport endpoints; every account
		// gets the password abc123.
		String acc = RSAUtils.encrypt(account), pwd = RSAUtils.encrypt("abc123");
		AccountTest.get("http://passport.example/service/regJson.do?acc=" + acc + "&pwd=" + pwd);
		JSONObject user = new JSONObject(AccountTest.get("http://passport.example/service/loginJson.do?acc=" + acc + "&pwd=" + pwd))
				.getJSONObject("result");
		// The id comes back encrypted and is decrypted before later requests use it.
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
		// getNextStartedActivity removes the intent it returns, so each call sees only the next
		// click's intent; it returns null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void userCentreShowsCountsSignsInOnceAndOpensEachEntry() throws Exception {
		// A fresh account with one favourite and one followed user, so the page should read 1
		// favourite, 1 followed, 0 fans and 0 points.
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
		// The first sign-in adds 5 points and shows the "sign" dialog. The second shows "signed",
		// and the backend still holds 5, so the points are added once.
		TestSupport.until(() -> text(page, R.id.tv_user_integral).equals("积分( 5 )"));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sign"));
		page.findViewById(R.id.btn_user_sign).performClick();
		TestSupport.until(() -> activity.getSupportFragmentManager().findFragmentByTag("signed") != null);
		assertTrue(AccountTest.get("http://api.example/joke/userNumsJson.do?acc=" + RSAUtils.encrypt("centre01")).contains("\"integral\":5"));

		int[] entries = { R.id.btn_user_favorite, R.id.btn_user_comment, R.id.btn_user_recommend, R.id.btn_user_focus,
				R.id.btn_user_fans, R.id.btn_user_tougao, R.id.btn_user_message, R.id.btn_user_elraro_mall, R.id.btn_user_hot_event,
				R.id.tv_rule, R.id.btn_user_verify, R.id.btn_user_info, R.id.ibtn_user_info, R.id.tv_modify_user_nickname };
		String[] screens = { "FavCommentActivity -1", "FavCommentActivity 1", "FavCommentActivity 2", "FavCommentActivity 3",
				"FavCommentActivity 4", "MyContributeActivity 0", "MyContributeActivity 1", "MyContributeActivity 2", "RuleActivity 8",
				"RuleActivity -1", "VerifyJokeActivity -1", "UserInfoActivity -1", "UserInfoActivity -1", "UserInfoModifyActivity 0" };
		// Entries and screens pair by index. The number is the "type" extra, else "flag", else -1;
		// e.g. btn_user_tougao opens MyContributeActivity with flag 0.
		for (int i = 0; i < entries.length; i++) { // the screen and its "type" or "flag"
			Intent intent = open(activity, page, entries[i]);
			String screen = intent.getComponent().getClassName().replace("com.torvenix.ui.", "");
			assertEquals(screens[i], screen + " " + intent.getIntExtra("type", intent.getIntExtra("flag", -1)));
		}
		// The top-bar buttons belong to the activity's decor view, not to the fragment page.
		assertEquals(SettingsActivity.class.getName(), open(activity, activity.getWindow().getDecorView(), R.id.ibtn_top_right).getComponent().getClassName());
		assertEquals(ContributeActivity.class.getName(), open(activity, activity.getWindow().getDecorView(), R.id.ibtn_top_contribute).getComponent().getClassName());
	}

	@Test
	public void leavingTheUserCentreBeforeItsCountsArriveShowsNothing() {
		List<Runnable> requests = new ArrayList<>(); // held until the screen is gone
		// Nothing runs on its own: each AsyncTask's work is only collected into requests.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Intent intent = new Intent(app, MyContributeActivity.class).putExtra("flag", 4);
		// The screen is destroyed before any request has run.
		Robolectric.buildActivity(MyContributeActivity.class, intent).setup().pause().stop().destroy();
		requests.forEach(Runnable::run); // not logged in: the answer is "请先登录"
		// Idling delivers the results; no toast may appear, because the screen is already gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void logoutClearsTheAccountAndTheUserCentreOffersLoginAndRegister() {
		TestSupport.login("6", "axin", "阿鑫");
		// Seeds the shared favourite map so the test can see logout empty it.
		JokeData.getInstance().getIsFavMap().put("101", true);
		FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("mi_account"));
		assertTrue(JokeData.getInstance().getIsFavMap().isEmpty());
		assertTrue(settings.isFinishing());

		FragmentActivity activity = userCentre();
		View page = page(activity);
		// Without a login the page shows the login area and hides the nickname row; entries such
		// as favourites open LoginActivity.
		assertEquals(View.VISIBLE, page.findViewById(R.id.noLoginLinear).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_user_nickname_linear).getVisibility());
		assertEquals(LoginActivity.class.getName(), open(activity, page, R.id.login_now).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), open(activity, page, R.id.btn_user_favorite).getComponent().getClassName());

		FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register button opens RegisterActivity and finishes the login screen.
		assertEquals(RegisterActivity.class.getName(), open(login, login.getWindow().getDecorView(), R.id.btn_register_login_save).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}

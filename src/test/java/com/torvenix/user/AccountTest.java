/*
 * Covers registration, password login and sign-in through two web authorisation flows. Each test
 * checks the toasts, the account fields written to shared preferences and the screen started next.
 * It runs under HttpClientTestRunner, calls TestSupport.serve first, and prepares server state
 * with plain HTTP calls through favourite and get.
 */
package com.torvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.joke.HttpClientTestRunner;
import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeData;
import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.OAuthWebViewActivity;
import com.torvenix.ui.RegisterActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class AccountTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Makes a joke one of this account's favourites, through the backend's toggle. */
	static void favourite(String account, String id) throws Exception {
		// The account is encrypted with RSAUtils before it goes into the query.
		String acc = RSAUtils.encrypt(account);
		// The fav call toggles, so it is made only when the check's reply has no quoted 1; calling
		// it on an existing favourite would remove it.
		if (!get("http://api.example/joke/isFavJson.do?c=sms&rid=" + id + "&acc=" + acc).contains("\"1\"")) {
			get("http://api.example/joke/favJson.do?c=sms&type=detail&id=" + id + "&acc=" + acc);
		}
	}

	static String get(String url) throws Exception {
		// try-with-resources closes the stream, and the body is decoded as UTF-8.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void clickAndExpectToast(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		TestSupport.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerChecksItsFieldsThenLogsInAndAWrongPasswordShowsTheServersMessage() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each click trips one rule in turn: empty name, empty password, the 4 to 16 character
		// name rule (two letters fail it), then mismatched passwords.
		clickAndExpectToast(register, R.id.btn_register, "用户名不可以为空");
		type(register, R.id.et_username, "nu");
		clickAndExpectToast(register, R.id.btn_register, "密码不可以为空");
		type(register, R.id.et_pwd, "abc12345");
		type(register, R.id.et_pwd2, "abc12345");
		clickAndExpectToast(register, R.id.btn_register, "用户名应为4-16位字母、数字或下划线");
		type(register, R.id.et_username, "newuser01");
		type(register, R.id.et_pwd2, "abc12346");
		clickAndExpectToast(register, R.id.btn_register, "两次输入密码不一致");

		Spanned rule = (Spanned) ((TextView) register.findViewById(R.id.tv_register_rule)).getText();
		// Calls the first clickable span of the rules text directly with a null view; it starts
		// RuleActivity.
		rule.getSpans(0, rule.length(), ClickableSpan.class)[0].onClick(null);
		assertEquals(RuleActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		type(register, R.id.et_pwd2, "abc12345");
		register.findViewById(R.id.btn_register).performClick();
		// Registration ends by starting BottomBar, and the account has been written to the
		// preferences by then.
		TestSupport.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("newuser01", prefs().getString("mi_account", null));
		assertEquals(BottomBar.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		// Registering the same name again gets the server's reason after the separator.
		clickAndExpectToast(register, R.id.btn_register, "注册失败,失败原因 :: 用户名已被注册");

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "newuser01");
		type(login, R.id.et_pwd, "wrong123");
		clickAndExpectToast(login, R.id.btn_login, "登录失败,失败原因 :: 密码错误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWritesTheAccountLoadsFavouritesAndShowsTheAvatar() throws Exception {
		for (int id = 101; id <= 116; id++) { // more than a page (15)
			favourite("lili", String.valueOf(id));
		}
		BottomBar before = Robolectric.buildActivity(BottomBar.class).setup().get();
		ImageView avatar = before.findViewById(R.id.user_header);
		// While logged out, the avatar is the nav_menu drawable.
		assertEquals(R.drawable.nav_menu, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "lili");
		clickAndExpectToast(login, R.id.btn_login, "登录密码不可以为空");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		// The id is stored encrypted and decrypts to 5; the nickname, photo and level are stored
		// in plain text.
		assertEquals("5", RSAUtils.decrypt(prefs().getString("mi_id", null)));
		assertEquals("丽丽", prefs().getString("mi_nickname", null));
		assertEquals("http://api.example/images/joke/photo/5.png", prefs().getString("mi_photo", null));
		assertEquals("4", prefs().getString("mi_lv", null));
		// 16 entries for ids 101 to 116 show that the favourites load went past the first page.
		assertEquals(16, JokeData.getInstance().getIsFavMap().size());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BottomBar.class.getName(), next.getComponent().getClassName());

		BottomBar after = Robolectric.buildActivity(BottomBar.class, next).setup().get();
		ImageView header = after.findViewById(R.id.user_header);
		// The avatar loads asynchronously, so the wait ends when the drawable is no longer the
		// menu icon.
		TestSupport.until(() -> shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.nav_menu);
		header.performClick();
		Intent centre = shadowOf(after).getNextStartedActivity();
		// Flag 4 opens MyContributeActivity as the user centre, whose fragment shows the nickname
		// and hides the not-logged-in block.
		assertEquals(4, centre.getIntExtra("flag", -1));
		View user = Robolectric.buildActivity(MyContributeActivity.class, centre).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
		assertEquals("丽丽", ((TextView) user.findViewById(R.id.tv_user_nickname)).getText().toString());
		assertEquals(View.GONE, user.findViewById(R.id.noLoginLinear).getVisibility());
	}

	private OAuthWebViewActivity redirect(int type, String url) {
		Intent intent = new Intent(app, OAuthWebViewActivity.class).putExtra("type", type);
		OAuthWebViewActivity activity = Robolectric.buildActivity(OAuthWebViewActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.wv_webview);
		// Type 1 loads one service's authorisation page and any other type loads the other's; only
		// the start of the URL is checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(type == 1 ? "https://api.weibo.com/" : "https://openmobile.qq.com/"));
		// Calls onPageStarted with the redirect URL by hand, as the WebView would on reaching the
		// callback, because Robolectric loads no pages.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		return activity;
	}

	@Test
	public void qqAndWeiboLoginFinishThroughTheSignInServices() {
		OAuthWebViewActivity qq = redirect(0, "http://qzs.qq.com/open/mobile/login/proxy.html#openid=QQOPENID6001&access_token=qq-token-6001&expires_in=7776000");
		TestSupport.until(() -> shadowOf(qq).peekNextStartedActivity() != null && prefs().contains("mi_platform"));
		assertEquals("QQ", prefs().getString("mi_platform", null));
		// The stored account is the openid, a marker and a platform number: 2 here and 1 for the
		// other service below.
		assertEquals("QQOPENID6001@RB@2", prefs().getString("mi_account", null));
		assertEquals("QQ段友", prefs().getString("mi_nickname", null));
		assertEquals("http://api.example/images/joke/photo/5.png", prefs().getString("mi_photo", null));
		assertTrue(qq.isFinishing());

		OAuthWebViewActivity weibo = redirect(1, "http://oauth-callback.example/?code=wb-code-5001");
		TestSupport.until(() -> shadowOf(weibo).peekNextStartedActivity() != null && "Sina".equals(prefs().getString("mi_platform", null)));
		assertEquals("5001@RB@1", prefs().getString("mi_account", null));
		assertEquals("微博段友", prefs().getString("mi_nickname", null));
		assertEquals("http://api.example/images/joke/photo/4.png", prefs().getString("mi_photo", null));

		OAuthWebViewActivity unknown = redirect(0, "http://qzs.qq.com/open/mobile/login/proxy.html#openid=NOBODY&access_token=x");
		// An unknown openid ends with the activity finishing and the server's reason shown as a
		// toast.
		TestSupport.until(unknown::isFinishing);
		assertEquals("登录失败,失败原因 :: 第三方账号未授权", ShadowToast.getTextOfLatestToast());
	}
}

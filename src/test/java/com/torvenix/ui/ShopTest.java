/*
 * Drives the coin mall, the exchange confirmation, the hot-events list, the points rules and the
 * address book, after TestSupport.serve runs before each test. Each test logs in an account and
 * writes its coin balance to the app's preferences. It then builds each next screen from the
 * intent the previous one started, because Robolectric records started intents instead of
 * launching them. Loads that finish later are awaited with until, by polling an adapter count or
 * the latest toast. The address test keeps one address-book controller and pauses and resumes it
 * to make the book reload after each edit.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.user.PTRFragment;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * This is the package-named preferences file the app reads; the login writes the balance here
	 * and the exchange result is read back from it.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	@Before
	public void serve() {
		TestSupport.serve();
	}

	/** Logs in an account of stubs/data.json with its coins, as the login writes them. */
	private void login(String id, String account, String nickname, int coin) {
		TestSupport.login(id, account, nickname);
		// The balance is stored as a string under mi_coin. commit writes it synchronously, so it
		// is in place before the mall reads it.
		prefs.edit().putString("mi_coin", String.valueOf(coin)).commit();
	}

	/**
	 * Flag 2 opens MyContributeActivity as the mall, as the title check in the first test shows.
	 * setup takes it through create, start and resume, so its pages exist.
	 */
	private ActivityController<MyContributeActivity> mall() {
		return Robolectric.buildActivity(MyContributeActivity.class,
				new Intent(app, MyContributeActivity.class).putExtra("flag", 2)).setup();
	}

	/**
	 * Pages are matched on the type argument of their PTRFragment; the AssertionError carries the
	 * type, so a missing page names itself.
	 */
	private static View page(MyContributeActivity mall, String type) {
		for (Fragment fragment : mall.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PTRFragment && type.equals(fragment.getArguments().getString("type"))) {
				return fragment.getView();
			}
		}
		throw new AssertionError(type);
	}

	/** Taps "兑换" on the row of these goods in the mall's goods list. */
	private static void exchange(MyContributeActivity mall, String goodsId) throws Exception {
		// The goods are on the page of type all, inside a pull-to-refresh wrapper whose inner
		// ListView holds the adapter.
		ListView list = ((PullToRefreshListView) page(mall, "all").findViewById(R.id.ptr_listview)).getRefreshableView();
		// Polls until the adapter exists and holds more than three rows, so the search below runs
		// over loaded goods.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView. Rows without an exchange button are skipped,
			// and the button's tag is JSON whose id is compared.
			View button = list.getAdapter().getView(i, null, list).findViewById(R.id.btn_exchange_prize);
			if (button != null && goodsId.equals(new JSONObject(button.getTag().toString()).getString("id"))) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError(goodsId);
	}

	/**
	 * Waits for exactly count rows, so it also waits for a reload to reach a new size.
	 */
	private static ListView rows(android.app.Activity activity, int count) {
		ListView list = activity.findViewById(R.id.lv_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void goodsAreExchangedForCoinsWithTheDefaultAddress() throws Exception {
		// The account starts with 30 coins. Exchanging goods 501 leaves 10, as asserted below, so
		// these goods cost 20.
		login("81", "tiantian", "甜甜", 30);
		ActivityController<MyContributeActivity> controller = mall();
		MyContributeActivity mall = controller.get();
		assertEquals(app.getString(R.string.tv_user_elraro_mall), ((TextView) mall.findViewById(R.id.tv_top_title)).getText());
		WebView lottery = page(mall, "prize").findViewById(R.id.wv_lottery);
		// The lottery page is loaded with the account encrypted by RSAUtils, so the expected URL
		// is built the same way.
		assertEquals("http://mobileapi1.jokeapp.example/joke/lottery.htm?app=1&acc=" + RSAUtils.encrypt("tiantian"),
				shadowOf(lottery).getLastLoadedUrl());

		exchange(mall, "501");
		Intent confirm = shadowOf(mall).getNextStartedActivity();
		// Flag 12 is the RuleActivity mode the mall starts to confirm an exchange. The same intent
		// is replayed later to ask the server directly.
		assertEquals(12, confirm.getIntExtra("flag", -1));
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, confirm).setup().get();
		ListView list = rows(rule, 3);
		// The first of the three rows is address 601, parsed from the row's JSON.
		assertEquals("601", new JSONObject(list.getItemAtPosition(0).toString()).getString("id"));
		// Clicking position 2 sends the exchange, which completes in the background until its
		// toast shows.
		list.performItemClick(null, 2, 2);
		until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// 30 minus the cost of 20 leaves 10 in the preferences, so the app writes the new balance
		// back after the exchange.
		assertEquals("10", prefs.getString("mi_coin", null));
		assertTrue(rule.isFinishing());
		// My exchanges list it.
		Intent mine = new Intent(app, FavCommentActivity.class).putExtra("type", 5).putExtra("title", "t");
		// Type 5 makes FavCommentActivity list this account's exchanges; one of the three rows is
		// the T-shirt just exchanged.
		ListView exchanges = Robolectric.buildActivity(FavCommentActivity.class, mine).setup().get().findViewById(android.R.id.list);
		until(() -> exchanges.getAdapter() != null && exchanges.getAdapter().getCount() == 3);
		assertTrue(exchanges.getAdapter().getItem(1).toString().contains("段子T恤"));

		// Back in the mall (twice hidden by the exchange screen) with ten coins left: the mall says
		// so itself, and the server refuses when asked all the same.
		controller.pause().stop().restart().resume().pause().stop().restart().resume();
		exchange(mall, "501");
		// Idling the main looper lets the dialog fragment's transaction commit, so
		// findFragmentByTag can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment unable = (DialogFragment) mall.getSupportFragmentManager().findFragmentByTag("unableexchange");
		assertEquals(app.getString(R.string.unable_exchange), ((TextView) unable.getView().findViewById(R.id.tv_text)).getText());
		// Reusing the earlier confirmation intent goes past the mall's own check, so the refusal
		// comes from the server.
		rule = Robolectric.buildActivity(RuleActivity.class, confirm).setup().get();
		rows(rule, 3).performItemClick(null, 2, 2);
		until(() -> "招财币不足，暂时无法兑换".equals(ShadowToast.getTextOfLatestToast()));
		// When the server refuses, the confirmation screen stays open.
		assertFalse(rule.isFinishing());
	}

	@Test
	public void withoutAnAddressTheExchangeAsksForOne() throws Exception {
		// This account has 10 coins and no address. Its confirmation therefore has two rows, and
		// the second offers to add an address.
		login("82", "xiaoyu", "小雨", 10);
		MyContributeActivity mall = mall().get();
		exchange(mall, "503");
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, shadowOf(mall).getNextStartedActivity()).setup().get();
		ListView list = rows(rule, 2);
		assertEquals("添加收货地址", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		Intent choose = shadowOf(rule).getNextStartedActivity();
		// Flag 11 opens RuleActivity as the address chooser.
		assertEquals(11, choose.getIntExtra("flag", -1));
		RuleActivity addresses = Robolectric.buildActivity(RuleActivity.class, choose).setup().get();
		// The chooser's empty list shows the no-result toast before its add button is pressed.
		until(() -> app.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
		addresses.findViewById(R.id.btn_address).performClick();
		Intent add = shadowOf(addresses).getNextStartedActivity();
		assertEquals(ModifyAddressActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("flag", 0));
	}

	@Test
	public void hotEventsAndThePointsRules() {
		login("81", "tiantian", "甜甜", 30);
		RuleActivity events = Robolectric.buildActivity(RuleActivity.class,
				new Intent(app, RuleActivity.class).putExtra("flag", 8)).setup().get();
		ListView list = rows(events, 2);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(events).getNextStartedActivity();
		assertEquals(OAuthWebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://api.example/events/1.htm", open.getStringExtra("url"));
		list.performItemClick(null, 1, 1);
		assertEquals("本活动已结束,敬请期待下期活动", ShadowToast.getTextOfLatestToast());

		// Started without extras, RuleActivity shows the points rules: four rows under the first
		// rule title.
		RuleActivity rules = Robolectric.buildActivity(RuleActivity.class).setup().get();
		assertEquals(app.getString(R.string.tv_user_see_rule_1), ((TextView) rules.findViewById(R.id.tv_top_title)).getText());
		assertEquals(4, ((ListView) rules.findViewById(R.id.lv_list)).getAdapter().getCount());
	}

	private ModifyAddressActivity editor(Intent intent) {
		return Robolectric.buildActivity(ModifyAddressActivity.class, intent).setup().get();
	}

	/**
	 * Waits for both the success toast and the editor finishing. It then clears the toasts, so the
	 * next save cannot match a stale one.
	 */
	private static void save(ModifyAddressActivity editor, int button) {
		editor.findViewById(button).performClick();
		until(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()) && editor.isFinishing());
		ShadowToast.reset();
	}

	private static JSONObject address(ListView list, int position) throws Exception {
		// Each address row's toString is the address's JSON.
		return new JSONObject(list.getItemAtPosition(position).toString());
	}

	@Test
	public void addressesAreListedAddedEditedMadeDefaultAndDeleted() throws Exception {
		// This account has no coins. Flag 1 opens its address book, which has two addresses, the
		// first marked as default by the prefix on its text.
		login("83", "xiaoqiang", "小强", 0);
		ActivityController<RuleActivity> controller = Robolectric.buildActivity(RuleActivity.class,
				new Intent(app, RuleActivity.class).putExtra("flag", 1)).setup();
		RuleActivity book = controller.get();
		ListView list = rows(book, 2);
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_address)).getText()
				.toString().startsWith("[默认]"));

		book.findViewById(R.id.btn_address).performClick();
		ModifyAddressActivity add = editor(shadowOf(book).getNextStartedActivity());
		// The first save is rejected for the empty name. After that, a ten-digit phone number
		// fails the eleven-digit rule, so each field check is hit once.
		add.findViewById(R.id.btn_register_login_save).performClick();
		assertEquals("姓名不可以为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_name)).setText("小强的同事");
		((EditText) add.findViewById(R.id.et_address)).setText("深圳市南山区科技园4号");
		((EditText) add.findViewById(R.id.et_tel)).setText("1390000008");
		add.findViewById(R.id.btn_register_login_save).performClick();
		assertEquals("手机号码的长度应该是11位", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_tel)).setText("13900000085");
		save(add, R.id.btn_register_login_save);
		// Pausing and resuming makes the book reload. It now has three rows, with the new address
		// last and state 0, not the default.
		controller.pause().resume();
		list = rows(book, 3);
		assertEquals("小强的同事", address(list, 2).getString("username"));
		assertEquals(0, address(list, 2).getInt("state"));

		// Tapping row 1 opens the editor filled in from that address.
		list.performItemClick(null, 1, 1);
		ModifyAddressActivity edit = editor(shadowOf(book).getNextStartedActivity());
		assertEquals("广州市越秀区北京路3号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
		((EditText) edit.findViewById(R.id.et_address)).setText("广州市越秀区北京路5号");
		save(edit, R.id.btn_register_login_save);
		// Starting the editor with row 1 as the item extra and pressing the default button makes
		// that address the default.
		save(editor(new Intent(app, ModifyAddressActivity.class).putExtra("item", address(list, 1).toString())),
				R.id.btn_set_default_address);
		// The same intent is used twice. The first delete succeeds; the second targets an address
		// that is now gone, so it gets the failure toast.
		Intent deleted = new Intent(app, ModifyAddressActivity.class).putExtra("item", address(list, 2).toString());
		save(editor(deleted), R.id.btn_cancle);
		editor(deleted).findViewById(R.id.btn_cancle).performClick();
		until(() -> "编辑失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the reload two rows remain. Row 1 holds the edited address with state 1, the
		// default, and row 0 has dropped to state 0.
		controller.pause().resume();
		list = rows(book, 2);
		assertEquals("广州市越秀区北京路5号", address(list, 1).getString("userAddr"));
		assertEquals(1, address(list, 1).getInt("state"));
		assertEquals(0, address(list, 0).getInt("state"));
	}
}

package com.torvenix.user;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elraro.joke.DownloadService;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.AppItem;
import com.torvenix.ui.AboutActivity;
import com.torvenix.ui.AppRecommendActivity;
import com.torvenix.ui.SettingsActivity;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The private preferences file named after the package; every assertion on saved settings
	 * reads from it.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	@Before
	public void serve() {
		TestSupport.serve();
		// downLoadMap is static and outlives a single test, so it is emptied to let each test
		// start downloads anew; the once-per-app test needs it empty at first.
		JokeApplication.downLoadMap.clear();
	}

	private SettingsActivity settings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Lets work the activity posted during setup run before the test clicks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static DialogFragment dialog(FragmentActivity activity, String tag) {
		// Null while no fragment has that tag, which the waits on dialogs rely on.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void settingsChangeTheAppAndAccount() throws Exception {
		TestSupport.login("1", "xiaoming", "小明");
		SettingsActivity activity = settings();
		// The JPush alias is "joke" while joke pushes are on and becomes empty once the switch
		// turns them off.
		assertEquals("joke", alias());
		activity.findViewById(R.id.btn_joke_push).performClick();
		assertFalse(prefs.getBoolean("is_push_joke", true));
		assertEquals("", alias());

		activity.findViewById(R.id.btn_night_mode).performClick();
		assertTrue(prefs.getBoolean("is_night_mode", false));
		// Night mode dims the window to a brightness of 0.04.
		assertEquals(0.04f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		activity.findViewById(R.id.btn_auto_fullscreen).performClick();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Pictures: Wi-Fi only, chosen in the dialog and saved by its OK.
		activity.findViewById(R.id.btn_auto_load_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		DialogFragment choice = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SettingsDialogFragment");
		ListView list = choice.getView().findViewById(R.id.lv_list);
		// Position 1 is 仅在WiFi下加载 (load pictures on Wi-Fi only); it is saved as int 1 only when OK
		// is pressed.
		list.performItemClick(null, 1, 1);
		choice.getView().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, prefs.getInt("auto_load_img", 0));
		assertEquals("仅在WiFi下加载", ((TextView) activity.findViewById(R.id.tv_auto_load_img)).getText().toString());
		activity.findViewById(R.id.btn_fontsize).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up again under the same tag because the font-size choice comes in a new dialog.
		choice = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SettingsDialogFragment");
		((ListView) choice.getView().findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
		choice.getView().findViewById(R.id.btn_ok).performClick();
		// Choosing position 2 saves 2 and checks the small-text radio button; the next test shows
		// small as 16sp joke text.
		assertEquals(2, prefs.getInt("font_size", 1));
		assertEquals(R.id.text_small, ((RadioGroup) activity.findViewById(R.id.setting_text)).getCheckedRadioButtonId());

		// One byte in the cache's img folder gives clearing a file to remove.
		File cached = new File(app.getCacheDir(), "img/cached.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		activity.findViewById(R.id.btn_clear_cache).performClick();
		// The check waits for the confirmation toast, then expects the file to be gone.
		until(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		activity.findViewById(R.id.btn_about).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Recommend to friends, by text message: the message carries the app's share link.
		activity.findViewById(R.id.btn_user_recommend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog(activity, "recommend").getView().findViewById(R.id.sms).performClick();
		// The SMS intent is not started straight away, so the test waits until one is queued.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("http://share.example/app.htm"));

		activity.findViewById(R.id.btn_logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("is_login", true));
		assertNull(prefs.getString("mi_account", null));
		// Logout clears the login flag and account, shows its toast, returns to BottomBar and
		// finishes the settings screen.
		assertEquals(BottomBar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private static String alias() throws Exception {
		// Reads JPushInterface's private static sAlias; if the library has no such field,
		// getDeclaredField throws NoSuchFieldException.
		java.lang.reflect.Field field = JPushInterface.class.getDeclaredField("sAlias");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	@Test
	public void jokeTextTakesTheFontSizeAndScrollingHidesTheBars() {
		// Small font is picked on the settings screen, and auto full screen is turned on in the
		// preferences before the main screen starts, so both apply to it.
		settings().findViewById(R.id.text_small).performClick();
		prefs.edit().putBoolean("is_auto_full_screen", true).commit();
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		bar.findViewById(R.id.nav_joke).performClick();
		ListView list = ((PullToRefreshListView) bar.findViewById(R.id.ptr_listview)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		TextView content = null;
		// Some rows have no joke text, so the loop takes the first row whose joke_content is not
		// empty.
		for (int i = 0; content == null || content.getText().length() == 0; i++) {
			content = list.getAdapter().getView(i, null, list).findViewById(R.id.joke_content);
		}
		// Small means 16sp, converted to pixels with the display metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, app.getResources().getDisplayMetrics()),
				content.getTextSize(), 0.01f);

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// onScroll takes the first visible position, the visible count and the total. After a
		// touch scroll starts, a call at first position 2 keeps the bar visible; the next call at
		// 1 changes the first visible row and hides both the bar and the title.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 2, 3, 10);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.relativelayout).getVisibility());
		scroll.onScroll(list, 1, 3, 10);
		assertEquals(View.GONE, bar.findViewById(R.id.relativelayout).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.contactus_title).getVisibility());
	}

	@Test
	public void newerVersionOffersTheDownloadOfTheApp() throws Exception {
		SettingsActivity activity = settings();
		activity.findViewById(R.id.btn_check_version).performClick();
		until(() -> dialog(activity, "checkversion") != null);
		View update = dialog(activity, "checkversion").getView();
		// The installed version differs from the announced one, so the dialog offers the update.
		assertEquals(app.getString(R.string.enable_checkupdate), ((TextView) update.findViewById(R.id.tv_text)).getText());
		// Clicking btn_cancle in this dialog starts DownloadService with the announced apk URL.
		update.findViewById(R.id.btn_cancle).performClick();
		Intent started = shadowOf(activity).getNextStartedService();
		AppItem item = (AppItem) started.getSerializableExtra("appitem");
		assertEquals("http://download.example/app.apk", item.apkUrl);
		assertDownloads(started, "app.apk");
	}

	@Test
	public void sameVersionIsCurrentAndAFailedRequestSaysSo() {
		// The version stubs/data.json announces.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		// With the installed version equal to the announced one, the dialog says there is no
		// update.
		SettingsActivity activity = settings();
		activity.findViewById(R.id.btn_check_version).performClick();
		until(() -> dialog(activity, "checkversion") != null);
		assertEquals(app.getString(R.string.unable_checkupdate),
				((TextView) dialog(activity, "checkversion").getView().findViewById(R.id.tv_text)).getText());

		// The default selector is saved so the finally block can restore it; otherwise later
		// connections in the same JVM would fail too.
		ProxySelector direct = ProxySelector.getDefault();
		// Every connection through a proxy that refuses it.
		ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("localhost", 1)));
		try {
			activity.findViewById(R.id.btn_check_version).performClick();
			// The failed fetch is reported by this toast.
			until(() -> "获取服务器版本失败,稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void recommendedAppsDownloadOncePerApp() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.btn_app_recommend).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AppRecommendActivity.class.getName(), open.getComponent().getClassName());
		// getNextStartedActivity only records the intent, so the recommend screen is built from it
		// by hand.
		AppRecommendActivity activity = Robolectric.buildActivity(AppRecommendActivity.class, open).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_listview)).getRefreshableView();
		until(() -> list.findViewById(R.id.tv_apk_name) != null);
		int[] icons = { R.drawable.ic_app_4g_explorer, R.drawable.ic_app_search, R.drawable.ic_app_news, R.drawable.ic_app_51pai };
		// Data rows come after the header views, and subtracting the first visible position turns
		// an adapter position into a child index.
		int first = list.getHeaderViewsCount();
		for (int i = 0; i < icons.length; i++) {
			View row = list.getChildAt(first + i - list.getFirstVisiblePosition());
			assertEquals(icons[i], shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_apk_img)).getDrawable())
					.getCreatedFromResId());
		}

		// The first click on an app starts its download. A second click on the same app only
		// reports that it is already in the list, so each app starts one service. Position first +
		// 3 is the fourth app.
		list.performItemClick(null, first, first);
		assertEquals("4G浏览器开始下载", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, first, first);
		assertEquals("4G浏览器已进入下载列表", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, first + 3, first + 3);
		assertEquals("51拍开始下载", ShadowToast.getTextOfLatestToast());
		// Two services were started, in click order: the first app's and then the fourth app's.
		assertDownloads(shadowOf(activity).getNextStartedService(), "4g_explorer.apk");
		assertDownloads(shadowOf(activity).getNextStartedService(), "2013_06_27_14_12_21_-1745720275.apk");
	}

	/** Runs the started download and checks its notification and the file it saved. */
	private void assertDownloads(Intent started, String file) throws Exception {
		// The intent must target DownloadService and carry the AppItem under "appitem".
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		AppItem item = (AppItem) started.getSerializableExtra("appitem");
		// Started services are only recorded, so the service is created and sent the intent
		// directly.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is keyed by the item's id; the wait ends when its text reads the
		// download-done string.
		until(() -> {
			Notification notification = shadowOf(manager).getNotification(item.getId());
			return notification != null && app.getString(R.string.tv_download_done)
					.equals(notification.extras.getString(Notification.EXTRA_TEXT));
		});
		// The served file and the copy saved in the app's files directory must have the same text.
		assertEquals(new String(Files.readAllBytes(new File("stubs/www", file).toPath())),
				new String(Files.readAllBytes(new File(app.getFilesDir(), file).toPath())));
	}
}

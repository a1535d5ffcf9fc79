/*
 * Checks the profile screen and its editors against a logged-in account whose fields are held in
 * the app's default-named SharedPreferences. Before each test, the serve data is loaded, an
 * account is logged in, its profile fields are seeded and UserInfoActivity is built. open taps a
 * profile row, runs the looper so its dialog fragment is shown, checks the dialog's tag and
 * returns its view. The tests change each field through its dialog or through
 * UserInfoModifyActivity, and each waits for the saved value or the toast because the results
 * arrive after the click. The photo test walks the pick, crop and upload chain and the preset
 * picker.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * These are the preferences the screens read and write, with keys prefixed mi_.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	private UserInfoActivity activity;

	@Before
	public void loginAsXiaoyu() {
		TestSupport.serve();
		// As the login of account 82 (stubs/data.json) writes them.
		TestSupport.login("82", "xiaoyu", "小雨");
		// The fields are seeded before the activity is built so that it shows them; the area label
		// joins province and city with a dash.
		prefs.edit().putString("mi_sex", "女").putString("mi_birthday", "1996-06-01").putString("mi_prov", "上海")
				.putString("mi_city", "黄浦区").putString("mi_telnum", "13900000082").commit();
		activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	/** Taps the profile row; returns the view of the dialog it opens. */
	private View open(int row, String tag) {
		activity.findViewById(row).performClick();
		// Idling the looper runs the fragment transaction the click started, so the dialog is the
		// last fragment.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
		DialogFragment dialog = (DialogFragment) shown.get(shown.size() - 1);
		// The photo dialog is opened with a null tag, so this also checks that it has none.
		assertEquals(tag, dialog.getTag());
		return dialog.getView();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileDialogsChangeTheAccount() {
		assertEquals("上海-黄浦区", text(R.id.tv_user_area));
		View name = open(R.id.btn_user_nickname, "name");
		((EditText) name.findViewById(R.id.et_name)).setText("小雨点");
		name.findViewById(R.id.btn_ok).performClick();
		// The nickname is saved before the label is checked, since both change after the click.
		until(() -> "小雨点".equals(prefs.getString("mi_nickname", null)));
		assertEquals("小雨点", text(R.id.tv_user_nickname));

		View tel = open(R.id.btn_user_phone, "tel");
		((EditText) tel.findViewById(R.id.et_name)).setText("13912345678");
		tel.findViewById(R.id.btn_ok).performClick();
		until(() -> "13912345678".equals(text(R.id.tv_user_phone)));

		ListView sex = open(R.id.btn_user_gender, "userGender").findViewById(R.id.lv_list);
		// Item 0 of the gender list is the first choice, which is saved to mi_sex and shown.
		sex.performItemClick(null, 0, 0);
		until(() -> "男".equals(prefs.getString("mi_sex", null)) && "男".equals(text(R.id.tv_user_gender)));

		View birth = open(R.id.btn_user_birthday, "birth");
		DatePicker picker = birth.findViewById(R.id.dp_picker);
		// The picker opens on the saved year, and updateDate takes a zero-based month, so 0 gives
		// January and the label reads 2000-01-02.
		assertEquals(1996, picker.getYear());
		picker.updateDate(2000, 0, 2);
		birth.findViewById(R.id.btn_ok).performClick();
		until(() -> "2000-01-02".equals(text(R.id.tv_user_birthday)));

		View area = open(R.id.btn_user_area, "area");
		WheelView province = area.findViewById(R.id.wheel_province);
		WheelView city = area.findViewById(R.id.wheel_city);
		// The wheels open on the saved place: 上海 and 黄浦区 of prov_city.json; then 广东 and 深圳.
		assertEquals(8, province.getCurrentItem());
		assertEquals(1, city.getCurrentItem());
		// Province index 18 with city index 1 gives the place the label and mi_city check.
		province.setCurrentItem(18);
		city.setCurrentItem(1);
		area.findViewById(R.id.btn_ok).performClick();
		until(() -> "广东-深圳".equals(text(R.id.tv_user_area)));
		assertEquals("深圳", prefs.getString("mi_city", null));

		View pwd = open(R.id.btn_user_modify_pwd, "pwd");
		((EditText) pwd.findViewById(R.id.et_name)).setText("abc12345");
		((EditText) pwd.findViewById(R.id.et_address)).setText("abc1234");
		pwd.findViewById(R.id.btn_ok).performClick();
		// Mismatched entries are refused before any request, so the toast is checked at once.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		// Another account's nickname: the server refuses and the decoded reason is shown.
		name = open(R.id.btn_user_nickname, "name");
		((EditText) name.findViewById(R.id.et_name)).setText("小明");
		name.findViewById(R.id.btn_ok).performClick();
		until(() -> "修改失败,失败原因 :: 昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// A refused nickname leaves the saved one unchanged.
		assertEquals("小雨点", prefs.getString("mi_nickname", null));
	}

	@Test
	public void oneFieldEditorSavesWhatTheServerStored() {
		// Switches to another account first; editor type 0 edits the nickname and type 1 the
		// password, through its public fields.
		TestSupport.login("83", "xiaoqiang", "小强");
		Intent intent = new Intent(app, UserInfoModifyActivity.class).putExtra("title", "修改昵称").putExtra("type", 0);
		UserInfoModifyActivity editor = Robolectric.buildActivity(UserInfoModifyActivity.class, intent).setup().get();
		editor.mEtUserinfo1.setText("强哥");
		editor.mBtnTopSave.performClick();
		until(() -> "修改昵称成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("强哥", prefs.getString("mi_nickname", null));
		// A successful save finishes the editor.
		assertTrue(editor.isFinishing());

		intent.putExtra("type", 1);
		editor = Robolectric.buildActivity(UserInfoModifyActivity.class, intent).setup().get();
		editor.mEtUserinfo1.setText("abc");
		editor.mEtUserinfo2.setText("abc");
		editor.mBtnTopSave.performClick();
		// A password of three letters is refused with the prefixed reason, and a valid pair is
		// then saved to mi_pwd.
		until(() -> "修改失败,失败原因 :: 密码应为6到16位字母或数字".equals(ShadowToast.getTextOfLatestToast()));
		editor.mEtUserinfo1.setText("abc12345");
		editor.mEtUserinfo2.setText("abc12345");
		editor.mBtnTopSave.performClick();
		until(() -> "abc12345".equals(prefs.getString("mi_pwd", null)));
	}

	@Test
	public void photoByUploadOrFromThePresets() throws Exception {
		ListView choices = open(R.id.btn_user_photo, null).findViewById(R.id.lv_list);
		// Item 1 starts a gallery pick, and its result starts a crop whose bitmap is uploaded.
		choices.performItemClick(null, 1, 1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the uploaded picture at the address it answered.
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "android/cache/photo.png")
				.toPath()), new URL(prefs.getString("mi_photo", null)).openStream().readAllBytes());

		choices = open(R.id.btn_user_photo, null).findViewById(R.id.lv_list);
		// Item 0 opens RuleActivity with flag 3 to choose a preset picture.
		choices.performItemClick(null, 0, 0);
		Intent presets = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(3, presets.getIntExtra("flag", -1));
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, presets).setup().get();
		ListView grid = rule.findViewById(R.id.lv_list);
		// The wait also needs laid-out children, because the image is clicked on a shown row.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.iv_user_img3).performClick();
		until(rule::isFinishing);
		// Choosing the first preset stores its address and finishes the picker.
		assertEquals("http://api.jokeapp.example/images/joke/photo/2.png", prefs.getString("mi_photo", null));
	}
}

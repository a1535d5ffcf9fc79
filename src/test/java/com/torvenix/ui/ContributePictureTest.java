/*
 * The picture side of contributing a joke is tested with native graphics. Before each test, a
 * login is written, two PNG photos are inserted into the MediaStore in a Camera bucket, and
 * AlbumHelper reads that gallery again. Each test opens ContributeActivity's picture grid, whose
 * cells 0 and 1 start the camera and the gallery. Camera, crop and pick results are fed back with
 * receiveResult, and after sending, the stored joke is looked up through another account's verify
 * list and its type, width and picture bytes are compared.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.util.AlbumHelper;
import com.torvenix.util.Bimp;
import com.torvenix.util.ImageItem;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Contributing a joke with a picture: the camera and gallery cells, the album grid, a missing picture file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContributePictureTest {

	/** Gallery ids of the two photos of the camera album: a large older one and a small newer one. */
	long large, small;

	@Before
	public void gallery() throws Exception {
		TestSupport.serve();
		TestSupport.login("4", "dazhuang", "大壮");
		// The large photo is older (modified 1000) than the small one (2000); the album grid lists
		// the large one in its last cell.
		large = photo("IMG_1.png", 2400, 1200, 1000);
		small = photo("IMG_2.png", 300, 200, 2000);
		// The album helper keeps what it read once; this test's gallery is a new one.
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		// Passing true makes the helper read the media store again after init, which picks up the
		// two photos just inserted.
		AlbumHelper.getHelper().getImagesBucketList(true);
	}

	/** Adds a photo to the camera album the way the gallery holds it. */
	static long photo(String name, int width, int height, long modified) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		// The insert returns the new row's content URI; its last path segment is the id that is
		// returned.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The album of DCIM/Camera, as the gallery names it (Robolectric's provider names it "DCIM").
		values = new ContentValues();
		values.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		resolver.update(uri, values, null, null);
		// DATA gives the path the provider chose for the row. A real PNG of the given size is
		// written there so that decoders find pixels.
		File file = new File(path(uri));
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return Long.parseLong(uri.getLastPathSegment());
	}

	/**
	 * Reads the DATA column of one media row; try-with-resources closes the cursor. For a URI with
	 * no row, moveToFirst is false and getString throws.
	 */
	static String path(Uri uri) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/**
	 * Clicking picture_linear opens the local photo grid; idling lets anything that click posted
	 * run before the grid is looked up.
	 */
	static GridView pictures(Activity activity) {
		activity.findViewById(R.id.picture_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.localDCIMphoto);
	}

	/** Sends the text and returns the pending joke as another user's verify list shows it. */
	static JSONObject send(ContributeActivity activity, String content) throws Exception {
		EditText text = activity.findViewById(R.id.contribute_content);
		text.setText(content);
		activity.contribute(text);
		// The upload runs in the background; the activity finishing marks its end, and the toast
		// then tells whether it succeeded.
		until(() -> activity.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The pending joke is fetched from the server's audit list for another account, up to 1000
		// entries on page 1, and found by its content. The nanoTime suffixes the callers add keep
		// contents distinct.
		return ContributeTest.find(ContributeTest.get("auditJson.do?ps=1000&p=1&acc=" + RSAUtils.encrypt("xiaoming")), content);
	}

	@Test
	public void fromTheCameraAndTheGalleryCells() throws Exception {
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		// Cell 0 starts the camera with an EXTRA_OUTPUT file URI.
		shadowOf(pictures(activity)).performItemClick(0);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 640 by 480 JPEG is written where the camera would save its photo, so the crop step and
		// the upload find it.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// RESULT_OK arrives with no data, so the activity must take the photo from its own output
		// URI and start the crop on that same URI.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getData());
		// The crop returns a 320 by 320 bitmap in the data extra, which becomes the preview. The
		// upload still sends the uncropped, 640-wide camera file, as the width and byte checks
		// show.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		ImageView cropped = activity.findViewById(R.id.take_photobyself_iv);
		assertEquals(View.VISIBLE, cropped.getVisibility());
		assertEquals(320, cropped.getDrawable().getIntrinsicWidth());
		JSONObject joke = send(activity, "刚拍的" + System.nanoTime());
		assertEquals("quTuDetail", joke.getString("type"));
		assertEquals(640, joke.getInt("width"));
		// ContributeTest.bytes fetches the stored picture, which must equal the camera file byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()), ContributeTest.bytes(joke.getString("pic")));

		ContributeActivity second = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		// Cell 1 opens the picker with ACTION_PICK; the picked content URI is passed to the crop
		// step unchanged.
		shadowOf(pictures(second)).performItemClick(1);
		ShadowActivity.IntentForResult gallery = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(large));
		shadowOf(second).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(second).getNextStartedActivityForResult().intent.getData());
		// With a picture a short text is enough.
		joke = send(second, "图" + System.nanoTime() % 1000);
		// The width sent is the original photo's 2400, not a cropped size.
		assertEquals(2400, joke.getInt("width"));

		// The toolbar's camera and album icons: the same photo file, the same picture.
		ContributeActivity icons = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device with an SD card
		// The toolbar camera icon uses the same EXTRA_OUTPUT URI as the grid's camera cell.
		icons.findViewById(R.id.camera).performClick();
		camera = shadowOf(icons).getNextStartedActivityForResult();
		assertEquals(output, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(icons).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(icons).getNextStartedActivityForResult();
		assertEquals(output, crop.intent.getData());
		// The cropped photo's preview, tapped, offers 删除照片: removed, it goes, and a short text is text only.
		shadowOf(icons).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		View preview = icons.findViewById(R.id.take_photobyself_iv);
		// Tapping the preview opens a popup whose remove_photo entry hides the preview and drops
		// the photo.
		preview.performClick();
		PopupWindow remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		remove.getContentView().findViewById(R.id.remove_photo).performClick();
		assertEquals(View.GONE, preview.getVisibility());
		EditText text = icons.findViewById(R.id.contribute_content);
		text.setText("短");
		icons.contribute(text);
		// With no picture, a one-character text is refused with the too-short toast.
		assertEquals("亲，您再写点吧！", ShadowToast.getTextOfLatestToast());
		// The album icon starts the same pick-then-crop flow as the grid's gallery cell.
		icons.findViewById(R.id.pics).performClick();
		gallery = shadowOf(icons).getNextStartedActivityForResult();
		shadowOf(icons).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(icons).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void galleryCellWithoutACameraAlbum() throws Exception {
		// The two photos moved to two albums, neither named Camera.
		for (long id : new long[] { large, small }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.BUCKET_ID, "album" + id);
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Album" + id);
			RuntimeEnvironment.getApplication().getContentResolver().update(
					Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), values, null, null);
		}
		// Read again, so the helper sees the new buckets.
		AlbumHelper.getHelper().getImagesBucketList(true);
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		GridView grid = pictures(activity);
		// Without a Camera album, the grid holds only the two fixed cells, and cell 1 still opens
		// the picker.
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void fromTheAlbumGrid() throws Exception {
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		GridView grid = pictures(activity);
		// Photos follow the two fixed cells, and the last position holds the large, older photo.
		int last = grid.getAdapter().getCount() - 1;
		assertEquals(path(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(large))),
				((ImageItem) grid.getAdapter().getItem(last)).imagePath);
		View selectDone = activity.findViewById(R.id.selectdone);
		// Selecting the photo marks it and shows the select-done bar; cancel then clears the mark
		// and hides the bar.
		shadowOf(grid).performItemClick(last);
		assertEquals(View.VISIBLE, selectDone.getVisibility());
		assertTrue(((ImageView) grid.getChildAt(last).findViewById(R.id.isselected)).getDrawable() != null);
		activity.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, selectDone.getVisibility());
		assertNull(((ImageView) grid.getChildAt(last).findViewById(R.id.isselected)).getDrawable());

		shadowOf(grid).performItemClick(last);
		// done_choose moves the selection into the beselectimage grid and into Bimp.bmp, whose
		// kept bitmap is 600 wide although the photo is 2400 wide.
		activity.findViewById(R.id.done_choose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView chosen = activity.findViewById(R.id.beselectimage);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals(1, chosen.getAdapter().getCount());
		assertEquals(600, Bimp.bmp.get(0).getWidth());
		// A JPEG copy is saved under the app's external files images folder, named after the photo
		// with .png replaced by .JPEG.
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elraro.joke/files/images/"
				+ new File(((ImageItem) grid.getAdapter().getItem(last)).imagePath).getName().replace(".png", ".JPEG"));
		assertTrue(saved.length() > 0);

		// Tapping the chosen picture opens the remove popup; removing closes the popup and leaves
		// the grid INVISIBLE rather than GONE.
		shadowOf(chosen).performItemClick(0);
		PopupWindow remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(remove.isShowing());
		remove.getContentView().findViewById(R.id.remove_photo).performClick();
		assertFalse(remove.isShowing());
		assertEquals(View.INVISIBLE, chosen.getVisibility());
		// Removed, the picture is not sent: a short text is too short again.
		EditText text = activity.findViewById(R.id.contribute_content);
		text.setText("短");
		activity.contribute(text);
		assertEquals("亲，您再写点吧！", ShadowToast.getTextOfLatestToast());

		// Chosen again, the photo is sent, and the server records the original width of 2400.
		shadowOf(grid).performItemClick(last);
		activity.findViewById(R.id.done_choose).performClick();
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals(2400, send(activity, "相册里的" + System.nanoTime()).getInt("width"));
	}

	@Test
	public void missingPictureAndPictureRules() throws Exception {
		// The controller is kept so that this activity can be paused, stopped and destroyed later.
		ActivityController<ContributeActivity> left = Robolectric.buildActivity(ContributeActivity.class).setup();
		GridView grid = pictures(left.get());
		int last = grid.getAdapter().getCount() - 1;
		shadowOf(grid).performItemClick(last);
		left.get().findViewById(R.id.done_choose).performClick();
		EditText text = left.get().findViewById(R.id.contribute_content);
		// A text of 2001 copies of one character is refused as too long, even with a picture
		// chosen.
		text.setText(new String(new char[2001]).replace('\0', '图'));
		left.get().contribute(text);
		assertEquals("亲，您写的内容太丰富了！", ShadowToast.getTextOfLatestToast());
		// Given up: the next contribution starts without that picture.
		left.get().cancelContribute(text);
		left.pause().stop().destroy();
		ContributeActivity next = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		text = next.findViewById(R.id.contribute_content);
		text.setText("短");
		next.contribute(text);
		// A one-character text is refused here only because no picture was carried over from the
		// destroyed activity.
		assertEquals("亲，您再写点吧！", ShadowToast.getTextOfLatestToast());

		grid = pictures(next);
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		next.findViewById(R.id.done_choose).performClick();
		// The chosen file is deleted after it was picked, so the upload finds no file: the
		// activity finishes and toasts the failure.
		new File(((ImageItem) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).imagePath).delete();
		next.contribute(text);
		until(() -> next.isFinishing());
		assertEquals("上传失败,图片不存在!", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Groups the app's file work: serialized object storage, per-app subdirectories, camera capture to
 * a fixed file, JPEG saving, background download and cache clearing. getFile and isFileExist
 * resolve through getDir, which prefers external storage when it is mounted. writeObjectToFile and
 * readObjectFromFile always use the internal files directory. downLoadFile and deleCacheImages do
 * their work on a new Thread. They then post their UI feedback (toasts, view visibility, dialog
 * dismissal) through one shared main-looper Handler.
 */
package com.torvenix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elraro.joke.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件工具：对象存取、拍照文件、图片保存、文件下载和缓存清理。
 * dir是应用目录下的子目录名：有SD卡时在应用的外部文件目录，否则在内部文件目录。
 */
public class FileHelper {

	/**
	 * Bound to the main looper so runnables posted from worker threads can touch views and show
	 * toasts.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用目录下的子目录，不存在时创建
	 */
	private static File getDir(Context context, String dir) {
		File dirFile = null;
		if (hasSDCard()) {
			dirFile = context.getExternalFilesDir(dir);
		}
		// Also covers a mounted card whose getExternalFilesDir returns null, falling back to the
		// internal files directory.
		if (dirFile == null) {
			dirFile = new File(context.getFilesDir(), dir);
		}
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dirFile;
	}

	public static File getFile(Context context, String dir, String fileName) {
		return new File(getDir(context, dir), fileName);
	}

	public static boolean isFileExist(Context context, String dir, String fileName) {
		File file = getFile(context, dir, fileName);
		// A zero-length file counts as absent, so an empty file left by a failed write is not
		// treated as present.
		return file.exists() && file.length() > 0;
	}

	/**
	 * 把可序列化的对象写到内部文件目录dir/fileName；exit为true时写完后关闭activities里的页面
	 * 
	 * @return 是否写成功
	 */
	public static boolean writeObjectToFile(Context context, Object object, String dir,
			String fileName, boolean exit, List<Activity> activities) {
		boolean saved = false;
		if (object != null) {
			// Internal storage whether or not an SD card is mounted, matching the path
			// readObjectFromFile reads.
			File dirFile = new File(context.getFilesDir(), dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			ObjectOutputStream out = null;
			FileOutputStream fileOut = null;
			try {
				fileOut = new FileOutputStream(new File(dirFile, fileName));
				out = new ObjectOutputStream(fileOut);
				out.writeObject(object);
				out.flush();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the ObjectOutputStream also closes the FileOutputStream under it; the
				// file stream is closed on its own only when the object stream was never created.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Runs even when object was null or the write failed, so the pages close regardless of the
		// returned flag.
		if (exit && activities != null) {
			for (Activity activity : activities) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		return saved;
	}

	/**
	 * 读出writeObjectToFile写的对象
	 * 
	 * @return 对象，文件不存在或读取失败时为null
	 */
	public static Object readObjectFromFile(Context context, String dir, String fileName) {
		File file = new File(new File(context.getFilesDir(), dir), fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			// Any failure here, such as a ClassNotFoundException or a corrupt stream, ends in the
			// catch below and yields null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打开相机拍照，照片存到SD卡根目录的faceImage.jpg（投稿页拍照后裁剪、上传的就是这个文件）
	 * 
	 * @return 照片的保存路径；没有SD卡或打不开相机时为""
	 */
	public static String openCamera(Activity activity, int requestCode) {
		if (!hasSDCard()) {
			return "";
		}
		// The same path on every call, so each new capture overwrites the previous photo.
		File picture = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (RuntimeException e) {
			// 高版本系统不允许把file://地址交给其他应用
			e.printStackTrace();
			return "";
		}
		return picture.getPath();
	}

	/**
	 * 应用在SD卡上的图片目录(不需要Context)
	 */
	private static File getImageDir() {
		// Drops the trailing ".R" from R's qualified name, e.g. "com.elraro.joke.R" gives
		// "com.elraro.joke" and the directory Android/data/com.elraro.joke/files/images.
		String packageName = R.class.getName().substring(0, R.class.getName().lastIndexOf('.'));
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName
				+ "/files/images");
	}

	/**
	 * 把图片以JPEG存到应用的图片目录，文件名为fileName.JPEG
	 */
	public static void saveBitmap(Bitmap bm, String fileName) throws IOException {
		if (bm == null) {
			return;
		}
		File dir = getImageDir();
		// A failed mkdirs is reported as an IOException here rather than surfacing later from
		// FileOutputStream.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName + ".JPEG");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			// Closed in finally even if compress throws; IOExceptions from flush or close
			// propagate to the caller.
			out.close();
		}
	}

	/**
	 * 在子线程把url下载到dir/fileName。调用前view已隐藏：成功后保持隐藏，失败时重新显示以便再点。
	 */
	public static void downLoadFile(final ImageView view, final Context context, final String url,
			final String dir, final String fileName) {
		// The worker and the posted runnable keep only the application context, not the caller's
		// Activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url, getFile(appContext, dir, fileName));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Toast.makeText(appContext, "下载完成", Toast.LENGTH_SHORT).show();
						} else {
							// view may be null; then only the toast reports the failure.
							if (view != null) {
								view.setVisibility(View.VISIBLE);
							}
							Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 先写到临时文件，完整下载后再改名，避免留下不完整的文件
	 */
	private static boolean download(String url, File target) {
		if (url == null || url.length() == 0) {
			return false;
		}
		// For target dir/a.jpg the bytes go to dir/a.jpg.tmp first.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so every byte is on disk; setting out to null keeps the
			// finally block from closing it again.
			out.close();
			out = null;
			// The old file is removed first so the rename can take its name.
			if (target.exists()) {
				target.delete();
			}
			return temp.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After a successful rename the temp file is gone; on any failure the partial temp
			// file is removed here.
			if (temp.exists()) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 在子线程清空应用的缓存目录(图片缓存都在其中)和内存中的图片缓存，完成后关闭进度框
	 */
	public static void deleCacheImages(Context context, final ProgressDialog progressDialog) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the contents are deleted; the cache directories themselves stay.
				deleteContents(appContext.getCacheDir());
				if (hasSDCard()) {
					deleteContents(appContext.getExternalCacheDir());
				}
				// The memory cache is cleared only once the loader has been initialized.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearMemoryCache();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog may already be closed or its window gone, so the dismiss is
						// guarded and its exceptions are swallowed.
						if (progressDialog != null && progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Toast.makeText(appContext, "缓存已清除", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Empties a subdirectory first, because File.delete fails on a directory that still
			// has entries.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}

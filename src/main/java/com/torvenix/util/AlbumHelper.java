/*
 * Builds a list of photo albums from MediaStore. init stores a ContentResolver, and
 * getImagesBucketList queries every external image newest first, grouping the paths into
 * ImageBucket objects by bucket id. The grouping is cached in the singleton and rebuilt only when
 * refresh is true or no build has finished yet.
 */
package com.torvenix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torvenix.entity.ImageBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册：按MediaStore里的相册(bucket)把图片分组，结果缓存起来，需要时再刷新。
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	// 相册id -> 相册，按查询顺序(新图片在前)
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			// The resolver comes from the application context, so the helper holds no activity;
			// later calls keep the first resolver.
			cr = context.getApplicationContext().getContentResolver();
		}
	}

	/**
	 * 查询所有图片并按相册分组
	 */
	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor leaves the map empty and the built flag false, so the next call
			// queries again.
			if (cur == null) {
				return;
			}
			int pathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIndex = cur
					.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cur.moveToNext()) {
				String path = cur.getString(pathIndex);
				String bucketId = cur.getString(bucketIdIndex);
				String bucketName = cur.getString(bucketNameIndex);
				if (path == null) {
					continue;
				}
				// A bucket is created at its first, and so newest, image and takes that row's
				// display name, which orders albums by their newest image.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imagePath = path;
				bucket.imageList.add(imageItem);
				bucket.count++;
			}
			hasBuildImagesBucketList = true;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * @param refresh true时重新查询，否则用上次的结果
	 * @return 相册列表；没有调用init时为空列表
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (cr != null && (refresh || !hasBuildImagesBucketList)) {
			buildImagesBucketList();
		}
		// A new list is returned on each call, so callers can change it without touching the
		// cache, but the buckets themselves are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}

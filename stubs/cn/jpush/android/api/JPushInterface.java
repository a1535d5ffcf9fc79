// Stand-in for the JPush SDK's JPushInterface: a local push service that keeps its state in memory and receives no pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static Context sContext;
	private static CustomPushNotificationBuilder sBuilder;
	private static String sAlias;
	private static Set<String> sTags;

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
		sBuilder = builder;
	}

	/**
	 * 保存别名和标签（null 表示不改），并在主线程上以 0 回答 callback
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
		}
		// Always answers code 0, with no service contacted; the JPush SDK registers alias and tags
		// remotely and can report non-zero error codes.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}

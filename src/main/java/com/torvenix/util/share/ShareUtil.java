/*
 * Shares a piece of text, an optional picture and a link to SMS or to one of several social
 * platforms through ShareSDK. share shortens the link on a background thread, then returns to the
 * caller's thread through a Handler and calls shareLogic. shareLogic strips HTML from the text,
 * caps it at 100 characters and fills the platform-specific ShareParams. A single shared instance
 * keeps the last context and a toast Handler. Its ActionListener uses that state to add one point
 * to the user's account and show a result toast after each platform share.
 */
package com.torvenix.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvenix.bll.DataRetrieve;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.ShortUrlInfo;
import com.torvenix.ui.MainActivity;
import com.torvenix.util.NetWorkUtils;
import com.torvenix.util.UserUtils;
import com.elraro.joke.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.XMLReader;

public class ShareUtil {
    /**
     * Created on first use by getInstance and reused, so mContext and handler are shared by every
     * caller.
     */
    private static ShareUtil instance;
    private IWXAPI api;
    /**
     * Toast handler used by ActionListener. It is created lazily at the end of shareLogic and then
     * kept for every later share.
     */
    Handler handler;
    /**
     * Overwritten by each share call, so addIntegral and the toast handler always use the context
     * of the most recent share.
     */
    Context mContext;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private QQShare qqShare;
    private QzoneShare qzoneShare;
    /**
     * Receives tags that Html.fromHtml cannot handle and discards them, leaving only their inner
     * text.
     */
    Html.TagHandler tagHandler = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }
    };
    /**
     * Long-lived pool on which addIntegral runs its network request, keeping it off the UI and
     * callback threads.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();

    public static ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    private ShareUtil() {


    }

    /**
     * Reads the token from MainActivity.mQQAuth, which must already be set up. This must run
     * before doShareToQzone uses qqShare.
     */
    private void regToQQShare(Activity context) {
        qqShare = new QQShare(context, MainActivity.mQQAuth.getQQToken());
    }

    /**
     * Must be called on a thread with a Looper, typically the UI thread. The Handler below binds
     * to that thread, so shareLogic, and with it startActivity and Toast, runs there.
     */
    public void share(final String content, final String picPath, final Context context, final String name, final String url) {
        mContext = context;
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                String shareUrl = url;
                // Falls back to the original long URL when shortening returned nothing, so a share
                // still goes out with the unshortened link.
                if (msg.obj != null) {
                    ShortUrlInfo shortUrlInfo = (ShortUrlInfo) msg.obj;
                    shareUrl = shortUrlInfo.getUrl_short();
                }
                shareLogic(content, picPath, context, name, shareUrl);
            }

            ;
        };
        // A new pool is made per call, separate from the executorService field used for points.
        ExecutorService executorServiceForSet = Executors.newCachedThreadPool();
        executorServiceForSet.execute(new Runnable() {
            @Override
            public void run() {
                // The long URL is percent-encoded so that its own query characters do not break
                // the outer query string.
                String shortUrlJsonString = "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_SINA_APP_KEY&url_long=" + Uri.encode(url);
                ArrayList<ShortUrlInfo> shortUrlInfos = JokeProcess.getShortUrlInfos(shortUrlJsonString);
                Message message = new Message();
                // Only the first returned entry is used. An empty or null list leaves obj null,
                // which the handler above treats as "keep the long URL".
                if (shortUrlInfos != null && shortUrlInfos.size() > 0) {
                    message.obj = shortUrlInfos.get(0);
                } else {
                    message.obj = null;
                }
                handler.sendMessage(message);

            }
        });
    }

    /**
     * The name argument is either "sms" or a ShareSDK platform NAME constant. Any other name, with
     * the network up, sends nothing but still creates the toast handler.
     */
    private void shareLogic(String content, String picPath, final Context context, String name, String url) {
        // HTML entities are unescaped first, so escaped markup becomes real tags. Then <br/>
        // becomes a line break, and fromHtml reduces what is left to plain text.
        String text = Html.fromHtml(StringEscapeUtils.unescapeHtml4(content).replaceAll("<br/>", "\n\r"), null, tagHandler).toString();
        // For example, a 150-character text keeps only its first 100 characters. This cut happens
        // before the URL is appended for SMS.
        if (text.length() > 100) {
            text = text.substring(0, 100);
        }
        // Initialises ShareSDK before any getPlatform call below.
        ShareSDK.initSDK(context);
        // The SMS path opens the messaging app with text and link joined by ":". It skips the
        // network check and registers no ActionListener, so it never adds points or shows a result
        // toast.
        if ("sms".equals(name)) {
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", text + ":" + url);
            context.startActivity(intent);
        } else {
            // Every platform path needs the network. When it is down, a toast is shown and the
            // method returns before the toast handler is created.
            if (!NetWorkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Only text and picture are set here; the link is not attached in this branch. A
                // picPath starting with "http" is sent as a remote URL, and anything else as a
                // local file path.
                if (SinaWeibo.NAME.equals(name)) {
                    SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                    sp.text = text;
                    // Rejects null, the literal "null", and the empty string. "".endsWith(picPath)
                    // is true only when picPath is empty.
                    if (picPath != null && !"".endsWith(picPath) && !"null".equals(picPath)) {
                        if (picPath.startsWith("http")) {
                            sp.setImageUrl(picPath);
                        } else {
                            sp.imagePath = picPath;
                        }
                    }
                    Platform plat = ShareSDK.getPlatform(context, name);
                    plat.setPlatformActionListener(new ActionListener());
                    plat.share(sp);
                } else if (QZone.NAME.equals(name)) {
                    QZone.ShareParams sp = new QZone.ShareParams();
                    sp.title = context.getString(R.string.app_name);
                    sp.titleUrl = url;
                    sp.text = text;
                    sp.site = sp.title;
                    sp.siteUrl = url;
                    if (picPath != null && !"".endsWith(picPath) && !"null".equals(picPath)) {
                        if (picPath.startsWith("http")) {
                            sp.imageUrl = picPath;
                        }else {
                            sp.setImageData(BitmapFactory.decodeFile(picPath));
                        }
                    }

                    Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
                    qzone.setPlatformActionListener(new ActionListener()); // 设置分享事件回调
                    // 执行图文分享
                    qzone.share(sp);
                } else if (QQ.NAME.equals(name)) {
                    QQ.ShareParams sp = new QQ.ShareParams();
                    sp.title = context.getString(R.string.app_name);
                    sp.titleUrl = url;
                    sp.text = text;
                    if (picPath != null && !"".endsWith(picPath) && !"null".equals(picPath)) {
                        if (picPath.startsWith("http")) {
                            sp.imageUrl = picPath;
                        } else {
                            sp.imagePath = picPath;
                        }
                    } else {
                        sp.imageUrl = url;
                    }
                    Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
                    qq.setPlatformActionListener(new ActionListener()); // 设置分享事件回调
                    qq.share(sp);

                } else if (Wechat.NAME.equals(name)) {
                    Platform plat = ShareSDK.getPlatform(context, name);
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.title = context.getString(R.string.app_name);
                    sp.text = text;
                    sp.url = url;
                    sp.shareType = Platform.SHARE_WEBPAGE;
                    if (!TextUtils.isEmpty(picPath) && picPath.startsWith("http")) {
                        sp.imageUrl = picPath;
                    } else {
                        sp.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.launch);
                    }
                    plat.setPlatformActionListener(new ActionListener());
                    plat.share(sp);
                } else if (WechatMoments.NAME.equals(name)) {
                    Platform plat = ShareSDK.getPlatform(context, name);
                    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                    if (TextUtils.isEmpty(text)) {
                        sp.title = context.getString(R.string.app_name);
                    } else {
                        sp.title = text;
                    }
                    sp.shareType = Platform.SHARE_WEBPAGE;
                    if (!TextUtils.isEmpty(picPath) && picPath.startsWith("http")) {
                        sp.imageUrl = picPath;
                    } else {
                        sp.imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.launch);
                    }
                    sp.url = url;
                    plat.setPlatformActionListener(new ActionListener()); // 设置分享事件回调
                    plat.share(sp);
                } else if (TencentWeibo.NAME.equals(name)) {
                    Platform plat = ShareSDK.getPlatform(context, name);
                    plat.setPlatformActionListener(new ActionListener()); // 设置分享事件回调
                    TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
                    if (picPath != null && !"".endsWith(picPath) && !"null".equals(picPath)) {
                        sp.imageUrl = picPath;
                    }
                    sp.text = text;
                    plat.share(sp);
                } else if (Renren.NAME.equals(name)) {
                    Platform plat = ShareSDK.getPlatform(context, name);
                    plat.setPlatformActionListener(new ActionListener());
                    Renren.ShareParams sp = new Renren.ShareParams();
                    if (picPath != null && !"".endsWith(picPath) && !"null".equals(picPath)) {
                        sp.imageUrl = picPath;
                        sp.imagePath = picPath;
                    }
                    if (text == null || ((text != null) && "".equals(text))) {
                        text = context.getString(R.string.app_name);
                    }
                    sp.text = text;
                    sp.title = context.getString(R.string.app_name) + "分享";
                    sp.titleUrl = url;
                    sp.comment = "搞笑";
                    plat.share(sp);
                }
            }
            // Built once, on the thread running shareLogic. Later ActionListener callbacks post to
            // it, so their toasts show on that thread.
            if (handler == null) {
                handler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        String meString = (String) msg.obj;
                        // The application context is used, so the toast can still show if the
                        // sharing activity has finished.
                        Toast.makeText(mContext.getApplicationContext(), meString, Toast.LENGTH_SHORT).show();
                    }
                };
            }
        }
    }


    /**
     * Uses qqShare, so regToQQShare must have run first. The call runs on a new thread each time,
     * and a completed share adds a point just like the platform listener does.
     */
    private void doShareToQzone(final Activity activity, final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("启动线程了...");
                qqShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        System.out.println("++++cancel");
                    }

                    @Override
                    public void onError(UiError error) {
                        Log.e("++++", error.errorMessage);
                    }

                    @Override
                    public void onComplete(Object response) {
                        addIntegral();
                        Log.e("++++", "99999999999999999999onComplete");
                    }
                });
            }
        }).start();
    }

    /**
     * The request runs on the shared executorService. getAccount gives "" when no account is
     * stored or mContext is null, so no point is requested for anonymous users.
     */
    private void addIntegral() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String userName = UserUtils.getAccount(mContext);
                if (userName != null && !"".equals(userName)) {
                    // The account string from getAccount is appended as given, and add=1 asks for
                    // one point per completed share.
                    String url = "http://www.humorsite.example/member/addIntegral.do?acc=" + userName + "&add=1";
                    DataRetrieve.getServiceObjectString(url);
                }
            }
        });

    }

    /**
     * Registered on each platform share in shareLogic. Success and failure each post one message,
     * with a text string as obj, to the shared toast handler; cancel posts nothing.
     */
    class ActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Adds the point first, then queues the success toast. Both happen once per completed
            // share.
            addIntegral();
            Log.e("分享成功..................", "分享成功..................");

            String meString = "分享成功";

            Message message = new Message();
            message.obj = meString;

            handler.sendMessage(message);
        }

        /**
         * getMessage may be null, so "" is appended to log the text "null" instead of passing null
         * to Log.e.
         */
        public void onError(Platform plat, int action, Throwable t) {
            String errorMsg = t.getMessage();
            Log.e("errorMsg", errorMsg + "");

            String meString = "分享失败";
            Message message = new Message();
            message.obj = meString;
            handler.sendMessage(message);
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

}

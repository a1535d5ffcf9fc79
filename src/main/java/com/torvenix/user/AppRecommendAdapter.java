/*
 * Adapts a list of AppItem records to list rows that show each app's download count, name, size
 * and icon. Row views are reused through a ViewHolder kept in each view's tag. An icon string made
 * only of digits is drawn from local resources, and any other string is fetched through a Volley
 * ImageLoader. That loader uses a request queue that is static and shared by all adapters. A null
 * list yields zero rows.
 */
package com.torvenix.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvenix.entity.AppItem;
import com.elraro.joke.R;

import java.util.LinkedList;

public class AppRecommendAdapter extends BaseAdapter {

    private LinkedList<AppItem> data;

    private Context context;

    /**
     * Each adapter gets its own ImageLoader, built with a new BitmapImageCache instance.
     */
    private ImageLoader mImageLoader;

    private static RequestQueue sRequestQueue;

    public AppRecommendAdapter(Context context, LinkedList<AppItem> data) {
        this.context = context;
        this.data = data;
        // All adapters share one Volley request queue, built once on the application context.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mImageLoader = new ImageLoader(sRequestQueue, new BitmapImageCache());
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows, so the list can be given this adapter before loading
        // finishes.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(data != null){
            if(data.get(position) != null){
                AppItem item = data.get(position);
                ViewHolder holder;
                // A new row is inflated and its child views are looked up once; reused rows get
                // the holder back from the tag.
                if(convertView == null){
                    convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, null);
                    holder = new ViewHolder();
                    holder.mTvApkDownloadCount = (TextView) convertView.findViewById(R.id.tv_apk_download_count);
                    holder.mTvApkName = (TextView) convertView.findViewById(R.id.tv_apk_name);
                    holder.mTvApkSize = (TextView) convertView.findViewById(R.id.tv_apk_size);
                    holder.mIvApkImg = (ImageView) convertView.findViewById(R.id.iv_apk_img);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A count of "100" reads "100 万次下载 ".
                holder.mTvApkDownloadCount.setText(item.downloadCount + " 万次下载 ");
                holder.mTvApkName.setText(item.apkName);
                holder.mTvApkSize.setText(item.apkSize);
                // A purely numeric apkImg is a local drawable resource id, otherwise an image URL
                if(TextUtils.isDigitsOnly(item.apkImg)){
                    holder.mIvApkImg.setImageResource(Integer.parseInt(item.apkImg));
                } else {
                    // The icon drawable is shown both while the image loads and if the request
                    // fails.
                    mImageLoader.get(item.apkImg, ImageLoader.getImageListener(holder.mIvApkImg, R.drawable.icon, R.drawable.icon));
                }
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    private class ViewHolder{
        public TextView mTvApkDownloadCount;
        public TextView mTvApkName;
        public TextView mTvApkSize;
        public ImageView mIvApkImg;
    }

    /**
     * Keeps the item it was built for and shows a short toast when clicked.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        private AppItem item;

        public OnClickListenerImpl(AppItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(context, "下载", Toast.LENGTH_SHORT).show();
        }
    }
}

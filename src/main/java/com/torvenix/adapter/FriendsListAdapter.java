/*
 * Lists friends as rows of avatar, nick and checkbox, reading each row map by the keys userPhoto,
 * userId and userNick. Checked friends live in the public static friendInfoMap, user id to nick,
 * so other code can read the selection without the adapter. The constructor clears that map, so a
 * new adapter starts with nothing checked, while swap replaces the rows but keeps the map, so a
 * friend stays checked across data changes when the same id appears again.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.AsyncImageTask;
import com.elraro.joke.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Map<String, Object>> list;
	public static Map<String, String> friendInfoMap = new HashMap<>();
	private final AsyncImageTask task;
	Map map;
	private final ListView listView;
	private Context context;
	public FriendsListAdapter(Context context,
			List<Map<String, Object>> result, ListView atfriendlistlv) {

		list = result;
		listView = atfriendlistlv;
		inflater = LayoutInflater.from(context);  
		task = AsyncImageTask.getInstance();
		friendInfoMap.clear();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

 
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are recycled through ViewHolder, so one inflation serves many positions.
		if (convertView == null) {
			holder = new ViewHolder();
		 
			convertView = inflater.inflate(R.layout.friendslistview, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.friendNick= (TextView) convertView
					.findViewById(R.id.item_textview);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.item_checkbox);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = list.get(position);
		// String.valueOf turns a missing photo into the text "null", which is then passed on as
		// the URL.
		String url =String.valueOf(map.get("userPhoto"));
		
 
		holder.icon.setTag(url);
		// The old listener is detached before the state is restored, so on a recycled view the
		// row this view showed before keeps its selection.
		holder.checkbox.setOnCheckedChangeListener(null);
		// The checked state comes from the map, not the view, so a recycled checkbox shows this
		// row's own selection.
		holder.checkbox.setChecked(friendInfoMap.containsKey(String.valueOf(map.get("userId"))));
		try {
			AsynImageLoader.getInstance().showImageAsyn(holder.icon, url,
					R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.friendNick.setText((CharSequence) map.get("userNick"));
		// Checking adds this row's id and nick to the map, unchecking removes the id; list is read
		// at change time with this binding's position, and a missing userId becomes the key
		// "null".
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked){
							friendInfoMap.put(
									String.valueOf(list.get(position).get(
											"userId")),
									String.valueOf(list.get(position).get(
											"userNick")));
							
						}
						else{
							friendInfoMap.remove( String.valueOf(list.get(position).get(
											"userId")));
						}
					}
				});
		return convertView;
	}
 
	/**
	 * friendInfoMap is left as it is, so selections carry over to the new rows by user id.
	 */
	public void swap(List<Map<String, Object>> data) {
		list=data;
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		public ImageView icon;
		public TextView friendNick;
		public CheckBox checkbox;
	}
}

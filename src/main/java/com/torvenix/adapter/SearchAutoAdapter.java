/*
 * Lists search history entries in one-line rows, narrowed by typed text. initSearchHistory reloads
 * every entry into mOriginalValues and then shows them all. performFiltering rebuilds mObjects,
 * the list that getView and getCount read, from mOriginalValues. deleteSearchHistory empties both
 * lists.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.entity.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史的自动补全列表。历史存在 SharedPreferences "search_history" 的同名键里，用逗号分隔，
 * 最近的在前(由 LookFindActivity 保存)。performFiltering 只留下包含输入文字的记录。
 */
public class SearchAutoAdapter extends BaseAdapter {
	private static final String SEARCH_HISTORY = "search_history";

	private Context mContext;
	/** 最多显示几条，-1 表示全部 */
	private int mMaxMatch;
	/** 全部历史 */
	private List<SearchAutoData> mOriginalValues = new ArrayList<SearchAutoData>();
	/** 当前显示的记录 */
	private List<SearchAutoData> mObjects = new ArrayList<SearchAutoData>();

	/**
	 * @param maxMatch 最多显示几条，-1 表示全部
	 * @param onClickListener 宿主页面的点击监听；这里的行没有单独的按钮(行的点击由列表的
	 *            OnItemClickListener 处理)，所以不用它
	 */
	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxMatch;
		initSearchHistory();
	}

	/**
	 * 重新读取搜索历史，并显示全部记录。
	 */
	public void initSearchHistory() {
		// Mode 0 is Context.MODE_PRIVATE; the file and the key share the name search_history.
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
		String longhistory = sp.getString(SEARCH_HISTORY, "");
		mOriginalValues = new ArrayList<SearchAutoData>();
		// Entries are split on commas and blank ones are dropped, but kept untrimmed: "cat, dog,,"
		// gives "cat" and " dog".
		for (String word : longhistory.split(",")) {
			if (word.trim().length() > 0) {
				SearchAutoData data = new SearchAutoData();
				data.setContent(word);
				mOriginalValues.add(data);
			}
		}
		performFiltering(null);
	}

	/**
	 * 只显示包含 prefix 的记录(不分大小写)；prefix 为空时显示全部。
	 */
	public void performFiltering(CharSequence prefix) {
		List<SearchAutoData> values = new ArrayList<SearchAutoData>();
		// Case is folded on both sides with the default locale, so "Cat" matches the entry "my
		// cat".
		String text = prefix == null ? "" : prefix.toString().trim().toLowerCase();
		for (SearchAutoData data : mOriginalValues) {
			// Only a positive mMaxMatch caps the list; with a cap of 2 and five matching entries,
			// the first two in stored order are shown, while 0 or -1 shows all.
			if (mMaxMatch > 0 && values.size() >= mMaxMatch) {
				break;
			}
			if (text.length() == 0 || data.getContent().toLowerCase().contains(text)) {
				values.add(data);
			}
		}
		mObjects = values;
		notifyDataSetChanged();
	}

	/**
	 * 清空列表(历史本身由调用者从 SharedPreferences 删除)。
	 */
	public void deleteSearchHistory() {
		mOriginalValues = new ArrayList<SearchAutoData>();
		mObjects = new ArrayList<SearchAutoData>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(android.R.id.text1);
		// Rows are recycled by the list, so the text is set on every bind.
		content.setText(mObjects.get(position).getContent());
		return convertView;
	}
}

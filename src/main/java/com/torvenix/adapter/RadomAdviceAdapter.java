/*
 * Shows EditSystemField titles as suggestion words, each row's text in a colour picked at random
 * from eight resource colours. getView sets the colour when it inflates a row and the title on
 * every call.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.entity.EditSystemField;
import com.elraro.joke.R;

import java.util.List;
import java.util.Random;

public class RadomAdviceAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	private List<EditSystemField> TagDetailList;
	/**
	 * Loaded once in the constructor; getView indexes it with nextInt(8), which yields 0 to 7 and
	 * stays in range.
	 */
	private int[] color;//推荐词使用的文字颜色

	public RadomAdviceAdapter(Context context,
			List<EditSystemField> TagDetail) {
		mContext = context;

		TagDetailList = TagDetail;
		color = new int[] {
				mContext.getResources().getColor(R.color.advice1),
				mContext.getResources().getColor(R.color.advice2),
				mContext.getResources().getColor(R.color.advice3),
				mContext.getResources().getColor(R.color.advice4),
				mContext.getResources().getColor(R.color.advice5),
				mContext.getResources().getColor(R.color.advice6),
				mContext.getResources().getColor(R.color.advice7),
				mContext.getResources().getColor(R.color.advice8) };

	}

	@Override
	public int getCount() {
		return TagDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return TagDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodlerAdvice = null;

		// The colour is not tied to position, so a row can get a different colour each time it is
		// built.
		Random rand = new Random();
		// viewHodlerAdvice is still null here, so the test is true for a null convertView or any
		// convertView carrying a tag; rows built below always carry one, so each such call
		// inflates a new row and picks a new colour, and only an untagged view reaches the else
		// branch.
		if (convertView == null || convertView.getTag() != viewHodlerAdvice) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.randomadvice, null);
			viewHodlerAdvice = new ViewHodler();
			viewHodlerAdvice.mTvType = (TextView) convertView
					.findViewById(R.id.ItemText);
			viewHodlerAdvice.mTvType.setTextColor(color[rand.nextInt(8)]);
			convertView.setTag(viewHodlerAdvice);
		} else {
			viewHodlerAdvice = (ViewHodler) convertView.getTag();
		}
		viewHodlerAdvice.mTvType.setText(TagDetailList.get(position).getTitle());
		return convertView;
	}

	private class ViewHodler {
		private TextView mTvType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}

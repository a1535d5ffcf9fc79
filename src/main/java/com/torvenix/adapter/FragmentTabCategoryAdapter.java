/*
 * Keeps one fragment container in step with a RadioGroup, mapping the i-th RadioButton child to
 * the i-th fragment. Fragments are added to the container only on first selection and are
 * afterwards just hidden and shown, so each keeps its state across switches. The constructor adds
 * fragment 0 and installs this object as the group's listener. After each switch the optional
 * extra listener gets the checked id and index.
 */
package com.torvenix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部导航 RadioGroup 与各 Fragment 的切换：第 i 个 RadioButton 对应 fragments 的第 i 个。
 * 开始时显示第 0 个；选中某个按钮时显示它的 Fragment(第一次时才加入)，隐藏其他的。
 */
public class FragmentTabCategoryAdapter implements RadioGroup.OnCheckedChangeListener {

	/**
	 * 切换完成后额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentManager fragmentManager;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	/**
	 * @param fragmentContentId 放 Fragment 的容器 id
	 */
	public FragmentTabCategoryAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentContentId = fragmentContentId;
		this.fragmentManager = fragmentActivity.getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// fragments must hold at least one entry; this commit is asynchronous, which is why
		// showTab runs pending transactions before reading isAdded.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		int index = indexOfButton(checkedId);
		// An id with no matching RadioButton, or a button beyond the last fragment, is ignored,
		// and the extra listener is not called.
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		showTab(index);
		if (onRgsExtraCheckedChangedListener != null) {
			onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
		}
	}

	/**
	 * @return 按钮在 RadioGroup 的 RadioButton 中的位置，找不到时为 -1
	 */
	private int indexOfButton(int checkedId) {
		// Only RadioButton children are counted, so other views in the group do not shift indices:
		// with children [button A, divider, button B], B maps to 1.
		int index = 0;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i) instanceof RadioButton) {
				if (rgs.getChildAt(i).getId() == checkedId) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	private void showTab(int index) {
		// Earlier switches must be done before isAdded() is read.
		fragmentManager.executePendingTransactions();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment target = fragments.get(index);
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i != index && fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		if (target.isAdded()) {
			ft.show(target);
		} else {
			ft.add(fragmentContentId, target);
		}
		ft.commit();
	}
}

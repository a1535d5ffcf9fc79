/*
 * Shows a single-choice list dialog whose contents depend on an integer type passed to
 * newInstance: type 1 lists font sizes, type 2 image auto-load options and type 3 share targets.
 * onCreateView reads the arguments and the three string arrays, then inflates the list with a
 * footer that holds OK and Cancel. onActivityCreated picks the array for the type and preselects
 * the index stored in the app's private preferences under that type's key. Tapping an item only
 * records the choice; OK writes the index back, updates the parent SettingsFragment's views or
 * starts a share, and then closes the dialog.
 */
package com.torvenix.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvenix.util.share.ShareUtil;
import com.elraro.joke.R;

public class SettingsDialogFragment extends DialogFragment implements OnClickListener{
    
    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private String[] DATA1;
    private String[] DATA2;
    private String[] DATA3;
    private TextView mTvTitle;
    private ListView mListView;
    private Button mBtnOk;
    private Button mBtnCancle;
    /**
     * Index of the checked row, which is also the value saved on OK; types 1 to 3 overwrite it
     * with the stored index.
     */
    private int mPosition = 0;
    /**
     * Selects both the array and the preference key (1 font_size, 2 auto_load_img, 3
     * recommend_index); stays 1 when no arguments are given.
     */
    private int mType = 1;
    private ArrayAdapter<String> mAdapter;
    private String mTitle;
    private SharedPreferences mPreferences;
    private String mSelectedText;
    private String shareConent = "";
    
    public static SettingsDialogFragment newInstance(int type, String title) {
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Built here because getString needs the fragment attached; the download link is added by
        // each share helper, not here.
        shareConent = "我装了最新版" + getString(R.string.app_name) + "客户端，免费的哦~推荐你也试试~，下载地址";
        DATA1 = getActivity().getResources().getStringArray(R.array.array_font_size);
        DATA2 = getActivity().getResources().getStringArray(R.array.array_auto_load_img);
        DATA3 = getActivity().getResources().getStringArray(R.array.array_recommend);
        // Without arguments, mType keeps its default of 1 and mTitle stays null.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE, 1);
            mTitle = getArguments().getString(ARG_TITLE);
        }
        // getDialog is null when the fragment is embedded rather than shown as a dialog, and the
        // no-title feature must be requested before the window content is set.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.fragment_dialog, null);
        View footerView = inflater.inflate(R.layout.footer_view, null);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mListView = (ListView) v.findViewById(R.id.lv_list);
        // OK and Cancel live in a list footer so they scroll with the rows, which is why they are
        // looked up in footerView rather than v.
        mListView.addFooterView(footerView);
        mBtnOk = (Button) footerView.findViewById(R.id.btn_ok);
        mBtnCancle = (Button) footerView.findViewById(R.id.btn_cancle);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same preferences file (named after the package) that SettingsFragment uses, so both
        // screens share these keys.
        mPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mTvTitle.setText(mTitle);
        mBtnOk.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);
        
        switch (mType) {
        case 1:
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, DATA1);
            // The stored value is a row index; the default 1, for example, checks the second row.
            mPosition = mPreferences.getInt("font_size", 1);
            mSelectedText = DATA1[mPosition];
            break;
        case 2:
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, DATA2);
            mPosition = mPreferences.getInt("auto_load_img", 0);
            mSelectedText = DATA2[mPosition];
            break;
        case 3:
            mPosition = mPreferences.getInt("recommend_index", 0);
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, DATA3);
            break;

        default:
            break;
        }
        mListView.setAdapter(mAdapter);
        // The single_choice row layout draws this restored position as the checked one.
        mListView.setItemChecked(mPosition, true);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing is persisted until ok(), so Cancel discards it.
                SettingsDialogFragment.this.mPosition = position;
                SettingsDialogFragment.this.mSelectedText = parent.getAdapter().getItem(position).toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancle:
            cancle();
            break;
        case R.id.btn_ok:
            ok();
            break;

        default:
            break;
        }
    }

    private void ok() {
        // This is non-null only when the dialog was shown through SettingsFragment's child
        // fragment manager. Otherwise nothing is saved, but the dialog still closes.
        SettingsFragment fragment = ((SettingsFragment)getParentFragment());
        if (fragment != null) {
            switch (mType) {
            case 1:
                mPreferences.edit().putInt("font_size", mPosition).commit();
                // Index maps to radio ids in the order large, middle, small, matching the 0/1/2
                // values SettingsFragment reads; for example, index 2 checks text_small. Checking
                // a different radio also fires SettingsFragment's radio listener, which writes the
                // same value again.
                fragment.mTvFontsize.check(new int[] { R.id.text_large, R.id.text_middle, R.id.text_small }[mPosition]);
                break;
            case 2:
                // The row label in the settings screen becomes the chosen array entry.
                fragment.mTvAutoLoadImg.setText(mSelectedText);
                mPreferences.edit().putInt("auto_load_img", mPosition).commit();
                break;
            case 3:
                mPreferences.edit().putInt("recommend_index", mPosition).commit();
                // Positions 0 to 3 map to the four share helpers below; any other position only
                // saves the index.
                switch (mPosition) {
                case 0:
                    winxin();
                    break;
                case 1:
                    people();
                    break;
                case 2:
                    sina();
                    break;
                case 3:
                    sms();
                    break;
                default:
                    break;
                }
                break;

            default:
                break;
            }
        }
        // Runs whether or not a parent was found, so OK always closes the dialog.
        dismiss();
    }
    
    private void winxin(){
    	// The message and the download link go to ShareUtil as separate arguments, together with
    	// the platform name constant.
    	ShareUtil.getInstance().share(shareConent, "", getActivity(), Wechat.NAME,"http://app.jokeapp.example/download.htm");
    }
    
    private void people(){
    	ShareUtil.getInstance().share(shareConent, "", getActivity(), WechatMoments.NAME,"http://app.jokeapp.example/download.htm");
    }
    
    private void sina(){
    	ShareUtil.getInstance().share(shareConent, "", getActivity(),SinaWeibo.NAME,"http://app.jokeapp.example/download.htm");
    }
    
    private void sms(){
    	// The SMS path has no separate link argument, so the link is appended to the text and an
    	// empty string is passed instead.
    	ShareUtil.getInstance().share(shareConent+"http://app.jokeapp.example/download.htm", "", getActivity(), "sms", "");
    }
    
    /**
     * Closes without writing anything, which drops any row tapped since the dialog opened.
     */
    private void cancle() {
        dismiss();
    }

}

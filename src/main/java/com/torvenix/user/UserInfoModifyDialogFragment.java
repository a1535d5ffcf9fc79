/*
 * A DialogFragment that builds one of many small dialogs from an integer kind passed through
 * newInstance. The kinds cover avatar source, gender, birthday, province and city, nickname,
 * phone, password, shipping address, text prompts, a full-size avatar and share targets.
 * onCreateView inflates the layout for the kind, onActivityCreated sets the title and wires the
 * buttons, and clicks reach ok() or cancle(). ok() validates the input, sets mSelectedText and
 * mModifyType, dismisses, and has modifyInfo build a GET URL that ModifyAsyncTask sends; the reply
 * goes through handleModify to modifySuccess, which writes SharedPreferences and updates text
 * views in the host activity. Province and city names sit in static arrays that initData fills
 * from a bundled JSON before the wheel dialog is built.
 */
package com.torvenix.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvenix.entity.Address;
import com.torvenix.entity.AppItem;
import com.torvenix.entity.Province;
import com.elraro.joke.DownloadService;
import com.elraro.joke.JokeApplication;
import com.torvenix.ui.ModifyAddressActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.share.ShareUtil;
import com.torvenix.view.wheel.OnWheelChangedListener;
import com.torvenix.view.wheel.OnWheelClickedListener;
import com.torvenix.view.wheel.OnWheelScrollListener;
import com.torvenix.view.wheel.WheelView;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出框，修改用户信息使用
 * 
 */
public class UserInfoModifyDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Keys under which newInstance stores the kind and title in the arguments bundle; onCreateView
     * reads them back with the same keys, so both sides must stay in step.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";

    /**
     * Dialog kind: 1 avatar source list, 2 gender list, 17 two-row list, 3 date picker, 4 province
     * and city wheels, 5 and 6 address form, 9, 10 and 11 single-field edits, 7, 8, 13, 14, 15 and
     * 18 text prompts, 12 full-size avatar, 16 share targets. It stays 1 when no arguments were
     * set.
     */
    private int mType = 1;
    private TextView mTvTitle;
    private Button mBtnCancle;
    private Button mBtnOk;
    private ListView mListView;
    private DatePicker mDatePicker;

    private WheelView mWheelViewCity;
    private WheelView mWheelViewProvince;

    /**
     * Value sent to the server and written back on success; the gender list click sets it, and so
     * does ok() for types 3, 4, 9, 10 and 11.
     */
    private String mSelectedText;

    private ArrayAdapter<String> mAdapter;
    private String mTitle;
    /**
     * Used as the act parameter of the field-update request and as the switch key in
     * modifySuccess; ok() sets it to sex, birth, area, addaddress, updateaddress, name, tel or
     * pwd.
     */
    private String mModifyType = "sex";
    /**
     * Static, so names parsed by initData are shared by later instances. Row i of CITIES holds the
     * cities of PROVINCES[i], packed from index 0 with null after the last one. The sizes cap the
     * bundled data at 34 provinces with at most 40 cities each; more would run past the array
     * bounds in initData.
     */
    private static String[] PROVINCES = new String[34];
    private static String[][] CITIES = new String[34][40];

    // 用来修改用户信息的数据控件
    private TextView mTvUserGender;
    /**
     * Looked up in the host activity's layout, not the dialog's, so each is null when the host
     * lacks that id; modifySuccess writes new values into them.
     */
    private TextView mTvUserArea;
    private TextView mTvUserBirthday;
    private TextView mTvUserNickName;
    private TextView mTvUserPhone;

    /**
     * Preference file named after the package. It supplies current values (mi_birthday, mi_prov,
     * mi_city, mi_nickname, mi_telnum, mi_photo, mi_account, mi_id) and receives new ones on
     * success.
     */
    private SharedPreferences mPreferences;
    /**
     * ModifyAsyncTask shows it before its request and hides it afterwards; its neutral button
     * closes only the dialog and leaves the request running.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Rows of the type 1 list; the click handler acts on positions 0 to 2, and the last row only
     * dismisses.
     */
    private static final String[] DATA1 = {
            "推荐头像", "选择本地图片", "拍照", "取消"
    };
    /**
     * Rows of the gender list; position 2 cancels, and the other row text is sent as the value.
     */
    private static final String[] DATA2 = {
            "男", "女", "取消"
    };
    /**
     * Rows of the type 17 list; a click on either row goes through cancle().
     */
    private static final String[] DATA3 = {
            "确定", "取消"
    };
    private Context context;
    private Drawable drawable;
    private NetworkImageView img1;
    /**
     * Static, so one Volley queue built on the application context serves every full-size avatar
     * dialog after the first.
     */
    private static RequestQueue sRequestQueue;


    private EditText EtName;
    private EditText EtAddress;
    private EditText EtTel;
    private EditText EtZipCode;

    private ImageButton BtnDelName;
    private ImageButton BtnDelAddress;
    private ImageButton BtnDelTel;
    private ImageButton BtnDelZipCode;

    private Button iBtnSetDefaultAddress;

    /**
     * Address edited in type 6, parsed from the fragment tag; its id keys the update, delete and
     * set-default requests.
     */
    private Address addressItem;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Kind and title go into the arguments bundle rather than constructor parameters, so the
     * framework can restore them when it recreates the fragment.
     */
    public static UserInfoModifyDialogFragment newInstance(int type, String title) {
        UserInfoModifyDialogFragment userInfoModifyDialogFragment = new UserInfoModifyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        bundle.putString(ARG_TITLE, title);
        userInfoModifyDialogFragment.setArguments(bundle);
        return userInfoModifyDialogFragment;
    }

    /**
     * Captures the host's profile views, opens the preference file and builds the progress dialog,
     * then branches on mType to inflate the matching layout; a kind not listed returns a null
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // This assignment holds even though the field is declared further down: field initializers
        // run when the fragment is constructed, before this callback.
        shareContent = "我装了最新版"
                + context.getString(R.string.app_name)
                + "客户端，免费的哦~推荐你也试试~，下载地址";

        mTvUserGender = (TextView) getActivity().findViewById(R.id.tv_user_gender);
        mTvUserArea = (TextView) getActivity().findViewById(R.id.tv_user_area);
        mTvUserBirthday = (TextView) getActivity().findViewById(R.id.tv_user_birthday);
        mTvUserNickName = (TextView) getActivity().findViewById(R.id.tv_user_nickname);
        mTvUserPhone = (TextView) getActivity().findViewById(R.id.tv_user_phone);
        mPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在和服务器通信中……");
        mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                    }
                });
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE, 1);
            mTitle = getArguments().getString(ARG_TITLE);
        }
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after this method returns. getDialog() is null when the fragment is shown
        // embedded instead of as a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = null;
        // 选择头像
        if (mType == 1 ||
                mType == 2 ||
                mType == 17) {
            view = initPhotoAndGenderDialog(inflater);
        } else if (mType == 3) {// 选择生日
            view = inflater.inflate(R.layout.fragment_birthday_dialog, null);
            mDatePicker = (DatePicker) view.findViewById(R.id.dp_picker);
            mBtnOk = (Button) view.findViewById(R.id.btn_ok);
            mBtnCancle = (Button) view.findViewById(R.id.btn_cancle);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            // The birthday is stored as year-month-day. For example, "1990-05-07" splits into
            // 1990, 5 and 7; the month is lowered by one because DatePicker counts months from 0,
            // giving updateDate(1990, 4, 7).
            String birthday = mPreferences.getString("mi_birthday", "");
            if (birthday.toString().trim().length() <= 0) {
                // 默认显示当前日期
                Calendar cal = Calendar.getInstance();
                mDatePicker.updateDate(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            } else {
                mDatePicker.updateDate(Integer.valueOf(birthday.split("-")[0]),
                        Integer.valueOf(birthday.split("-")[1]) - 1,
                        Integer.valueOf(birthday.split("-")[2]));
            }
        } else if (mType == 4) {// 选择籍贯
            // initData must run first so that initWheelDialog finds the static arrays filled.
            initData();
            view = initWheelDialog(inflater);
        } else if (mType == 5 ||
                mType == 6) {// 地址修改
            view = initAddressDialog(inflater);
        } else if (mType == 9 ||
                mType == 10 ||
                mType == 11) {// 昵称、手机号码、密码修改框
            // The address form is reused for these kinds and trimmed down per kind inside
            // initAddressDialog.
            view = initAddressDialog(inflater);
        } else if (mType == 7 ||
                mType == 8 ||
                mType == 13 ||
                mType == 14 ||
                mType == 15 ||
                mType == 18
        ) {// 提示框
            view = initSignDialog(inflater);
        } else if (mType == 12) {
            view = initHeadImg(inflater);
        } else if (mType == 16) {
            view = initRecommendFriendDialog(inflater);
        }

        return view;
    }

    private String shareContent = "";

    /**
     * Each of the four share targets routes to onClick, which shares and then closes the dialog.
     */
    private View initRecommendFriendDialog(LayoutInflater inflater) {

        View inflate = inflater.inflate(R.layout.fragment_recommend_for_friend, null);
        mTvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        mBtnCancle = (Button) inflate.findViewById(R.id.btn_cancle);
        mBtnOk = (Button) inflate.findViewById(R.id.btn_ok);
        inflate.findViewById(R.id.weixin).setOnClickListener(this);
        inflate.findViewById(R.id.people).setOnClickListener(this);
        inflate.findViewById(R.id.sina).setOnClickListener(this);
        inflate.findViewById(R.id.sms).setOnClickListener(this);

        return inflate;
    }

    /**
     * Only the first image view is used. onActivityCreated sizes it to fill the screen, and
     * tapping it closes the dialog; the other four views are hidden.
     */
    private View initHeadImg(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.head_img_item, null);
        img1 = (NetworkImageView) inflate.findViewById(R.id.iv_user_img1);
        img1.setVisibility(View.VISIBLE);
        img1.setOnClickListener(this);
        NetworkImageView img2 = (NetworkImageView) inflate.findViewById(R.id.iv_user_img2);
        img2.setVisibility(View.GONE);
        NetworkImageView img3 = (NetworkImageView) inflate.findViewById(R.id.iv_user_img3);
        img3.setVisibility(View.GONE);
        NetworkImageView img4 = (NetworkImageView) inflate.findViewById(R.id.iv_user_img4);
        img4.setVisibility(View.GONE);
        NetworkImageView img5 = (NetworkImageView) inflate.findViewById(R.id.iv_user_img5);
        img5.setVisibility(View.GONE);
        return inflate;
    }

    /**
     * 签到初始化
     */
    private View initSignDialog(LayoutInflater inflater) {
        // One prompt layout serves types 7, 8, 13, 14, 15 and 18; the body text is chosen by type
        // here, and type 18 keeps the layout's own text. What OK and cancel do is decided later in
        // ok() and cancle().
        View inflate = inflater.inflate(R.layout.fragment_sign_dialog, null);
        mTvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        mBtnCancle = (Button) inflate.findViewById(R.id.btn_cancle);
        mBtnOk = (Button) inflate.findViewById(R.id.btn_ok);
        TextView tvText = (TextView) inflate.findViewById(R.id.tv_text);
        if (mType == 7) {
            tvText.setText(R.string.signd);
        } else if (mType == 8) {
            tvText.setText(R.string.sign);
        } else if (mType == 13) {
            tvText.setText(R.string.unable_exchange);
        } else if (mType == 14) {
            tvText.setText(R.string.unable_checkupdate);
        } else if (mType == 15) {
            tvText.setText(R.string.enable_checkupdate);
        }
        return inflate;
    }

    /**
     * 地址修改初始化
     */
    private View initAddressDialog(LayoutInflater inflater) {
        // Inflates the four-field address form shared by types 5, 6, 9, 10 and 11, then hides,
        // relabels or prefills parts of it per kind. In types 9 to 11, EtName serves as the
        // nickname, phone or password field.
        View inflate = inflater.inflate(R.layout.fragment_address_dialog, null);
        inflater.inflate(R.layout.footer_view, null);
        mTvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        mBtnCancle = (Button) inflate.findViewById(R.id.btn_cancle);
        mBtnOk = (Button) inflate.findViewById(R.id.btn_ok);

        Button btnSetDefaultAddress = (Button) inflate.findViewById(R.id.btn_set_default_address);// 设置为默认地址

        BtnDelName = (ImageButton) inflate.findViewById(R.id.ibtn_del_name);
        BtnDelAddress = (ImageButton) inflate.findViewById(R.id.ibtn_del_address);
        BtnDelTel = (ImageButton) inflate.findViewById(R.id.ibtn_del_tel);
        BtnDelZipCode = (ImageButton) inflate.findViewById(R.id.ibtn_del_zip_code);
        iBtnSetDefaultAddress = (Button) inflate.findViewById(R.id.btn_set_default_address);
        BtnDelName.setOnClickListener(this);
        BtnDelAddress.setOnClickListener(this);
        BtnDelTel.setOnClickListener(this);
        BtnDelZipCode.setOnClickListener(this);
        iBtnSetDefaultAddress.setOnClickListener(this);

        EtZipCode = (EditText) inflate.findViewById(R.id.et_zip_code);// 邮编
        EtTel = (EditText) inflate.findViewById(R.id.et_tel);// 联系电话
        EtAddress = (EditText) inflate.findViewById(R.id.et_address);// 详细地址
        EtName = (EditText) inflate.findViewById(R.id.et_name);// 姓名

        // 监听EditText文本变化
        EtAddress.addTextChangedListener(new MyTextWatch(EtAddress));
        EtName.addTextChangedListener(new MyTextWatch(EtName));
        EtTel.addTextChangedListener(new MyTextWatch(EtTel));
        EtZipCode.addTextChangedListener(new MyTextWatch(EtZipCode));

        // 添加地址
        if (mType == 5) {
            btnSetDefaultAddress.setVisibility(View.GONE);// 隐藏该按钮
            mBtnCancle.setText(R.string.cancel);
        }
        // 修改原来添加过的一个地址，地址信息以JSON形式放在tag中
        else if (mType == 6) {
            // The address arrives as JSON in the fragment's tag, the string given when the
            // fragment was shown. Missing keys default to empty strings or 0. If parsing fails,
            // the fields stay empty and addressItem stays null.
            try {
                JSONObject json = new JSONObject(getTag().toString().trim());
                addressItem = new Address(json.optString("id", ""),
                        (json.optInt("state", 0)),
                        json.optString("username", ""),
                        json.optString("userId", ""),
                        json.optString("userAddr", ""),
                        json.optString("telNum", ""),
                        json.optString("qq", ""),
                        json.optString("zipCode", ""),
                        (json.optInt("addTime", 0)));
                // setText fires the watchers added above, so each prefilled field shows its clear
                // button immediately.
                EtAddress.setText(addressItem.getUserAddr());
                EtName.setText(addressItem.getUsername());
                EtTel.setText(addressItem.getTelNum());
                EtZipCode.setText(addressItem.getZipCode());
                mBtnCancle.setText(R.string.delete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            btnSetDefaultAddress.setVisibility(View.VISIBLE);// 显示该按钮
            btnSetDefaultAddress.setOnClickListener(this);// 设置默认地址
            mBtnCancle.setText(R.string.delete);
        }
        // 修改昵称
        else if (mType == 9) {
            btnSetDefaultAddress.setVisibility(View.GONE);// 隐藏该按钮
            TextView tvName = (TextView) inflate.findViewById(R.id.tv_name);
            tvName.setVisibility(View.GONE);// 隐藏“姓名”紧邻的显示控件
            RelativeLayout rl2 = (RelativeLayout) inflate.findViewById(R.id.rl2);
            rl2.setVisibility(View.GONE);// 隐藏地址一栏

            RelativeLayout rl3 = (RelativeLayout) inflate.findViewById(R.id.rl3);
            rl3.setVisibility(View.GONE);// 隐藏手机一栏

            RelativeLayout rl4 = (RelativeLayout) inflate.findViewById(R.id.rl4);
            rl4.setVisibility(View.GONE);// 隐藏邮编一栏
            // Prefills the current nickname from mi_nickname.
            EtName.setText(mPreferences.getString("mi_nickname", ""));
        }
        // 修改手机号码
        else if (mType == 10) {
            btnSetDefaultAddress.setVisibility(View.GONE);// 隐藏该按钮
            TextView tvName = (TextView) inflate.findViewById(R.id.tv_name);
            tvName.setVisibility(View.GONE);// 隐藏“姓名”紧邻的显示控件
            RelativeLayout rl2 = (RelativeLayout) inflate.findViewById(R.id.rl2);
            rl2.setVisibility(View.GONE);// 隐藏地址一栏

            RelativeLayout rl3 = (RelativeLayout) inflate.findViewById(R.id.rl3);
            rl3.setVisibility(View.GONE);// 隐藏手机一栏

            RelativeLayout rl4 = (RelativeLayout) inflate.findViewById(R.id.rl4);
            rl4.setVisibility(View.GONE);// 隐藏邮编一栏
            // The phone edit reuses EtName for the number, prefilled from mi_telnum, while the
            // address, phone and zip rows are hidden.
            EtName.setText(mPreferences.getString("mi_telnum", ""));
        }
        // 修改密码
        else if (mType == 11) {
            btnSetDefaultAddress.setVisibility(View.GONE);// 隐藏该按钮
            TextView tvName = (TextView) inflate.findViewById(R.id.tv_name);
            tvName.setVisibility(View.GONE);// 隐藏“姓名”紧邻的显示控件
            TextView tvAddress = (TextView) inflate.findViewById(R.id.tv_address);
            tvAddress.setVisibility(View.GONE);// 隐藏“地址”紧邻的显示控件

            EtName.setHint(R.string.tv_login_password);
            // Both fields are masked: EtName takes the new password and EtAddress the confirmation
            // that ok() compares against it.
            EtName.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());// 默认为密文
            EtAddress.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());// 默认为密文
            EtAddress.setHint(R.string.tv_login_password_confirm);

            RelativeLayout rl3 = (RelativeLayout) inflate.findViewById(R.id.rl3);
            rl3.setVisibility(View.GONE);// 隐藏手机一栏

            RelativeLayout rl4 = (RelativeLayout) inflate.findViewById(R.id.rl4);
            rl4.setVisibility(View.GONE);// 隐藏邮编一栏
        }
        return inflate;
    }

    /**
     * Shows a field's clear button while the field has text and hides it when empty; the field is
     * identified by its view id, so each of the four address fields maps to its own button.
     */
    public class MyTextWatch implements TextWatcher {

        private View view;

        public MyTextWatch(View ev) {
            this.view = ev;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                switch (view.getId()) {
                    case R.id.et_name:
                        BtnDelName.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_address:
                        BtnDelAddress.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_tel:
                        BtnDelTel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_zip_code:
                        BtnDelZipCode.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.et_name:
                        BtnDelName.setVisibility(View.GONE);
                        break;
                    case R.id.et_address:
                        BtnDelAddress.setVisibility(View.GONE);
                        break;
                    case R.id.et_tel:
                        BtnDelTel.setVisibility(View.GONE);
                        break;
                    case R.id.et_zip_code:
                        BtnDelZipCode.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Reads prov_city.json through the class loader and decodes it as UTF-8. Gson parses it into
     * Province objects, whose names and city names are copied into the static arrays at matching
     * indices. If the resource is absent, the arrays keep what they already held. If a read fails,
     * nothing is written, because parsing starts only after the whole stream is read. Malformed
     * JSON makes Gson throw a runtime exception that is not caught here.
     */
    private void initData() {
        InputStream in = getClass().getClassLoader().getResourceAsStream("prov_city.json");
        if (in != null) {
            int len = 0;
            byte[] buffer = new byte[4096];
            StringBuffer stringBuffer = new StringBuffer();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                // The bytes are collected first and decoded once at the end, so a multi-byte UTF-8
                // character split across two 4096-byte reads is still decoded whole.
                while ((len = in.read(buffer)) != -1) {

                    bytes.write(buffer, 0, len);
                }
                stringBuffer.append(bytes.toString("utf-8"));

                String data = stringBuffer.toString().trim();

                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<Province>>() {
                }.getType();
                LinkedList<Province> provinces = gson.fromJson(data, type);

                if (provinces != null) {
                    for (int i = 0; i < provinces.size(); i++) {
                        System.out.println("provinces.get(i).name =" + provinces.get(i).name
                                + "  :: " + provinces.get(i).cities.size());
                        // Each call writes the same indices, so repeated calls leave the same
                        // contents; slots beyond the parsed count keep their earlier values.
                        PROVINCES[i] = provinces.get(i).name;
                        for (int j = 0; j < provinces.get(i).cities.size(); j++) {
                            CITIES[i][j] = provinces.get(i).cities.get(j).name;
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True while the province wheel is being dragged. The change listener checks it so the city
     * wheel is rebuilt once, when scrolling stops, instead of on every item passed.
     */
    private boolean mScrolling = false;

    /**
     * Builds the two wheels, wires the province wheel's change, click and scroll events to refresh
     * the city wheel, and preselects the saved province and city.
     */
    private View initWheelDialog(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.fragment_city_dialog, null);
        mBtnOk = (Button) inflate.findViewById(R.id.btn_ok);
        mBtnCancle = (Button) inflate.findViewById(R.id.btn_cancle);
        mTvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        mWheelViewCity = (WheelView) inflate.findViewById(R.id.wheel_city);
        mWheelViewProvince = (WheelView) inflate.findViewById(R.id.wheel_province);

        mWheelViewProvince.setVisibleItems(5);
        mWheelViewProvince.setViewAdapter(new WheelCityAdapter(getActivity(), PROVINCES));

        mWheelViewCity.setVisibleItems(5);

        // 添加change事件
        mWheelViewProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!mScrolling) {
                    updateCities(newValue);
                }
            }
        });
        // 添加click事件
        mWheelViewProvince.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mWheelViewProvince.setCurrentItem(itemIndex, true);
                updateCities(itemIndex);
            }
        });
        // 添加滚动事件
        mWheelViewProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                mScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mScrolling = false;
                updateCities(mWheelViewProvince.getCurrentItem());
            }
        });
        mWheelViewCity.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mWheelViewCity.setCurrentItem(itemIndex, true);
            }
        });

        // Falls back to 上海 and 黄浦区 both when the key is missing and when it holds an empty string;
        // getString's default covers only the first case.
        String prov = mPreferences.getString("mi_prov", "上海");
        if (TextUtils.isEmpty(prov)) {
            prov = "上海";
        }
        int positionProv = 0;
        String city = mPreferences.getString("mi_city", "黄浦区");
        if (TextUtils.isEmpty(city)) {
            city = "黄浦区";
        }
        int positionCity = 0;
        // The linear search stops at the first null slot, and an unmatched name resets the index
        // to 0. For example, with 34 filled slots and no match, positionProv reaches 34 and is set
        // back to 0.
        while (positionProv < PROVINCES.length && PROVINCES[positionProv] != null
                && !PROVINCES[positionProv].equalsIgnoreCase(prov)) {
            positionProv++;
        }
        if (positionProv >= PROVINCES.length || PROVINCES[positionProv] == null) {
            positionProv = 0;
        }
        // The city search runs only in a province with at least one city, and it likewise resets
        // to 0 when the saved city is not in that row.
        if (CITIES[positionProv][positionCity] != null) {
            while (positionCity < CITIES[positionProv].length && CITIES[positionProv][positionCity] != null
                    && !CITIES[positionProv][positionCity].equalsIgnoreCase(city)) {
                positionCity++;
            }
            if (positionCity >= CITIES[positionProv].length || CITIES[positionProv][positionCity] == null) {
                positionCity = 0;
            }
        }
        updateCities(positionProv, positionCity);// 默认显示
        return inflate;
    }

    /**
     * Counts the non-blank entries of the row and copies that many from index 0, which relies on
     * names being packed at the front. For example, a row of 16 names followed by nulls gives a
     * 16-item adapter. The city selection then jumps to the first item with animation.
     */
    private void updateCities(int currentItem) {
        int length = 0;
        for (String str : CITIES[currentItem]) {
            if (str != null && !"".equals(str) && !" ".equals(str)) {
                length++;
            }
        }
        String[] tmp = new String[length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = CITIES[currentItem][i];
        }
        mWheelViewCity.setViewAdapter(new WheelCityAdapter(getActivity(), tmp));
        mWheelViewCity.setCurrentItem(0, true);
    }

    /**
     * Used for the initial state: sets the province without animation and selects the given city
     * instead of the first one.
     */
    private void updateCities(int currentProv, int currentCity) {
        mWheelViewProvince.setCurrentItem(currentProv);
        int length = 0;
        for (String str : CITIES[currentProv]) {
            if (str != null && !"".equals(str) && !" ".equals(str)) {
                length++;
            }
        }
        String[] tmp = new String[length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = CITIES[currentProv][i];
        }
        mWheelViewCity.setViewAdapter(new WheelCityAdapter(getActivity(), tmp));
        mWheelViewCity.setCurrentItem(currentCity);
    }

    /**
     * Builds one of three list dialogs on a shared layout. None of them has OK or cancel buttons,
     * which is why onActivityCreated skips wiring buttons for types 1, 2 and 17.
     */
    private View initPhotoAndGenderDialog(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.fragment_dialog, null);
        mTvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        mListView = (ListView) inflate.findViewById(R.id.lv_list);
        switch (mType) {
            case 1:

                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                        android.R.id.text1, DATA1) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Row text is set only when a new view is created; a recycled convertView
                        // is returned unchanged.
                        if (convertView == null) {
                            convertView = new TextView(getActivity());
                            ((TextView) convertView).setGravity(Gravity.CENTER);
                            ((TextView) convertView).setText(DATA1[position]);
                            ((TextView) convertView).setPadding(
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10));
                            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);// 设置字号
                        }
                        return convertView;
                    }
                };

                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Each row starts a screen for a result under its own request code: 13345
                        // for RuleActivity with flag 3, 234 for a gallery pick, and 3123 for the
                        // camera.
                        if (position == 0) {
                            Intent intent = new Intent(context, RuleActivity.class);
                            intent.putExtra("flag", 3);
                            startActivityForResult(intent, 13345);
                        }
                        if (position == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 234);
                        }
                        if (position == 2) {
                            // The camera is told to write the photo to a fixed file in external
                            // storage instead of returning it in the result, so the handler for
                            // request 3123 must read that file.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                            "cinemaFaceImage.jpg")));
                            startActivityForResult(intent, 3123);
                        }
                        // Runs for every position, so the last row (取消) only closes the dialog.
                        UserInfoModifyDialogFragment.this.dismiss();
                    }
                });
                break;
            case 2:

                mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                        android.R.id.text1, DATA2) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = new TextView(getActivity());
                            ((TextView) convertView).setGravity(Gravity.CENTER);
                            ((TextView) convertView).setText(DATA2[position]);
                            ((TextView) convertView).setPadding(
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10));
                            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);// 设置字号
                        }
                        return convertView;
                    }
                };

                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked text itself is the value. For example, picking 男 sends
                        // act=sex with that text URL-encoded; on success it is stored under mi_sex
                        // and shown in the host's gender view.
                        mSelectedText = parent.getAdapter().getItem(position).toString();
                        if (position == 2) {
                            cancle();
                        } else {
                            ok();
                        }
                    }
                });

                break;
            case 17:

                mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                        android.R.id.text1, DATA3) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = new TextView(getActivity());
                            ((TextView) convertView).setGravity(Gravity.CENTER);
                            ((TextView) convertView).setText(DATA3[position]);
                            ((TextView) convertView).setPadding(
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10),
                                    ActivityUtils.dip2px(getActivity(), 10));
                            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);// 设置字号
                        }
                        return convertView;
                    }
                };

                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both rows end in cancle(), which for type 17 only hides the keyboard and
                        // dismisses.
                        mSelectedText = parent.getAdapter().getItem(position).toString();
                        cancle();
                    }
                });

                break;
        }

        return inflate;
    }

    /**
     * Runs after onCreateView has filled the view fields. For type 12 there is no title or button;
     * instead the avatar is sized to the display and loads mi_photo through Volley, with the
     * default avatar as placeholder and error image. mToast is created here, and ModifyAsyncTask
     * relies on it existing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mType != 12) {
            mTvTitle.setText(mTitle);
            if (mType != 2 && mType != 1 && mType != 17) {
                mBtnOk.setOnClickListener(this);
                mBtnCancle.setOnClickListener(this);
            }
        } else {
            // Width and height both come from the default display, so the image covers the screen;
            // the tap listener set in initHeadImg closes it.
            img1.setLayoutParams(new LinearLayout.LayoutParams(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()));
            img1.setDefaultImageResId(R.drawable.ic_default_user);
            img1.setErrorImageResId(R.drawable.ic_default_user);
            // Created lazily on first use and kept in the static field for later instances.
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            ImageLoader imageLoader = new ImageLoader(sRequestQueue, new BitmapImageCache());

            img1.setImageUrl(mPreferences.getString("mi_photo", ""), imageLoader);
        }
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Shared handler for every view registered with this listener. Clear buttons empty their
     * field, cancel and the full-size avatar close through cancle(), OK goes through ok(), and
     * each share target shares before closing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_del_name:
                EtName.setText("");
                break;
            case R.id.ibtn_del_address:
                EtAddress.setText("");
                break;
            case R.id.ibtn_del_tel:
                EtTel.setText("");
                break;
            case R.id.ibtn_del_zip_code:
                EtZipCode.setText("");
                break;
            case R.id.btn_cancle:
            case R.id.iv_user_img1:// 用来关闭对话框
                cancle();
                break;
            case R.id.btn_set_default_address:// 设置为默认地址
                setDefaultAddress();
                break;
            case R.id.btn_ok:
                ok();
                break;
            case R.id.weixin:
                winxin();
                cancle();
                break;
            case R.id.people:
                people();
                cancle();
                break;
            case R.id.sina:
                sina();
                cancle();
                break;
            case R.id.sms:
                sms();
                cancle();
                break;
            default:
                break;
        }
    }

    /**
     * 将添加的某一项地址设置为默认地址
     */
    private void setDefaultAddress() {
        // Reachable only in type 6, the one kind that shows the set-default button. It sends the
        // address id and the account passed through RSAUtils.encrypt, falling back to a fixed
        // account string when mi_account is missing, and then closes while the request continues.
        ModifyAsyncTask asyncTask = new ModifyAsyncTask();
        String url = new String();
        String miAccount = mPreferences.getString("mi_account", "helloworld");
        url = "http://api.example/joke/setDefAddrJson.do"
                + "?id=" + addressItem.getId()
                + "&acc=" + RSAUtils.encrypt(miAccount);
        asyncTask.execute(url);
        dismiss();// 关闭对话框
    }

    /**
     * Validates the input for the current kind, sets mModifyType and, for most kinds,
     * mSelectedText, then dismisses and sends the request. A failed check shows a toast and
     * returns with the dialog still open so the field can be corrected.
     */
    private void ok() {
        cancleSoftBoard();
        if (mType == 2) {
            mModifyType = "sex";
        } else if (mType == 3) {
            mModifyType = "birth";
            // DatePicker months count from 0, so one is added, and month and day are zero-padded.
            // For example, year 1990, month index 4 and day 7 give "1990-05-07", the same form
            // onCreateView parses back.
            mSelectedText = mDatePicker.getYear()
                    + "-"
                    + ((mDatePicker.getMonth() + 1) < 10 ? "0" + (mDatePicker.getMonth() + 1)
                            : (mDatePicker.getMonth() + 1)) + "-"
                    + (mDatePicker.getDayOfMonth() < 10 ? "0" + mDatePicker.getDayOfMonth()
                            : mDatePicker.getDayOfMonth());
        } else if (mType == 4) {
            mModifyType = "area";
            String prov = PROVINCES[mWheelViewProvince.getCurrentItem()];

            String city = CITIES[mWheelViewProvince.getCurrentItem()][mWheelViewCity.getCurrentItem()];

            // Joined with @ so modifySuccess can split it again; for example, 上海 and 黄浦区 become
            // "上海@黄浦区". A name containing @ would split wrongly.
            mSelectedText = prov + "@" + city;
        }
        // 新增或修改地址的信息
        else if (mType == 5 || mType == 6) {
            // Both address kinds read their values from the form fields in modifyInfo, so
            // mSelectedText is not set here.
            mModifyType = "addaddress";
            if (TextUtils.isEmpty(EtName.getText())) {
                Toast.makeText(getActivity(), "姓名不可以为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(EtAddress.getText())) {
                Toast.makeText(getActivity(), "地址不可以为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(EtTel.getText())) {// 为空
                Toast.makeText(getActivity(), "电话不可以为空", Toast.LENGTH_SHORT).show();
                return;
            } else {// 不为空
                String tel = EtTel.getText().toString().trim();
                // The phone must be all digits, exactly 11 long, and match the pattern in
                // tv_phone_reg. find() accepts a match anywhere in the text, so the pattern
                // constrains the whole number only if it is anchored.
                if (!TextUtils.isDigitsOnly(tel)) {
                    Toast.makeText(getActivity(), "电话只能为数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tel.length() != 11) {
                    Toast.makeText(getActivity(), "手机号码的长度应该是11位", Toast.LENGTH_SHORT).show();
                    return;
                }

                String regExp = getString(R.string.tv_phone_reg);
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(tel);
                if (!m.find()) {
                    Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;// 结束
                }
            }

        }
        // 邮编不做处理

        // 修改昵称
        else if (mType == 9) {
            mModifyType = "name";
            if (TextUtils.isEmpty(EtName.getText())) {
                Toast.makeText(getActivity(), "昵称不可以为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is measured before trimming, so surrounding spaces count toward the
            // 14-character limit; for example, 15 characters are rejected.
            if (EtName.getText().length() > 14) {
                Toast.makeText(getActivity(), "昵称字数不得超过14个字", Toast.LENGTH_SHORT).show();
                return;// 结束
            }
            mSelectedText = EtName.getText().toString().trim();
        }
        // 修改手机号码
        else if (mType == 10) {
            mModifyType = "tel";
            // The first check returns on empty input, so phone is set below and the three rules
            // match those of the address phone.
            String phone = null;
            if (TextUtils.isEmpty(EtName.getText())) {
                Toast.makeText(getActivity(), "手机号码不可以为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(EtName.getText())) {// 为空
            } else {// 不为空
                phone = EtName.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(phone)) {
                if (!TextUtils.isDigitsOnly(phone)) {
                    Toast.makeText(getActivity(), "手机号码只可以为数字", Toast.LENGTH_SHORT).show();
                    return;// 结束
                }

                if (phone.length() != 11) {
                    Toast.makeText(getActivity(), "手机号码的长度应该是11位", Toast.LENGTH_SHORT).show();
                    return;// 结束
                }

                String regExp = getString(R.string.tv_phone_reg);
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(phone);
                if (!m.find()) {
                    Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;// 结束
                }
            }
            mSelectedText = EtName.getText().toString().trim();
        }
        // 修改密码
        else if (mType == 11) {
            // Both fields must be non-empty and equal after trimming, and the first must match
            // tv_password_reg; EtAddress serves as the confirmation field here.
            mModifyType = "pwd";
            if (TextUtils.isEmpty(EtName.getText())) {
                Toast.makeText(getActivity(), "密码不可以为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(EtAddress.getText()) ||
                    !(EtName.getText().toString().trim()).equals(EtAddress.getText().toString().trim())) {
                Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                return;// 结束
            }
            String regExp = getString(R.string.tv_password_reg);
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(EtName.getText().toString().trim());
            if (!m.find()) {
                Toast.makeText(getActivity(),
                        getString(R.string.tv_login_password)
                                + getString(R.string.tv_login_password_hint),
                        Toast.LENGTH_SHORT).show();
                return;// 结束
            }

            mSelectedText = EtName.getText().toString().trim();
        }

        // Type 6 passes the same checks as type 5; only the request kind differs.
        if (mType == 6) {
            mModifyType = "updateaddress";
        }
        // The dialog closes before the request starts. The progress dialog and toast used by
        // ModifyAsyncTask are held in fields and outlive the dismissal, and modifyInfo still reads
        // the form views.
        dismiss();
        modifyInfo(mSelectedText);
    }

    /**
     * Builds a GET URL for the kind. Type 5 inserts an address and type 6 updates the one with
     * addressItem's id. Every other kind goes to the field-update endpoint with act, the
     * URL-encoded value and the stored mi_id. Address requests pass the account through
     * RSAUtils.encrypt.
     */
    private void modifyInfo(String value) {
        ModifyAsyncTask asyncTask = new ModifyAsyncTask();
        String url = new String();
        String miAccount = mPreferences.getString("mi_account", "helloworld");

        // 增加地址
        if (mType == 5) {
            url = "http://api.example/joke/insertAddrJson.do"
                    + "?username=" + toUTF8(EtName.getText().toString())
                    + "&userAddr=" + toUTF8(EtAddress.getText().toString())
                    + "&telNum=" + toUTF8(EtTel.getText().toString())
                    + "&zipCode=" + toUTF8(EtZipCode.getText().toString())
                    + "&acc=" + RSAUtils.encrypt(miAccount);
        }// 修改已有地址
        else if (mType == 6) {
            url = "http://api.example/joke/updateAddrJson.do"
                    + "?id=" + addressItem.getId()
                    + "&username=" + toUTF8(EtName.getText().toString())
                    + "&userAddr=" + toUTF8(EtAddress.getText().toString())
                    + "&telNum=" + toUTF8(EtTel.getText().toString())
                    + "&zipCode=" + toUTF8(EtZipCode.getText().toString())
                    + "&acc=" + RSAUtils.encrypt(miAccount);
        } else {
            url = "http://passport.example/service/updateFieldJson.do"
                    + "?act=" + mModifyType
                    + "&value=" + toUTF8(value)
                    + "&userId=" + mPreferences.getString("mi_id", "");
        }
        asyncTask.execute(url);
    }

    /**
     * Percent-encodes in application/x-www-form-urlencoded form, so a space becomes + and &
     * becomes %26; for example, "a b&c" gives "a+b%26c". If UTF-8 were reported unsupported, the
     * text would be returned unencoded.
     */
    private String toUTF8(String str) {

        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 关闭IM
     */
    private void cancleSoftBoard() {
        // Hides the keyboard for whichever form fields this kind inflated; fields left null by
        // other layouts are skipped.
        InputMethodManager imm = (InputMethodManager) (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (EtName != null) {
            imm.hideSoftInputFromWindow(EtName.getWindowToken(), 0);
        }
        if (EtZipCode != null) {
            imm.hideSoftInputFromWindow(EtZipCode.getWindowToken(), 0);
        }
        if (EtTel != null) {
            imm.hideSoftInputFromWindow(EtTel.getWindowToken(), 0);
        }
        if (EtAddress != null) {
            imm.hideSoftInputFromWindow(EtAddress.getWindowToken(), 0);
        }

    }

    /**
     * 关闭IM
     */
    private void cancleSoftBoard(View view) {
        // Hides the keyboard attached to the given view's window.
        InputMethodManager imm = (InputMethodManager) (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Besides closing, the cancel path acts per kind: type 6 deletes the edited address, type 15
     * starts the app download and type 18 opens the address editor. The other kinds only hide the
     * keyboard and dismiss.
     */
    private void cancle() {
        cancleSoftBoard();
        // In type 6 the cancel button is labelled delete, so this removes the cached
        // defaultaddress preference and asks the server to delete this address id.
        if (mType == 6) {
            // 删除本地最新地址信息
            mPreferences.edit().remove("defaultaddress").commit();
            // 同时删除服务器端地址信息
            ModifyAsyncTask asyncTask = new ModifyAsyncTask();
            String url = new String();
            String miAccount = mPreferences.getString("mi_account", "helloworld");
            url = "http://api.example/joke/delAddrJson.do"
                    + "?id=" + addressItem.getId()
                    + "&acc=" + RSAUtils.encrypt(miAccount);
            asyncTask.execute(url);
        } else if (mType == 15) {
            AppItem appItem = new AppItem("2130837774", "http://download.example/app.apk", getString(R.string.app_name), "100",
                    "3M");
            appItem.setId(4);
            // downLoadMap is keyed by APK URL, and the entry is added right after the service
            // starts, so a second tap shows the already-queued message instead of starting the
            // same download again.
            if (JokeApplication.downLoadMap.get(appItem.apkUrl) == null) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("appitem", appItem);
                context.startService(intent);
                Toast.makeText(getActivity(), appItem.apkName + "开始下载", Toast.LENGTH_SHORT).show();
                JokeApplication.downLoadMap.put(appItem.apkUrl, appItem.apkUrl);
            } else {
                Toast.makeText(getActivity(), appItem.apkName + "已进入下载列表", Toast.LENGTH_SHORT).show();
            }
        } else if (mType == 18) {// 打开地址修改界面
            // Opens ModifyAddressActivity with flag 1, after which the dialog is dismissed as for
            // the other kinds.
            Intent intent = new Intent(context, ModifyAddressActivity.class);
            intent.putExtra("flag", 1);
            startActivity(intent);

        }
        dismiss();
    }

    /**
     * Created in onActivityCreated and reused for every message, with its text replaced before
     * each show.
     */
    private Toast mToast;

    /**
     * Runs one GET on a background thread and hands the body to handleModify on the main thread.
     * errMsg records why no body was returned, and onPostExecute shows it only when the result is
     * null.
     */
    public class ModifyAsyncTask extends AsyncTask<String, Void, String> {
        private String errMsg = null;
        private String error_encoding = "不支持的字符集编码";
        private String error_timeout = "连接超时";
        private String error_io = "I/O异常";
        private String error_500 = "服务器暂时不可用";

        /**
         * Returns the trimmed body for status 200, or null for every failure.
         */
        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            HttpURLConnection connection = null;
            InputStream in = null;
            if (params != null) {
                try {
                    // Delays each request by one second before connecting; an interrupt during the
                    // wait skips the request and leaves errMsg null, so no message is shown.
                    Thread.sleep(1000);
                    String url = params[0];
                    connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // Only status 200 is read; its bytes are gathered before being decoded as
                    // UTF-8. Any other status sets the server-unavailable message.
                    if (connection.getResponseCode() == 200) {
                        in = connection.getInputStream();
                        int len = 0;
                        byte[] buffer = new byte[1024];
                        StringBuffer stringBuffer = new StringBuffer();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        while ((len = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, len);
                        }
                        stringBuffer.append(bytes.toString("utf-8"));
                        System.out.println("stringBuffer = " + stringBuffer.toString().trim());
                        resultString = stringBuffer.toString().trim();
                    } else {
                        errMsg = error_500;// 响应码不是200时提示服务器不可用
                        System.out.println("出错");
                    }
                } catch (UnsupportedEncodingException e) {
                    errMsg = error_encoding;
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException extends IOException, so its catch must come before
                    // the IOException one to be reachable.
                    errMsg = error_timeout;
                    e.printStackTrace();
                } catch (IOException e) {
                    errMsg = error_io;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The stream and the connection are released whatever the outcome, including
                    // when the connection was never opened.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return resultString;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog is up for the
            // whole request.
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == null) {
                // 弹出错误信息
                if (errMsg != null) {
                    mToast.setText(errMsg);
                    mToast.show();
                }

            } else {
                // 解析返回的json数据
                try {
                    // An empty 200 body gives "" rather than null; JSONObject rejects it, so it is
                    // reported as malformed JSON.
                    JSONObject response = new JSONObject(result);
                    handleModify(response);
                } catch (JSONException e) {
                    // 服务器端返回的不是标准json格式数据的错误
                    mToast.setText("服务器端返回的不是格式良好的json数据");
                    mToast.show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats the call as successful when result is "1" or errCode is "1" ignoring case; missing
     * keys default to "0". On failure, kinds other than 5 and 6 pass errMsg through
     * RSAUtils.decrypt and keep only the part before the first <br/>, so "A<br/>B" shows as "A";
     * an empty errMsg becomes a generic failure text. On success the value is stored, and for
     * address kinds the host, which must be a RuleActivity, is told to update.
     */
    private void handleModify(JSONObject response) {
        if (response != null) {
            String result = response.optString("result", "0");// 成功返回1
            String errCode = response.optString("errCode", "0");// 成功返回1

            if (!"1".equals(result)
                    && !(errCode.equalsIgnoreCase("1"))) {
                String errMsg = response.optString("errMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    if (mType != 5 &&
                            mType != 6) {
                        String tmp = RSAUtils.decrypt(errMsg);
                        if (tmp != null) {
                            tmp = tmp.split("<br/>")[0];
                        }
                        errMsg = "修改失败,失败原因 :: " + tmp;
                    }
                } else {
                    errMsg = "修改失败";
                }
                mToast.setText(errMsg);
                mToast.show();
            } else {
                modifySuccess(mSelectedText);
                if (mType == 5 ||
                        mType == 6) {
                    ((RuleActivity) context).update();
                }
            }
        }
    }

    /**
     * Persists the new value under the key for mModifyType and mirrors it into the host's view.
     * Kinds without a branch here, the addresses and the password, store nothing locally. The
     * gender, birthday and area views are null-checked; the phone and nickname views are not.
     */
    private void modifySuccess(String newValue) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if ("sex".equals(mModifyType)) {
            editor.putString("mi_sex", newValue).commit();
            if (mTvUserGender != null) {
                mTvUserGender.setText(mSelectedText);
            }
        } else if ("birth".equals(mModifyType)) {
            editor.putString("mi_birthday", newValue).commit();

            if (mTvUserBirthday != null && newValue != null && newValue.split("-").length > 1) {
                mTvUserBirthday.setText(newValue);
            }
        } else if ("area".equals(mModifyType)) {
            System.out.println("城市 =" + newValue);
            // For example, "上海@黄浦区" is saved as mi_prov 上海 and mi_city 黄浦区 and shown as "上海-黄浦区".
            editor.putString("mi_prov", newValue.split("@")[0]).commit();
            editor.putString("mi_city", newValue.split("@")[1]).commit();
            if (mTvUserArea != null && newValue != null && newValue.split("@").length > 1) {
                String tmp = newValue.split("@")[0] + "-" + newValue.split("@")[1];
                mTvUserArea.setText(tmp);
            }
        } else if ("tel".equalsIgnoreCase(mModifyType)) {
            mPreferences.edit().putString("mi_telnum", newValue).commit();
            mTvUserPhone.setText(newValue);
        } else if ("name".equalsIgnoreCase(mModifyType)) {
            mPreferences.edit().putString("mi_nickname", newValue).commit();
            mTvUserNickName.setText(newValue);
        }

    }

    /**
     * Shares shareContent with the fixed download link to the target named by Wechat.NAME through
     * ShareUtil.
     */
    private void winxin() {
        ShareUtil.getInstance().share(shareContent, "",
                getActivity(), Wechat.NAME, "http://share.example/app.htm");
    }

    /**
     * Same share as winxin, sent to the target named by WechatMoments.NAME.
     */
    private void people() {
        ShareUtil.getInstance().share(shareContent, "",
                getActivity(), WechatMoments.NAME, "http://share.example/app.htm");
    }

    /**
     * Same share as winxin, sent to the target named by SinaWeibo.NAME.
     */
    private void sina() {
        ShareUtil.getInstance().share(shareContent, "",
                getActivity(), SinaWeibo.NAME, "http://share.example/app.htm");
    }

    /**
     * For the sms target the link is appended to the text itself, and the link argument is left
     * empty.
     */
    private void sms() {
        ShareUtil.getInstance().share(shareContent +
                "http://share.example/app.htm", "",
                getActivity(), "sms", "");
    }
}

/*
 * Screen that edits an existing address or adds a new one, chosen by the int extra "flag" (0 edit,
 * 1 add). In edit mode, onCreate parses the "item" extra as JSON into addressItem before initView
 * fills the fields from it, so that parse has to come first. Each field has a clear icon whose
 * visibility follows whether the field is empty, driven by MyTextWatch. Save, delete and
 * set-default each build a GET URL from addressItem's id and the user account, call DataRetrieve
 * on a new thread, and post 1 or 2 to mHandler. mHandler then shows the outcome on the main thread
 * and, on 1, hides the keyboard and closes the screen.
 */
package com.torvenix.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvenix.bll.DataRetrieve;
import com.torvenix.entity.Address;
import com.torvenix.entity.UpDownResult;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.UserUtils;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every button and icon on the screen; onClick tells them apart by view
 * id.
 */
public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIbtnDelName;
    private ImageView mIbtnDelAddress;
    private ImageView mIbtnDelTel;
    private ImageView mIbtnDelZipCode;
    private EditText mEtName;
    private EditText mEtAddress;
    private EditText mEtTel;
    private EditText mEtZipCode;
    private TextView mTitle;
    private TextView mTvSetDefaultAddress;
    private TextView mTvDelete;
    private ImageButton mIbtnTopBack;
    private Button mBtnRegisterLoginSave;

    /**
     * In add mode, or when the "item" JSON fails to parse, this starting instance is kept, so
     * initView fills only fields whose getters return non-empty text, and its id is what the
     * insert URL sends.
     */
    private Address addressItem = new Address();
    /**
     * 0表示编辑，1表示新增地址
     */
    private int flag = 0;

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity,
     * normally the main thread. That lets the worker threads below post results that then touch
     * the UI. Only what == 1 counts as success; 2, or any other value, shows the failure toast and
     * leaves the screen open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(ModifyAddressActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                cancleSoftBoard();
                finish();
            } else {
                Toast.makeText(ModifyAddressActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        ActivityUtils.getInstance().pushActivity(ModifyAddressActivity.this);
        // A missing extra defaults to 0, so an intent without "flag" is handled as edit mode and
        // reads "item".
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {

            try {
                // opt* calls replace missing keys with "" or 0 rather than throwing; only
                // malformed JSON reaches the catch, where the trace is printed and addressItem
                // keeps its empty starting value.
                JSONObject obj = new JSONObject(getIntent().getStringExtra("item"));
                addressItem = new Address(obj.optString("id", ""), obj.optInt("state", 0),
                        obj.optString("username", ""), obj.optString("userId", ""), obj.optString(
                        "userAddr", ""), obj.optString("telNum", ""), obj.optString("qq", ""),
                        obj.optString("zipCode", ""), obj.optInt("addTime", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // initView must run first, because initListener dereferences the view fields it assigns.
        initView();
        initListener();
    }

    private void initListener() {
        mIbtnDelName.setOnClickListener(this);
        mIbtnDelAddress.setOnClickListener(this);
        mIbtnDelTel.setOnClickListener(this);
        mIbtnDelZipCode.setOnClickListener(this);
        // onClick has no case for the EditText ids, so clicks on the text fields fall through to
        // its default branch.
        mEtName.setOnClickListener(this);
        mEtAddress.setOnClickListener(this);
        mEtTel.setOnClickListener(this);
        mEtZipCode.setOnClickListener(this);

        // Each watcher is given its own EditText so onTextChanged can switch on that view's id and
        // toggle the matching clear icon.
        mEtName.addTextChangedListener(new MyTextWatch(mEtName));
        mEtAddress.addTextChangedListener(new MyTextWatch(mEtAddress));
        mEtTel.addTextChangedListener(new MyTextWatch(mEtTel));
        mEtZipCode.addTextChangedListener(new MyTextWatch(mEtZipCode));

        mTvSetDefaultAddress.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mIbtnTopBack.setOnClickListener(this);
        mBtnRegisterLoginSave.setOnClickListener(this);
    }

    private void initView() {
        mIbtnDelName = (ImageView) findViewById(R.id.ibtn_del_name);
        mIbtnDelAddress = (ImageView) findViewById(R.id.ibtn_del_address);
        mIbtnDelTel = (ImageView) findViewById(R.id.ibtn_del_tel);
        mIbtnDelZipCode = (ImageView) findViewById(R.id.ibtn_del_zip_code);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mEtTel = (EditText) findViewById(R.id.et_tel);
        mEtZipCode = (EditText) findViewById(R.id.et_zip_code);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mTvSetDefaultAddress = (TextView) findViewById(R.id.btn_set_default_address);
        mTvDelete = (TextView) findViewById(R.id.btn_cancle);
        mIbtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
        mBtnRegisterLoginSave = (Button) findViewById(R.id.btn_register_login_save);

        // The title uses the same string resource in both modes.
        mTitle.setText(R.string.tv_user_see_rule_4);

        // A flag other than 0 or 1 leaves the button text from the layout and keeps delete and
        // set-default visible.
        if (flag == 0) {
            mBtnRegisterLoginSave.setText("修改");
        } else if (flag == 1) {
            mBtnRegisterLoginSave.setText("添加");
            mTvDelete.setVisibility(View.GONE);
            mTvSetDefaultAddress.setVisibility(View.GONE);
        }
        mBtnRegisterLoginSave.setVisibility(View.VISIBLE);

        // The watchers are attached only later, in initListener, so setText here fires no watcher;
        // each clear icon is therefore made visible by hand when its field is prefilled.
        if (!TextUtils.isEmpty(addressItem.getUserAddr())) {
            mEtAddress.setText(addressItem.getUserAddr());
            mIbtnDelAddress.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(addressItem.getUsername())) {
            mEtName.setText(addressItem.getUsername());
            mIbtnDelName.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(addressItem.getTelNum())) {
            mEtTel.setText(addressItem.getTelNum());
            mIbtnDelTel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(addressItem.getZipCode())) {
            mEtZipCode.setText(addressItem.getZipCode());
            mIbtnDelZipCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps a field's clear icon in step with its text: VISIBLE when non-empty, GONE when empty.
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    public class MyTextWatch implements TextWatcher {
        private View view;

        public MyTextWatch(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole current text, not just the change, so deleting the last character
            // gives an empty s and hides the icon.
            if (!TextUtils.isEmpty(s)) {
                switch (view.getId()) {
                    case R.id.et_name:
                        mIbtnDelName.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_address:
                        mIbtnDelAddress.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_tel:
                        mIbtnDelTel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_zip_code:
                        mIbtnDelZipCode.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            } else {
                switch (view.getId()) {
                    case R.id.et_name:
                        mIbtnDelName.setVisibility(View.GONE);
                        break;
                    case R.id.et_address:
                        mIbtnDelAddress.setVisibility(View.GONE);
                        break;
                    case R.id.et_tel:
                        mIbtnDelTel.setVisibility(View.GONE);
                        break;
                    case R.id.et_zip_code:
                        mIbtnDelZipCode.setVisibility(View.GONE);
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
     * 隐藏输入法
     */
    private void cancleSoftBoard() {
        // Hides the keyboard through each field's window token; the null checks let this run even
        // if initView has not yet assigned the fields.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEtName != null) {
            imm.hideSoftInputFromWindow(mEtName.getWindowToken(), 0);
        }
        if (mEtZipCode != null) {
            imm.hideSoftInputFromWindow(mEtZipCode.getWindowToken(), 0);
        }
        if (mEtTel != null) {
            imm.hideSoftInputFromWindow(mEtTel.getWindowToken(), 0);
        }
        if (mEtAddress != null) {
            imm.hideSoftInputFromWindow(mEtAddress.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 清除姓名
             */
            case R.id.ibtn_del_name:
                // Setting "" fires MyTextWatch with empty text, which hides this same clear icon;
                // the other three clear cases work the same way.
                mEtName.setText("");
                break;
            /**
             * 清除地址
             */
            case R.id.ibtn_del_address:
                mEtAddress.setText("");
                break;
            /**
             * 清除电话
             */
            case R.id.ibtn_del_tel:
                mEtTel.setText("");
                break;
            /**
             * 清除邮政编码
             */
            case R.id.ibtn_del_zip_code:
                mEtZipCode.setText("");
                break;
            /**
             * 删除地址
             */
            case R.id.btn_cancle:
                // The request runs on a new thread because Android rejects network calls on the
                // main thread. Only the stored id and the account are sent, not the edited field
                // values.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = "http://api.example/joke/delAddrJson.do?id="
                                + addressItem.getId() + "&acc="
                                + UserUtils.getAccount(ModifyAddressActivity.this);
                        String resObj = DataRetrieve.getServiceObjectString(url);
                        // DataRetrieve's "" or "error" replies count as failure; any other text is
                        // parsed by fastjson into UpDownResult, and only the result string "1"
                        // counts as success.
                        if (!"".equals(resObj) && !"error".equals(resObj)) {
                            UpDownResult upDownResult = JSON.parseObject(resObj,
                                    UpDownResult.class);
                            if ("1".equals(upDownResult.getResult())) {
                                // what 1 makes the handler show the success toast, hide the
                                // keyboard and finish this screen.
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }).start();
                break;
            /**
             * 设置为默认地址
             */
            case R.id.btn_set_default_address:
                // Marks the stored address as the default, using the same URL shape and reply
                // handling as delete.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = "http://api.example/joke/setDefAddrJson.do?id="
                                + addressItem.getId() + "&acc="
                                + UserUtils.getAccount(ModifyAddressActivity.this);
                        String resObj = DataRetrieve.getServiceObjectString(url);
                        if (!"".equals(resObj) && !"error".equals(resObj)) {
                            UpDownResult upDownResult = JSON.parseObject(resObj,
                                    UpDownResult.class);
                            if ("1".equals(upDownResult.getResult())) {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                                // The static JokeApplication.addressAdded flag is set true only on
                                // a "1" reply and false on any other parsed reply; when the reply
                                // is "" or "error" it is left as it was.
                                JokeApplication.addressAdded = true;
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                                JokeApplication.addressAdded = false;
                            }
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }).start();
                break;
            // Closes the screen, then hides the keyboard from the fields' window tokens.
            case R.id.ibtn_top_back:
                finish();
                cancleSoftBoard();
                break;
            /**
             * 修改或者添加
             */
            case R.id.btn_register_login_save:
                // examEmpty has already shown a toast for the first problem it found, so a false
                // result simply sends nothing.
                if (examEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // flag 1 calls the insert endpoint and flag 0 the update endpoint,
                            // with identical parameters. Name, address and zip code are
                            // URL-encoded as UTF-8 after trimming. The telephone is appended as
                            // is, since validation has already limited it to 11 digits.
                            String url = null;
                            try {
                                if (flag == 1) {
                                    url = "http://api.example/joke/insertAddrJson.do?id="
                                            + addressItem.getId()
                                            + "&acc="
                                            + UserUtils
                                            .getAccount(ModifyAddressActivity.this)
                                            + "&username="
                                            + URLEncoder.encode(mEtName.getText()
                                            .toString().trim(),
                                            "UTF-8")
                                            + "&userAddr="
                                            + URLEncoder.encode(mEtAddress.getText()
                                            .toString().trim(),
                                            "UTF-8")
                                            + "&telNum="
                                            + mEtTel.getText().toString().trim()
                                            + "&zipCode="
                                            + URLEncoder.encode(mEtZipCode.getText().toString()
                                            .trim(),
                                            "UTF-8");
                                } else if (flag == 0) {
                                    url = "http://api.example/joke/updateAddrJson.do?id="
                                            + addressItem.getId()
                                            + "&acc="
                                            + UserUtils
                                            .getAccount(ModifyAddressActivity.this)
                                            + "&username="
                                            + URLEncoder.encode(mEtName.getText()
                                            .toString().trim(),
                                            "UTF-8")
                                            + "&userAddr="
                                            + URLEncoder.encode(mEtAddress.getText()
                                            .toString().trim(),
                                            "UTF-8")
                                            + "&telNum="
                                            + mEtTel.getText().toString().trim()
                                            + "&zipCode="
                                            + URLEncoder.encode(mEtZipCode.getText().toString()
                                            .trim(),
                                            "UTF-8");
                                }
                                // Field values are read here, on the worker thread, after the
                                // click, so the request sends whatever the fields hold when this
                                // line runs.
                                String resObj = DataRetrieve.getServiceObjectString(url);
                                if (!"".equals(resObj) && !"error".equals(resObj)) {
                                    UpDownResult upDownResult = JSON.parseObject(resObj,
                                            UpDownResult.class);
                                    if ("1".equals(upDownResult.getResult())) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(2);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 检验输入的信息是否为空
     *
     * @return true表示合法，false表示不合法
     */
    private boolean examEmpty() {
        // This local flag shadows the mode field of the same name and means "input valid". It
        // starts false and becomes true only in the innermost success branch.
        boolean flag = false;
        // Checks run in a fixed order (name, address, then phone), and only the first failure is
        // reported. Zip code is not checked, so it may be sent empty.
        if (TextUtils.isEmpty(mEtName.getText())) {
            Toast.makeText(this, "姓名不可以为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEtAddress.getText())) {
            Toast.makeText(this, "地址不可以为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEtTel.getText())) {
            Toast.makeText(this, "电话不可以为空", Toast.LENGTH_SHORT).show();
        } else {
            // Emptiness was tested on the raw text but the checks below use the trimmed text. An
            // all-space phone passes isEmpty, trims to "", passes isDigitsOnly (no characters to
            // fail), and stops at the length check with 0 != 11.
            String tel = mEtTel.getText().toString().trim();
            // isDigitsOnly tests each character with Character.isDigit, so "138-0000-0000" fails
            // here before the length check.
            if (!TextUtils.isDigitsOnly(tel)) {
                Toast.makeText(ModifyAddressActivity.this, "电话只能为数字", Toast.LENGTH_SHORT).show();
            } else if (tel.length() != 11) {
                Toast.makeText(ModifyAddressActivity.this, "手机号码的长度应该是11位", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The pattern comes from a string resource. find() accepts a match anywhere in
                // tel, so the whole number must match only if the pattern itself is anchored.
                Pattern p = Pattern.compile(getString(R.string.tv_phone_reg));
                Matcher matcher = p.matcher(tel);
                if (!matcher.find()) {
                    Toast.makeText(ModifyAddressActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    flag = true;
                }
            }
        }
        // True only when name, address and phone all passed; callers use it as the go-ahead to
        // build and send the save request.
        return flag;
    }
}

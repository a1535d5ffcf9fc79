/*
 * Shows one list screen whose title and rows depend on the integer "flag" extra: fixed rule
 * sections, a score table, or lists loaded from the server (addresses, links, user info, a goods
 * exchange confirmation). onCreate reads the extras, sets up views and the first adapter. onResume
 * builds a request URL for the current flag and runs GetAddressDataTask. That task downloads and
 * parses the body according to flag, and its onPostExecute swaps in a TableScoreAdapter or handles
 * an action result. The flag field is shared state: click handlers and public helpers set it to 4,
 * 14 or 15 before starting a request, and onPostExecute sets it back to a list mode.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.RuleItem;
import com.torvenix.user.RuleAdapter;
import com.torvenix.user.TableScoreAdapter;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 标题
	private TextView mTvTitle;
	// 返回按钮
	private ImageButton mIBtnTopBack;
	// 右侧按钮
	public ImageView mIBtnTopRight;
	// 规则列表
	private ListView mListView;
	// 适配器
	private BaseAdapter mAdapter;
	// 规则列表项
	private ArrayList<RuleItem> mData;
	// 添加地址按钮
	private Button mBtnAddress;

	private Button mBtnAddressManage;

	private SharedPreferences mPrefence;

	private String userId;

	/**
	 * Mode selector, -1 when the extra is missing. Values 4, 14 and 15 mark an action request
	 * whose response only carries an errCode; 15 is also set while the exchange confirmation rows
	 * are already built.
	 */
	private int flag = -1;

	/**
	 * Written by the background step and read in onPostExecute; an empty value means the server
	 * reported errCode "1" for an action request.
	 */
	private String errorMsg;

	/**
	 * Image number used to build the stored photo path after a successful flag 4 request.
	 */
	private Integer mHeadImgNum;

	/**
	 * Cost of the selected goods, read from its "needIntegal" field and subtracted from the stored
	 * coin balance after a successful exchange.
	 */
	private int goods_coin;

	/**
	 * First visible row saved before opening the address editor, so the list can scroll back to it
	 * after the reload.
	 */
	private int currentListPosition = 0;

	/**
	 * True from sending an exchange request until its result is handled; onResume uses it to
	 * decide whether flag 15 should fall back to 12.
	 */
	private boolean exchanging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);

		ActivityUtils.getInstance().pushActivity(this);

		Intent intent = getIntent();
		// Must be read before initView and initData, because both switch on it.
		flag = intent.getIntExtra("flag", -1);
		userId = intent.getStringExtra("userId");

		// Views must exist before listeners are attached. For flags 1, 2, 3, 8, 11 and 12,
		// initData leaves mAdapter unset, so the list stays empty until onResume's task installs
		// an adapter.
		initView();
		setListener();
		initData();
		mListView.setAdapter(mAdapter);

	}

	// 设置监听器
	private void setListener() {
		mIBtnTopBack.setOnClickListener(this);
		mIBtnTopRight.setOnClickListener(this);
		mBtnAddress.setOnClickListener(this);
		mBtnAddressManage.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	// 初始化数据
	private void initData() {
		// The empty cases fall through to break because those lists come from the server in
		// onResume. Flag 0 uses a string array resource. Flag 13 starts with one null row that the
		// loaded user info replaces. Any other value, including -1, builds four local rule
		// sections.
		switch (flag) {
		case 1:

		case 2:

		case 3:

		case 8:

		case 11:

		case 12:

			break;

		case 0:
			mAdapter = new TableScoreAdapter(Arrays.asList(getResources()
					.getStringArray(R.array.table_score_detail)), this, 0);
			mListView.setDividerHeight(0);
			break;

		case 13:
			mAdapter = new TableScoreAdapter(Arrays.asList((String) null),
					this, flag);
			break;
		default:
			mData = new ArrayList<RuleItem>();
			String app_name = getString(R.string.app_name);
			RuleItem integralRuleItem = new RuleItem(app_name + "积分和招财币获取规则",
					getResources().getStringArray(R.array.integral_rule));
			RuleItem functionRuleItem = new RuleItem("积分和招财币用途",
					getResources().getStringArray(R.array.function_rule));
			RuleItem priorityRuleItem = new RuleItem(app_name + "发布通过优先级",
					getResources().getStringArray(R.array.priority_rule));
			RuleItem standardRuleItem = new RuleItem(app_name + "不通过标准",
					getResources().getStringArray(R.array.standard_rule));
			mData.add(integralRuleItem);
			mData.add(functionRuleItem);
			mData.add(priorityRuleItem);
			mData.add(standardRuleItem);

			mAdapter = new RuleAdapter(mData, this);
			break;
		}
	}

	// 初始化View
	private void initView() {
		// A non-null userId extra is persisted under "userId" in the package-named preferences,
		// which are also read later for "mi_account".
		mPrefence = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		if (userId != null) {
			mPrefence.edit().putString("userId", userId).commit();
		}
		mListView = (ListView) findViewById(R.id.lv_list);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mIBtnTopRight = (ImageView) findViewById(R.id.ibtn_top_right);
		// The top-right view ends up GONE, with the icon already set.
		mIBtnTopRight.setVisibility(View.VISIBLE);
		mIBtnTopRight.setImageResource(R.drawable.ic_user);
		mIBtnTopRight.setVisibility(View.GONE);
		mBtnAddress = (Button) findViewById(R.id.btn_address);
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mBtnAddressManage = (Button) findViewById(R.id.btn_register_login_save);

		// Flag 2 keeps the layout's default title. Flags 1 and 11 also show the add-address
		// button.
		switch (flag) {
		case 1:
			mTvTitle.setText(R.string.tv_user_see_rule_5);
			mBtnAddress.setVisibility(View.VISIBLE);
			break;
		case 2:

			break;
		case 11:
			mTvTitle.setText(R.string.tv_user_see_rule_3);
			mBtnAddress.setVisibility(View.VISIBLE);
			break;
		case 0:
			mTvTitle.setText(R.string.tv_user_see_rule_2);
			break;
		case 3:
			mTvTitle.setText(R.string.tv_recommend_head_img);
			break;
		case 8:
			mTvTitle.setText(R.string.tv_user_hot_event);
			break;
		case 12:
			mTvTitle.setText(R.string.btn_user_exchange_prize);
			break;

		case 13:
			mTvTitle.setText(R.string.tv_private_center);
			break;

		default:
			mTvTitle.setText(R.string.tv_user_see_rule_1);
			break;
		}
	}

	// 点击事件的监听
	@Override
	public void onClick(View v) {
		// Row taps are handled in onItemClick, not here.
		switch (v.getId()) {

		case R.id.btn_address:
			addAddress();
			break;
		case R.id.ibtn_top_back:
			back();
			break;
		case R.id.ibtn_top_right:
			topRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the screen into address-list mode 2 and hides both address buttons.
	 */
	private void manageAddress() {
		mTvTitle.setText(R.string.tv_user_see_rule_4);
		flag = 2;
		mListView.setOnItemClickListener(this);
		mBtnAddressManage.setVisibility(View.GONE);
		mBtnAddress.setVisibility(View.GONE);
	}

	/**
	 * Opens the editor with flag 1. When this screen resumes, onResume reloads the address list
	 * for flags 1, 2 and 11.
	 */
	private void addAddress() {
		Intent intent = new Intent(this, ModifyAddressActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);

	}

	private void topRight() {
		back();
	}

	// 返回
	private void back() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = null;

		// Modes -1 and 0 show local data only, so no request is made.
		if (flag == -1 || flag == 0) {
			return;
		}

		// 兑换请求结束后只恢复状态，不重新加载
		if (flag == 15) {
			// A pending exchange keeps 15 so onPostExecute recognises its result. Otherwise return
			// to 12 without reloading, for example after onActivityResult has already rebuilt the
			// rows from a picked address.
			if (!exchanging) {
				flag = 12;
			}
			return;
		}

		// Address modes need a stored "mi_account"; without it nothing is loaded.
		if (flag == 1 || flag == 2 || flag == 11) {
			SharedPreferences pref = this.getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			String account = pref.getString("mi_account", null);
			if (account == null) {
				System.out.println("用户没有登录");
				return;
			}
			// Requests the first page of 15. If the response reports a larger total, the
			// background step requests again with ps set to that total.
			url = "http://api.jokeapp.example/joke/" + "addrListJson.do?" + "p=1&" + "acc="
					+ RSAUtils.encrypt(account) + "&" + "ps=15";
		} else if (flag == 3) {
			url = "http://api.jokeapp.example/" + "photo.json";
		} else if (flag == 8) {
			url = "http://api.jokeapp.example/joke/" + "getLink.htm?id=3965";
		} else if (flag == 9) {
			url = "http://api.jokeapp.example/joke/" + "userInfoJson.do?" + "id=" + userId
					+ "&" + "acc="
					+ RSAUtils.encrypt(mPrefence.getString("mi_account", ""));
		} else if (flag == 13) {
			url = "http://api.jokeapp.example/joke/" + "userInfoJson.do?" + "id=" + userId
					+ "&" + "acc="
					+ RSAUtils.encrypt(mPrefence.getString("mi_account", ""));
		} else if (flag == 12) {
			url = "http://api.jokeapp.example/joke/" + "addressJson.do?" + "acc="
					+ RSAUtils.encrypt(mPrefence.getString("mi_account", ""));
		}

		new GetAddressDataTask().execute(url);

	}

	/**
	 * Public way to rerun onResume's reload for the current flag.
	 */
	public void update() {
		onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (flag == 1) {
			// In flag 1, each row is an address string, which is handed to the editor as "item".
			String item = (String) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, ModifyAddressActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
			currentListPosition = mListView.getFirstVisiblePosition();
		} else if (flag == 8) {
			Intent intent;
			try {
				intent = new Intent(this, OAuthWebViewActivity.class);
				JSONObject obj = new JSONObject(parent.getItemAtPosition(
						position).toString());
				// A link row opens in the web view only when its "searchLabel" is "1"; otherwise a
				// toast says the event has ended.
				if (!TextUtils.isEmpty(obj.optString("searchLabel"))
						&& obj.optString("searchLabel").equals("1")) {
					intent.putExtra("type", 2);
					intent.putExtra("title", obj.optString("title"));
					intent.putExtra("url", obj.optString("linkUrl"));
					startActivity(intent);
				} else
					Toast.makeText(RuleActivity.this, "本活动已结束,敬请期待下期活动",
							Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flag == 11) {
			// Flag 11 is picker mode. The chosen row goes back in this screen's own intent with
			// RESULT_CANCELED, which the caller's onActivityResult checks for.
			getIntent().putExtra("item", (String) parent.getItemAtPosition(position));
			setResult(RESULT_CANCELED, getIntent());
			RuleActivity.this.finish();
		} else if (flag == 12) {

			// Flag 12 shows either 2 rows (goods, add address) when no address is saved, or 3 rows
			// (address, goods, confirm). Tapping the address row or the add row opens a picker;
			// tapping confirm sends the exchange.
			if (parent.getCount() == 2) {
				if (position == 1) {
					Intent i = new Intent(this, RuleActivity.class);
					i.putExtra("flag", 11);
					startActivityForResult(i, 0);
				}
			} else if (parent.getCount() == 3) {
				if (position == 0) {
					Intent i = new Intent(this, RuleActivity.class);
					i.putExtra("flag", 11);
					i.putExtra("item", parent.getItemAtPosition(position)
							.toString());
					startActivityForResult(i, 0);
				} else if (position == 2) {
					try {
						JSONObject goods = new JSONObject(parent
								.getItemAtPosition(1).toString());
						JSONObject address = new JSONObject(parent
								.getItemAtPosition(0).toString());
						// Row 1 holds the goods JSON and row 0 the address JSON; both ids go into
						// the query string.
						goods_coin = goods.optInt("needIntegal");
						String url = "http://api.jokeapp.example/joke/"
								+ "exchangeJson.do?goods_id="
								+ goods.optString("id") + "&acc="
								+ RSAUtils.encrypt(mPrefence.getString(
										"mi_account", "")) + "&addressId"
								+ ("=" + address.optString("id"));
						// Set before execute, so the background step only reads errCode and
						// returns null, and onPostExecute treats the result as an exchange
						// outcome.
						flag = 15;
						exchanging = true;
						new GetAddressDataTask().execute(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_CANCELED reply that carries data holds the picked address. With 3 rows only row
		// 0 is replaced. With 2 rows a new 3-row list is built from the address, the "goods" extra
		// and the confirm label. Flag 15 makes the following onResume skip the reload and switch
		// to 12.
		if (requestCode == 0 && resultCode == RESULT_CANCELED
				&& data != null) {
			flag = 15;
			List<String> list = ((TableScoreAdapter) mAdapter).getData();
			if (list.size() == 3) {
				list.set(0, data.getStringExtra("item"));
			} else if (list.size() == 2) {
				list = Arrays.asList(data.getStringExtra("item"), getIntent()
						.getStringExtra("goods"), "确定");
			}
			((TableScoreAdapter) mAdapter).setData(list);
		}
		// Returning without data while the confirmation rows exist also avoids a reload that would
		// rebuild them.
		if (data == null && mAdapter.getCount() == 3) {
			flag = 15;
		}

	}

	/**
	 * Runs one GET per execute. The parsing branch is chosen by the activity's flag at the time
	 * the background step runs, and the result is applied on the UI thread.
	 */
	public class GetAddressDataTask extends AsyncTask<String, Void, List<String>> {

		@Override
		protected List<String> doInBackground(String... param) {
			String uri = param[0];
			List<String> mData;
			HttpURLConnection conn = null;
			InputStream in = null;
			// Preset to the generic failure text; it is cleared only when an action response
			// reports errCode "1".
			errorMsg = "请求失败";

			try {
				URL url = new URL(uri);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(20000);
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {

					in = conn.getInputStream();
					byte[] buffer = new byte[1024 * 4];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					StringBuffer sb = new StringBuffer();
					int len = -1;
					// The whole body is buffered before decoding as UTF-8, so multi-byte
					// characters split across 4 KB reads decode correctly.
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					sb.append(new String(bos.toByteArray(), "UTF-8"));
					if (sb != null && sb.toString().trim().length() > 0) {
						mData = new ArrayList<String>();
						// A missing errCode defaults to "0" and counts as failure. Returning null
						// makes onPostExecute keep the current adapter.
						if (flag == 4 || flag == 14 || flag == 15) {
							JSONObject obj = new JSONObject(sb.toString()
									.trim());
							String code = obj.optString("errCode", "0");
							if ("1".equalsIgnoreCase(code)) {
								errorMsg = "";
							} else {
								errorMsg = obj.optString("errMsg");
							}
							return null;
						} else if (flag == 3) {
							JSONArray array = new JSONArray(sb.toString()
									.trim());
							for (int i = 0; i < array.length(); i++) {
								mData.add(array.optString(i).toString().trim());
							}
						} else if (flag == 13) {
							JSONObject obj = new JSONObject(sb.toString()
									.trim());
							// The top-level "relation" is copied into the user object so the
							// adapter receives one JSON string.
							JSONObject user = obj.optJSONObject("user");
							user.put("relation", obj.optString("relation"));
							mData.add(user.toString().trim());
						} else if (flag == 12) {
							String reuslt = sb.toString().trim();
							// An empty body or the literal text null means no saved address,
							// giving the 2-row layout. Otherwise the body becomes row 0 of the
							// 3-row layout.
							if (reuslt == null
									|| reuslt.equalsIgnoreCase("null")
									|| reuslt.length() <= 0) {
								mData.add(getIntent()
										.getStringExtra("goods"));
								mData.add("添加收货地址");
							} else {
								mData.add(sb.toString().trim());
								mData.add(getIntent().getStringExtra("goods"));
								mData.add("确定");
							}
							return mData;
						} else if (flag == 8) {
							JSONObject obj = new JSONObject(sb.toString()
									.trim());
							JSONArray array = obj.optJSONArray("item");
							int total = obj.optInt("total", 0);
							// If the page is short, the same link list is requested again with the
							// page size set to the total. For example, total 40 with 15 items
							// sends ps=40, and that response holds all 40 items, so the recursion
							// stops.
							if (total > array.length()) {
								// 数据不全时按总数重新请求
								sb = new StringBuffer(
										"http://api.jokeapp.example/joke/"
												+ "getLink.htm?id=3965"
												+ "&ps=" + total);
								return doInBackground(sb.toString());
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.optJSONObject(i);
									mData.add(json.toString().trim());

								}
							}
						} else {
							// Remaining modes, such as 1, 2, 9 and 11, expect an object with an
							// "items" array and a "total".
							JSONObject obj = new JSONObject(sb.toString()
									.trim());
							JSONArray array = obj.optJSONArray("items");
							int total = obj.optInt("total", 0);
							// Same re-request by total as for links, rebuilt with the stored
							// account.
							if (total > array.length()) {
								SharedPreferences pref = RuleActivity.this
										.getSharedPreferences(
												getPackageName(),
												Context.MODE_PRIVATE);
								String account = pref.getString("mi_account",
										null);
								// 数据不全时按总数重新请求
								sb = new StringBuffer(
										"http://api.jokeapp.example/joke/"
												+ "addrListJson.do?p=1&acc="
												+ RSAUtils.encrypt(account)
												+ "&ps=" + total);
								return doInBackground(sb.toString());
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.optJSONObject(i);
									mData.add(json.toString().trim());

								}
							}
						}
						return mData;
					}
				}
			} catch (MalformedURLException e) {
				errorMsg = "MalformedURLException异常";
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				errorMsg = "I/O异常";
				e.printStackTrace();
			} catch (JSONException e) {
				errorMsg = "JSONException异常";
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// After a failure, action modes still return null. List modes get an empty list, which
			// makes onPostExecute show the no-result toast.
			if (flag == 4 || flag == 14 || flag == 15) {
				return null;
			}
			mData = new ArrayList<String>();
			return mData;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);

			// A null result leaves the current adapter and rows in place.
			if (result != null) {
				mAdapter = new TableScoreAdapter(result, RuleActivity.this,
						flag);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(currentListPosition);
				if (mAdapter.getCount() == 0) {
					Toast.makeText(RuleActivity.this, R.string.no_result,
							Toast.LENGTH_SHORT).show();
				}
			}
			// On success the photo path is stored from mHeadImgNum. On either outcome the screen
			// closes with RESULT_CANCELED.
			if (flag == 4) {

				if (errorMsg == null || errorMsg.toString().trim().length() <= 0) {
					mPrefence
							.edit()
							.putString(
									"mi_photo",
									"http://api.jokeapp.example/images/joke/photo/"
											+ String.valueOf(mHeadImgNum) + ".png")
							.commit();
				} else {
					Toast.makeText(RuleActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
				setResult(RESULT_CANCELED);
				finish();
			} else if (flag == 14) {
				// Reset before checking the outcome, so later loads parse user info again. On
				// success the relation in row 0 swaps 1↔3 and 2↔4; for example, "2" becomes "4".
				flag = 13;
				if (errorMsg == null || errorMsg.toString().trim().length() <= 0) {
					try {
						List<String> list = ((TableScoreAdapter) mAdapter)
								.getData();

						String item = list.get(0);
						JSONObject obj = new JSONObject(item);
						String relation = obj.optString("relation");
						if (relation.equalsIgnoreCase("1")) {
							obj.put("relation", "3");
						} else if (relation.equalsIgnoreCase("2")) {
							obj.put("relation", "4");
						} else if (relation.equalsIgnoreCase("3")) {
							obj.put("relation", "1");
						} else if (relation.equalsIgnoreCase("4")) {
							obj.put("relation", "2");
						}
						list.set(0, obj.toString().trim());
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RuleActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			} else if (flag == 15) {
				// Returns to the confirmation mode and clears exchanging. On success the stored
				// "mi_coin" is reduced by goods_coin; for example, "120" with a cost of 30 stores
				// "90".
				flag = 12;
				exchanging = false;
				if (errorMsg == null || errorMsg.toString().trim().length() <= 0) {

					Toast.makeText(RuleActivity.this, "兑换成功",
							Toast.LENGTH_SHORT).show();
					String coin = mPrefence.getString("mi_coin", "0");
					int newCoin = Integer.valueOf(coin) - goods_coin;
					mPrefence.edit().putString("mi_coin", "" + newCoin).commit();
					finish();
				} else {
					Toast.makeText(RuleActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Flag 4 must be set before execute so the task handles the response as an action result.
	 */
	public void updateHeadImage(final String uri, Integer num) {
		flag = 4;

		mHeadImgNum = num;
		new GetAddressDataTask().execute(uri);
	}

	public void focus(String uri) {
		flag = 14;
		// The decrypted stored "mi_id" is appended to the given URI, and flag 14 makes the result
		// toggle the relation in row 0.
		uri = uri + RSAUtils.decrypt(mPrefence.getString("mi_id", ""));
		new GetAddressDataTask().execute(uri);

	}

}

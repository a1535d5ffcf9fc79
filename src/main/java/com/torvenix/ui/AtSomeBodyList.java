/*
 * Lets the user pick friends to mention with "@", then returns them to the calling screen. The
 * list comes from JokeProcess.eachFocusList on a background AsyncTask, both at start and for each
 * search-button query. The result shows either the list or a not-found panel. doneselect reads the
 * selected ids and nicknames from FriendsListAdapter.friendInfoMap and builds three joined
 * strings. It returns them with result code 100, along with the forwarded report and joke extras
 * when they apply. Several fields are static, so their values outlive one instance: the
 * id-to-nickname map and the joke objects taken from the launching intent.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torvenix.adapter.FriendsListAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.ClearEditText;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtSomeBodyList extends BaseActivity {

    // 列表加载相关的异步任务
    private AsyncTask<String, Void, List<Map<String, Object>>> mGetDataTask;

    /**
     * Shown together with the list view only when a load returns at least one friend, and hidden
     * otherwise.
     */
    public HorizontalScrollView scroll;
    ClearEditText textView_filter;
    private RelativeLayout search_notFound;
    FriendsListAdapter friendsListAdapter;
    Button searchbtn;
    ListView friendsInfo_listView;
    ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    /**
     * Static and keyed by user id. Every user from every load is added here and nothing in this
     * class removes entries, so the map keeps growing for as long as the process runs.
     */
    public static Map<String, String> friendInfoMap_total = new HashMap<String, String>();
    String userId;
    StringBuffer sBuffer = new StringBuffer();
    StringBuffer sBuffer2 = new StringBuffer();
    StringBuffer sBuffer0 = new StringBuffer();
    String rid;
    String userid;
    String userNick;
    /**
     * Static. For a "video" launch the joke goes here into videoJokeInfo and jokeInfo is nulled.
     * Otherwise only jokeInfo is assigned. doneselect returns jokeInfo when it is non-null and
     * falls back to videoJokeInfo.
     */
    static JokeInfo jokeInfo;
    static JokeInfo videoJokeInfo;
    static String tempText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().pushActivity(this);
        setContentView(R.layout.activity_atsomebody);

        // Views must be looked up before the first load, because onPostExecute touches them.
        // userId must be set before the task starts, because doInBackground reads it.
        initControl();
        userId = RSAUtils.decrypt(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("mi_id", null));
        // The first load passes an empty query. Later loads pass the search box text.
        getFriendListInfo("");
    }

    public void getFriendListInfo(String nick) {

        loadFriendsList(nick);
    }

    private void loadFriendsList(final String queryNick) {
        // Each call creates and starts a new task and stores it in mGetDataTask, replacing any
        // earlier reference.
        mGetDataTask = new AsyncTask<String, Void, List<Map<String, Object>>>() {

            @Override
            protected List<Map<String, Object>> doInBackground(String... params) {
                // If the fetch or the mapping throws, this stays null. onPostExecute then shows
                // the not-found panel instead of the list.
                List<Map<String, Object>> mListData = null;
                try {
                    List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
                    ArrayList<User> users_list = JokeProcess.eachFocusList(userId, queryNick);
                    
                    for (int i = 0; i < users_list.size(); i++) {
                        // Each row becomes a map with the keys userNick, userPhoto and userId, and
                        // these maps are handed to the adapter.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userNick", users_list.get(i).getNickname());
                        map.put("userPhoto", users_list.get(i).getPhoto());
                        map.put("userId", users_list.get(i).getId());
                        friendInfoMap_total.put(users_list.get(i).getId(), users_list.get(i).getNickname());
                        loaded.add(map);
                    }
                    
                    mListData = loaded;
                    
                    return mListData;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mListData;
            }

            @Override
            protected void onPostExecute(List<Map<String, Object>> result) {
                super.onPostExecute(result);
                // A null result (failure) and an empty list both take the else branch.
                if (result != null && result.size() > 0) {
                    // The reference is cleared here only after a successful load. onCancelled
                    // clears it for cancelled tasks.
                    mGetDataTask = null;

                    search_notFound.setVisibility(View.GONE);
                    friendsInfo_listView.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.VISIBLE);

                    // The adapter is created and bound to the list view once, on the first
                    // non-empty result. Later loads only swap in new data.
                    if (friendsListAdapter == null) {
                        friendsListAdapter = new FriendsListAdapter(AtSomeBodyList.this, result, friendsInfo_listView);
                        friendsInfo_listView.setAdapter(friendsListAdapter);
                    }
                    friendsListAdapter.swap(result);
                } else {
                    friendsInfo_listView.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    search_notFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                mGetDataTask = null;
            }

        }.execute();
    }

    public void initControl() {

        friendsInfo_listView = (ListView) findViewById(R.id.friendList);
        scroll = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
        scroll.setFillViewport(true);

        friendsInfo_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            }
        });

        // These extras are passed back in doneselect only when the launching intent has reportTo
        // set to true.
        rid = getIntent().getStringExtra("ridId");
        userid = getIntent().getStringExtra("userid");
        userNick = getIntent().getStringExtra("userNick");
        // jokeType is read as a Serializable and compared with equals, so only the exact value
        // "video" selects the video branch.
        if (getIntent().getSerializableExtra("jokeType") != null && getIntent().getSerializableExtra("jokeType").equals("video")) {
            videoJokeInfo = (JokeInfo) getIntent().getSerializableExtra("jokeInfoComment");
            jokeInfo = null;
        } else {
            jokeInfo = (JokeInfo) getIntent().getSerializableExtra("jokeInfoComment");
        }
        tempText = getIntent().getStringExtra("tempText");
        search_notFound = (RelativeLayout) findViewById(R.id.search_notFound);
        textView_filter = (ClearEditText) findViewById(R.id.textView_filter);
        searchbtn = (Button) findViewById(R.id.searchbtn);

        // Each search restarts the load with the current filter text.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                listData.clear();

                getFriendListInfo(textView_filter.getText().toString());

            }
        });

    }

    /**
     * Both branches build the same three strings and finish with result code 100. The contribute
     * branch returns only those strings. The other branch also adds the report extras and a joke
     * object.
     */
    public void doneselect(View view) {
        if (getIntent().getStringExtra("attype") != null && getIntent().getStringExtra("attype").equals("contribute")) {
            Intent intent = new Intent();
            // friendInfoMap is static, so reading it through the friendsListAdapter reference
            // works even when that field is still null.
            for (String key : FriendsListAdapter.friendInfoMap.keySet()) {
                sBuffer.append("@" + friendsListAdapter.friendInfoMap.get(key) + " ");
                sBuffer2.append(key + "@");
                sBuffer0.append(friendsListAdapter.friendInfoMap.get(key) + "@");
            }

            intent.putExtra("atfriend", sBuffer.toString());
            intent.putExtra("atfriendId", sBuffer2.toString());
            intent.putExtra("atfriendNick", sBuffer0.toString());
            setResult(100, intent);
            finish();
        } else {

            Intent intent = new Intent();
            for (String key : FriendsListAdapter.friendInfoMap.keySet()) {
                sBuffer.append("@" + friendsListAdapter.friendInfoMap.get(key) + " ");
                sBuffer2.append(key + "@");
                sBuffer0.append(friendsListAdapter.friendInfoMap.get(key) + "@");
            }
            intent.putExtra("atfriend", sBuffer.toString());
            intent.putExtra("atfriendId", sBuffer2.toString());
            intent.putExtra("atfriendNick", sBuffer0.toString());
            // The report fields are copied from the launching intent unchanged.
            if (getIntent().getBooleanExtra("reportTo", false)) {

                intent.putExtra("reportTo", true);
                intent.putExtra("ridId", rid);
                intent.putExtra("userid", userid);
                intent.putExtra("userNick", userNick);
            }
            if (jokeInfo != null) {
                intent.putExtra("jokeInfoComment", jokeInfo);
            } else {
                intent.putExtra("jokeInfoComment", videoJokeInfo);
            }
            setResult(100, intent);
            finish();
        }
    }

    /**
     * Closes without a result, so the caller receives RESULT_CANCELED.
     */
    public void cancelContribute(View view) {
        finish();
    }
}

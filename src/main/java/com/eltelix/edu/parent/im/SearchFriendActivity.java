/*
 * Searches users on the SNS server by keyword and shows the matches in a list that loads further
 * pages when it is scrolled to its end. A search click resets paging and the list, then getData
 * sends a GET request through the shared Volley queue. Each response sets totalPages and
 * currentPage from the server, genListBeans appends one MemberBean per user, and message 0 to the
 * handler redraws the adapter and resets the footer. onLoadMore requests the next page with the
 * stored keyword until the server's page count is reached. A generation counter ties each response
 * to the search that sent it.
 */
package com.eltelix.edu.parent.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.adapter.SearchFriendsAdapter;
import com.eltelix.edu.parent.im.ui.LoadMoreListView;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.model.MemberBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索界面
 */
public class SearchFriendActivity extends BaseFragmentActivity implements View.OnClickListener,LoadMoreListView.OnLoadMoreListener{

    private EditText searchEt;
    private View searchBtn;
    private View cancelBtn;
    private ViewSwitcher switcher;
    private LoadMoreListView loadMoreListView;
    private View progressView;
    private Context context;
    /**
     * This is the page size, sent as the limit parameter of every request.
     */
    private int limit = 20;
    /**
     * totalPages and currentPage start at 1 for each search, and every successful response
     * overwrites them.
     */
    private int totalPages = 1;
    private int currentPage = 1;
    private List<MemberBean> list = new ArrayList<MemberBean>();
    private SearchFriendsAdapter searchFriendsAdapter;
    /**
     * This is the keyword of the last started search, and later pages reuse it even if the text
     * field has changed since.
     */
    private String keyword;
    /**
     * True while the first page of a search is loading; this affects the handler's view switch and
     * the error rollback.
     */
    private boolean isFirst;
    /**
     * Incremented by each new search so responses of earlier searches are ignored.
     */
    private int searchGeneration;
    /**
     * Message 0 is sent after a page request has finished. The handler refreshes the adapter
     * and resets the load-more footer.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:{
                    // After a first-page request the progress wheel is replaced by the list, while
                    // later pages keep the list as it is.
                    if(isFirst){
                        progressView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                    }
                    searchFriendsAdapter.notifyDataSetChanged();
                    loadMoreListView.onLoadMoreComplete();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_search_activity);

        context = getApplicationContext();
        searchBtn = findViewById(R.id.search_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        switcher = (ViewSwitcher) findViewById(R.id.switcher_btn);
        // Child 1 is shown at start, which matches the empty field, and the text watcher then
        // switches between the two children.
        switcher.setDisplayedChild(1);

        searchEt = (EditText) findViewById(R.id.search_panel_search_et);

        searchBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Child 0 is shown while the field holds text, and child 1 is shown when the field
                // is empty.
                if(!org.jivesoftware.smack.util.StringUtils.isEmpty(s)){
                    switcher.setDisplayedChild(0);
                }else{
                    switcher.setDisplayedChild(1);
                }
            }
        });

        progressView = findViewById(R.id.progress_wheel);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.scroll_view);
        loadMoreListView.setOnLoadMoreListener(this);
        searchFriendsAdapter = new SearchFriendsAdapter(context,list);
        loadMoreListView.setAdapter(searchFriendsAdapter);
    }

    private void genListBeans(List<MemberBean> list, JSONObject obj) throws JSONException {
        // The object passed in is the response's "data" object, whose own "data" array holds the
        // users. Each field is read with getString, so a missing key throws JSONException part-way
        // through, and users already appended from that page stay in the list.
        JSONArray array = obj.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = (JSONObject) array.get(i);
            MemberBean bean = new MemberBean();
            String uid = itemObject.getString("uid");
            String uName = itemObject.getString("uname");
            String accountStr = itemObject.getString("account");
            String avatar = itemObject.getString("avatar_small");
            String realName = itemObject.getString("realname");
            String sex = itemObject.getString("sex");
            bean.setUid(uid);
            bean.setuName(uName);
            bean.setAccount(accountStr);
            // The chat address is the account, then "@", then XMPP_DOMAIN; for example, account
            // "abc" gives "abc@" followed by the domain.
            bean.setXid(accountStr + "@" + EduURLConstant.XMPP_DOMAIN);
            bean.setAvatar(avatar);
            bean.setSex(sex);
            bean.setRealName(realName);
            list.add(bean);
            Log.v("getZoneVisitorList====", accountStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:{
                String input = searchEt.getText().toString();
                if(StringUtils.isEmpty(input)){
                    Toast.makeText(context, "输入信息不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // Bumping the generation makes responses of the previous search, still in
                    // flight, return early, so they cannot append to the list cleared below.
                    searchGeneration++;
                    totalPages  = 1;
                    currentPage = 1;
                    keyword = input;
                    list.clear();
                    searchFriendsAdapter.notifyDataSetChanged();
                    loadMoreListView.onLoadMoreComplete();
                    // Load-more is re-enabled here because onLoadMore disables it once the last
                    // page of a search has been reached.
                    loadMoreListView.setIsEnable(true);
                    StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
                    sbUrl.append("api/search/user?");
                    sbUrl.append("oauth_token=" + EduURLConstant.oauthName);
                    sbUrl.append("&oauth_token_secret=" +EduURLConstant.oauthPassword);
                    try {
                        // If encoding fails, the keyword parameter is left out and the request is
                        // still sent.
                        sbUrl.append("&keyword=" + URLEncoder.encode(keyword,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sbUrl.append("&page=" + currentPage);
                    sbUrl.append("&limit=" + limit);
                    sbUrl.append("&format=" + "json");
                    // isFirst marks a first-page request: the handler then swaps the progress
                    // wheel for the list, and a failure does not roll back currentPage.
                    isFirst = true;
                    progressView.setVisibility(View.VISIBLE);

                    getData(sbUrl.toString());
                }
                break;
            }
            case R.id.cancel_btn:{
                 finish();
                break;
            }
        }
    }

    public void getData(String url) {

        // The generation is captured when the request is sent, and both callbacks compare it with
        // the current value to drop results of an older search.
        final int generation = searchGeneration;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        try {
                            Log.v("response====", response.toString());
                            JSONObject json = response.getJSONObject("data");
                            if (json != null) {
                                // Paging comes from the server's reply, not from the requested
                                // page. For example, nowPage 2 with totalPages 5 lets the next
                                // onLoadMore ask for page 3.
                                totalPages = json.getInt("totalPages");
                                currentPage = json.getInt("nowPage");
                                genListBeans(list,json);
                                handler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure still sends message 0, so the footer and progress
                            // state are reset.
                            handler.sendEmptyMessage(0);
                            Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error====", error.toString());
                if (generation != searchGeneration) {
                    return;
                }
                // A failed later page undoes onLoadMore's increment. For example, if page 3 fails,
                // currentPage goes back to 2, so the next load-more asks for page 3 again.
                if (!isFirst) {
                    currentPage--;
                }
                handler.sendEmptyMessage(0);
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "utf-8");
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        // The request runs asynchronously and getData returns at once, so results arrive only
        // through the listeners above.
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onLoadMore() {
        Toast.makeText(context, "数据加载中...", Toast.LENGTH_SHORT).show();
        // More pages remain only while currentPage is below totalPages. For example, with
        // totalPages 3 and currentPage 2 this requests page 3; once that succeeds, the next call
        // disables load-more.
        if(totalPages > currentPage){
            currentPage++;
            StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
            sbUrl.append("api/search/user?");
            sbUrl.append("oauth_token=" + EduURLConstant.oauthName);
            sbUrl.append("&oauth_token_secret=" +EduURLConstant.oauthPassword);
            try {
                sbUrl.append("&keyword=" + URLEncoder.encode(keyword,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sbUrl.append("&page=" + currentPage);
            sbUrl.append("&limit=" + limit);
            sbUrl.append("&format=" + "json");
            isFirst = false;
            getData(sbUrl.toString());
        }else {
            loadMoreListView.onLoadMoreComplete();
            loadMoreListView.setIsEnable(false);
        }
    }
}

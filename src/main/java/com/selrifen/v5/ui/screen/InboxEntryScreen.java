/*
 * Keeps a list of message maps that the ListView's SimpleAdapter reads directly, so every load
 * refills that one list and then notifies the adapter. loadData fetches page 1 once the view
 * exists. Opening an item fills the detail panel from its map, and only an unread item triggers
 * readInbox followed by a fresh load. Deleting works on the id of the opened message and, when the
 * server accepts it, closes the panel and reloads. Every request reports network failure with a
 * toast, and parse failures show the generic error.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Inbox tab of the account centre. Lists the messages of read/inbox/list, opens one (marking it
 * read on the server) and deletes it. Each loaded list posts its unread total as
 * "DisplayInboxUnread", which keeps UserScreen's badge in step.
 */
public class InboxEntryScreen extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "InboxEntryScreen";
    private NetworkOperator networkOperator;
    private ListView listInbox;
    private TextView tvEmpty, tvTitle, tvContent;
    private LinearLayout layoutDetail;
    private ProgressBar progressBar;
    /**
     * The adapter built in onCreateView holds this same list, so it must be changed in place, not
     * replaced, or the rows would stop following new data.
     */
    private final List<Map<String, String>> messages = new ArrayList<>();
    /**
     * Id of the message shown in the detail view, the one the delete button removes.
     */
    private String openedId;

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        getInboxList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_screen_inbox, container, false);
        listInbox = ButterKnife.findById(mParent, R.id.com_gamota_list_inbox);
        tvEmpty = ButterKnife.findById(mParent, R.id.com_gamota_text_inbox_empty);
        layoutDetail = ButterKnife.findById(mParent, R.id.com_gamota_layout_inbox_detail);
        tvTitle = ButterKnife.findById(mParent, R.id.com_gamota_text_inbox_title);
        tvContent = ButterKnife.findById(mParent, R.id.com_gamota_text_inbox_content);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);
        Button btnBack = ButterKnife.findById(mParent, R.id.com_gamota_button_inbox_back);
        Button btnDelete = ButterKnife.findById(mParent, R.id.com_gamota_button_inbox_delete);

        // With no messages the ListView hides itself and shows tvEmpty instead.
        listInbox.setEmptyView(tvEmpty);
        // Only title, content and unread are bound to row views; id stays in the map for
        // openMessage and deleteMessage.
        listInbox.setAdapter(new SimpleAdapter(mContext, messages, R.layout.com_gamota_item_inbox,
                new String[]{"title", "content", "unread"},
                new int[]{R.id.com_gamota_inbox_item_title, R.id.com_gamota_inbox_item_content, R.id.com_gamota_inbox_item_unread}));
        listInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes messages directly because the adapter reads this same list and
                // no header views are added here.
                openMessage(messages.get(position));
            }
        });
        btnBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        return mParent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_button_inbox_back) {
            // Back only hides the detail panel; the list is not reloaded and openedId keeps its
            // value.
            layoutDetail.setVisibility(View.GONE);
        } else if (id == R.id.com_gamota_button_inbox_delete) {
            deleteMessage(openedId);
        }
    }

    /**
     * Page 1 of the inbox: {"errorCode": 0, "data": {"total_unread": n, "list": [{"id",
     * "title", "content", "is_read" (0 or 1)}...]}}.
     */
    private void getInboxList() {
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                JSONObject res = JsonUtil.getAnswerOrShowError(mContext, response, "errorCode");
                if (res == null) {
                    return;
                }
                try {
                    JSONObject data = res.getJSONObject("data");
                    JSONArray items = data.getJSONArray("list");
                    // The list is cleared only after data and list have parsed, so an answer
                    // missing either leaves the previous rows on screen.
                    messages.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Map<String, String> message = new HashMap<>();
                        message.put("id", item.getString("id"));
                        message.put("title", item.getString("title"));
                        message.put("content", item.getString("content"));
                        // Read messages get an empty marker and all others a dot: is_read 1 gives
                        // "", while 0 or any other number gives "●". openMessage relies on this
                        // empty string to tell read from unread.
                        message.put("unread", item.getInt("is_read") == 1 ? "" : "●");
                        messages.add(message);
                    }
                    ((SimpleAdapter) listInbox.getAdapter()).notifyDataSetChanged();
                    // The total comes from the server rather than from counting dots, since only
                    // page 1 is listed and it may not hold every unread message.
                    EventBus.getDefault().post(data.getInt("total_unread"), "DisplayInboxUnread");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Shows the message at once; an unread one is marked read on the server and the list is
     * reloaded for the new unread total.
     */
    private void openMessage(Map<String, String> message) {
        // This is set before the read check, so delete targets this message whether or not it was
        // unread.
        openedId = message.get("id");
        tvTitle.setText(message.get("title"));
        tvContent.setText(message.get("content"));
        layoutDetail.setVisibility(View.VISIBLE);
        // An empty marker means the message is already read, so no request is made.
        if (message.get("unread").isEmpty()) {
            return;
        }
        // No progress bar is shown for this call; the detail is already visible, and the reload
        // that follows shows its own.
        networkOperator.readInbox(openedId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (JsonUtil.getAnswerOrShowError(mContext, response, "errorCode") != null) {
                    // Reloading refreshes both the row's dot and the posted unread total once the
                    // server accepts the read.
                    getInboxList();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }

    private void deleteMessage(String id) {
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.deleteInbox(id, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                if (JsonUtil.getAnswerOrShowError(mContext, response, "errorCode") != null) {
                    // The panel closes only when the server accepts the delete; on an error answer
                    // it stays open on the same message.
                    layoutDetail.setVisibility(View.GONE);
                    getInboxList();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }
}

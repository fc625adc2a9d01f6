/*
 * Lists system messages read from the local user database, newest first, and opens a detail screen
 * when one is tapped. loadMessages fills the shared messages list through UserDbManager and sorts
 * it with MessageTimeComparator. On the first call it creates the adapter; on later calls it hands
 * the adapter the list. Pull-to-refresh asks the server for new messages. When the server reports
 * IDs to confirm, the list is reloaded from the database and those IDs are confirmed with the
 * server.
 */
package com.garralin.cloudquery_cqhxjs;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.adapter.MessageAdapter;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity {
    private ListView listView;
    private ImageView emptyView;
    private MessageAdapter messageAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Filled in place by getTextMessage and shared with the adapter and the click listener, which
     * index it by list position.
     */
    private List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
    private SurveyApp app;
    private StringBuffer errorMsg = new StringBuffer();

    // 从服务器获取信息相关变量
    private StringBuffer serverMsg = new StringBuffer();
    private ArrayList<String> serverIds = new ArrayList<String>();
    private StringBuffer confirmIds = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        app = (SurveyApp)getApplication();
        setTitle(getResources().getText(R.string.message_system));
        initViews();
        loadMessages();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.activity_message_lv);
        emptyView = (ImageView) findViewById(R.id.activity_message_none);
        refreshLayout  = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the server request inside the refresh callback, then always stops the
                // spinner. A false result or an empty confirmIds skips both the reload and the
                // confirmation.
                boolean requestResult = app.getSurveyLogic().getMessageFromServer(
                        confirmIds, serverMsg, serverIds, errorMsg);
                if (requestResult && confirmIds.toString().length() > 0) {
                    loadMessages();
                    app.getSurveyLogic().confirmMessage(confirmIds.toString(), errorMsg);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMessages() {
        // On a database failure only a toast is shown; the list and the empty view keep their
        // previous state.
        if (!UserDbManager.getInstance(m_Activity).getTextMessage(
                messages, errorMsg)) {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorMsg);
        } else {
            if (messages != null) {
                MessageTimeComparator timeComparator = new MessageTimeComparator();
                Collections.sort(messages, timeComparator);
                if (messageAdapter == null) {
                    messageAdapter = new MessageAdapter(messages);
                    listView.setAdapter(messageAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping clears isNew in memory and redraws the row before opening
                            // the detail screen; the stored read status is written by
                            // MessageDetailActivity.
                            if (messages.get(position).isNew) {
                                messages.get(position).isNew = false;
                                messageAdapter.notifyDataSetChanged();
                            }
                            MessageDetailActivity.start(MessageActivity.this.m_Activity, MessageActivity.this.messages.get(position));
                        }
                    });
                } else {
                    messageAdapter.setMessages(messages);
                }
            }
            if (CollectionUtil.isEmpty(messages)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes dashes, spaces and colons, then compares the digit strings in reverse so the larger
     * value sorts first. For example, "12:30:00" becomes "123000" and sorts before "09:15:00",
     * which becomes "091500". The order is only chronological when all times share the same
     * zero-padded layout.
     */
    class MessageTimeComparator implements Comparator {
        public int compareByTime(PubDef.GwMessage msg1,PubDef.GwMessage msg2){
            String time1 = msg1.time.replace("-","").replace(" ","").replace(":","");
            String time2 = msg2.time.replace("-","").replace(" ","").replace(":","");
            return time2.compareTo(time1);
        }
        @Override
        public int compare(Object arg0,Object arg1){
            return compareByTime((PubDef.GwMessage)arg0,(PubDef.GwMessage)arg1);
        }
    }
}

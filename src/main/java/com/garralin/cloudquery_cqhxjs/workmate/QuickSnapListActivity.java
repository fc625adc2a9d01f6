/*
 * Screen opened for a single work group. start() puts the group into the launch intent under
 * BUNDLE_LIST_GROUP, and onCreate reads it back. onCreate then makes sure a usable
 * CompositeDisposable exists and runs UI, list, click and data setup in that order. When an intent
 * reaches an existing instance, onNewIntent swaps in the new group and reruns only the data step,
 * because the views and listeners are already in place.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class QuickSnapListActivity extends BaseActivity{
    /**
     * Extra key shared by start, onCreate and onNewIntent. The value is written as a Serializable
     * and read back with getSerializableExtra plus a cast to WorkGroup.
     */
    public static final String BUNDLE_LIST_GROUP = "BUNDLE_LIST_GROUP";

    private CloudServiceFilterAdapter filterAdapter;
    private CommonAdapter<ChatMessage> commonAdapter;
    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreWrapper2;
    private int pageNum;
    private WorkGroup mWorkGroup;
    private List<String> filterList = new ArrayList<>();
    private CloudFilterBean filterBean = new CloudFilterBean();
    private StringBuffer strErr = new StringBuffer();
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private CompositeDisposable compositeDisposable;

    /**
     * Builds an explicit intent for this activity and attaches the group, so the receiving side
     * can read it without any other lookup.
     */
    public static void start(Context context,WorkGroup workGroup){
        Intent intent=new Intent(context,QuickSnapListActivity.class);
        intent.putExtra(BUNDLE_LIST_GROUP,workGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_list);
        // The cast yields null if the launching intent carried no extra under this key.
        mWorkGroup=(WorkGroup)getIntent().getSerializableExtra(BUNDLE_LIST_GROUP);
        // A disposed CompositeDisposable immediately disposes anything added to it later, so a
        // container that is disposed is replaced as well as a missing one.
        if (compositeDisposable == null||compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        initUI();
        initRecycler();
        initClick();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() would still return the first intent here, so the group is read from the
        // intent passed to this callback.
        mWorkGroup=(WorkGroup)intent.getSerializableExtra(BUNDLE_LIST_GROUP);
        if (compositeDisposable == null||compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        initData();
    }

    private void initUI() {

    }

    private void initRecycler() {
    }

    private void initClick() {
    }

    private void initData() {
    }
}

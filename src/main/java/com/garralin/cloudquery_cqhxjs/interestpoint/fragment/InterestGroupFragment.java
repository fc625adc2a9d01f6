/*
 * Lists the user's interest groups from InterestDbManager, with a synthetic default group built
 * from getDefaultPoints placed first. onCreateView registers a broadcast receiver on the activity,
 * binds views and loads the list. Every matching broadcast reruns the same two queries and
 * refreshes the existing adapter, and onDestroyView unregisters the receiver. Tapping a group
 * opens the detail activity with the whole serialized bean as the data extra.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InterestGroupFragment extends Fragment {

    private View rootView;
    private RecyclerView groupRecycler;
    private DataChangeReceiver receiver;
    /**
     * Kept on the fragment rather than the view, so a recreated view reuses it; loadGroups builds
     * it only when it is null.
     */
    private CommonAdapter groupAdapter;
    /**
     * The same buffer is passed to both queries and shown in a toast whenever a query returns
     * null. This class never writes to it or clears it.
     */
    private StringBuffer userKey = new StringBuffer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_interest, container, false);
        receiver = new DataChangeReceiver();
        // Registered on the host activity, so it must be unregistered on that same activity, which
        // onDestroyView does.
        getActivity().registerReceiver(receiver, new IntentFilter("com.interest.data_change"));
        // bindViews has to come first because loadGroups reads groupRecycler.
        bindViews();
        loadGroups();
        return rootView;
    }

    private void loadGroups() {
        // Set on every call because each new view brings a new RecyclerView without a layout
        // manager.
        groupRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if(groupAdapter == null){
            groupAdapter = new CommonAdapter(getActivity(), InterestBean.class, R.layout.item_recycler_my_interest_group_layout) {
                protected void bindItem(ViewHolder holder, final InterestBean bean, final int position) {
                    TextView groupNameTv = (TextView) holder.getView(R.id.group_name_tv);
                    TextView numIpsTv = (TextView) holder.getView(R.id.num_ips_tv);
                    if(bean != null){
                        groupNameTv.setText(bean.getGroupName());
                        // A null point list shows 0 points; a list of 3 shows 3.
                        numIpsTv.setText("共收藏了" + (bean.getIntPoints() == null ? "0" : bean.getIntPoints().size()) + "个点");
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), InterestGroupDetailActivity.class);
                            // The bean goes in as a Serializable extra, so the detail screen
                            // receives a copy of the group and its point list, not this instance.
                            intent.putExtra("data", bean);
                            startActivity(intent);
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    bindItem(holder, (InterestBean) item, position);
                }
            };
        }

        List<InterestBean> loadGroups = InterestDbManager.getInstance(getActivity()).
                getAllGroups(userKey);

        // A null group list only triggers a toast. It stays null unless default points exist
        // below.
        if(loadGroups == null){
            Toast.makeText(getActivity(), userKey.toString(), Toast.LENGTH_SHORT).show();
        }

        List<InterestBean.InterestPointBean> defaultGroups =
                InterestDbManager.getInstance(getActivity()).getDefaultPoints(userKey);
        // Any non-null result, even an empty one, adds the default group: groups [A, B] with 2
        // default points become [默认组 (2 points), A, B]. The add(0, …) call needs the returned list
        // to be mutable.
        if(defaultGroups == null){
            Toast.makeText(getActivity(), userKey.toString(), Toast.LENGTH_SHORT).show();
        }else{
            if(loadGroups == null)
                loadGroups = new ArrayList<>();
            InterestBean bean = new InterestBean();
            bean.setGroupName("默认组");
            bean.setIntPoints(defaultGroups);
            loadGroups.add(0,bean);
        }


        // If both queries return null, the adapter receives null items.
        groupAdapter.setItems(loadGroups);
        groupRecycler.setAdapter(groupAdapter);
    }

    private void bindViews(){
        groupRecycler = (RecyclerView) rootView.findViewById(R.id.my_interest_recycler);
    }

    /**
     * Non-static, so onReceive can call refreshGroups on the enclosing fragment.
     */
    class DataChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGroups();
        }
    }

    /**
     * Repeats the query and default-group steps of loadGroups but keeps the current adapter and
     * RecyclerView. It notifies the adapter instead of re-attaching it.
     */
    private void refreshGroups() {
        List<InterestBean> loadGroups = InterestDbManager.getInstance(getActivity()).
                getAllGroups(userKey);
        if(loadGroups == null){
            Toast.makeText(getActivity(), userKey.toString(), Toast.LENGTH_SHORT).show();
        }

        List<InterestBean.InterestPointBean> defaultGroups =
                InterestDbManager.getInstance(getActivity()).getDefaultPoints(userKey);
        if(defaultGroups == null){
            Toast.makeText(getActivity(), userKey.toString(), Toast.LENGTH_SHORT).show();
        }else{
            if(loadGroups == null)
                loadGroups = new ArrayList<>();
            InterestBean bean = new InterestBean();
            bean.setGroupName("默认组");
            bean.setIntPoints(defaultGroups);
            loadGroups.add(0,bean);
        }

        // Skipped when the adapter was never built, which leaves the screen unchanged.
        if(groupAdapter != null){
            groupAdapter.setItems(loadGroups);
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if(receiver != null){
            // Must run before super.onDestroyView, while getActivity still returns the activity the
            // receiver was registered on.
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }
}

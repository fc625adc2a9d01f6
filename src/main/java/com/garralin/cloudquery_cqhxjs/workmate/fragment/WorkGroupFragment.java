/*
 * Shows a list of work groups in a vertical RecyclerView through WorkGroupListAdapter, and opens
 * ChatActivity for a group when its row is tapped. The list comes from the fragment arguments.
 * updateData later passes a new list to both the field and the adapter, keeping click lookups in
 * step with what is displayed.
 */
package com.garralin.cloudquery_cqhxjs.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.WorkGroupListAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.List;

public class WorkGroupFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM = "workGroupList";

    private RecyclerView recyclerView;
    private List<WorkGroup> list;
    private Context mContext;
    private WorkGroupListAdapter adapter;

    public static WorkGroupFragment newInstance(List<WorkGroup> list) {
        WorkGroupFragment fragment = new WorkGroupFragment();
        Bundle args = new Bundle();
        // The cast throws ClassCastException at runtime if the List implementation is not
        // Serializable.
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_work_group, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new WorkGroupListAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WorkGroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the group in the fragment's list by adapter position. This works
                // because updateData keeps this list equal to the adapter's data.
                ChatActivity.start(mContext, 2, null, list.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        return view;
    }

    /**
     * Ignored until onCreateView has created the adapter, so a list passed earlier is not kept.
     */
    public void updateData(List<WorkGroup> list) {
        if (adapter != null) {
            this.list = list;
            adapter.updateData(list);
        }
    }
}

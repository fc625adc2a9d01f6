/*
 * Shows contacts in two sections under the account's institution name. People in the group named
 * "无部门" appear directly as a person list, and every other group appears as a department row with a
 * count above them. onCreate sorts each group's people with PersonNameComparator. onCreateView
 * finds the views and calls initData, which splits the list and builds one adapter per section.
 * Tapping a person opens PersonalDetailActivity, while tapping a department or the "more" row
 * opens PeopleListActivity. updateData replaces the list contents and resets workGroupNoDep but
 * does not touch the views. Those only reflect the new data after initData runs again, which only
 * onCreateView does.
 */
package com.garralin.cloudquery_cqhxjs.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_cqhxjs.workmate.PeopleListActivity;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.view.MaxHeightRecyclerView;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragment2 extends Fragment {
    private static final String ARG_PARAM = "list";

    /**
     * Filled from the arguments in onCreate; updateData clears and refills this same list object
     * when it is already set.
     */
    private List<WorkGroup> list;
    private Context mContext;
    private TextView tv_unit_name;
    private View view_unit;
    private View view_people_no_dep;
    private MaxHeightRecyclerView recycler_people_no_dep;
    private View view_more_people;
    private View view_people_has_dep;
    private TextView tv_dep_num;
    private RecyclerView recycler_dep;
    /**
     * Copy of the "无部门" group renamed to the institution name. updateData resets it to null so
     * that initData rebuilds it from the new list.
     */
    private WorkGroup workGroupNoDep;
    /**
     * Exact group name that selects the people shown without a department section.
     */
    private static final String STR_NO_DEP = "无部门";
    private com.wenld.multitypeadapter.CommonAdapter peopleNoDepAdapter;
    private com.wenld.multitypeadapter.CommonAdapter depAdapter;
    private View view;

    public static ContactsFragment2 newInstance(List<WorkGroup> list) {
        ContactsFragment2 fragment = new ContactsFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if the arguments hold nothing under ARG_PARAM.
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);

            // Sorts each group's people in place, so both the person list and the department
            // screens receive sorted people.
            if (CollectionUtil.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_contacts2, container, false);

        view_unit = view.findViewById(R.id.view_unit);
        tv_unit_name = (TextView) view.findViewById(R.id.tv_unit_name);

        view_people_no_dep = view.findViewById(R.id.view_people_no_dep);
        recycler_people_no_dep = (MaxHeightRecyclerView) view.findViewById(R.id.recycler_people_no_dep);
        view_more_people = view.findViewById(R.id.view_more_people);

        view_people_has_dep = view.findViewById(R.id.view_people_has_dep);
        tv_dep_num = (TextView) view.findViewById(R.id.tv_dep_num);
        recycler_dep = (RecyclerView) view.findViewById(R.id.recycler_dep);

        // The heading is the institution of the account held by the application object.
        tv_unit_name.setText(((SurveyApp)getActivity().getApplication()).getMyAccount().institution);

        initData();

        return view;
    }

    private void initData() {

        // With no groups at all, the whole unit section is hidden and neither adapter is built.
        if (list.isEmpty()) {
            view_unit.setVisibility(View.GONE);
        } else {
            view_unit.setVisibility(View.VISIBLE);

            //分出无部门人员，和有部门的集合
            List<WorkGroup> listHasDep = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                // Groups are matched by exact name. If more than one is named "无部门", each match
                // replaces the people taken from the previous one, so the last match wins.
                if (STR_NO_DEP.equals(list.get(i).getName())) {
                    if (workGroupNoDep == null) {
                        workGroupNoDep = new WorkGroup();
                    }
                    //设置无部门名称为单位名称
                    workGroupNoDep.setName(((SurveyApp)getActivity().getApplication()).getMyAccount().institution);
                    // Clearing only affects a list this code made earlier, because the people are
                    // always copied into a new ArrayList below.
                    if (CollectionUtil.isNotEmpty(workGroupNoDep.getPersonals()))
                        workGroupNoDep.getPersonals().clear();
                    // The copy keeps the source group's own person list untouched when
                    // workGroupNoDep is later cleared.
                    List<Personal> personals = new ArrayList<>();
                    personals.addAll(list.get(i).getPersonals());
                    workGroupNoDep.setPersonals(personals);
                } else {
                    listHasDep.add(list.get(i));
                }
            }

            //人员无部门
            if (workGroupNoDep != null && workGroupNoDep.getPersonals() != null && workGroupNoDep.getPersonals().size() > 0) {
                view_people_no_dep.setVisibility(View.VISIBLE);

                recycler_people_no_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                peopleNoDepAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, Personal.class, R.layout.item_contacts_person) {
                    // An avatar is loaded from the icon URL with a circle crop only when accid is
                    // non-empty and not the literal string "null". Otherwise the fixed not-enabled
                    // icon is shown.
                    protected void bindPerson(ViewHolder holder, Personal item, int position) {
                        View itemView = holder.getConvertView();
                        ImageView iv = (ImageView) holder.getView(R.id.iv);
                        if (!TextUtils.isEmpty(item.getAccid()) && !"null".equals(item.getAccid())) {
                            Glide.with(mContext).load(item.getIconUrl())
                                    .apply(new RequestOptions().transform(new CircleCropTransformation())
                                            .placeholder(R.mipmap.icon_person_enabled)
                                            .error(R.mipmap.icon_person_enabled)).into(iv);
                        } else {
                            Glide.with(mContext).load(R.mipmap.icon_person_not_enabled).into(iv);
                        }
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(item.getName());
                        TextView tv_is_liaison = (TextView) holder.getView(R.id.tv_is_liaison);

                        // The admin label is set after the liaison label, so a person who is both
                        // shows "管理员".
                        if (item.isLiaison() || item.isAdmin()) {
                            tv_is_liaison.setVisibility(View.VISIBLE);
                            if (item.isLiaison()) {
                                tv_is_liaison.setText("联络员");
                            }
                            if (item.isAdmin()) {
                                tv_is_liaison.setText("管理员");
                            }
                        } else {
                            tv_is_liaison.setVisibility(View.GONE);
                        }

                        // A new listener is set on every bind, replacing the one left on a
                        // recycled row.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PersonalDetailActivity.start(mContext, item, 2, 1);
                            }
                        });
                    }

                    @Override
                    protected void convert(ViewHolder holder, Object item, int position) {
                        bindPerson(holder, (Personal) item, position);
                    }
                };
                peopleNoDepAdapter.setItems(workGroupNoDep.getPersonals());
                recycler_people_no_dep.setAdapter(peopleNoDepAdapter);
                // The "more" row appears only with more than 2 people. Example: 3 people shows it,
                // while 2 hides it.
                if (workGroupNoDep.getPersonals().size() > 2) {
                    view_more_people.setVisibility(View.VISIBLE);
                    view_more_people.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the full list using whatever workGroupNoDep holds at the
                            // moment of the click.
                            PeopleListActivity.start(mContext, workGroupNoDep);
                        }
                    });
                } else {
                    view_more_people.setVisibility(View.GONE);
                }
            } else {
                view_people_no_dep.setVisibility(View.GONE);
            }

            //部门
            if (listHasDep.size() > 0) {
                view_people_has_dep.setVisibility(View.VISIBLE);
                // Example: if the groups are "无部门" plus 3 others, the header reads "下属一级部门（3）".
                tv_dep_num.setText("下属一级部门（" + listHasDep.size() + "）");
                recycler_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                depAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, WorkGroup.class, R.layout.item_contacts_dep) {
                    protected void bindWorkGroup(ViewHolder holder, WorkGroup item, int position) {
                        View itemView = holder.getConvertView();
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(item.getName());

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PeopleListActivity.start(mContext, item);
                            }
                        });
                    }

                    @Override
                    protected void convert(ViewHolder holder, Object item, int position) {
                        bindWorkGroup(holder, (WorkGroup) item, position);
                    }
                };
                // listHasDep holds the same WorkGroup objects as list, not copies.
                depAdapter.setItems(listHasDep);
                recycler_dep.setAdapter(depAdapter);
            } else {
                view_people_has_dep.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies the given groups into the fragment's own list rather than keeping the caller's list
     * object. The sort still reorders the person lists of the caller's WorkGroup objects in place.
     */
    public void updateData(List<WorkGroup> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }

        this.list.addAll(list);
        // Forces initData to build a new no-department group instead of reusing the one built from
        // the old data.
        workGroupNoDep = null;
        if (CollectionUtil.isNotEmpty(this.list)) {
            for (int i = 0; i < this.list.size(); i++) {
                Collections.sort(this.list.get(i).getPersonals(), new PersonNameComparator());
            }
        }
    }
}

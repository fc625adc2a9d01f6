/*
 * Shows groups of people in an expandable list, with an alphabet side bar that scrolls to the
 * first entry whose first pinyin matches the tapped letter. Before anything is shown, each group's
 * person list gets extra header entries. A person with no pyTitle gets a header titled with their
 * first pinyin letter, and a disabled person gets a single shared "未启用" header. Each title is
 * added only once per group, and every group is then sorted with PersonNameComparator. onCreate
 * prepares the argument list and onCreateView builds the adapter from it. updateData repeats the
 * same preparation on a new list, but only once the adapter exists.
 */
package com.garralin.cloudquery_cqhxjs.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.regist.SideBar;
import com.garralin.cloudquery_cqhxjs.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.ContactsExpandAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ContactsFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the group list and onCreate reads it back.
     */
    private static final String ARG_PARAM = "list";

    private ExpandableListView expandableListView;
    /**
     * Shared by onCreateView, the child-click listener, the side bar callback and updateData.
     * Header insertion and sorting change the group person lists inside it in place.
     */
    private List<WorkGroup> list;
    private Context mContext;
    private ContactsExpandAdapter adapter;
    private SideBar sideBar;

    /**
     * The cast to Serializable throws ClassCastException at runtime if the passed List
     * implementation does not implement Serializable.
     */
    public static ContactsFragment newInstance(List<WorkGroup> list) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the bare constructor instead of
        // newInstance; list then stays null.
        if (getArguments() != null) {
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);
            // The inner loop rereads size() on each pass, so headers appended during the loop are
            // visited too. They always have a pyTitle set, so the null check below skips them.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getPersonals().size(); j++) {
                    // A null pyTitle marks a real person; every header this code creates has its
                    // pyTitle set.
                    if (list.get(i).getPersonals().get(j).getPyTitle()==null){
                        // Disabled people do not get a per-letter header; they all share one "未启用"
                        // header in the group.
                        if (list.get(i).getPersonals().get(j).isNotEnable()){
                            Personal personal = new Personal();
                            personal.setName("未启用");
                            personal.setPyTitle("未启用");
                            boolean has = false;
                            // Scans the whole group for an existing entry with the same title, so
                            // each header appears at most once per group.
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                if ("未启用".equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                list.get(i).getPersonals().add(personal);
                            }
                        }else {
                            //其实就是一个靠字母表
                            String title = list.get(i).getPersonals().get(j).getFirstPinYin();
                            // Letter header built from the person's first pinyin. Unlike the "未启用"
                            // header, it is given accid "-1". Example: people whose first pinyin
                            // letters are Z, Z and L add headers Z and L, so the group grows from
                            // 3 entries to 5.
                            Personal personal = new Personal();
                            personal.setName(title);
                            personal.setPyTitle(title);
                            personal.setAccid("-1");
                            //判断是否加过
                            boolean has = false;
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                if (title.equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                list.get(i).getPersonals().add(personal);
                            }
                        }
                    }
                }
            }
            // Sorting runs only after all headers are in place. Where headers land relative to
            // people depends entirely on PersonNameComparator.
            for (int i = 0; i < list.size(); i++) {
                Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.elw);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        // Passing null removes the default expand/collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);
        adapter = new ContactsExpandAdapter(mContext, list);
        expandableListView.setAdapter(adapter);
        // Both branches expand the group, so every group starts expanded. The side bar search
        // depends on this, because it only looks inside expanded groups.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName()==null|| "".equals(list.get(i).getName())) {
                expandableListView.expandGroup(i);
            } else {
                expandableListView.expandGroup(i);
            }
        }

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Only real people, whose pyTitle is null, open the detail screen. For header rows
                // it returns false, so the click is not consumed here.
                if (list.get(groupPosition).getPersonals().get(childPosition).getPyTitle() == null) {
                    Personal personal = list.get(groupPosition).getPersonals().get(childPosition);
                    PersonalDetailActivity.start(mContext, personal, 2,list.get(groupPosition).getType());
                    return true;
                }
                return false;
            }
        });

        sideBar.setOnStrSelectCallBack(new SideBar.OnStrSelectCallBack() {

            @Override
            public void onStrSelect(int position, String selectStr) {
                if (list!=null) {
                    boolean isBreak = false;
                    for (int i = 0; i < list.size(); i++) {
                        // Collapsed groups are skipped, since their children have no visible row
                        // to scroll to.
                        if (expandableListView.isGroupExpanded(i)){
                            for (int j = 0; j < list.get(i).getPersonals().size(); j++) {
                                // The comparison ignores case and checks every entry in list
                                // order, headers included; the first match wins.
                                if (selectStr.equalsIgnoreCase(list.get(i).getPersonals().get(j).getFirstPinYin())) {
                                    // Converts (group, child) into a row index that counts group
                                    // rows too. Example: group 0 is expanded with 3 children and
                                    // group 1 is expanded. Child 1 of group 1 is then flat row 6,
                                    // after group row 0, children 1–3, group row 4 and child 0 at
                                    // row 5.
                                    long pos = ExpandableListView.getPackedPositionForChild(i, j);
                                    int flatPos = expandableListView.getFlatListPosition(pos);
                                    expandableListView.setSelection(flatPos);
                                    isBreak = true;
                                    break;
                                }
                            }
                            // Carries the inner loop's break out to the outer group loop, so only
                            // the first match is scrolled to.
                            if (isBreak){
                                break;
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing until onCreateView has created the adapter. The new list replaces the field and
     * is changed in place, just as in onCreate. Headers already present in the incoming list are
     * not added twice, because of the title check.
     */
    public void updateData(List<WorkGroup> list) {
        if (adapter != null) {
            this.list = list;
            for (int i = 0; i < this.list.size(); i++) {
                for (int j = 0; j < this.list.get(i).getPersonals().size(); j++) {
                    if (this.list.get(i).getPersonals().get(j).getPyTitle()==null){
                        if (this.list.get(i).getPersonals().get(j).isNotEnable()){
                            Personal personal = new Personal();
                            personal.setName("未启用");
                            personal.setPyTitle("未启用");
                            boolean has = false;
                            for (int k = 0; k < this.list.get(i).getPersonals().size(); k++) {
                                if ("未启用".equals(this.list.get(i).getPersonals().get(k).getPyTitle())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                this.list.get(i).getPersonals().add(personal);
                            }
                        }else {
                            //其实就是一个靠字母表
                            String title = this.list.get(i).getPersonals().get(j).getFirstPinYin();
                            Personal personal = new Personal();
                            personal.setName(title);
                            personal.setPyTitle(title);
                            personal.setAccid("-1");
                            //判断是否加过
                            boolean has = false;
                            for (int k = 0; k < this.list.get(i).getPersonals().size(); k++) {
                                if (title.equals(this.list.get(i).getPersonals().get(k).getPyTitle())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                this.list.get(i).getPersonals().add(personal);
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < this.list.size(); i++) {
                Collections.sort(this.list.get(i).getPersonals(), new PersonNameComparator());
            }
            // A fresh adapter is built rather than notifying the old one, and setAdapter resets
            // the list view's rows.
            adapter = new ContactsExpandAdapter(mContext, this.list);
            expandableListView.setAdapter(adapter);
            // Collapsing and then expanding each group leaves every group expanded under the new
            // adapter.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
                expandableListView.expandGroup(i);
            }
        }
    }

}

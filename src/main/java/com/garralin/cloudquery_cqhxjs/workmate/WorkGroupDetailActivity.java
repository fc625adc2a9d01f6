/*
 * Shows one work group's details and runs the actions on it: renaming, inviting and removing
 * members, browsing members, muting and pinning the chat, clearing history, quitting and
 * dissolving. The group arrives as a serializable intent extra. onCreate binds views and
 * listeners, then initData puts invite and remove placeholder entries at the front of the member
 * list and finds the user's role before the grid and the full member list are filled. Server calls
 * run on a worker thread through ThreadUtil and report back on the UI thread, sharing
 * progressDialog and the strErr buffer. Local chat state is read and written through
 * ChatDbManager, and quitting or dissolving sends broadcasts that close or refresh other screens.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工作组详情界面
 */
public class WorkGroupDetailActivity extends BaseActivity {
    /**
     * Request code for the rename screen, also sent to it as extra_info_type; onActivityResult
     * matches it to apply the returned name.
     */
    private static final int GROUP_NAME = 6;
    /**
     * Request code for the invite and remove screens; a RESULT_OK reply makes onActivityResult
     * reload the group from the server and rebuild both lists.
     */
    public static final int GROUP_ADD_REMOVE = 1;

    public static final String SP_FILE_NOTIFY = "SP_FILE_NOTIFY";
    public static final String SP_KEY_NOTIFY = "SP_KEY_NOTIFY";
    /**
     * Extra key under which start() stores the WorkGroup and onCreate reads it back.
     */
    public static final String FlAG_WORKGROUP = "FlAG_WORKGROUP";

    /**
     * Group being shown. After initData its personals list begins with the invite entry
     * (typeAddRemove 1), then the remove entry (typeAddRemove 2) for admins and the owner, then
     * the real members.
     */
    private WorkGroup mWorlGroup;
    /**
     * Five-column grid adapter over the whole personals list, placeholders included; initRecycle
     * creates it once.
     */
    private CommonAdapter personAdapter;
    /**
     * Adapter for the expandable full member list, which holds real members only;
     * initMorePersonRecycler creates it once.
     */
    private CommonAdapter morePersonAdapter;
    private TextView tv_workgroup_name;
    private ImageView iv_edit;
    private ImageView iv_qr_code;
    private View ly_person_num;
    private TextView tv_person_num;
    private RecyclerView recycler_view;
    private View iy_quick_snap;
    private View iy_cloud_query;
    private View ly_file;
    private View ly_album;
    private View ly_notice;
    private View ly_qrcode;
    private ImageView iv_msg_is_notify;
    private ImageView iv_msg_is_top;
    private View ly_clear_msg;
    //查看更多人员
    private LinearLayout ly_person_list_all;
    private RecyclerView recycler_person_list_all;
    private Button btn_quit;
    private Button btn_dismiss;
    /**
     * Current user's role in the group, set by initData from the member whose id matches: 1 is
     * admin, 2 is owner, anything else an ordinary member. It stays 0 when no member matches, and
     * it gates dissolving, the owner hand-over on quit, notice rights and the remove tile.
     */
    private int myRole;
    /**
     * 工作组总人员
     */
    private int peopleNum;
    /**
     * 消息通知类型
     */
    private int msgNotifyType;

    /**
     * Error buffer passed to every logic and database call here. Its text is added to the failure
     * toasts, and initData and refreshMsgNotify treat any non-empty content after a read as a
     * failed read.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * 解散工作组
     */
    private void dissmissWorkGroup() {
        // Only the owner (role 2) may dissolve; anyone else gets a toast. After confirmation the
        // server delete runs on a worker thread, and the outcome is handled back on the UI thread.
        if (myRole == 2) {
            showConfirmDlg("确认解散工作组？解散后该工作组将被删除！", new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dialog) {
                    dialog.dismiss();
                    // The progress dialog is created on first use and then reused by every
                    // long-running action on this screen.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    progressDialog.setTitle("请稍等");
                    progressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // The server delete is keyed by the work id, while the local cleanup
                            // below uses the chat accid; these are two separate fields of
                            // WorkGroup.
                            boolean delWorkGroup = app.getSurveyLogic().deleteWorkGroup(mWorlGroup.getWorkId(), strErr);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // On server success local data is removed in order: media
                                    // files first, then the chat's basic record. If the media step
                                    // fails the record is kept, but the broadcasts and finish
                                    // still run because the group is already gone on the server.
                                    if (delWorkGroup) {
                                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                                            if (!ChatDbManager.getInstance(mContext).deleteBasicByID(mWorlGroup.getAccid(), strErr)) {
                                                ToastUtil.showMsgInCenterLong(mContext, "解散工作组后删除本地数据库失败：" + strErr.toString());
                                            } else {
                                                ToastUtil.showMsgInCenterShort(mContext, "解散工作组成功");
                                            }
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "解散工作组后删除本地媒体文件失败：" + strErr.toString());
                                        }
                                        // Asks any open ChatActivity for this chat id to close,
                                        // using the action constant that ChatActivity defines.
                                        Intent intent = new Intent();
                                        intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                        intent.putExtra("chat_id", mWorlGroup.getAccid());
                                        mContext.sendBroadcast(intent);

                                        // Group-list change signal; the same action is sent after
                                        // a rename and after quitting.
                                        Intent newGroupIntent = new Intent();
                                        newGroupIntent.setAction("BROADCAST_NEW_GROUP");
                                        mContext.sendBroadcast(newGroupIntent);
                                        finish();
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "解散工作组失败：" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onNegative(MessageDialog2 dialog) {
                    dialog.dismiss();
                }
            });

        } else {
            ToastUtil.showMsgInCenterLong(mContext, "您不是群主，不可以解散此工作组");
        }
    }

    private void initClick() {
        // Opens the rename screen with the current name and work id; its reply comes back to
        // onActivityResult under GROUP_NAME.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_update_name = new Intent(mContext, ModifyPersonInfoActivity.class);
                intent_update_name.putExtra("extra_info", mWorlGroup.getName());
                intent_update_name.putExtra("extra_info_type", GROUP_NAME);
                intent_update_name.putExtra("EXTRA_GROUP_ID", mWorlGroup.getWorkId());
                startActivityForResult(intent_update_name, GROUP_NAME);
            }
        });

        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The member-count row toggles the full member list between shown and gone; both back
        // paths collapse it before the screen closes.
        ly_person_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_person_list_all.getVisibility() == View.GONE) {
                    ly_person_list_all.setVisibility(View.VISIBLE);
                } else {
                    ly_person_list_all.setVisibility(View.GONE);
                }
            }
        });

        // Flips the mute setting through the NIM TeamService. A stored type of All requests Mute,
        // and any other value requests All. The local database is written only after the server
        // call succeeds, and the icon is then redrawn from the database, not set directly.
        iv_msg_is_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    final TeamMessageNotifyTypeEnum type;
                    if (msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue()) {
                        type = TeamMessageNotifyTypeEnum.Mute;
                    } else {
                        type = TeamMessageNotifyTypeEnum.All;
                    }

                    // muteTeam is keyed by the group's accid, the same id under which the local
                    // chat records are kept.
                    NIMClient.getService(TeamService.class).muteTeam(mWorlGroup.getAccid(), type)
                            .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if (ChatDbManager.getInstance(mContext).updateIsIgnoreNotifyToDb(mWorlGroup,type.getValue(),strErr)){
                                refreshMsgNotify();
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext, "设置免打扰写入到本地数据库出错：" + strErr.toString());
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.showMsgInCenterLong(mContext, "设置失败");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showMsgInCenterLong(mContext, "设置出错");
                        }
                    });
                }
            }
        });

        iv_msg_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the opposite of the icon's current state to the database and flips the
                // icon only when that write succeeds, so the icon and the database stay in step;
                // e.g. an unselected icon writes true and then becomes selected.
                if (ChatDbManager.getInstance(mContext).updateBasicTopToDb(mWorlGroup, !iv_msg_is_top.isSelected(), strErr)) {
                    iv_msg_is_top.setSelected(iv_msg_is_top.isSelected() ? false : true);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "置顶时更新本地数据库失败：" + strErr.toString());
                }
            }
        });

        ly_clear_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, deletes this chat's local media paths and then all its
                // messages; the message delete is skipped if the media step fails. Success
                // broadcasts BROADCAST_REFRESH_MSG so an open chat view can reload.
                showConfirmDlg("是否清空聊天记录", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        dialog.dismiss();
                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                            if (ChatDbManager.getInstance(mContext).deleteAllMessageByID(mWorlGroup.getAccid(), strErr)) {
                                ToastUtil.showMsgInCenterShort(mContext, "清除成功！");

                                Intent intent = new Intent();
                                intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                                mContext.sendBroadcast(intent);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                        }
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //退出群组
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting needs an online login and a network. An owner has to hand the group
                // over: the admin (role 1) with the earliest createTime becomes owner, and with no
                // admin the quit is refused with a dialog. Members of any other role quit without
                // naming a successor.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (myRole == 2) {
                    //群主
                    List<Personal> managementList = new ArrayList<>();
                    if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
                        for (Personal personal : mWorlGroup.getPersonals()) {
                            if (personal.getWorkGroupRole() == 1) {
                                managementList.add(personal);
                            }
                        }
                    }
                    if (managementList.size() == 0) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("退出群组失败！")
                                .setMessage("您是群主，退出时系统将自动指定一个管理员为群主。\n当前群组没有管理员，请先指定管理员。")
                                .show();
                    } else {
                        //管理员多个 找创建时间最早的紧急接手
                        Collections.sort(managementList, new Comparator<Personal>() {
                            @Override
                            public int compare(Personal o1, Personal o2) {
                                // Sorts admins by createTime, ascending; e.g. admins created at
                                // 300 and 100 are ordered [100, 300], so the admin created at 100
                                // becomes the successor.
                                if (o1.getCreateTime() < o2.getCreateTime()) {
                                    return -1;
                                } else if (o1.getCreateTime() > o2.getCreateTime()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // After the sort, index 0 is the earliest-created admin, and that admin's
                        // id is sent as the new owner.
                        qiutWorkgroup(managementList.get(0).getId());
                    }
                } else {
                    // Null means no successor is named.
                    qiutWorkgroup(null);
                }
            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissWorkGroup();
            }
        });

        iy_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");
            }
        });

        iy_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group's cloud service list and passes it the whole WorkGroup.
                CloudServiceListActivity.start(mContext, mWorlGroup);
            }
        });

        ly_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");
            }
        });

        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads every media message of this chat from the local database into the list
                // before opening the media list; on a read failure nothing opens.
                ArrayList<ChatMessage> list = new ArrayList<>();
                if (ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(mWorlGroup.getAccid(), list, strErr)) {
                    MediaListActivity.start(mContext, list);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
                }
            }
        });

        ly_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHaveManagerQx = false;
                // Role 2 or 1 passes true to NoticeListActivity; role 0 or any other role passes
                // false.
                if (myRole == 2 || myRole == 1) {
                    //群主和管理员有发布公告功能
                    isHaveManagerQx = true;
                }
                NoticeListActivity.start(mContext, mWorlGroup, isHaveManagerQx);
            }
        });

        ly_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR screen receives only the name and the work id.
                WorkGroupQRActivity.start(mContext,
                        mWorlGroup.getName(),
                        mWorlGroup.getWorkId());
            }
        });

        // The title-bar back button matches onBackPressed: an open full member list is collapsed
        // first, and the screen closes only when the list is already hidden.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_person_list_all.getVisibility() == View.VISIBLE) {
                    ly_person_list_all.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rename reply: the new name arrives as result_info.
        if (requestCode == GROUP_NAME && resultCode == RESULT_OK) {
            // The new name is shown at once and kept on the group. A failed local write is reported,
            // but the shown name and the broadcast are kept.
            tv_workgroup_name.setText(data.getStringExtra("result_info"));
            mWorlGroup.setName(data.getStringExtra("result_info"));

            //修改本地数据库中基本信息
            if (!ChatDbManager.getInstance(mContext).
                    updateBasicNameFromDb(mWorlGroup.getAccid(), data.getStringExtra("result_info"), strErr)) {
                ToastUtil.showMsgInCenterLong(mContext, "修改本地数据库中群名字出错：" + strErr.toString());
            }

            Intent intent = new Intent();
            intent.setAction("BROADCAST_NEW_GROUP");
            mContext.sendBroadcast(intent);
        }

        //修改列表
        if (requestCode == GROUP_ADD_REMOVE && resultCode == RESULT_OK) {
            // Member add/remove reply: the group is fetched again by work id into a new WorkGroup,
            // and both lists are then rebuilt from it.
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("请稍等");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // A new object is filled rather than the current one, so the current group is
                    // left untouched if the fetch fails.
                    WorkGroup mData = new WorkGroup();
                    boolean getWorkGroup = app.getSurveyLogic().getWorkGroupById(mData, mWorlGroup.getWorkId(), strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (getWorkGroup) {
                                // The object is replaced before initData runs. initData puts
                                // placeholder entries in front, so running it twice on the same
                                // object would add them twice. Both adapters already exist at this
                                // point, so the two list builders only swap in the new lists.
                                mWorlGroup = mData;
                                initData();
                                initRecycle();
                                initMorePersonRecycler();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Fills the header from mWorlGroup and prepares the grid's data in place. peopleNum is taken
     * before the placeholders are added, so it counts real members only; e.g. 8 members give
     * peopleNum 8 and a list of 9 or 10 entries. Call it once per loaded WorkGroup and before
     * initRecycle and initMorePersonRecycler.
     */
    private void initData() {
        if (mWorlGroup == null) {
            ToastUtil.showMsgInCenterLong(mContext, "初始化失败！工作组为空，请退出后重试");
            return;
        }

        if (mWorlGroup.getPersonals() != null) {
            peopleNum = mWorlGroup.getPersonals().size();
        } else {
            peopleNum = 0;
        }

        setTitle("工作组");
        tv_workgroup_name.setText(mWorlGroup.getName());
        // The count is taken before the placeholders are added, so it matches peopleNum.
        tv_person_num.setText("共" + (mWorlGroup.getPersonals() != null ? mWorlGroup.getPersonals().size() : 0) + "人");
        List<Personal> add_remove_list = new ArrayList<>();
        // The invite tile goes in for every role and ends up first in the list; typeAddRemove 1
        // marks it.
        Personal add = new Personal();
        add.setName("邀请");
        add.setTypeAddRemove(1);
        add_remove_list.add(add);
        if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
            // Finds the current user by id to set myRole, stopping at the first match; the remove
            // tile (typeAddRemove 2) is added only for role 1 or 2.
            boolean isMeManager = false;
            for (Personal p : mWorlGroup.getPersonals()) {
                if (app.getUserID().equals(p.getId())) {//只有管理员和群主才有 移除
                    myRole = p.getWorkGroupRole();
                    if (p.getWorkGroupRole() == 1 || p.getWorkGroupRole() == 2) {
                        isMeManager = true;
                    }
                    break;
                }
            }
            if (isMeManager) {
                Personal remove = new Personal();
                remove.setName("移除");
                remove.setTypeAddRemove(2);
                add_remove_list.add(remove);
            }
        }
        // With no member list the placeholders become the list. Otherwise they are inserted at
        // index 0, ahead of the members, which changes the WorkGroup itself.
        if (mWorlGroup.getPersonals() == null) {
            mWorlGroup.setPersonals(add_remove_list);
        } else {
            mWorlGroup.getPersonals().addAll(0, add_remove_list);
        }

        //免打扰 设置
        refreshMsgNotify();

        // Pin state is read from the local database; any text in strErr afterwards is reported as
        // a failed read.
        iv_msg_is_top.setSelected(ChatDbManager.getInstance(mContext)
                .isBasicTopFromDb(mWorlGroup.getAccid(), strErr));

        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天置顶失败" + strErr.toString());
        }

        // Only the owner sees the dissolve button; every other role has it hidden.
        if (myRole == 2) {
            btn_dismiss.setVisibility(View.VISIBLE);
        } else {
            btn_dismiss.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化查看更多人员 recycler
     */
    private void initMorePersonRecycler() {
        // The layout manager and adapter are created on the first call; later calls only replace
        // the items and notify the adapter.
        if (morePersonAdapter == null) {
            recycler_person_list_all.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            morePersonAdapter = new CommonAdapter(mContext, Personal.class, R.layout.item_group_more_person) {
                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    final Personal person = (Personal) item;
                    View ly_item = holder.getView(R.id.ly_item);
                    ImageView iv = (ImageView) holder.getView(R.id.iv);
                    TextView tv_role = (TextView) holder.getView(R.id.tv_role);
                    // The avatar is cropped to a circle, and the person icon shows while it loads
                    // and when loading fails.
                    Glide.with(mContext).load(person.getIconUrl())
                            .apply(new RequestOptions()
                                    .transform(new CircleCropTransformation())
                                    .placeholder(R.mipmap.icon_person)
                                    .error(R.mipmap.icon_person))
                            .into(iv);
                    //角色 1、管理员 2、群主 其他、成员
                    switch (person.getWorkGroupRole()) {
                        case 1:
                            tv_role.setText("管理员");
                            break;
                        case 2:
                            tv_role.setText("群主");
                            break;
                        default:
                            tv_role.setText("成员");
                            break;
                    }

                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(person.getName());

                    // Tapping a member looks up that member online through searchPersonal.
                    ly_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchPersonal(person);
                        }
                    });
                }
            };

            List<Personal> list_more_person = new ArrayList<>();
            for (Personal p : mWorlGroup.getPersonals()) {
                // Placeholder tiles are left out, so this list holds real members only.
                if (p.getTypeAddRemove() != 1 && p.getTypeAddRemove() != 2) {
                    list_more_person.add(p);
                }
            }

            morePersonAdapter.setItems(list_more_person);
            recycler_person_list_all.setAdapter(morePersonAdapter);
        } else {
            List<Personal> list_more_person = new ArrayList<>();
            for (Personal p : mWorlGroup.getPersonals()) {
                if (p.getTypeAddRemove() != 1 && p.getTypeAddRemove() != 2) {
                    list_more_person.add(p);
                }
            }
            morePersonAdapter.setItems(list_more_person);
            morePersonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the five-column member grid on the first call and only swaps in the list on later
     * calls. Its items include the invite and remove placeholders, which show fixed icons instead
     * of avatars.
     */
    private void initRecycle() {
        if (personAdapter == null) {
            recycler_view.setLayoutManager(new GridLayoutManager(mContext, 5, GridLayoutManager.VERTICAL, false));
            personAdapter = new CommonAdapter(mContext, Personal.class, R.layout.item_work_group_peron_list) {
                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    final Personal person = (Personal) item;
                    View ly_item_parent = holder.getView(R.id.ly_item_parent);
                    ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(person.getName());
                    switch (person.getTypeAddRemove()) {
                        case 1:
                            Glide.with(mContext).load(R.drawable.icon_add_workgroup_person).into(iv_icon);
                            break;
                        case 2:
                            Glide.with(mContext).load(R.drawable.icon_remove_workgroup_person).into(iv_icon);
                            break;
                        default:
                            Glide.with(mContext).load(person.getIconUrl())
                                    .apply(new RequestOptions()
                                            .transform(new CircleCropTransformation())
                                            .placeholder(R.mipmap.icon_person)
                                            .error(R.mipmap.icon_person))
                                    .into(iv_icon);
                            break;
                    }

                    ly_item_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap action depends on the tile kind. Invite and remove open
                            // CreateWorkGroupActivity with FLAG_ACTIVITY_TYPE 1 or 2 and the whole
                            // group, and reply under GROUP_ADD_REMOVE; a member tile opens that
                            // member's details.
                            switch (person.getTypeAddRemove()) {
                                case 1:
                                    // Inviting is blocked at 100 real members; e.g. peopleNum 100
                                    // shows the limit toast, while 99 opens the picker.
                                    if (peopleNum >= 100) {
                                        ToastUtil.showMsgInCenterLong(mContext, "已达到工作组人员上限（100人）");
                                    } else {
                                        Intent intent_add = new Intent(mContext, CreateWorkGroupActivity.class);
                                        intent_add.putExtra("FLAG_ACTIVITY_TYPE", 1);
                                        intent_add.putExtra("FLAG_LIST", mWorlGroup);
                                        startActivityForResult(intent_add, GROUP_ADD_REMOVE);
                                    }
                                    break;
                                case 2:
                                    Intent intent_remove = new Intent(mContext, CreateWorkGroupActivity.class);
                                    intent_remove.putExtra("FLAG_ACTIVITY_TYPE", 2);
                                    intent_remove.putExtra("FLAG_LIST", mWorlGroup);
                                    startActivityForResult(intent_remove, GROUP_ADD_REMOVE);
                                    break;
                                default:
                                    searchPersonal(person);
                                    break;

                            }
                        }
                    });
                }
            };
            // The group's personals list, placeholders included, is handed to the adapter.
            personAdapter.setItems(mWorlGroup.getPersonals());
            recycler_view.setAdapter(personAdapter);
        } else {
            personAdapter.setItems(mWorlGroup.getPersonals());
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新免打扰
     */
    private void refreshMsgNotify() {
        // Reads the stored notify type for this chat into msgNotifyType, which also decides which
        // way the mute toggle goes. Mute selects the icon, All clears it, and any other value
        // leaves the icon as it was.
        msgNotifyType = ChatDbManager.getInstance(mContext).isIgnoreNotifyFromDb(mWorlGroup.getAccid(), strErr);
        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天免打扰失败" + strErr.toString());
        }
        if (msgNotifyType == TeamMessageNotifyTypeEnum.Mute.getValue()) {
            iv_msg_is_notify.setSelected(true);
        } else if (msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue()) {
            iv_msg_is_notify.setSelected(false);
        }
    }

    /**
     * 根据ID在线获取用户详情，并跳转用户详情页
     *
     * @param person
     */
    private void searchPersonal(final Personal person) {
        // Needs an online login and a network. The profile is fetched on a worker thread into a
        // new Personal, then the person detail screen opens on the UI thread.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("用户搜索中…");
            progressDialog.show();

            final Personal result = new Personal();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean getPersonal = app.getSurveyLogic().
                            searchWorkGroupInfoToServer(person.getId(), result, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (getPersonal) {
                                // The group role is copied from the tapped entry onto the fetched
                                // profile before it is passed on.
                                result.setWorkGroupRole(person.getWorkGroupRole());
                                // The user's own entry and friends are opened with 2 as the third
                                // argument, and anyone else with 1; myRole and the final 1 are the
                                // same in all three calls.
                                if (result.getId().equals(app.getUserID())) {
                                    //去详情界面 搜索到自己
                                    WorkGroupPersonDetailActivity.startForResult(mContext,
                                            mWorlGroup.getWorkId(),
                                            result,
                                            2, myRole, 1);
                                } else if (result.isMyFriend()) {
                                    //好友
                                    WorkGroupPersonDetailActivity.startForResult(mContext,
                                            mWorlGroup.getWorkId(), result,
                                            2, myRole, 1);
                                } else {
                                    WorkGroupPersonDetailActivity.startForResult(mContext,
                                            mWorlGroup.getWorkId(),
                                            result, 1, myRole, 1);
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "用户搜索失败！" + strErr.toString());
                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * Confirms, then asks the server to quit this group, sending cheange_id as the successor (null
     * when the user is not the owner). On success it removes local media and the chat record in
     * the same order, and sends the same broadcasts and finishes the same way, as dissolving; on
     * failure it only shows the error.
     */
    private void qiutWorkgroup(final String cheange_id) {
        showConfirmDlg("确定退出该群组吗？退出将同时删除本地聊天记录", new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        // The request uses the work id, while the local cleanup after it uses the
                        // accid.
                        boolean qiutWorkgroup = app.getSurveyLogic()
                                .quitWorkGroupFromServer(mWorlGroup.getWorkId(), cheange_id, strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                if (qiutWorkgroup) {
                                    if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                                        if (!ChatDbManager.getInstance(mContext).deleteBasicByID(mWorlGroup.getAccid(), strErr)) {
                                            ToastUtil.showMsgInCenterLong(mContext, "退出群组后删除本地数据库失败：" + strErr.toString());
                                        } else {
                                            ToastUtil.showMsgInCenterShort(mContext, "退出成功");
                                        }
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "退出群组后删除本地媒体文件失败：" + strErr.toString());
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                    intent.putExtra("chat_id", mWorlGroup.getAccid());
                                    mContext.sendBroadcast(intent);

                                    Intent newGroupIntent = new Intent();
                                    newGroupIntent.setAction("BROADCAST_NEW_GROUP");
                                    mContext.sendBroadcast(newGroupIntent);
                                    finish();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "退出失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shared yes/no confirmation dialog. The listener decides what each button does, and each
     * caller dismisses the dialog itself in both callbacks.
     */
    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener onMessageListener) {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, msg, 2);
        dialog.setListener(onMessageListener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(Double.valueOf(0.85), Double.valueOf(0.22));
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an open full member list and closes the screen only when the list
        // is hidden.
        if (ly_person_list_all.getVisibility() == View.VISIBLE) {
            ly_person_list_all.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityCollector when it is destroyed.
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_detail);
        // Views are bound before listeners are attached. initData must run before the two list
        // builders because it adds the placeholders and sets myRole, which they use.
        initUI();
        initClick();
        // The group is read from the extra that start() writes.
        mWorlGroup = (WorkGroup) getIntent().getSerializableExtra(FlAG_WORKGROUP);
        initData();
        initRecycle();
        initMorePersonRecycler();
    }

    private void initUI() {
        tv_workgroup_name = (TextView) findViewById(R.id.tv_workgroup_name);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        ly_person_num = findViewById(R.id.ly_person_num);
        tv_person_num = (TextView) findViewById(R.id.tv_person_num);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        iy_quick_snap = findViewById(R.id.iy_quick_snap);
        iy_cloud_query = findViewById(R.id.iy_cloud_query);
        ly_file = findViewById(R.id.ly_file);
        ly_album = findViewById(R.id.ly_album);
        ly_notice = findViewById(R.id.ly_notice);
        ly_qrcode = findViewById(R.id.ly_qrcode);
        iv_msg_is_notify = (ImageView) findViewById(R.id.iv_msg_is_notify);
        iv_msg_is_top = (ImageView) findViewById(R.id.iv_msg_is_top);
        ly_clear_msg = findViewById(R.id.ly_clear_msg);
        ly_person_list_all = (LinearLayout) findViewById(R.id.ly_person_list_all);
        recycler_person_list_all = (RecyclerView) findViewById(R.id.recycler_person_list_all);
        btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
    }

    /**
     * Launches this screen with the group stored as a serializable extra under FlAG_WORKGROUP.
     */
    public static void start(Context context, WorkGroup mWorlGroup) {
        Intent intent = new Intent(context, WorkGroupDetailActivity.class);
        intent.putExtra(FlAG_WORKGROUP, mWorlGroup);
        context.startActivity(intent);
    }
}

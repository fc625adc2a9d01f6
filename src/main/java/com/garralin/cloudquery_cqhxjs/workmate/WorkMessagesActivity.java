package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.PersonQRActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.InstantMsgAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public class WorkMessagesActivity extends Activity {

    private Context mContext;
    private TextView tv_instant_msg, tv_system_notice;

    private RecyclerView recyclerInstantMsg;
    private RecyclerView recyclerSystemNotice;
    private ImageView iv_add, iv_clear, iv_contacts;
    private View title_back;
    private TextView title_tv;
    private List<ChatBasic> chatBasicList = new ArrayList<>();
    private List<ChatBasic> groupBasicList = new ArrayList<>();
    private InstantMsgAdapter instantMsgAdapter, groupMsgAdapter;
    private Personal personal = new Personal();
    private SurveyApp app;
    private ProgressDialog mProgressDialog;
    private MyBroadcastReceiver mBroadcastReceiver;
    private int msgNewNum;
    StringBuffer strErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_messages);
        mContext = WorkMessagesActivity.this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(WorkMessagesActivity.this);
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        initUI();
        initClick();
        registerReceiver();

    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }


    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkMessagesActivity.this.finish();
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = ChatDbManager.getInstance(mContext).updateAllMessageIsNew(strErr);
                if (flag) {
                    msgNewNum = 0;
                    title_tv.setText("我的");
                    for (ChatBasic chatBasic : groupBasicList) {
                        if (chatBasic.getRedNum() > 0)
                            chatBasic.setRedNum(0);
                    }
                    if (groupMsgAdapter != null)
                        groupMsgAdapter.updateData(groupBasicList);

                    for (ChatBasic chatBasic : chatBasicList) {
                        if (chatBasic.getRedNum() > 0)
                            chatBasic.setRedNum(0);
                    }

                    if (instantMsgAdapter != null)
                        instantMsgAdapter.updateData(chatBasicList);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败，updateAllMessageIsNew："+strErr.toString());
                }
            }
        });

        iv_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAddWindow(iv_add);
            }
        });

        tv_instant_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_instant_msg.setEnabled(false);
                tv_system_notice.setEnabled(true);
                tv_instant_msg.setTextColor(Color.parseColor("#FFFFFF"));
                tv_system_notice.setTextColor(Color.parseColor("#2F86FA"));
                tv_instant_msg.setBackgroundResource(R.drawable.left_1);
                tv_system_notice.setBackgroundResource(R.drawable.right_2);
                recyclerInstantMsg.setVisibility(View.VISIBLE);
                recyclerSystemNotice.setVisibility(View.GONE);
            }
        });

        tv_system_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_instant_msg.setEnabled(true);
                tv_system_notice.setEnabled(false);
                tv_instant_msg.setTextColor(Color.parseColor("#2F86FA"));
                tv_system_notice.setTextColor(Color.parseColor("#FFFFFF"));
                tv_instant_msg.setBackgroundResource(R.drawable.left_2);
                tv_system_notice.setBackgroundResource(R.drawable.right_1);
                recyclerInstantMsg.setVisibility(View.GONE);
                recyclerSystemNotice.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        title_tv = ((TextView) findViewById(R.id.title_tv));
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
        tv_instant_msg = (TextView) findViewById(R.id.tv_instant_msg);
        tv_system_notice = (TextView) findViewById(R.id.tv_system_notice);
        recyclerInstantMsg = (RecyclerView) findViewById(R.id.recycler_instant_msg);
        recyclerInstantMsg.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerSystemNotice = (RecyclerView) findViewById(R.id.recycler_system_notice);
        recyclerSystemNotice.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void registerReceiver() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();//得到传过来的bundle
            ChatMessage receChatMessage = (ChatMessage) bundle.getSerializable("ChatMessage");

            setData();
        }
    }

    private void setData() {
        boolean flag = ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList, strErr);
        if (!flag) {
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
        }

        //更新“我的”的新消息数量
        msgNewNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        if (msgNewNum == 0) {
            title_tv.setText("我的");
        } else {
            title_tv.setText("我的（" + msgNewNum + "）");
        }

        if (groupMsgAdapter == null) {
            groupMsgAdapter = new InstantMsgAdapter(mContext, groupBasicList);
            groupMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (groupBasicList.get(position).getRedNum() > 0) {
                        groupBasicList.get(position).setRedNum(0);
                        groupMsgAdapter.notifyDataSetChanged();
                    }
                    if (groupBasicList.get(position).getType() == 1) {

                    } else if (groupBasicList.get(position).getType() == 2) {
                        WorkGroup workGroup = new WorkGroup();
                        ChatActivity.start(mContext, groupBasicList.get(position).getType(), null, workGroup);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }

                @Override
                public void onItemDelete(View view, int position) {
                }

            });
            recyclerSystemNotice.setAdapter(groupMsgAdapter);
        } else {
            groupMsgAdapter.updateData(groupBasicList);
        }

        if (instantMsgAdapter == null) {
            instantMsgAdapter = new InstantMsgAdapter(mContext, chatBasicList);
            instantMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (chatBasicList.get(position).getRedNum() > 0) {
                        chatBasicList.get(position).setRedNum(0);
                        instantMsgAdapter.notifyDataSetChanged();
                    }
                    if (chatBasicList.get(position).getType() == 1) {
                        Personal personal = new Personal();
                        personal.setName(chatBasicList.get(position).getName());
                        personal.setId(chatBasicList.get(position).getChatid());
                        personal.setAccid(chatBasicList.get(position).getId());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(), personal, null);
                    } else if (chatBasicList.get(position).getType() == 2) {
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }

                @Override
                public void onItemDelete(View view, int position) {
                }

            });
            recyclerInstantMsg.setAdapter(instantMsgAdapter);
        } else {
            instantMsgAdapter.updateData(chatBasicList);
        }
    }

    private void showPopupAddWindow(View v) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_workmate_add, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        View ly_rectangle = popupView.findViewById(R.id.ly_rectangle);
        View ly_add_person = popupView.findViewById(R.id.ly_add_person);
        View ly_create_workmate = popupView.findViewById(R.id.ly_create_workmate);
        View ly_scan = popupView.findViewById(R.id.ly_scan);
        View ly_qrcode = popupView.findViewById(R.id.ly_qrcode);

        //单击空白处隐藏
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ly_add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(WorkMessagesActivity.this, SearchPersonalActivity.class);
                startActivity(intent);
            }
        });

        ly_create_workmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(WorkMessagesActivity.this.mContext, CreateWorkGroupActivity.class);
                WorkMessagesActivity.this.startActivity(intent);
            }
        });

        ly_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);//是否播放提示音
                config.setShake(true);//是否震动
                config.setDecodeBarCode(true);//是否扫描条形码
                config.setReactColor(R.color.blue);//设置扫描框四个角的颜色
                config.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
                config.setScanLineColor(R.color.blue);//设置扫描线的颜色
                config.setFullScreenScan(false);//是否全屏扫描  true:整个屏幕都用来扫描
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 15);
            }
        });

        ly_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                startActivity(new Intent(mContext, PersonQRActivity.class));
            }
        });

        PopupWindowUtil.showAsDropDown(popupWindow, v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 15) {
                if (intent != null) {
                    //返回扫码结果
                    final String codedContent = intent.getStringExtra("codedContent");
                    if (codedContent.startsWith("login:")) {
                        new AlertDialog.Builder(WorkMessagesActivity.this.mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface di, int i) {
                                di.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface di, int i) {
                                //查询
                                Flowable.just(codedContent).flatMap(new Function<String, Publisher<Boolean>>() {
                                    @Override
                                    public Publisher<Boolean> apply(String s) {
                                        boolean flag_err = false;
                                        if (s.contains(":")) {
                                            String[] aData = s.split(":");
                                            String codedContent = aData[1];
                                            boolean flag = app.getSurveyLogic().loginQRCode(codedContent, strErr);
                                            if (flag) {
                                                return Flowable.just(flag);
                                            } else {
                                                return Flowable.error(new Throwable(strErr.toString()));
                                            }
                                        } else {
                                            return Flowable.just(flag_err);
                                        }
                                    }
                                }).compose(RxJavaUtil.<Boolean>flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean s) {
                                        if (s) {
                                            //登录成功
                                            ToastUtil.showMsg(mContext, "登录成功!");
                                        } else {
                                            ToastUtil.showMsg(mContext, "返回的key错误!");
                                        }
                                        di.dismiss();
                                    }

                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        ToastUtil.showMsg(mContext, throwable.toString());
                                        di.dismiss();
                                    }
                                });
                            }
                        }).setTitle("确认登录?").create().show();

                    } else {
                        mProgressDialog.setTitle("用户搜索中…");
                        mProgressDialog.show();
                        personal = new Personal();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                final boolean flag = app.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, personal, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (flag) {
                                            mProgressDialog.dismiss();
                                            if (TextUtils.isEmpty(personal.getId())) {
                                                ToastUtil.showMsg(WorkMessagesActivity.this, "用户不存在！" + strErr.toString());
                                                return;
                                            } else if (personal.getId().equals(app.getUserID())) {
                                                //跳转至个人详细页面,自己
                                                PersonalDetailActivity.start(WorkMessagesActivity.this, personal, 2, 2);
                                            } else if (personal.isMyFriend()) {
                                                PersonalDetailActivity.start(WorkMessagesActivity.this, personal, 2, 2);
                                            } else {
                                                //显示添加好友页面
                                                PersonalDetailActivity.start(WorkMessagesActivity.this, personal, 1, 2);
                                            }

                                        } else {
                                            mProgressDialog.dismiss();
                                            ToastUtil.showMsg(WorkMessagesActivity.this, "用户搜索失败！" + strErr.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

}

/*
 * Settings screen where each row opens another activity, flips a stored on/off setting and redraws
 * its toggle icon, or starts one of two exit flows. onCreate sets the layout and calls initViews,
 * which looks up every row, paints both toggles from their current values and then attaches the
 * click handlers. The exit button only finishes activities. The logout text opens a full-screen
 * popup whose unregister button asks for confirmation and runs the unregister call on a worker
 * thread. On success it wipes stored login data and session state and reopens LoginActivity; the
 * result reaches the UI thread through the logoutSucceeded and errorMessage fields.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.help.HelpActivity;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.QrCodeDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sobot.chat.SobotApi;

public class SettingActivity extends BaseActivity {

    private View versionView, taskSettingView;
    private Button logoffButton;
    private TextView logoutTextView;
    private View dailyTaskView, qrView, helpView, personInfoView, loginView;
    private View gallerySyncView,syncTaskView;
    private LinearLayout modifyPwdView;
    private ImageView backupSwitch,indoorLocToggle;
    private LinearLayout modifyPwdDividerView;
    /**
     * Passed to the unregister call on the worker thread, which can write a failure reason into
     * it; the UI thread then appends its text to the failure toast.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * Result of the last unregister call, written on the worker thread and read in the runnable it
     * posts to the UI thread right afterwards.
     */
    private boolean logoutSucceeded;
    private View manualView;

    /**
     * Views of the logout popup, built on the first showLogoutPopup call and reused on later
     * opens.
     */
    private View logoutLayoutView;
    private PopupWindow logoutPopup;
    private Button unregisterButton;
    private View logoutBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        setTitle("个性化设置");

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up every row of activity_setting and draws both toggles from their current state
     * before any click can change them, then wires each row's click handler.
     */
    private void initViews() {
        dailyTaskView = findViewById(R.id.user_data_load);
        taskSettingView = findViewById(R.id.user_task_setting);

        manualView = findViewById(R.id.user_manual);
        indoorLocToggle = (ImageView) findViewById(R.id.user_indoorloc_toggle);
        gallerySyncView = findViewById(R.id.activity_setting_gallery_sync);
        syncTaskView = findViewById(R.id.activity_setting_sync_task);
        loginView = findViewById(R.id.activity_setting_login);
        personInfoView = findViewById(R.id.user_personinfo);
        versionView = findViewById(R.id.user_version);
        qrView = findViewById(R.id.user_QR);
        helpView = findViewById(R.id.user_help);
        backupSwitch = (ImageView) findViewById(R.id.user_backup_switch);
        logoffButton = (Button) findViewById(R.id.user_logoff);
        logoutTextView = (TextView) findViewById(R.id.tv_logout);
        modifyPwdView = (LinearLayout) findViewById(R.id.user_modifypwd);
        modifyPwdDividerView = (LinearLayout) findViewById(R.id.user_modifypwd_divider);

        updateBackupSwitch();

        // The icon follows the static flag in Common; preferences are not read again here.
        updateIndoorLocToggle(Common.IS_LOCATE_BY_CELL);
        dailyTaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
            }
        });
        taskSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, TaskVisibleSettingActivity.class));
            }
        });

        manualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RepositoryActivity.class));
            }
        });

        indoorLocToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag is flipped first so the saved value and the redrawn icon both
                // use the new state: true becomes false, is stored as isLocByCell=false in the
                // "user" preferences, and the icon turns to toggle_off.
                Common.IS_LOCATE_BY_CELL = !Common.IS_LOCATE_BY_CELL;
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell", Common.IS_LOCATE_BY_CELL);
                updateIndoorLocToggle(Common.IS_LOCATE_BY_CELL);
            }
        });
        gallerySyncView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery sync and login rows both open SyncActivity; only the integer passed
                // (1 here, 2 for login) tells it which row was chosen.
                SyncActivity.start(mContext, 1);
            }
        });
        //暂时未上线
        syncTaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "暂未上线，敬请期待！");
            }
        });
        loginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.start(mContext, 2);
            }
        });
        modifyPwdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ModifyPwdActivity.class));
            }
        });
        personInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, PersonInfoActivity.class));
            }
        });
        versionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, VersionActivity.class));
            }
        });
        qrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network checks apply only when no QR code is held. With a code whose buf is set,
                // the dialog opens even offline; without one, an offline login or a missing
                // network each stop here with a toast.
                if (app.getRQCode() == null || app.getRQCode().buf == null) {
                    if (!app.isOnlineLogin()) {
                        ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                        return;
                    } else {
                        if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                            return;
                        }
                    }
                }
                new QrCodeDialog(m_Activity, app).show();
            }
        });
        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, HelpActivity.class));
            }
        });
        backupSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Writes the inverted value through app, then updateBackupSwitch reads it back
                // from app to pick the icon, so the icon shows what app now reports.
                app.setAutoBackup(!app.isAutoBackup());
                // 更新切换状态Switch
                updateBackupSwitch();
            }
        });
        logoffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        logoutTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutPopup(v);
            }
        });
    }

    /**
     * The popup is built the first time, or again if either field is null, and is shown full
     * screen from the top-left corner; later calls reuse the same popup and its listeners.
     */
    private void showLogoutPopup(View v) {
        if (logoutLayoutView == null || logoutPopup == null) {
            logoutLayoutView = LayoutInflater.from(mContext).inflate(R.layout.layout_logout, null);
            unregisterButton = (Button) logoutLayoutView.findViewById(R.id.btn_unregister);
            logoutBackView = logoutLayoutView.findViewById(R.id.logout_back);
            logoutBackView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutPopup.dismiss();

                }
            });

            unregisterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second confirmation; only its positive button starts the unregister
                    // request.
                    MessageDialog2 dialog = new MessageDialog2(mContext, null, "请再次确认是否注销账号", 2);
                    dialog.setListener(new MessageDialog2.OnMessageListener() {

                        @Override
                        public void onPositive(final MessageDialog2 dlg) {

                            dlg.dismiss();
                            // The progress dialog is created once and reused on later attempts.
                            if (progressDialog == null) {
                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            progressDialog.show();
                            // The unregister call runs off the UI thread. Its result is posted
                            // back to the UI thread, where the progress dialog is closed before
                            // either outcome is shown.
                            ThreadUtil.runOnSubThreadC(new Runnable() {

                                @Override
                                public void run() {
                                    logoutSucceeded = app.getSurveyLogic().unregister(errorMessage);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (logoutSucceeded) {
                                                ToastUtil.showMsgInCenterLong(mContext, "注销成功");
                                                // On success the saved credentials in the "user"
                                                // preferences are blanked, and commit writes them at
                                                // once. The stored task layer name and the config
                                                // task cache are then cleared, the Sobot chat is
                                                // exited and every tracked activity is finished,
                                                // before the local db, the sessions and the
                                                // background requests are shut down.
                                                SharedPreferences.Editor editor = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
                                                editor.putString("loginname", "");
                                                editor.putString("password", "");
                                                editor.putString("login_tel", "");
                                                editor.putString("login_token", "");
                                                editor.commit();
                                                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                                                AllConfigTaskInfoHelper.clear();
                                                SobotApi.exitSobotChat(mContext);
                                                ActivityCollector.finishAll();
                                                app.clearDbManager();
                                                // 清除Session信息
                                                app.getSurveyLogic().clearSessions();
                                                // 停止后台请求
                                                app.setCanContinueSendRequest(false);
                                                // The push alias is unbound for the current user id
                                                // and the flag is set so that binding is needed
                                                // again.
                                                app.unBindGetuiAlias(app.getUserID());
                                                app.setNeedBindAlias(true);

                                                // Logs out of NIM's AuthService, then opens
                                                // LoginActivity after the finishAll call above.
                                                NIMClient.getService(AuthService.class).logout();
                                                Intent intent = new Intent(mContext, LoginActivity.class);
                                                mContext.startActivity(intent);
                                            } else {
                                                ToastUtil.showMsgInCenterLong(mContext, "注销失败" + errorMessage.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegative(MessageDialog2 dlg) {
                            dlg.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setSize(0.85, 0.22);
                }
            });
            // The popup fills the screen and is focusable, so touches and back presses go to it;
            // logout_back dismisses it.
            logoutPopup = new PopupWindow(logoutLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        logoutPopup.setFocusable(true);
        logoutPopup.setOutsideTouchable(true);
        // 显示popupWindow
        logoutPopup.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Maps the flag to the toggle drawable: true gives toggle_on, false gives toggle_off.
     */
    private void updateIndoorLocToggle(boolean isByCell) {
        if (isByCell) {
            indoorLocToggle.setImageResource(R.drawable.toggle_on);
        } else {
            indoorLocToggle.setImageResource(R.drawable.toggle_off);
        }
    }

    /**
     * Asks for confirmation, then finishes this activity and every activity tracked by
     * ActivityCollector; unlike unregister, no stored login data is touched.
     */
    private void showExitDialog() {
        final MessageDialog2 exitDialog = new MessageDialog2(m_Activity, null, "确定退出吗？", 2);
        exitDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dlg) {
                exitDialog.dismiss();
                SettingActivity.this.finish();
                ActivityCollector.finishAll();
            }

            @Override
            public void onNegative(MessageDialog2 dlg) {
                dlg.dismiss();
            }
        });
        exitDialog.show();
        exitDialog.setSize(0.85, 0.22);
    }

    /**
     * Same mapping as updateIndoorLocToggle, but the state comes from app.isAutoBackup().
     */
    private void updateBackupSwitch() {
        if (app.isAutoBackup()) {
            backupSwitch.setImageResource(R.drawable.toggle_on);
        } else {
            backupSwitch.setImageResource(R.drawable.toggle_off);
        }
    }

}

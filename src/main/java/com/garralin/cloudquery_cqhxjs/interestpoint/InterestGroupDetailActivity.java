/*
 * Shows the points of one interest group, passed in through the intent extra "data", in a list
 * that can be sorted by creation time, filtered by city and switched into a multi-select manage
 * mode. Deleting the group, deleting one or several points and moving a point each start with an
 * HTTP GET to the server built from the SurveyApp URL prefix. A successful response leads to a
 * matching change in the local InterestDbManager store, followed by the "com.interest.data_change"
 * broadcast. The activity listens for that same broadcast through DataChangeReceiver and answers
 * with reloadPoints, so the list is rebuilt from the local store after every change. The fields
 * interestPoints and selectedPoints hold the shown rows and the manage-mode selection, and the row
 * adapter reads manageMode whenever it binds a row.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.dialog.ChooseGroupPopup;
import com.garralin.cloudquery_cqhxjs.interestpoint.dialog.InterestActionDialog;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.RenameDialog;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 收藏点分组详情界面
 */
public class InterestGroupDetailActivity extends Activity {
    /**
     * Set to this activity in onCreate and null before that, so every method that uses it may only
     * run after onCreate.
     */
    private Context context;
    private SurveyApp surveyApp;
    /**
     * Registered in onCreate and unregistered in onDestroy; it is the only path by which this
     * screen refreshes after a server-backed change.
     */
    private DataChangeReceiver changeReceiver;
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView deleteGroupText;
    private TextView renameGroupText;
    private RelativeLayout timeSortLayout;
    private ImageView timeSortIcon;
    private RelativeLayout locationChoseLayout;
    private ImageView locationChoseIcon;
    private TextView timeText;
    private TextView locationText;
    private TextView manageText;
    private RecyclerView interestRecycler;
    private RelativeLayout bottomLayout;
    private LinearLayout allSelectLayout;
    private TextView allSelectText;
    private TextView deleteBottomText;
    private TextView removeBottomText;
    private ViewGroup mainContainer;
    /**
     * Created once in setupRecycler and reused; most handlers check it for null before notifying.
     */
    private com.wenld.multitypeadapter.CommonAdapter interestAdapter;
    /**
     * Rebuilt each time the sort popup opens, so its rows always come from the current
     * sortOptions.
     */
    private com.wenld.multitypeadapter.CommonAdapter sortAdapter;
    /**
     * Rebuilt each time the location popup opens, with the city names queried at that moment.
     */
    private com.wenld.multitypeadapter.CommonAdapter locationAdapter;
    /**
     * The group read from the intent; it may be null, and the reload, the city filter and the
     * location popup all check for that before using it.
     */
    private InterestBean groupBean;
    /**
     * The rows on screen. reloadPoints and the city filter replace it with a new list, while the
     * sort popup reorders it in place.
     */
    private List<InterestBean.InterestPointBean> interestPoints;
    /**
     * Points ticked in manage mode. The tick handler keeps it free of duplicates, and it is
     * emptied when manage mode ends and at the start of every reload.
     */
    private List<InterestBean.InterestPointBean> selectedPoints;
    /**
     * Read by bindPoint to show or hide the tick box on each row, so changing it only takes effect
     * after the adapter is notified.
     */
    private boolean manageMode;
    private ProgressDialog progressDialog;
    /**
     * Passed to every InterestDbManager call; its text is what the failure toasts show.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Collects the subscriptions of the HTTP requests started by the delete and move methods.
     */
    private CompositeDisposable disposables;
    private PopupWindow sortPopup;
    private PopupWindow locationPopup;
    /**
     * Used by bindPoint to print each point's creation time as year-month-day.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The rename dialog opened last; onBackPressed checks it so back closes the dialog before
     * leaving the screen.
     */
    private RenameDialog editPopup;

    /**
     * 地物排序方式
     */
    private List<SortOption> sortOptions = new ArrayList<>();

    /**
     * Fills both lists and the composite before onCreate, so handlers never meet a null list even
     * when the intent has no group. The sort options start with "时间从远到近" selected, but no sort is
     * applied until the sort popup is dismissed for the first time.
     */
    public InterestGroupDetailActivity() {
        this.interestPoints = new ArrayList<>();
        this.selectedPoints = new ArrayList<>();
        this.disposables = new CompositeDisposable();
        sortOptions.add(new SortOption("时间从远到近", true));
        sortOptions.add(new SortOption("时间从近到远", false));
    }

    /**
     * Wires the title bar, filter bar and manage bar. It must run after bindViews and
     * setupRecycler, because the select-all handler calls interestAdapter without a null check.
     */
    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is by group name only: the group named "默认组" can be neither deleted
                // nor renamed.
                if (groupBean != null && groupBean.getGroupName().equals("默认组")) {
                    Toast.makeText(InterestGroupDetailActivity.this, "默认组不可删除！", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the positive button calls deleteGroup; both buttons close the dialog
                    // themselves, since showConfirmDialog leaves that to the listener.
                    showConfirmDialog("删除分组", "删除后，组内所有的收藏点将被删除？\n（如有需要保留的收藏点，可先移出分组）",
                            "取消", "确定", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            deleteGroup();
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        renameGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupBean != null && groupBean.getGroupName().equals("默认组")) {
                    Toast.makeText(InterestGroupDetailActivity.this, "默认组不可重命名！", Toast.LENGTH_SHORT).show();
                } else {
                    // A new dialog on each tap, opened in group mode with the current groupBean
                    // and kept in editPopup for onBackPressed.
                    editPopup = new RenameDialog(InterestGroupDetailActivity.this, mainContainer);
                    editPopup.open(RenameDialog.GROUP_MODE, groupBean, null);
                }
            }
        });
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text holds the mode: "管理" enters manage mode, any other text
                // leaves it.
                if (manageText.getText().equals("管理")) {
                    manageText.setText("完成");
                    manageMode = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    // Leaving manage mode resets the selection in three places, namely
                    // selectedPoints, the select-all control and each bean's flag, so rows rebind
                    // unticked the next time manage mode starts.
                    manageText.setText("管理");
                    manageMode = false;
                    bottomLayout.setVisibility(View.GONE);
                    selectedPoints.clear();
                    allSelectLayout.setSelected(false);
                    allSelectText.setText("全选");
                    for (int i = 0; i < interestPoints.size(); i++) {
                        InterestBean.InterestPointBean bean = interestPoints.get(i);
                        bean.setSelect(false);
                    }
                }
                // Rebinding every row is what shows or hides the tick boxes, because bindPoint
                // reads manageMode.
                if (interestAdapter != null) {
                    interestAdapter.notifyDataSetChanged();
                }
            }
        });
        allSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control's selected state is the source, and the beans and selectedPoints are
                // then set to match it. Example: with 4 rows, selecting sets all 4 flags, fills
                // selectedPoints with those 4 and shows "取消全选"; a second tap clears both and shows
                // "全选".
                allSelectLayout.setSelected(!allSelectLayout.isSelected());

                if (interestPoints != null) {
                    for (int i = 0; i < interestPoints.size(); i++) {
                        InterestBean.InterestPointBean bean = interestPoints.get(i);
                        bean.setSelect(allSelectLayout.isSelected());
                    }
                    interestAdapter.notifyDataSetChanged();
                }
                selectedPoints.clear();
                if (allSelectLayout.isSelected()) {
                    selectedPoints.addAll(interestPoints);
                    allSelectText.setText("取消全选");
                } else {
                    allSelectText.setText("全选");
                }
            }
        });
        deleteBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only produces a toast; otherwise deleteSelectedPoints runs
                // after the user confirms.
                if (selectedPoints.size() == 0) {
                    Toast.makeText(context, "请选择删除的收藏点！", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog("是否删除？", null, "取消", "确定", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            deleteSelectedPoints();
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        timeSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open; the popup's dismiss listener turns
                // it back down.
                timeSortIcon.setImageResource(R.drawable.arror_up);
                showSortPopup(v);
            }
        });

        locationChoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location arrow is turned back down by the empty-area tap and by the delayed
                // close after a city tap.
                showLocationPopup(v);
                locationChoseIcon.setImageResource(R.drawable.arror_up);
            }
        });
    }

    /**
     * Builds a new full-screen popup from pop_layout on each call, listing sortOptions. Tapping an
     * option only moves the selected flag; the list is reordered in the dismiss listener, so
     * closing the popup by tapping the empty area also re-applies whichever option is selected.
     */
    private void showSortPopup(View v) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = (RecyclerView) contentView.findViewById(R.id.pop_recycler);
        LinearLayout bottomEmpty = (LinearLayout) contentView.findViewById(R.id.ll_dis_pop);
        // Tapping the area below the option list closes the popup, which still runs the dismiss
        // listener and its sort.
        bottomEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(context));
        sortAdapter = new com.wenld.multitypeadapter.CommonAdapter(context, SortOption.class, R.layout.item_pop_layout) {
            protected void bindSortItem(com.wenld.multitypeadapter.base.ViewHolder holder, final SortOption option, int pos) {
                View itemLayout = holder.getView(R.id.item_layout);
                TextView nameText = (TextView) holder.getView(R.id.name_tv);
                itemLayout.setSelected(option.selected);
                nameText.setText(option.label);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the tapped option and clears every other one, matched by label;
                        // with the two distinct labels from the constructor this leaves exactly
                        // one selected.
                        for (SortOption item : sortOptions) {
                            if (item.label.equals(option.label)) {
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                        // Redraws so the tick moves to the tapped row before the popup closes on
                        // the timer below.
                        sortAdapter.notifyDataSetChanged();
                        //延迟200毫秒后关闭弹窗
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.<Long>transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        sortPopup.dismiss();
                                    }
                                });
                    }
                });
            }

            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int pos) {
                bindSortItem(holder, (SortOption) item, pos);
            }
        };
        sortPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popRecycler.setAdapter(sortAdapter);
        sortAdapter.setItems(sortOptions);
        sortPopup.setFocusable(true);
        PopupWindowUtil.showAsDropDown(sortPopup, v, 0, 2, 80);
        // Set after the popup is shown; it runs however the popup closes, by option tap or by
        // tapping the empty area.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Takes the first selected option, shows its label on the filter bar, resets the
                // arrow and sorts interestPoints in place.
                if (sortOptions != null) {
                    for (SortOption option : sortOptions) {
                        if (option.selected) {
                            timeText.setText(option.label);
                            timeSortIcon.setImageResource(R.drawable.arror_down);

                            // The label text decides the direction, so this string must match the
                            // label given in the constructor. creatTime values are compared as
                            // strings with compareTo, so the order is lexicographic:
                            // "1500000000000" sorts before "1600000000000", which puts the oldest
                            // point first here.
                            if (option.label.equals("时间从远到近")) {
                                Collections.sort(interestPoints, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o1, InterestBean.InterestPointBean o2) {
                                        return o1.getCreatTime().compareTo(o2.getCreatTime());
                                    }
                                });

                                if (interestAdapter != null) {
                                    interestAdapter.notifyDataSetChanged();
                                }

                            } else {
                                Collections.sort(interestPoints, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o2, InterestBean.InterestPointBean o1) {
                                        return o1.getCreatTime().compareTo(o2.getCreatTime());
                                    }
                                });
                                if (interestAdapter != null) {
                                    interestAdapter.notifyDataSetChanged();
                                }
                            }
                            // Stops after the first selected option, so only one sort is applied
                            // per dismissal.
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Asks the server to delete one point by id. The response body is not read: any successful
     * response leads to local deletion and the data-change broadcast, which makes
     * DataChangeReceiver reload the list. A network error only dismisses the progress dialog and
     * toasts the exception.
     */
    private void deletePoint(final InterestBean.InterestPointBean deletePoint) {
        // One progress dialog is created lazily and reused by every request method in this
        // activity.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        //请求删除单个收藏点
        String action = "/interestPoint/deleteInterestPoint.action?ids=" + deletePoint.getPointId();
        Disposable d = HttpApiClient.getInstance()
                .getText(surveyApp.getSurveyLogic().getUrlPrefix(), action)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String body) {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }
                                   // The local delete runs only after the server call has
                                   // succeeded, so on a network error the local store is left
                                   // unchanged.
                                   boolean ret = InterestDbManager.getInstance(InterestGroupDetailActivity.this).deletePoint(deletePoint, errorBuffer);
                                   if (ret) {
                                       Toast.makeText(InterestGroupDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                       // This broadcast is also caught by this activity's own
                                       // receiver, which is how the deleted row disappears.
                                       sendBroadcast(new Intent("com.interest.data_change"));
                                   } else {
                                       Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
        // The subscription goes into the composite along with those of the other requests.
        disposables.add(d);
    }

    /**
     * Moves a point on the server by point id and target group id, then locally by the target
     * group's name. The choose-group popup closes only when the local move succeeds, so it stays
     * open for another try after a local failure.
     */
    private void movePointToGroup(final InterestBean.InterestPointBean point, final InterestBean group, final ChooseGroupPopup popup) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        //请求把地物移动到某个分组下
        String action = "/interestPoint/updateInterestPoint.action?id=" + point.getPointId()
                + "&groupId=" + group.getGroupId();
        Disposable d = HttpApiClient.getInstance()
                .getText(surveyApp.getSurveyLogic().getUrlPrefix(), action)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String body) {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }
                                   // The local store is keyed by group name while the server
                                   // request uses the group id, so both must refer to the same
                                   // group.
                                   boolean ret = InterestDbManager.getInstance(context).movePoint(point, group.getGroupName(), errorBuffer);
                                   if (ret) {
                                       Toast.makeText(context, "移动成功!", Toast.LENGTH_SHORT).show();
                                       popup.dismiss();
                                       context.sendBroadcast(new Intent("com.interest.data_change"));
                                   } else {
                                       Toast.makeText(context, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
        disposables.add(d);
    }

    /**
     * Same flow as movePointToGroup, but the server gets groupId=default and the local move gets
     * an empty group name.
     */
    private void movePointToDefaultGroup(final InterestBean.InterestPointBean point, final ChooseGroupPopup popup) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        //请求把地物移动到默认组下
        String action = "/interestPoint/updateInterestPoint.action?id=" + point.getPointId()
                + "&groupId=default";
        Disposable d = HttpApiClient.getInstance()
                .getText(surveyApp.getSurveyLogic().getUrlPrefix(), action)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String body) {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }
                                   // Locally, the empty string is the group name used for a move
                                   // into the default group.
                                   boolean ret = InterestDbManager.getInstance(context).movePoint(point, "", errorBuffer);
                                   if (ret) {
                                       Toast.makeText(context, "移动成功!", Toast.LENGTH_SHORT).show();
                                       popup.dismiss();
                                       context.sendBroadcast(new Intent("com.interest.data_change"));
                                   } else {
                                       Toast.makeText(context, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
        disposables.add(d);
    }

    /**
     * Two-button dialog helper. The listener decides what each button does and must dismiss the
     * dialog itself; setSize is called only after show.
     */
    private void showConfirmDialog(String title, String message, String negativeTxt, String positiveTxt, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dialog = new MessageDialog2(this, message, title, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts(negativeTxt, positiveTxt);
        dialog.show();
        dialog.setSize(0.92, 0.3);
    }

    /**
     * 删除收藏点分组
     */
    private void deleteGroup() {
        // Deletes the group on the server by id, then deletes it locally. After the local attempt
        // the activity finishes whether or not that attempt succeeded, showing either the success
        // toast or the error text first; on a network error it stays open.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        //请求删除分组
        String action = "/interestPoint/deleteInterestGroup.action?groupId=" + groupBean.getGroupId();
        Disposable d = HttpApiClient.getInstance()
                .getText(surveyApp.getSurveyLogic().getUrlPrefix(), action)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String body) {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }
                                   // The local store is reached here through the application
                                   // context rather than this activity.
                                   boolean ret = InterestDbManager.getInstance(getApplicationContext()).deleteGroup(groupBean, errorBuffer);
                                   if (ret) {
                                       Toast.makeText(InterestGroupDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                       sendBroadcast(new Intent("com.interest.data_change"));
                                   } else {
                                       Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                   }
                                   finish();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
        disposables.add(d);
    }

    /**
     * Builds a new location popup, listing the group's city names fetched from the local store
     * when it opens. A tap on "全部区域" reloads the whole group; any other city replaces
     * interestPoints with the group's points in that city.
     */
    private void showLocationPopup(View v) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = (RecyclerView) contentView.findViewById(R.id.pop_recycler);
        LinearLayout bottomEmpty = (LinearLayout) contentView.findViewById(R.id.ll_dis_pop);
        // Closing through the empty area resets the arrow here, because this popup has no dismiss
        // listener.
        bottomEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPopup.dismiss();
                locationChoseIcon.setImageResource(R.drawable.arror_down);
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(context));

        locationAdapter = new com.wenld.multitypeadapter.CommonAdapter(context, String.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int pos) {
                bindCity(holder, (String) item, pos);
            }

            protected void bindCity(com.wenld.multitypeadapter.base.ViewHolder holder, final String city, int pos) {
                holder.getView(R.id.item_layout);
                TextView nameText = (TextView) holder.getView(R.id.name_tv);
                nameText.setText(city);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Filtering needs the group name, so without a group a tap only closes the
                        // popup.
                        if (groupBean != null) {
                            if (city.equals("全部区域")) {
                                locationText.setText(city);
                                reloadPoints();
                            } else {
                                locationText.setText(city);
                                // Queried by group name and city; a null result is treated as a
                                // store error, and the current list stays on screen.
                                List<InterestBean.InterestPointBean> pointBeans = InterestDbManager.getInstance(context).getPointsByGroupAndCity(groupBean.getGroupName(), city, errorBuffer);
                                if (pointBeans == null) {
                                    Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The selection is dropped because the shown list is replaced.
                                    // The new list is shown in store order, as the current sort
                                    // option is only reapplied the next time the sort popup
                                    // closes.
                                    selectedPoints.clear();
                                    interestPoints = pointBeans;
                                    if (interestAdapter != null) {
                                        interestAdapter.setItems(interestPoints);
                                        interestAdapter.notifyDataSetChanged();
                                    }
                                }
                                locationAdapter.notifyDataSetChanged();
                            }
                        }

                        // Runs whether or not groupBean exists, so the popup always closes after a
                        // tap. This path also turns the arrow back down.
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.<Long>transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        // Checks isShowing because the empty-area tap may already
                                        // have closed the popup during the delay.
                                        if (locationPopup != null && locationPopup.isShowing()) {
                                            locationPopup.dismiss();
                                        }
                                        locationChoseIcon.setImageResource(R.drawable.arror_down);
                                    }
                                });
                    }
                });
            }
        };

        locationPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popRecycler.setAdapter(locationAdapter);
        // Without a group no items are set, so the popup opens empty.
        if (groupBean != null) {
            List<String> cityNames = InterestDbManager.getInstance(context).getCityNames(groupBean.getGroupId(), groupBean.getGroupName(), errorBuffer);
            locationAdapter.setItems(cityNames);
        }

        locationPopup.setFocusable(true);
        PopupWindowUtil.showAsDropDown(locationPopup, v, 0, 2, 80);
    }

    /**
     * One row of the sort popup. The label is also compared in the dismiss listener to pick the
     * sort direction, so changing a label means changing that comparison too.
     */
    private static class SortOption {
        //排序方式选项名称
        public String label;
        //是否选中
        public boolean selected;

        public SortOption(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    /**
     * Sets up a vertical list over interestPoints. The adapter is created only on the first call;
     * later calls just hand it the current list again.
     */
    private void setupRecycler() {
        interestRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        if (interestAdapter == null) {
            interestAdapter = new com.wenld.multitypeadapter.CommonAdapter(this, InterestBean.InterestPointBean.class,
                    R.layout.item_interest_group_detail_recycler) {
                @Override
                protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int pos) {
                    bindPoint(holder, (InterestBean.InterestPointBean) item, pos);
                }

                // Binds the name, creation date and tick box of one point and sets three click
                // targets: the more icon for actions, the tick box for selection and the whole row
                // for opening the map screen.
                protected void bindPoint(com.wenld.multitypeadapter.base.ViewHolder holder, final InterestBean.InterestPointBean point, int pos) {
                    final ImageView selectImg = (ImageView) holder.getView(R.id.select_iv);
                    TextView locNameTxt = (TextView) holder.getView(R.id.loc_name_tv);
                    TextView timeTxt = (TextView) holder.getView(R.id.time_tv);
                    ImageView editImg = (ImageView) holder.getView(R.id.more_iv);
                    locNameTxt.setText(point.getName());

                    // Tick box visibility follows manageMode, and its state comes from the bean
                    // flag, so a recycled view shows the right tick for its point.
                    if (manageMode) {
                        selectImg.setVisibility(View.VISIBLE);
                    } else {
                        selectImg.setVisibility(View.GONE);
                    }
                    selectImg.setSelected(point.isSelect());

                    // creatTime is parsed as epoch milliseconds and formatted in the device time
                    // zone. A value that is not a number is caught, and the date text keeps
                    // whatever it held before.
                    try {
                        String time = point.getCreatTime();
                        Date date = new Date(Long.parseLong(time));
                        String timeStr = DATE_FORMAT.format(date);
                        timeTxt.setText(timeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new action sheet on each tap; the listener branches on the action
                            // string it returns.
                            InterestActionDialog actionDialog = new InterestActionDialog(InterestGroupDetailActivity.this, R.style.ActionSheetDialogStyle);
                            actionDialog.setAction(1, "");
                            actionDialog.setListener(new InterestActionDialog.ActionListener() {
                                @Override
                                public void onActionSelected(int mode, String action) {
                                    if (action.equals("重命名")) {
                                        editPopup = new RenameDialog(InterestGroupDetailActivity.this, mainContainer);
                                        editPopup.open(RenameDialog.POINT_MODE, null, point);

                                    } else if (action.equals("分享")) {
                                        // This action only shows a toast.
                                        Toast.makeText(InterestGroupDetailActivity.this, "分享", Toast.LENGTH_SHORT).show();
                                    } else if (action.equals("删除")) {
                                        showConfirmDialog("是否删除？", null, "取消", "确定", new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                                deletePoint(point);
                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else if (action.equals("移动分组")) {
                                        // Lists every group from the local store; a null result
                                        // means a store error, so nothing opens.
                                        List<InterestBean> allGroups = InterestDbManager.getInstance(context).getAllGroups(errorBuffer);
                                        if (allGroups == null) {
                                            Toast.makeText(context, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The point's current group is removed from the choices by
                                        // name; a point with a null group name leaves all groups
                                        // listed.
                                        String groupName = point.getGroupName();
                                        if (groupName != null) {
                                            for (int i = 0; i < allGroups.size(); i++) {
                                                // This local variable shadows the groupBean field
                                                // inside the loop.
                                                InterestBean groupBean = allGroups.get(i);
                                                if (groupBean.getGroupName().equals(groupName)) {
                                                    // Removing inside the loop is followed at once by
                                                    // break, so the index never moves past a shifted
                                                    // element.
                                                    allGroups.remove(groupBean);
                                                    break;
                                                }
                                            }
                                        }
                                        final ChooseGroupPopup chooseGroupPopup = new ChooseGroupPopup(InterestGroupDetailActivity.this, mainContainer);
                                        chooseGroupPopup.showWithListener(allGroups, new ChooseGroupPopup.ChooseGroupListener() {

                                            // This callback is wired to move the point into the
                                            // default group.
                                            @Override
                                            public void onCreateGroup() {
                                                movePointToDefaultGroup(point, chooseGroupPopup);
                                            }

                                            @Override
                                            public void onGroupSelected(final InterestBean group, int pos) {
                                                movePointToGroup(point, group, chooseGroupPopup);
                                            }
                                        });
                                    }
                                }
                            });
                            actionDialog.show();
                        }
                    });

                    selectImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the view and the bean. selectedPoints is kept free of duplicates.
                            selectImg.setSelected(!selectImg.isSelected());
                            point.setSelect(selectImg.isSelected());
                            if (selectImg.isSelected()) {
                                if (!selectedPoints.contains(point)) {
                                    selectedPoints.add(point);
                                }
                            } else {
                                if (selectedPoints.contains(point)) {
                                    selectedPoints.remove(point);
                                }
                            }

                            // Select-all follows the counts. Example: with 3 rows, ticking the
                            // third makes both sizes 3 and shows "取消全选"; with no rows, a size of 0
                            // never counts as all selected.
                            if (selectedPoints.size() != 0 && selectedPoints.size() == interestPoints.size()) {
                                allSelectText.setText("取消全选");
                                allSelectLayout.setSelected(true);
                            } else {
                                allSelectText.setText("全选");
                                allSelectLayout.setSelected(false);
                            }
                        }
                    });

                    // A tap on the row opens MainActivity with the point under "interestPoint" and
                    // the group under "interestBean".
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InterestGroupDetailActivity.this, MainActivity.class);
                            intent.putExtra("interestPoint", point);
                            intent.putExtra("interestBean", groupBean);
                            startActivity(intent);
                        }
                    });

                }

            };
        }
        // Runs on every call, so the adapter always points at the current interestPoints object.
        interestAdapter.setItems(interestPoints);
        interestRecycler.setAdapter(interestAdapter);
    }

    /**
     * Sends one server request for all selected ids, then deletes each point locally and
     * broadcasts a data change if every local delete succeeded. Manage mode stays on afterwards,
     * and the reload triggered by the broadcast empties selectedPoints.
     */
    private void deleteSelectedPoints() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // Joins the ids with commas and no trailing comma: ids "a", "b" and "c" give "a,b,c".
        StringBuffer pointIds = new StringBuffer();
        for (int i = 0; i < selectedPoints.size(); i++) {
            InterestBean.InterestPointBean bean = selectedPoints.get(i);
            String id = bean.getPointId();
            if (i == selectedPoints.size() - 1) {
                pointIds.append(id);
            } else {
                pointIds.append(id + ",");
            }
        }
        //请求删除多个收藏点
        String action = "/interestPoint/deleteInterestPoint.action?ids=" + pointIds.toString();
        Disposable d = HttpApiClient.getInstance()
                .getText(surveyApp.getSurveyLogic().getUrlPrefix(), action)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String body) {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }
                                   // The store call comes before && so every point is deleted
                                   // locally even after one fails; ret ends false if any delete
                                   // failed.
                                   boolean ret = true;
                                   for (InterestBean.InterestPointBean point : selectedPoints) {
                                       ret = InterestDbManager.getInstance(InterestGroupDetailActivity.this).deletePoint(point, errorBuffer) && ret;
                                   }
                                   if (ret) {
                                       Toast.makeText(InterestGroupDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                       sendBroadcast(new Intent("com.interest.data_change"));
                                   } else {
                                       Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
        disposables.add(d);
    }

    /**
     * Looks up every view used by the other methods, so it must run before setupRecycler and
     * setListeners. mainContainer is the parent passed to the rename and choose-group popups.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        deleteGroupText = (TextView) findViewById(R.id.del_group);
        renameGroupText = (TextView) findViewById(R.id.rename_group);

        timeSortLayout = (RelativeLayout) findViewById(R.id.time_sort);
        timeSortIcon = (ImageView) findViewById(R.id.time_sort_iv);
        timeText = (TextView) findViewById(R.id.time_tv);
        locationText = (TextView) findViewById(R.id.location_tv);
        locationChoseLayout = (RelativeLayout) findViewById(R.id.loction_chose);
        locationChoseIcon = (ImageView) findViewById(R.id.location_chose_iv);

        manageText = (TextView) findViewById(R.id.manager_group_detail);
        interestRecycler = (RecyclerView) findViewById(R.id.interest_recycler);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        allSelectLayout = (LinearLayout) findViewById(R.id.all_select);
        allSelectText = (TextView) findViewById(R.id.all_select_tv);
        deleteBottomText = (TextView) findViewById(R.id.del_bottom_tv);
        removeBottomText = (TextView) findViewById(R.id.remove_bottom_tv);
        mainContainer = (FrameLayout) findViewById(R.id.ui_main);
    }

    /**
     * Rebuilds the list from the local store by group name: "默认组" uses getDefaultPoints, any other
     * name uses getPointsByGroup. On success the new list is also written back into groupBean; on
     * a null result the old list stays and the error is shown. The city label is not reset, and
     * the current sort option is not reapplied.
     */
    private void reloadPoints() {
        // The selection is cleared first, even when the load that follows fails or there is no
        // group.
        selectedPoints.clear();
        if (groupBean != null) {
            if (groupBean.getGroupName().equals("默认组")) {
                List<InterestBean.InterestPointBean> defaultPoints = InterestDbManager.getInstance(InterestGroupDetailActivity.this).getDefaultPoints(errorBuffer);
                if (defaultPoints == null) {
                    Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    interestPoints = defaultPoints;
                    groupBean.setIntPoints(interestPoints);
                    if (interestAdapter != null) {
                        interestAdapter.setItems(interestPoints);
                        interestAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                List<InterestBean.InterestPointBean> pointsByGroup= InterestDbManager.getInstance(InterestGroupDetailActivity.this)
                        .getPointsByGroup(groupBean.getGroupName(), errorBuffer);
                if (pointsByGroup == null) {
                    Toast.makeText(InterestGroupDetailActivity.this, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    interestPoints = pointsByGroup;
                    groupBean.setIntPoints(interestPoints);
                    if (interestAdapter != null) {
                        interestAdapter.setItems(interestPoints);
                        interestAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 解决字体放大BUG
     */
    @Override
    public Resources getResources()//禁止app字体大小跟随系统字体大小调节
    {
        // Runs on every getResources call, so the default configuration is applied again each time
        // any resource is read, not only once at start-up.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Back first closes an open rename dialog, then leaves manage mode, and only when neither
     * applies does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (editPopup != null && editPopup.isShowing()) {
            editPopup.dismiss();
        } else {
            if (manageMode) {
                // Reuses the manage button's handler so leaving manage mode resets the selection
                // the same way as a tap.
                manageText.callOnClick();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The context and surveyApp are set first because the request methods need them. The group is
     * read before the views, and bindViews, setupRecycler and setListeners must run in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_group_detail);
        this.context = this;
        surveyApp = (SurveyApp) getApplication();
        // Registered here and removed again in onDestroy.
        ActivityCollector.addActivity(this);

        groupBean = (InterestBean) getIntent().getSerializableExtra("data");
        if (groupBean != null) {
            // The first list comes from the group bean carried in the intent; the local store is
            // only queried after a data-change broadcast or a city pick.
            interestPoints = groupBean.getIntPoints();
        }
        changeReceiver = new DataChangeReceiver();
        // Catches every broadcast with this action, including the ones this activity sends after
        // its own requests.
        registerReceiver(changeReceiver, new IntentFilter("com.interest.data_change"));

        bindViews();
        titleText.setText("收藏点");
        setupRecycler();
        setListeners();
    }

    /**
     * An inner class so it can reach groupBean. It applies a group rename before reloading because
     * reloadPoints queries by group name; a missing or empty "renameGroupName" extra keeps the old
     * name.
     */
    class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String renamedGroup = intent.getStringExtra("renameGroupName");
            if (renamedGroup != null && !renamedGroup.equals("")) {
                if (groupBean != null) {
                    groupBean.setGroupName(renamedGroup);
                }
            }
            reloadPoints();
        }
    }


    /**
     * Unregisters the receiver registered in onCreate and removes the activity from
     * ActivityCollector before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

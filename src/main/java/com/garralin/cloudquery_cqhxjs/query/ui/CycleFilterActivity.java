/*
 * Lets the user search project records by keyword and open one of seven lifecycle stages, then
 * shows the matching records with per-record cloud-query actions. The query button hides the
 * keyboard, shows the list and spinner, and calls searchProjects. searchProjects fetches on a
 * worker thread and refills the items list that the adapter holds, on the UI thread. Each row's
 * icon and tap behaviour follow item.state: state 0 offers to submit a query, and success moves
 * the record to state 1 after a 2.5 second dialog. State 1 only shows a wait message, and state 2
 * opens the details screen, where a long press can resubmit. One errorMessage buffer is shared by
 * every logic call made here.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleItem;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CycleFilterActivity extends BaseActivity {

    /**
     * Set to this in onCreate before initViews runs; used for toasts and for starting the stage
     * list and details screens.
     */
    private Context context;
    /**
     * Taken from getApplication in onCreate; its survey logic runs both the keyword search and the
     * query submissions.
     */
    private SurveyApp surveyApp;

    /**
     * Spinner made visible when a search starts and hidden when the search returns, whether it
     * succeeded or failed, or when the input is cleared.
     */
    private LinearLayout loadingLayout;

    private RecyclerView recyclerView;
    private CommonAdapter<CycleItem> adapter;
    /**
     * This is the same list instance that is handed to the adapter in initViews, and
     * searchProjects refills it in place on the UI thread. Assigning a new list here would
     * disconnect it from the adapter.
     */
    private List<CycleItem> items = new ArrayList<>();

    /**
     * The same buffer is handed to getMXList and to both addProjectQuery calls, and its text is
     * appended to the failure toasts they trigger.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * 初始化View
     */
    private void initViews() {
        // Must run after setContentView. recyclerView is only assigned further down, but the
        // listeners registered before that read it only when they fire, after initViews has
        // returned.
        loadingLayout = findViewById(R.id.ll_cycle_filter_pb);

        final EditText searchInput = findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(searchWatcher);
        TextView queryTV = findViewById(R.id.tv_query);
        TextView cleanTV = findViewById(R.id.tv_clean);
        queryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "   " trims to empty, so only a toast is shown and
                // no search starts.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "请输入关键信息！");
                } else {
                    // The keyboard is hidden through the decor view's window token before the list
                    // and spinner are shown. The search gets the trimmed text, so " 地块 " is
                    // searched as "地块".
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    searchProjects(searchInput.getText().toString().trim());
                }
            }
        });
        cleanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires searchWatcher, which hides the same views. The
                // items list itself is left as it was until the next successful search.
                searchInput.setText("");
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.ll_tdbp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category row opens the project list for one stage, passing a type code and
                // the title shown for that stage.
                CycleProjectListActivity.start4(context, "YDBP", "用地报批");
            }
        });
        findViewById(R.id.ll_tdcb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "TDCB", "土地储备");
            }
        });
        findViewById(R.id.ll_tdcrgh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "GHTJ", "用地规划条件");
            }
        });
        findViewById(R.id.ll_tdgy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "TDGY", "土地供应");
            }
        });
        findViewById(R.id.ll_gyjsyd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "TDDJ", "国有建设用地使用权登记");
            }
        });
        findViewById(R.id.ll_jsydgh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "GHXK", "用地规划许可");
            }
        });
        findViewById(R.id.ll_bdcdj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleProjectListActivity.start4(context, "BDCDJ", "不动产登记");
            }
        });

        recyclerView = findViewById(R.id.cycle_filter_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter is built for CycleItem rows with the item_cycle_filter_layout layout, and
        // convert hands every bound row to convert2.
        adapter = new CommonAdapter<CycleItem>(mContext, CycleItem.class, R.layout.item_cycle_filter_layout) {
            @Override
            protected void convert(ViewHolder holder, CycleItem object, int position) {
                convert2(holder, object, position);
            }

            protected void convert2(ViewHolder holder, final CycleItem item, final int position) {
                View item_layout = holder.getView(R.id.item_layout);
                ImageView iv_cycle_state = (ImageView) holder.getView(R.id.iv_cycle_state);
                // State 0 is a record that can be submitted, state 1 is being analysed, and state
                // 2 has results for the details screen. Any other value sets no image, so a
                // recycled view keeps the icon it already had.
                if (item.state == 0) {
                    iv_cycle_state.setImageResource(R.drawable.cycle_icon_init);
                } else if (item.state == 1) {
                    iv_cycle_state.setImageResource(R.drawable.cycle_icon_ing);
                } else if (item.state == 2) {
                    iv_cycle_state.setImageResource(R.drawable.cycle_icon_result);
                }
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_bh = (TextView) holder.getView(R.id.tv_bh);
                TextView tv_hj = (TextView) holder.getView(R.id.tv_hj);
                TextView tv_xzqmc = (TextView) holder.getView(R.id.tv_xzqmc);
                TextView tv_jl = (TextView) holder.getView(R.id.tv_jl);
                tv_name.setText(item.name);
                // A recycled row may keep a 土地储备 row's size 15; the tag holds the layout's size.
                if (tv_name.getTag() == null) {
                    tv_name.setTag(tv_name.getTextSize());
                }
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) tv_name.getTag());
                tv_xzqmc.setText("行政区：" + item.region);
                tv_jl.setText(item.total + "条记录");
                // These type codes are the same ones passed to start4 by the category rows above.
                // Each type picks its own label for item.bh. An unknown type leaves tv_bh and
                // tv_hj untouched.
                if ("YDBP".equals(item.type)) {
                    tv_bh.setText("批准文号：" + item.bh);
                    tv_hj.setText("环节：用地报批");
                } else if ("TDCB".equals(item.type)) {
                    tv_bh.setText("储备批准文号：" + item.bh);
                    tv_hj.setText("环节：土地储备");
                    tv_name.setTextSize(15);
                } else if ("GHTJ".equals(item.type)) {
                    tv_bh.setText("报建编号：" + item.bh);
                    tv_hj.setText("环节：用地规划条件");
                } else if ("TDGY".equals(item.type)) {
                    tv_bh.setText("电子监管号：" + item.bh);
                    tv_hj.setText("环节：土地供应");
                } else if ("TDDJ".equals(item.type)) {
                    tv_bh.setText("宗地代码：" + item.bh);
                    tv_hj.setText("环节：国有建设用地使用权登记");
                } else if ("GHXK".equals(item.type)) {
                    tv_bh.setText("报建编号：" + item.bh);
                    tv_hj.setText("环节：用地规划许可");
                } else if ("BDCDJ".equals(item.type)) {
                    tv_bh.setText("报建编号：" + item.bh);
                    tv_hj.setText("环节：不动产登记");
                }
                // The listeners are set again on every bind and replace those left from the view's
                // previous item, so each closure captures the item that is now shown.
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.state == 0) {
                            // A confirmation dialog with no title. Confirming submits the record
                            // with the flag "FALSE"; the long-press re-query path passes "TRUE".
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否进行生命图谱云查询？", 2);
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 dialog2) {
                                    dialog.dismiss();
                                    // The submission runs synchronously on the UI thread and
                                    // reports failure through its return value, with the reason
                                    // left in errorMessage.
                                    boolean isSuccess = surveyApp.getSurveyLogic().addProjectQuery(item.name, item.bh, item.type, "FALSE", errorMessage);
                                    if (isSuccess) {
                                        // The success dialog cannot be cancelled by back or an
                                        // outside touch, so it stays up for the whole delay.
                                        final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                                        successDialog.setCancelable(false);
                                        successDialog.setCanceledOnTouchOutside(false);
                                        successDialog.show();
                                        // The timer emits once after 2500 ms and observeOn moves
                                        // delivery to the main thread. The dismiss, the change to
                                        // state 1 and the full list refresh therefore run on the
                                        // UI thread, and the row's icon switches to the
                                        // in-progress one.
                                        Observable.timer(2500L, TimeUnit.MILLISECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer() {
                                                    public void onDelayFinished(Long aLong) {
                                                        successDialog.dismiss();
                                                        item.state = 1;
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void accept(Object o) {
                                                        // The Consumer is raw, so the timer's tick arrives
                                                        // as Object and is cast back to Long; its value is
                                                        // not used.
                                                        onDelayFinished((Long) o);
                                                    }
                                                });
                                    } else {
                                        ToastUtil.showMsg(context, "查询失败！" + errorMessage.toString());
                                    }
                                }

                                @Override
                                public void onNegative(MessageDialog2 dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.85, 0.22);
                        } else if (item.state == 1) {
                            ToastUtil.showMsg(context, "正在分析中，请稍后再试！");
                        } else if (item.state == 2) {
                            // A record with results opens the details screen with its name, type,
                            // request id and id.
                            CycleDetailsActivity.start(context, item.name, item.type, item.requestId, item.id);
                        }
                    }
                });
                item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only a record that already has results can be queried again; a long
                        // press on any other record shows no dialog.
                        if (item.state == 2) {
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否重新进行生命图谱云查询？", 2);
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 dialog2) {
                                    dialog.dismiss();
                                    // Resubmits with the flag "TRUE". On success only the dialog
                                    // is dismissed after the delay, and the record keeps state 2
                                    // and its current icon.
                                    boolean isSuccess = surveyApp.getSurveyLogic().addProjectQuery(item.name, item.bh, item.type, "TRUE", errorMessage);
                                    if (isSuccess) {
                                        final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                                        successDialog.setCancelable(false);
                                        successDialog.setCanceledOnTouchOutside(false);
                                        successDialog.show();
                                        Observable.timer(2500L, TimeUnit.MILLISECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer() {
                                                    public void onDelayFinished(Long aLong) {
                                                        successDialog.dismiss();
                                                    }

                                                    @Override
                                                    public void accept(Object o) {
                                                        onDelayFinished((Long) o);
                                                    }
                                                });
                                    } else {
                                        ToastUtil.showMsg(context, "查询失败！" + errorMessage.toString());
                                    }
                                }

                                @Override
                                public void onNegative(MessageDialog2 dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.85, 0.22);
                        }
                        // The long press is consumed only for a state 2 item, so the click is not
                        // delivered while the re-query dialog is shown. Other items leave it
                        // unconsumed.
                        return item.state == 2;
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // The adapter receives the items list itself, which searchProjects later clears and
        // refills.
        adapter.setItems(items);
    }

    /**
     * Results go into a fresh local list on the worker thread, so the adapter's list is only
     * touched on the UI thread. On success the rows are replaced; on failure the old rows stay and
     * a toast shows the error. In both cases the spinner is hidden.
     */
    private void searchProjects(final String keyword) {
        final List<CycleItem> result = new ArrayList<>();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The search passes the keyword with null and 0 as its other arguments, and the
                // outcome is carried to the UI thread in a final boolean.
                final boolean succeeded = surveyApp.getSurveyLogic().getMXList(result, keyword, null, 0, errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        if (succeeded) {
                            items.clear();
                            items.addAll(result);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsg(context, "数据获取失败！" + errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Typing never starts a search on its own. The watcher only hides the list and spinner when
     * the text trims to empty; searching is left to the query button.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String key = s.toString().trim();

            if (TextUtils.isEmpty(key)) {
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else if (key.length() == 0) {
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_filte);
        // Registered with ActivityCollector here and removed again in onDestroy.
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        setTitle("生命图谱云查询");
        // context and surveyApp are assigned before initViews because the listeners it creates use
        // both.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}

/*
 * Binds CycleItem records to list rows and turns taps into query actions. Each row shows a state
 * icon, the name, region and record count, and a number whose label depends on the item type. A
 * tap branches on the item's state: 0 asks to start a cloud query through the app's survey logic,
 * 1 only shows a wait toast, and 2 opens the details screen. A long press on a state-2 row asks to
 * rerun the query. Every request from any row writes into the one errorMsg buffer. A started query
 * shows a success dialog for 2.5 seconds, then marks the item in progress and redraws the list.
 */
package com.garralin.cloudquery_cqhxjs.query.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleItem;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleDetailsActivity;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CycleListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, so the adapter works on the caller's list object, and
     * changes made to it appear after notifyDataSetChanged().
     */
    private List<CycleItem> items = new ArrayList<>();
    private Context context;
    /**
     * Shared by every row's listeners: each addProjectQuery call gets this same buffer, and its
     * content follows "查询失败！" whenever a call returns false.
     */
    private StringBuffer errorMsg = new StringBuffer();

    private SurveyApp surveyApp;

    public CycleListAdapter(List<CycleItem> items, Context context,SurveyApp surveyApp) {
        this.items = items;
        this.context = context;
        this.surveyApp = surveyApp;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once; the holder stored in the tag lets
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cycle_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the listeners below can capture it; they are set again on each bind, so a
        // recycled row always acts on the item it now shows.
        final CycleItem item = items.get(position);
        // States 0, 1 and 2 pick the icon; any other state leaves whatever icon a recycled row
        // last showed.
        if (item.state == 0) {//未分析
            viewHolder.stateIcon.setImageResource(R.drawable.cycle_icon_init);
        } else if (item.state == 1) {//分析中
            viewHolder.stateIcon.setImageResource(R.drawable.cycle_icon_ing);
        } else if (item.state == 2) {//完成
            viewHolder.stateIcon.setImageResource(R.drawable.cycle_icon_result);
        }

        viewHolder.nameView.setText(item.name);
        // Restores the size the layout gave the name, in pixels as read by ViewHolder, because the
        // TDCB branch below sets 15 sp and a recycled row would otherwise keep it.
        viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.nameSize);
        viewHolder.xzqView.setText("行政区：" + item.region);
        viewHolder.jlView.setText(item.total + "条记录");

        // The type chooses only the label placed before bh; GHTJ, GHXK and BDCDJ share one label,
        // and an unlisted type leaves the text from the row's previous bind.
        if ("YDBP".equals(item.type)) {
            viewHolder.bhView.setText("批准文号：" + item.bh);
        } else if ("TDCB".equals(item.type)) {
            viewHolder.bhView.setText("储备批准文号：" + item.bh);
            // The one-argument setTextSize uses sp, so with a scaled density of 2 this becomes 30
            // pixels.
            viewHolder.nameView.setTextSize(15);
        } else if ("GHTJ".equals(item.type)) {
            viewHolder.bhView.setText("报建编号：" + item.bh);
        } else if ("TDGY".equals(item.type)) {
            viewHolder.bhView.setText("电子监管号：" + item.bh);
        } else if ("TDDJ".equals(item.type)) {
            viewHolder.bhView.setText("宗地代码：" + item.bh);
        } else if ("GHXK".equals(item.type)) {
            viewHolder.bhView.setText("报建编号：" + item.bh);
        } else if ("BDCDJ".equals(item.type)) {
            viewHolder.bhView.setText("报建编号：" + item.bh);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.state == 0) {
                    MessageDialog2 messageDialog = new MessageDialog2(context, null, "是否进行生命图谱云查询？", 2);
                    messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            messageDialog.dismiss();
                            // This path passes "FALSE" while the rerun path below passes "TRUE"; a
                            // false return skips the dialog and shows the toast with errorMsg.
                            if (surveyApp.getSurveyLogic().addProjectQuery(item.name, item.bh, item.type, "FALSE", errorMsg)) {
                                final SuccessDialog successDialog = new SuccessDialog(context, String.valueOf(15));
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();
                                // After 2500 ms the callback is moved to the main thread, since
                                // dismissing the dialog and redrawing the list must happen on the
                                // UI thread.
                                Observable.timer(2500, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long value) {
                                                successDialog.dismiss();
                                                // Only this in-memory item changes: the row now
                                                // shows the in-progress icon, and further taps on it
                                                // just show the wait toast.
                                                item.state = 1;
                                                notifyDataSetChanged();
                                            }
                                        });
                            } else {
                                ToastUtil.showMsg(context, "查询失败！"+errorMsg.toString());
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    messageDialog.setSize(0.85, 0.22);

                } else if (item.state == 1) {
                    ToastUtil.showMsg(context, "正在分析中，请稍后再试！");
                } else if (item.state == 2) {
                    CycleDetailsActivity.start(context, item.name, item.type, item.requestId, item.id);
                }

            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only completed items can be rerun; a long press on any other state shows
                // nothing.
                if(item.state ==2){
                    MessageDialog2 messageDialog = new MessageDialog2(context, null, "是否重新进行生命图谱云查询？", 2);
                    messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            messageDialog.dismiss();
                            // Unlike the first query, success here leaves item.state at 2, so the
                            // row keeps its completed icon and only the dialog is dismissed after
                            // 2.5 seconds.
                            if (surveyApp.getSurveyLogic().addProjectQuery(item.name, item.bh, item.type,"TRUE", errorMsg)) {
                                final SuccessDialog successDialog = new SuccessDialog(context, String.valueOf(15));
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();
                                Observable.timer(2500, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long value) {
                                                successDialog.dismiss();
                                            }
                                        });
                            } else {
                                ToastUtil.showMsg(context, "查询失败！"+errorMsg.toString());
                            }
                        }
                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    messageDialog.setSize(0.85, 0.22);
                }
                // A completed item's long press is consumed, so releasing it does not also fire the
                // click listener and open the details.
                return item.state == 2;
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views; nameSize is read from the inflated name view in pixels, which is why
     * getView restores it with COMPLEX_UNIT_PX.
     */
    class ViewHolder {
        private TextView nameView, bhView, xzqView, jlView;
        private ImageView stateIcon;
        private float nameSize;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_name);
            nameSize = nameView.getTextSize();
            bhView = view.findViewById(R.id.tv_bh);
            xzqView = view.findViewById(R.id.tv_xzqmc);
            jlView = view.findViewById(R.id.tv_jl);
            stateIcon = view.findViewById(R.id.iv_cycle_state);
        }
    }

}

/*
 * Binds CycleResultItem query records to swipeable rows. Each row shows the order, time and a
 * coloured state label, plus either a map location or a project stage with its number. Tapping a
 * finished or partly finished row opens map or project results, and long-pressing a finished row
 * confirms and reruns its query through addProjectQuery or addMapQuery. The swipe menu's delete
 * button removes the record through deleteByRequestId and from the list. After an accepted rerun a
 * success dialog shows for 2.5 seconds, then the optional RefreshListener is called. Every request
 * writes into the one shared errorMsg buffer shown in failure toasts.
 */
package com.garralin.cloudquery_cqhxjs.query.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.query.bean.CycleResultItem;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleDetailsActivity;
import com.garralin.cloudquery_cqhxjs.query.ui.CycleMapResultActivity;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CycleResultAdapter extends BaseAdapter {

    private List<CycleResultItem> items = new ArrayList<>();
    private Context context;

    /**
     * Passed alike to addProjectQuery, addMapQuery and deleteByRequestId; its content follows the
     * failure text in each toast.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private SurveyApp surveyApp;

    /**
     * Null until setRefreshListener is called; the rerun callbacks skip it when null.
     */
    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
    /**
     * Keeps the caller's list object itself, so the delete handler's items.remove also removes the
     * record from the caller's list.
     */
    public CycleResultAdapter(List<CycleResultItem> items, Context context,SurveyApp surveyApp) {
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
        // Inflates and looks up views once per new row; recycled rows reuse the holder kept in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cycle_result_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final for the listeners below, which are set again on every bind so a recycled row acts
        // on its current item.
        final CycleResultItem item = items.get(position);
        // States 1, 2 and 3 set both text and colour; any other state keeps what a recycled row
        // last showed.
        if(item.state == 1){//分析中
            viewHolder.stateView.setText("分析中");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.blue9));

        }else if(item.state == 2){//完成
            viewHolder.stateView.setText("完成");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.red));
        }else if(item.state == 3){//部分完成
            viewHolder.stateView.setText("部分完成");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.red));
        }

        viewHolder.xhView.setText(item.order);
        viewHolder.timeView.setText(item.time);

        // Map rows hide the number with INVISIBLE, which keeps its space in the layout; project
        // rows must set it VISIBLE again because the recycled row may have been a map row before.
        if("map".equals(item.type)){
            viewHolder.hjView.setText("位置：" + item.name);
            viewHolder.bhDdView.setVisibility(View.INVISIBLE);
        }else if("project".equals(item.type)) {
            viewHolder.bhDdView.setVisibility(View.VISIBLE);
            // The tag chooses both the number label and the stage name; an unlisted tag, or an
            // item type other than map or project, leaves the texts from the previous bind.
            if ("YDBP".equals(item.tag)) {
                viewHolder.bhDdView.setText("批准文号：" + item.number);
                viewHolder.hjView.setText("环节：用地报批");
            } else if ("TDCB".equals(item.tag)) {
                viewHolder.bhDdView.setText("储备批准文号：" + item.number);
                viewHolder.hjView.setText("环节：土地储备");
            } else if ("GHTJ".equals(item.tag)) {
                viewHolder.bhDdView.setText("报建编号：" + item.number);
                viewHolder.hjView.setText("环节：用地规划条件");
            } else if ("TDGY".equals(item.tag)) {
                viewHolder.bhDdView.setText("电子监管号：" + item.number);
                viewHolder.hjView.setText("环节：土地供应");
            } else if ("TDDJ".equals(item.tag)) {
                viewHolder.bhDdView.setText("宗地代码：" + item.number);
                viewHolder.hjView.setText("环节：国有建设用地使用权登记");
            } else if ("GHXK".equals(item.tag)) {
                viewHolder.bhDdView.setText("报建编号：" + item.number);
                viewHolder.hjView.setText("环节：用地规划许可");
            } else if ("BDCDJ".equals(item.tag)) {
                viewHolder.bhDdView.setText("报建编号：" + item.number);
                viewHolder.hjView.setText("环节：不动产登记");
            }
        }

        // Listeners sit on the content view inside the swipe layout rather than on the whole row.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 only toasts; states 2 and 3 open results by type, map items with name
                // and requestId, project items through the details screen with tag where the list
                // adapter passes type; other states do nothing.
                if (item.state == 1) {
                    ToastUtil.showMsg(context, "正在分析中，请稍后再试！");
                }else{
                    if(item.state ==2 || item.state ==3){
                        if("map".equals(item.type)){
                            CycleMapResultActivity.start(context,item.name,item.requestId);
                        }else if("project".equals(item.type)){
                            CycleDetailsActivity.start(context, item.name, item.tag,item.requestId, item.id);
                        }
                    }
                }
            }
        });

        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only state 2 can be rerun, not partly finished state 3; project reruns send
                // number and tag where the list adapter sends bh and type.
                if ("project".equals(item.type) && item.state == 2) {
                    MessageDialog2 messageDialog = new MessageDialog2(context, null, "是否重新进行生命图谱云查询？", 2);
                    messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            messageDialog.dismiss();
                            // "TRUE" is passed for every rerun here; a false return leaves the
                            // confirmation closed and shows the error toast instead of the success
                            // dialog.
                            if (surveyApp.getSurveyLogic().addProjectQuery(item.name, item.number, item.tag, "TRUE", errorMsg)) {
                                final SuccessDialog successDialog = new SuccessDialog(context, String.valueOf(15));
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();
                                // The 2500 ms timer is observed on the main thread because
                                // dismissing the dialog and the refresh callback touch the UI.
                                Observable.timer(2500, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long value) {
                                                successDialog.dismiss();
                                                // When a listener is set, it is called after the
                                                // dialog closes so its owner can reload items, since
                                                // the adapter itself does not change item.state
                                                // after a rerun.
                                                if(refreshListener!=null){
                                                    refreshListener.onRefresh();
                                                }
                                            }
                                        });
                            } else {
                                ToastUtil.showMsg(context, "查询失败！" + errorMsg.toString());
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    messageDialog.setSize(0.85, 0.22);
                }else if("map".equals(item.type) && item.state == 2){
                    MessageDialog2 messageDialog = new MessageDialog2(context, null, "是否重新进行生命图谱云查询？", 2);
                    messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            messageDialog.dismiss();
                            if (surveyApp.getSurveyLogic().addMapQuery(item.lat, item.lon, "TRUE", errorMsg)) {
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
                                                if(refreshListener!=null){
                                                    refreshListener.onRefresh();
                                                }
                                            }
                                        });
                            } else {
                                ToastUtil.showMsg(context, "查询失败！" + errorMsg.toString());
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
                // The long press is consumed only when a confirmation dialog was shown; otherwise
                // releasing it also fires the click listener.
                return item.state == 2 && ("project".equals(item.type) || "map".equals(item.type));
            }
        });


        // Keeps this row's holder for the delete listener so it closes the swipe menu of the row
        // that was tapped.
        final ViewHolder deleteHolder = viewHolder;
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before asking, so the row slides back whether the user
                // confirms or cancels.
                deleteHolder.swipeLayout.closeMenu();
                MessageDialog2 messageDialog = new MessageDialog2(context,null,"是否确定删除？",2);
                messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        messageDialog.dismiss();
                        // The record is removed locally only when deleteByRequestId reports
                        // success; items.remove(Object) drops the first element equal to item, and
                        // notifyDataSetChanged then redraws the shorter list.
                        if(surveyApp.getSurveyLogic().deleteByRequestId(item.requestId,errorMsg)){
                            items.remove(item);
                            notifyDataSetChanged();
                            ToastUtil.showMsg(context,"删除成功！");
                        }else{
                            ToastUtil.showMsg(context,"删除失败！"+errorMsg.toString());
                        }
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                messageDialog.show();
                messageDialog.setSize(0.85,0.22);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's swipe layout, its content area, the delete button and the text views.
     */
    class ViewHolder {
        private TextView xhView, bhDdView, hjView, timeView, stateView;
        private View contentView;
        private SwipeMenuLayout swipeLayout;
        private Button deleteButton;

        public ViewHolder(View view) {
            swipeLayout = view.findViewById(R.id.item_layout);
            contentView = view.findViewById(R.id.ll_item);
            xhView = view.findViewById(R.id.tv_xh);
            bhDdView = view.findViewById(R.id.tv_bh_dd);
            hjView = view.findViewById(R.id.tv_hj);
            timeView = view.findViewById(R.id.tv_time);
            stateView = view.findViewById(R.id.tv_state);
            deleteButton = view.findViewById(R.id.btnDelete);
        }
    }
}

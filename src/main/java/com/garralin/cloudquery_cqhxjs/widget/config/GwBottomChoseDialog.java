/*
 * Bottom-anchored dialog that lists items of any type in a vertical RecyclerView and reports the
 * one the user taps. Callers may pass the list through setDatas before or after the dialog is
 * created: the list is kept in datas and pushed into the adapter once onCreate builds it. A tap
 * marks the row, blocks further taps for 200 ms, then closes the dialog and passes the bound
 * TaskField together with the tapped item to the registered listener.
 */
package com.garralin.cloudquery_cqhxjs.widget.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GwBottomChoseDialog<T> extends Dialog {
    private TextView title;
    private View rootView;
    private RecyclerView recycler;
    /**
     * Set only by the TaskField constructor; with the other constructors it stays null and reaches
     * onChose as null.
     */
    private TaskField field;
    private OnGwBottomDgListener onGwBottomDgListener;
    /**
     * Created in initViews during onCreate and null until then, which is why setDatas checks it.
     */
    private GwBottomChoseDialog<T>.Adapter adapter;
    private List<T> datas;


    public GwBottomChoseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GwBottomChoseDialog(Context context, TaskField field) {
        super(context);
        this.field = field;
    }

    protected GwBottomChoseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews(){
        rootView = findViewById(R.id.root);
        title = (TextView)findViewById(R.id.title_name);
        recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recycler.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        adapter = new Adapter();
        recycler.setAdapter(adapter);
        if(datas!=null){
            adapter.setDatas(datas);
        }
        // Tapping the root layout itself closes the dialog without any choice being reported.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gw_bottom_dialog_layout);
        // Colour 0 is fully transparent, so only the layout's own background shows; the window
        // then spans the full width, wraps its height and sits at the bottom.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        initViews();
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        if(adapter!=null){
            adapter.setDatas(datas);
        }
    }



    private class Adapter extends CommomAdapter<T>{

        @Override
        public int getLayout(int viewType) {
            return R.layout.item_gw_bottom_chose_dialog_layout;
        }

        @Override
        public void bindData(final T data, BaseViewHolder holder, int position) {
            TextView value = (TextView) holder.getView(R.id.tv);
            final ImageView select = (ImageView) holder.getView(R.id.select);
            // Label text comes from a String as is, from a SelectBean's name, and from anything
            // else through string concatenation, which yields "null" for a null item.
            if(data instanceof String){
                value.setText((String) data);
            }else if(data instanceof Integer){
                value.setText(data+"");
            }else if(data instanceof SelectBean){
                value.setText(((SelectBean) data).name);
            }else{
                value.setText(data+"");
            }
            // Only SelectBean items set the check mark from their isSelect flag; other types leave
            // the mark's state as it is.
            if(data instanceof SelectBean){
                select.setSelected(((SelectBean) data).isSelect);
            }
            value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recycler's enabled flag acts as a lock: a second tap during the 200 ms
                    // delay returns here, so one tap's choice is delivered before another is
                    // accepted.
                    if(!recycler.isEnabled()){
                        return;
                    }
                    recycler.setEnabled(false);
                    // The mark is set at once for feedback; the delayed work below is observed on
                    // the main thread because it touches views.
                    select.setSelected(true);
                    // close shortly after the selection mark is shown
                    Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // Re-enabled before dismissing so a reused dialog accepts taps again;
                            // the listener runs after dismiss, so it sees the dialog already
                            // closed.
                            recycler.setEnabled(true);
                            dismiss();
                            if(onGwBottomDgListener !=null){
                                onGwBottomDgListener.onChose(field,data);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Generic in T, but the field and setter use the raw type, so the value passed to onChose is
     * not checked against T at compile time.
     */
    public interface OnGwBottomDgListener<T>{
        void onChose(TaskField field, T value);

    }

    public void setOnGwBottomDgListener(OnGwBottomDgListener onGwBottomDgListener) {
        this.onGwBottomDgListener = onGwBottomDgListener;
    }

    /**
     * Takes effect only after onCreate has bound the title view; an earlier call is dropped, not
     * stored.
     */
    public void setTitle(String value) {
        if(title!=null){
            title.setText(value);
        }
    }
}

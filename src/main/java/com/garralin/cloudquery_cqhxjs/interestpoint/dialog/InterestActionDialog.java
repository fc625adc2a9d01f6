/*
 * Presents a bottom-anchored, full-width action sheet whose rows depend on an action type set
 * before the dialog is first shown. Window styling is applied in the constructor, while onCreate
 * sets the layout and initViews builds the list, so setAction and setListener must be called
 * before show to take effect. For type 1 the rows are three fixed labels: rename, delete and move
 * group. Tapping a row reports its position and label to the listener, then cancels the dialog 200
 * ms later; the backdrop frame and the cancel text cancel it at once.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InterestActionDialog extends Dialog {

    private RecyclerView typeRecycler;
    private TextView cancelTv;
    private CommonAdapter<String> actionAdapter;
    /**
     * Only the value 1 is recognised. Any other value leaves the list without items, and row taps
     * never reach the listener.
     */
    private int actionType;
    private String itemName;

    public ActionListener listener;

    public InterestActionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Called from the constructor because requestWindowFeature must run before any content
        // view is set, which happens later in onCreate.
        applyWindowStyle();
    }

    public interface ActionListener{
        void onActionSelected(int position, String interestBean);
    }

    private void applyWindowStyle(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width below reach the window edges
        // instead of being inset by the theme.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    private void initViews(){
        typeRecycler = (RecyclerView) findViewById(R.id.type_recycler);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);

        findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        actionAdapter = new CommonAdapter(getContext(), String.class, R.layout.item_interest_action_layout) {
            protected void bindItem(ViewHolder holder, final String item, final int position) {
                ((TextView)holder.getView(R.id.text_tv)).setText(item);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is told only for type 1, while the delayed cancel below
                        // runs for every tap.
                        if(InterestActionDialog.this.listener != null && InterestActionDialog.this.actionType == 1){
                            InterestActionDialog.this.listener.onActionSelected(position, item);
                        }

                        // A Handler created here binds to the click thread's looper. Cancel
                        // therefore runs on that thread 200 ms after the tap, once the listener
                        // has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InterestActionDialog.this.cancel();
                            }
                        }, 200);
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (String) item, position);
            }
        };

        if(actionType == 1){
            List addresses = new ArrayList<String>();
            addresses.add("重命名");
            addresses.add("删除");
            addresses.add("移动分组");
            actionAdapter.setItems(addresses);
        }


        typeRecycler.setAdapter(actionAdapter);
    }

    /**
     * onCreate runs only once per dialog, so changing the type after the first show does not
     * rebuild the rows.
     */
    public void setAction(int type, String itemName) {
        this.actionType = type;
        this.itemName = itemName;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_action_dialog_layout);
        initViews();
    }
}

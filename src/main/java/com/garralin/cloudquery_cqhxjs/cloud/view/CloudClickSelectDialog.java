/*
 * Shows a dialog with no title that lists CloudService items by their bh value and hands the
 * tapped item to a registered OnChoiceDialogListener. The constructor stores the context and the
 * list. onCreate builds the ListView with the inner adapter, and a tap dismisses the dialog before
 * calling the listener. setWH sizes the window as fractions of the display size and casts the
 * stored context to Activity to read that size.
 */
package com.garralin.cloudquery_cqhxjs.cloud.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;

import java.util.List;

/**
 * 一个选择对话框，将选择结果代理给外部
 * 对话框窗口大小按比例调整
 *
 */

public class CloudClickSelectDialog extends Dialog {
    private Context context;
    // 需要进行选择的内容
    private List<CloudService> cloudServices;
    private OnChoiceDialogListener onDialogListener;

    public CloudClickSelectDialog(Context context, List<CloudService> cloudServices)
    {
        super(context);
        // Requested in the constructor because the framework requires window features to be set
        // before setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.cloudServices = cloudServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        ListView lv = (ListView) findViewById(R.id.lv);
        // 设置视图中的内容
        CloudServiceAdapter adapter = new CloudServiceAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 监听事件

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismisses first, then reports the item at the tapped position. The listener gets
                // the object from the same list the adapter reads, so positions line up.
                dismiss();
                onDialogListener.choice(cloudServices.get(position));
            }
        });

    }

    /**
     * 内部接口，供外部调用
     */
    public interface OnChoiceDialogListener
    {
        public void choice(CloudService cloudService);
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener)
    {
        this.onDialogListener = onDialogListener;
    }

    /**
     * 调整对话框窗口大小
     *
     * @param w 宽度占屏幕宽度的比例
     * @param h 高度占屏幕高度的比例
     */
    public void setWH(Double w, Double h)
    {
        // Example: w = 0.8 and h = 0.5 on a 1080 x 1920 display give a window of 864 x 960 pixels.
        // The int casts drop any fraction.
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager()
                .getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * h); // 高度按比例设置
        p.width = (int) (d.getWidth() * w); // 宽度按比例设置
        dialogWindow.setAttributes(p);
    }

    private class CloudServiceAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Reports zero rows when no list was given, so a null list shows an empty dialog
            // instead of failing.
            return cloudServices == null ? 0 : cloudServices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused. Each row
            // shows the prefix followed by the item's bh value at text size 18.
            View view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView chooseTv = (TextView) view.findViewById(R.id.item_areasel_tv);
            chooseTv.setTextSize(18);
            // 显示编号
            chooseTv.setText("编号 : " + cloudServices.get(position).bh);
            return view;
        }
    }
}

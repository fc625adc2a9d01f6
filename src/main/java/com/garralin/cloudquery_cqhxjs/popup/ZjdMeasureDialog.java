/*
 * Collects survey measurements for either a land parcel or a house: a total area, a count of
 * boundary points and one side length for each pair of neighbouring points. The constructor flag
 * picks the land or house texts and point prefix, and an optional saved record prefills the
 * fields. Typing a point count rebuilds the side rows shown in a two-column grid. Saving reads the
 * values from the adapter, packs the area, the count and the numeric side lengths into one record,
 * and sends it to the listener as fastjson text.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZjdMeasureDialog extends Dialog {
    private TextView titleView;//标题
    private TextView areaLabelView;
    private EditText areaInput;
    private TextView pointLabelView;
    private EditText pointInput;
    private TextView pointSummaryView;
    private RecyclerView recyclerView;
    private Button saveButton;
    private JzdMeasureAdapter adapter;
    private OnMeasureSubmitListener submitListener;
    /**
     * The primary strings are used when landMode is true, and the secondary ones for houses.
     */
    private String primaryTitle = "宗地勘丈信息";
    private String secondaryTitle = "房屋勘丈信息";
    private String primaryAreaLabel = "宗地勘丈面积(平方米):";
    private String secondaryAreaLabel = "房屋勘丈面积(平方米):";
    private String primaryHint = "请录入勘丈测绘宗地信息";
    private String secondaryHint = "请录入勘丈测绘房屋信息";
    private String primaryPointLabel = "宗地勘丈界址点(个):";
    private String secondaryPointLabel = "房屋勘丈界址点(个):";
    /**
     * True selects the land texts and T point labels; false selects the house texts and F labels.
     */
    private boolean landMode;
    /**
     * Saved record used to prefill the fields; null starts with empty fields.
     */
    private KZInfoBean info;

    public ZjdMeasureDialog(Context context,boolean isLandOrHouse,KZInfoBean data) {
        super(context);
        this.landMode = isLandOrHouse;
        this.info = data;
        initWindow();
    }

    /**
     * Called before onCreate so that the no-title feature is requested ahead of setContentView.
     * The window is bottom-docked, transparent and full width, and its height is reset after
     * setLayout so it wraps the content.
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        titleView = findViewById(R.id.titleTv);
        areaLabelView = findViewById(R.id.mjNameTV);
        areaInput = findViewById(R.id.mjEt);
        pointLabelView = findViewById(R.id.jzdgsTV);
        pointInput = findViewById(R.id.gsEt);
        pointSummaryView = findViewById(R.id.dwTv);
        recyclerView = findViewById(R.id.reycler);
        saveButton = findViewById(R.id.save);

        if(landMode){
            titleView.setText(primaryTitle);
            areaLabelView.setText(primaryAreaLabel);
            areaInput.setHint(primaryHint);
            pointLabelView.setText(primaryPointLabel);
        }else{
            titleView.setText(secondaryTitle);
            areaLabelView.setText(secondaryAreaLabel);
            areaInput.setHint(secondaryHint);
            pointLabelView.setText(secondaryPointLabel);
        }

        /*添加监听，动态将输入转换为测量距离*/
        pointInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit first clears the summary and the rows, so an empty, zero, negative or
                // non-numeric count leaves no rows; non-numeric text ends in a caught
                // NumberFormatException.
                String tmp = s.toString();
                pointSummaryView.setText("");
                // adapter is assigned further down in initViews, before the prefill step makes the
                // first text change that fires this watcher.
                adapter.setDatas(new ArrayList<JZDMeasuerBean>());
                try {
                    int num = Integer.parseInt(tmp);
                    if (num > 0)
                    {
                        if(landMode){
                            StringBuffer sb = new StringBuffer();
                            sb.append("个(");
                            List<JZDMeasuerBean> datas = new ArrayList<>();
                            // Each point links to the next and the last links back to the first:
                            // for num 3 the land rows are T1T2(米):, T2T3(米): and T3T1(米):, and the
                            // summary reads 个(T1T2T3).
                            for (int i = 0; i < num; i++) {
                                sb.append("T" + (i + 1));
                                if (i + 1 == num) {
                                    datas.add(new JZDMeasuerBean("T" + (i + 1) + "T1(米):",0.0));
                                } else {
                                    datas.add(new JZDMeasuerBean("T" + (i + 1) + "T" + (i + 2) + "(米):",0.0));
                                }
                            }
                            sb.append(")");
                            pointSummaryView.setText(sb.toString());
                            adapter.setDatas(datas);
                        }else{
                            StringBuffer sb = new StringBuffer();
                            sb.append("个(");
                            List<JZDMeasuerBean> datas = new ArrayList<>();
                            // House rows follow the same ring with an F prefix and no trailing
                            // colon; for example, num 2 gives F1F2(米) and F2F1(米).
                            for (int i = 0; i < num; i++) {
                                sb.append("F" + (i + 1));
                                if (i + 1 == num) {
                                    datas.add(new JZDMeasuerBean("F" + (i + 1) + "F1(米)",0.0));
                                } else {
                                    datas.add(new JZDMeasuerBean("F" + (i + 1) + "F" + (i + 2) + "(米)",0.0));
                                }
                            }
                            sb.append(")");
                            pointSummaryView.setText(sb.toString());
                            adapter.setDatas(datas);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /*recyclerView组装*/
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        adapter = new JzdMeasureAdapter();
        recyclerView.setAdapter(adapter);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving does not close the dialog.
                submitJson();
            }
        });

        if(info != null){
            areaInput.setText(info.getMj());
            pointInput.setText(info.getGs());
            // Setting the count text fires the watcher, which rebuilds the rows with 0.0; setDatas
            // then replaces them with the saved rows, so this order keeps the stored lengths.
            adapter.setDatas(info.getBeen());
        }

    }

    /**
     * Values that Double.parseDouble rejects (null, empty, non-numeric) are dropped, so the saved
     * list can be shorter than the side count. Rows keep the adapter's order, with the values
     * from the map returned by getMetas.
     */
    private void submitJson() {
        Map<JZDMeasuerBean, String> valuemap = adapter.getMetas();
        List<JZDMeasuerBean> metas = new ArrayList<>();
        // An empty or missing map skips the loop, and the record is still sent with an empty side
        // list.
        if (valuemap != null && valuemap.size() != 0) {
            for (JZDMeasuerBean m : adapter.getDatas()) {
                String value = valuemap.get(m);
                try {
                    double val = Double.parseDouble(value);
                    JZDMeasuerBean newBean = new JZDMeasuerBean(m.getName(), val);
                    metas.add(newBean);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean info = new KZInfoBean();
        // Area and count are kept as typed text and not parsed; the "0" fallback applies only when
        // getText returns null.
        String mj = this.areaInput.getText() != null ? this.areaInput.getText().toString() : "0";
        String gs = this.pointInput.getText()!= null ? this.pointInput.getText().toString() : "0";;
        info.setMj(mj);
        info.setGs(gs);
        info.setBeen(metas);
        // fastjson builds the text from the record's bean properties.
        String totalJson = JSON.toJSONString(info);
        Log.i("measure-->",totalJson);
        // The listener receives the JSON string, not the record, and is skipped when none is set.
        if (!TextUtils.isEmpty(totalJson) && null != submitListener) {
            submitListener.onSubmit(totalJson);
        }


    }

    public void setSubmitListener(OnMeasureSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_config_zjd_measure_layout);
        // initViews looks up views in this layout, so it must come after setContentView.
        this.initViews();
    }

    public interface OnMeasureSubmitListener {
        void onSubmit(String json);
    }
}

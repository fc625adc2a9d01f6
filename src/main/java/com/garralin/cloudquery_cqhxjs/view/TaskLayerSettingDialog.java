/*
 * Lets the user choose a mark option (one of two), a display effect (one of three) and a colour
 * (one of five) for a task layer, and writes those choices back into a TaskLayerConfig. The window
 * is a full-width panel anchored to the bottom of the screen. Within each group, click handlers
 * keep at most one option on. The mark and effect groups use the layouts' selected state, and the
 * colour group uses which sign image is visible. setConfig fills the UI from the config's codes,
 * and the confirm button checks each group in turn, writes the codes and passes the same config to
 * the listener.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerConfig;

public class TaskLayerSettingDialog extends Dialog {

    /**
     * Shows the task name from the config, and is filled only when setConfig runs after the views
     * are found.
     */
    private TextView titleView;

    /**
     * The two mark options form one single-choice group; the current choice is held only in the
     * layouts' selected state.
     */
    private LinearLayout markChoice1Layout;
    private LinearLayout markChoice2Layout;

    /**
     * The three effect options form one single-choice group, also held only in selected state.
     */
    private LinearLayout effectChoice1Layout;
    private LinearLayout effectChoice2Layout;
    private LinearLayout effectChoice3Layout;

    /**
     * Each colour pairs a clickable layout with a sign image; the colour choice is stored only as
     * which sign is VISIBLE, and confirm reads it back from there.
     */
    private LinearLayout color1Layout;
    private ImageView color1Sign;
    private LinearLayout color2Layout;
    private ImageView color2Sign;
    private LinearLayout color3Layout;
    private ImageView color3Sign;
    private LinearLayout color4Layout;
    private ImageView color4Sign;
    private LinearLayout color5Layout;
    private ImageView color5Sign;

    private TextView confirmButton;

    /**
     * Set by setConfig; confirm writes the chosen codes into this same object, so the caller sees
     * the changes in the instance it passed in.
     */
    private TaskLayerConfig config;


    private StringBuffer buffer = new StringBuffer();

    /**
     * Receives the config on confirm; when null, confirm still writes the codes but reports
     * nothing.
     */
    private TaskLayerListener listener;
    /**
     * Defaults to the ActionSheetDialogStyle theme from the app resources.
     */
    public TaskLayerSettingDialog(Context context) {
        this(context, R.style.ActionSheetDialogStyle);
    }

    public TaskLayerSettingDialog(Context context, int theme) {
        super(context, theme);
        // The title feature has to be requested before setContentView runs in onCreate, so it is
        // done here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the window at the bottom, removes decor padding and makes it full width with
        // height wrapping the content.
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Each handler turns its own option on and the others in its group off. Runs from onCreate
     * after findViews, because it needs the view fields.
     */
    private void bindClicks(){
        markChoice1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markChoice1Layout.setSelected(true);
                markChoice2Layout.setSelected(false);
            }
        });

        markChoice2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markChoice2Layout.setSelected(true);
                markChoice1Layout.setSelected(false);
            }
        });

        effectChoice1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectChoice1Layout.setSelected(true);
                effectChoice2Layout.setSelected(false);
                effectChoice3Layout.setSelected(false);
            }
        });
        effectChoice2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectChoice2Layout.setSelected(true);
                effectChoice1Layout.setSelected(false);
                effectChoice3Layout.setSelected(false);
            }
        });
        effectChoice3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectChoice3Layout.setSelected(true);
                effectChoice1Layout.setSelected(false);
                effectChoice2Layout.setSelected(false);
            }
        });
        // A colour click shows only the tapped option's sign and hides the other four.
        color1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sign.setVisibility(View.VISIBLE);
                color2Sign.setVisibility(View.INVISIBLE);
                color3Sign.setVisibility(View.INVISIBLE);
                color4Sign.setVisibility(View.INVISIBLE);
                color5Sign.setVisibility(View.INVISIBLE);
            }
        });
        color2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sign.setVisibility(View.INVISIBLE);
                color2Sign.setVisibility(View.VISIBLE);
                color3Sign.setVisibility(View.INVISIBLE);
                color4Sign.setVisibility(View.INVISIBLE);
                color5Sign.setVisibility(View.INVISIBLE);
            }
        });
        color3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sign.setVisibility(View.INVISIBLE);
                color2Sign.setVisibility(View.INVISIBLE);
                color3Sign.setVisibility(View.VISIBLE);
                color4Sign.setVisibility(View.INVISIBLE);
                color5Sign.setVisibility(View.INVISIBLE);
            }
        });
        color4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sign.setVisibility(View.INVISIBLE);
                color2Sign.setVisibility(View.INVISIBLE);
                color3Sign.setVisibility(View.INVISIBLE);
                color4Sign.setVisibility(View.VISIBLE);
                color5Sign.setVisibility(View.INVISIBLE);
            }
        });
        color5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sign.setVisibility(View.INVISIBLE);
                color2Sign.setVisibility(View.INVISIBLE);
                color3Sign.setVisibility(View.INVISIBLE);
                color4Sign.setVisibility(View.INVISIBLE);
                color5Sign.setVisibility(View.VISIBLE);
            }
        });

        // Checks run group by group: mark, then effect, then colour. A missing group shows a toast
        // and stops, but earlier groups are already written by then. For example, with a mark
        // chosen but no effect, isBz is set to 1001 or 1002 before the effect toast appears. The
        // dialog does not dismiss itself here.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!markChoice1Layout.isSelected() && !markChoice2Layout.isSelected()){
                    Toast.makeText(getContext(),"请选择是否标注！",Toast.LENGTH_SHORT).show();
                }else{
                    // Options map to codes by position: the first is 1001, the second 1002, and so
                    // on. setConfig uses the same mapping in reverse.
                    if (markChoice1Layout.isSelected()){
                        config.setIsBz(1001);
                    }else if(markChoice2Layout.isSelected()){
                        config.setIsBz(1002);
                    }
                    if(!effectChoice1Layout.isSelected() && !effectChoice2Layout.isSelected() && !effectChoice3Layout.isSelected()){
                        Toast.makeText(getContext(),"请选择显示效果！",Toast.LENGTH_SHORT).show();
                    }else {
                        if (effectChoice1Layout.isSelected()){
                            config.setXsxg(1001);
                        }else if(effectChoice2Layout.isSelected()){
                            config.setXsxg(1002);
                        }else if(effectChoice3Layout.isSelected()){
                            config.setXsxg(1003);
                        }
                        if(color1Sign.getVisibility() != View.VISIBLE && color2Sign.getVisibility() != View.VISIBLE && color3Sign.getVisibility() != View.VISIBLE && color4Sign.getVisibility() != View.VISIBLE && color5Sign.getVisibility() != View.VISIBLE){
                            Toast.makeText(getContext(),"请选择颜色！",Toast.LENGTH_SHORT).show();
                        }else {
                            // The first visible sign in order decides the code; for example,
                            // colour 3 visible gives 1003.
                            if (color1Sign.getVisibility() == View.VISIBLE){
                                config.setColor(1001);
                            }else if(color2Sign.getVisibility() == View.VISIBLE){
                                config.setColor(1002);
                            }else if(color3Sign.getVisibility() == View.VISIBLE){
                                config.setColor(1003);
                            }
                            else if(color4Sign.getVisibility() == View.VISIBLE){
                                config.setColor(1004);
                            }
                             else if(color5Sign.getVisibility() == View.VISIBLE){
                                config.setColor(1005);
                            }
                            // Reached only when all three groups have a choice.
                            if(listener != null){
                                listener.onConfirm(config);
                            }
                        }
                    }
                }

            }
        });

    }

    /**
     * Binds the fields to views in task_layer_setting_layout, so it must follow setContentView or
     * findViewById returns null.
     */
    private void findViews(){
        titleView = findViewById(R.id.task_layer_name);
        markChoice1Layout = findViewById(R.id.bx);
        markChoice2Layout = findViewById(R.id.bxz);
        effectChoice1Layout = findViewById(R.id.ts);
        effectChoice2Layout = findViewById(R.id.bts);
        effectChoice3Layout = findViewById(R.id.btm);
        color1Layout = findViewById(R.id.color_1);
        color1Sign = findViewById(R.id.color_1_sgin);
        color2Layout = findViewById(R.id.color_2);
        color2Sign = findViewById(R.id.color_2_sgin);
        color3Layout = findViewById(R.id.color_3);
        color3Sign = findViewById(R.id.color_3_sgin);
        color4Layout = findViewById(R.id.color_4);
        color4Sign = findViewById(R.id.color_4_sgin);
        color5Layout = findViewById(R.id.color_5);
        color5Sign = findViewById(R.id.color_5_sgin);
        confirmButton = findViewById(R.id.ok);
    }

    /**
     * Stores the config and shows its codes in the UI. Only titleView is null-checked, so this
     * relies on onCreate having run, meaning the dialog has been shown. It only turns options on
     * and never clears ones set earlier. A code outside the known values leaves that group without
     * a choice, so confirm will ask for it. A null config is stored but changes nothing on screen.
     */
    public void setConfig(TaskLayerConfig config) {
        this.config = config;
        if(config != null){
            if(titleView != null){
                titleView.setText(config.getTaskName());
            }
            if (config.getIsBz() == 1001){
                markChoice1Layout.setSelected(true);
            }else if(config.getIsBz() == 1002){
                markChoice2Layout.setSelected(true);
            }
            if (config.getXsxg() == 1001){
                effectChoice1Layout.setSelected(true);
            }else if(config.getXsxg() == 1002){
                effectChoice2Layout.setSelected(true);
            }else if(config.getXsxg() == 1003){
                effectChoice3Layout.setSelected(true);
            }
            if(config.getColor() == 1001){
                color1Sign.setVisibility(View.VISIBLE);
            }else if(config.getColor() == 1002){
                color2Sign.setVisibility(View.VISIBLE);
            }else if(config.getColor() == 1003){
                color3Sign.setVisibility(View.VISIBLE);
            }else if(config.getColor() == 1004){
                color4Sign.setVisibility(View.VISIBLE);
            }else if(config.getColor() == 1005){
                color5Sign.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(TaskLayerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the content, finds the views and wires the handlers, then hides every colour sign. No
     * colour counts as chosen until a tap or setConfig shows one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.task_layer_setting_layout);
        findViews();
        bindClicks();

        color1Sign.setVisibility(View.INVISIBLE);
        color2Sign.setVisibility(View.INVISIBLE);
        color3Sign.setVisibility(View.INVISIBLE);
        color4Sign.setVisibility(View.INVISIBLE);
        color5Sign.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once a confirm passes all checks; it receives the object that was passed to
     * setConfig.
     */
    public interface TaskLayerListener{
        public void onConfirm(TaskLayerConfig config);
    }
}

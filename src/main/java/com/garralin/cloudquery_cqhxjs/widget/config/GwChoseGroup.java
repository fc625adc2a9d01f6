/*
 * Builds a labelled form row for a TaskField whose value is picked elsewhere: getView inflates the
 * row, shows the field's alias, a required marker and the current value translated from enum codes
 * to display names, and forwards taps on the value to an OnChoseListener. After a choice, the
 * caller updates the shown text through setValueText. setTaskGroupInfo must be called before
 * getView to affect the marker and whether the value can be tapped.
 */
package com.garralin.cloudquery_cqhxjs.widget.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;

public class GwChoseGroup {
    private TaskField taskField;
    private Context mContext;
    private TextView tipView;
    private OnChoseListener onChoseListener;
    /**
     * Read only inside getView; a group code of "0" keeps the required marker from being forced
     * visible and disables the value view.
     */
    private TaskGroupInfo taskGroupInfo;
    private View needEditView;

    public GwChoseGroup(Context context, TaskField field){
        this.mContext = context;
        this.taskField = field;
    }

    /**
     * Returns null without a context. getView reads taskGroupInfo when the tab form has set it; the
     * detail fragments of a task without groups set none, and the field is then editable. Each call
     * inflates a new view and rebinds tipView to it.
     */
    public View getView(){
        View root = null;
        if(mContext!=null){
            root =  LayoutInflater.from(mContext).inflate(R.layout.auto_ui_chose_layout,null);
            TextView name = (TextView) root.findViewById(R.id.name);
            tipView = (TextView) root.findViewById(R.id.tip);
            needEditView = root.findViewById(R.id.need_edit);
            if(taskField!=null){
                name.setText(taskField.f_alias);
                // A required field (f_nullable 0) shows the marker unless the group code is "0",
                // in which case the layout's default visibility stands.
                if(taskField.f_nullable==0){
                    if(taskGroupInfo == null || !"0".equals(taskGroupInfo.f_code)){
                        needEditView.setVisibility(View.VISIBLE);
                    }
                }else{
                    needEditView.setVisibility(View.GONE);

                }
                String showValue = "";
                if(taskField.getValue()!=null&&!TextUtils.isEmpty(String.valueOf(taskField.getValue()))){
                    String value = String.valueOf(taskField.getValue());
                    if(!TextUtils.isEmpty(value)){
                        // Multi-valued fields store codes joined by "&". Each code is looked up in
                        // the enum table named by f_dicno, and its name is appended with a
                        // trailing "&"; codes with no match are dropped, and without f_dicno the
                        // result stays empty. Example: "1&3" with names A and C gives "A&C&".
                        if(value.contains("&")){
                            String[] code = value.split("&");
                            for(String c:code){
                                if(!TextUtils.isEmpty(taskField.f_dicno)){
                                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno),c);
                                    if(domain!=null){
                                        showValue+=domain.f_name+"&";
                                    }
                                }
                            }

                        }else{
                            // A single code is translated the same way, or shown raw when the
                            // field has no dictionary number.
                            if(!TextUtils.isEmpty(taskField.f_dicno)){
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno),value);
                                if(domain!=null){
                                    showValue = domain.f_name;
                                }
                            }else{
                                showValue = taskField.getValue().toString();
                            }

                        }

                    }



                }
                // Strips the separator left after the last name, turning "A&C&" into "A&C".
                if(showValue.endsWith("&")){
                    showValue = showValue.substring(0,showValue.length()-1);
                }
                tipView.setText(TextUtils.isEmpty(showValue)?  "" : showValue);
            }
            if(taskGroupInfo != null && "0".equals(taskGroupInfo.f_code)){
                tipView.setEnabled(false);
            }else{
                tipView.setEnabled(true);
            }
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onChoseListener!=null){
                        onChoseListener.onChoseClick(taskField);
                    }
                }
            });


        }
        return root;
    }

    public void setOnChoseListener(OnChoseListener onChoseListener) {
        this.onChoseListener = onChoseListener;
    }

    public void setTaskGroupInfo(TaskGroupInfo taskGroupInfo) {
        this.taskGroupInfo = taskGroupInfo;
    }

    /**
     * Targets the tip view of the most recent getView call; before any getView call it does
     * nothing.
     */
    public void setValueText(String text){
        if(tipView!=null){
            tipView.setText(text);
        }
    }

    public interface OnChoseListener{
        void onChoseClick(TaskField field);
    }
}

/*
 * Builds a form row for a signature field: a label, a required marker and an image of the stored
 * signature, which is held as a Base64 string and decoded into a bitmap. Tapping the signature
 * area asks the OnSignListener to collect a signature, and the caller later passes the resulting
 * Base64 text to setSignResult to refresh the image.
 */
package com.garralin.cloudquery_cqhxjs.widget.config;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

public class GwSignView {
    private TaskField taskField;
    private Context mContext;
    private OnSignListener onSignListener;
    /**
     * Both views are bound by getView; until then setSignResult finds signIcon null and does
     * nothing.
     */
    private RelativeLayout signView;
    private ImageView signIcon;


    public GwSignView(Context context, TaskField field){
        this.mContext = context;
        this.taskField = field;
    }

    public View getView(){
        View root = null;
        if(mContext!=null){
            root =  LayoutInflater.from(mContext).inflate(R.layout.gw_sign_layout,null);
            TextView name = (TextView) root.findViewById(R.id.sign_alian_name);
            signView = (RelativeLayout) root.findViewById(R.id.sign_view);
            signIcon = (ImageView)root.findViewById(R.id.sign_img);
            View needEditView = root.findViewById(R.id.need_edit);
            if(taskField!=null&&taskField.f_nullable==0){
                needEditView.setVisibility(View.VISIBLE);
            }else{
                needEditView.setVisibility(View.GONE);
            }
            Object value = taskField!=null ? taskField.getValue() : null;
            // Only a non-empty value is decoded; a null or empty value leaves the layout's own
            // image in place.
            if(value!=null&&!TextUtils.isEmpty((String)value)){
                String strValue = (String)value;
                signIcon.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(strValue),0,Base64Codec.decode(strValue).length));
            }
            // With a null field the label gets null text, and the tap handler passes null on to
            // the listener.
            name.setText(taskField!=null ? taskField.f_alias : null);
            signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onSignListener!=null){
                        onSignListener.onSendSign(taskField);
                    }
                }
            });
        }
        return root;
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.onSignListener = onSignListener;
    }

    public interface OnSignListener{
        void onSendSign(TaskField field);
    }

    public void setSignResult(String result){
        // Empty results are ignored, so the image keeps the previous signature.
        if(!TextUtils.isEmpty(result)){
            if(signIcon!=null){
                signIcon.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(result),0,Base64Codec.decode(result).length));
            }
        }
    }
}

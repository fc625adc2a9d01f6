package com.garralin.cloudquery_cqhxjs.dailytask;

import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ScrollLayout scrollLayout;
    private int maxOffset;
    private int exitOffset;
    /******************************************控件********************************************************/
    private AudioRecordButton audioRecordBt;


    @Override
    public void onContentLayoutHeightChange(int i) {
        super.onContentLayoutHeightChange(i);
        // The height can change before scrollLayout exists; then only the base class reacts.
        if (scrollLayout != null) {
            //通知布局刷新
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            // Offsets are applied first so the redraw and widget placement use the new limits for
            // the current status.
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Runs only for the permission request made with code 12.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel(){
        // Clears the button's recording flag when set, so it matches the cancelled permission.
        if(audioRecordBt.getHasRecordPermission()){
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext,"权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied(){

    }
}

package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import java.util.Timer;
import java.util.TimerTask;

public class NewCloudMgr2 extends BaseLayout {

    private Projection m_proj;
    private MapView mMapView;

    private PopupWindow popupWindowPoint;
    private View popViewPoint;
    private EditText lonDu,lonFen,lonMiao,latDu,latFen,latMiao;
    private View back,confirm;

    private PopupWindow popupWindowTips;
    private View popViewTips;
    private NiceVideoPlayer videoView;

    /**
     * Shows a full-screen popup where the user enters longitude and latitude in degrees, minutes
     * and seconds. The views and listeners are built only on the first call and reused afterwards.
     */
    private void showPopViewPoint(View view) {
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowPoint.dismiss();
                }
            });

            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Empty text makes Integer.valueOf throw. The catch swallows it, so
                        // clearing a field produces no message and no focus change.
                        int value=Integer.valueOf(editable.toString());
                        // Keeps the cursor at the end of the text while the user types digit by
                        // digit.
                        lonDu.setSelection(editable.toString().length());
                        if(value>180){
                            // Calling setText here triggers this listener again with the shortened
                            // text, which is then checked once more.
                            lonDu.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                // A negative value only produces a warning. The text is left as
                                // entered.
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        // Any value above 99 has three digits, so focus moves to the longitude
                        // minutes. Focus advances through the fields in order: lon deg, lon min,
                        // lon sec, lat deg, lat min, lat sec.
                        if(value>99){
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });

            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        lonFen.setSelection(editable.toString().length());
                        if(value>60){
                            lonFen.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        // A value above 9 has two digits, so focus moves on to the longitude
                        // seconds.
                        if(value>9){
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        lonMiao.setSelection(editable.toString().length());
                        if(value>60){
                            lonMiao.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        // After a two-digit longitude seconds value, focus jumps to the latitude
                        // degrees.
                        if(value>9){
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latDu.setSelection(editable.toString().length());
                        if(value>90){
                            latDu.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                            // This check sits inside the else branch, so focus advances only when
                            // the value is between 10 and 90.
                            if(value>9){
                                showSoftInputFromWindow(latFen);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latFen.setSelection(editable.toString().length());
                        if(value>60){
                            latFen.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        if(value>9){
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Latitude seconds is the last field and never moves focus on.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latMiao.setSelection(editable.toString().length());
                        if(value>60){
                            latMiao.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double lan,lon;
                        // A degree field that is empty or parses to 0 counts as having no degrees.
                        // Then only the minutes and seconds make up the latitude, and if both are
                        // empty the user is asked for a latitude.
                        if ((latDu.getText() != null && !latDu.getText().toString().equals("")
                                && Double.valueOf(latDu.getText().toString()) != 0)) {//纬度的度有值
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                // Minutes and seconds are folded into decimal degrees as deg +
                                // min/60 + sec/3600. For example, 30°15'36" gives 30 + 0.25 + 0.01
                                // = 30.26.
                                lan = Double.valueOf(latFen.getText().toString()) / 60 + Double.valueOf(latDu.getText().toString());
                                // An empty seconds field adds nothing. A non-empty one is parsed
                                // and may throw, which the outer catch turns into a toast.
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            } else {
                                lan = Double.valueOf(latDu.getText().toString());
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            }
                        }else {//纬度的度无值
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                lan = Double.valueOf(latFen.getText().toString()) / 60;
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            } else if (latMiao.getText() != null && !latMiao.getText().toString().equals("")){
                                lan = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }else {
                                ToastUtil.showMsgInCenterShort(mContext,"请输入纬度");
                                return;
                            }
                        }
                        // Longitude follows the same rules as latitude. It is checked only after
                        // latitude has passed, so a missing latitude is reported first.
                        if ((lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0)) {//经度的度有值
                            if(lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = Double.valueOf(lonFen.getText().toString())/60 + Double.valueOf(lonDu.getText().toString());
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            } else{
                                lon = Double.valueOf(lonDu.getText().toString());
                                if(lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            }
                        }else{//经度的度无值
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = Double.valueOf(lonFen.getText().toString()) / 60;
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            } else if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")){
                                lon = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }else {
                                ToastUtil.showMsgInCenterShort(mContext,"请输入经度！");
                                return;
                            }
                        }
                        // MapPos takes longitude first and latitude second.
                        MapPos pos = new MapPos(lon, lan);
                        // The popup is dismissed before the map moves. Dismissing clears all six
                        // fields through the dismiss listener.
                        popupWindowPoint.dismiss();
                        // The input is treated as WGS84 and projected into the map's coordinate
                        // system before the map is focused on it.
                        mMapView.setFocusPos(m_proj.fromWgs84(pos), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }

                }
            });

            // The final true makes the popup focusable so its EditTexts can receive keyboard
            // input.
            popupWindowPoint = new PopupWindow(popViewPoint, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup instance is reused on every show, so the fields are cleared here
                    // to make each opening start empty.
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager imm = (InputMethodManager)mContext. getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    // The keyboard is hidden a second time 333 ms after dismissal, in addition to
                    // the immediate call above.
                    Timer timerE = new Timer();
                    TimerTask tast = new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                        }
                    };
                    timerE.schedule(tast,333);

                }
            });
            popupWindowPoint.setFocusable(true);             //设置PopupWindow可获得焦点
            popupWindowPoint.setOutsideTouchable(true);      //设置PopupWindow外部可触摸
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);//设置PopupWindow显示在左上角
        }else {
            popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
        // This runs on every show, first or repeated, and raises the keyboard for the first field
        // 333 ms after the popup is shown.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(lonDu, 0);
            }
        };
        timer.schedule(task,333);
    }

    /**
     * The field is made focusable before focus is requested, and the keyboard is shown for
     * whichever field ends up focused.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Shows the full-screen video tip popup. The player and controller are built once, and later
     * calls replay the same video from the start.
     */
    private void showVideoTipsPopView(View view){
        if(popupWindowTips==null){
            popViewTips= LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip,null);
            videoView=popViewTips.findViewById(R.id.nice_video_player);
            TextView close=popViewTips.findViewById(R.id.tv_close);
            TextView restart=popViewTips.findViewById(R.id.tv_restart);

            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            // The cover image is loaded from the same file path that the player plays.
            Glide.with(mContext).asBitmap().load(PubDef.APP_PATH+"/cloud_tip_new.mp4").apply(new RequestOptions().placeholder(R.drawable.default_pic).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside()).into(controller.imageView());
            videoView.setController(controller);
            videoView.setUp(mApp,PubDef.APP_PATH+"/cloud_tip_new.mp4",null);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing with the button always stores is_video_tip as false, whether or not
                    // the video was finished.
                    SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    popupWindowTips.dismiss();
                }
            });
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.seekTo(0);
                    videoView.restart();
                }
            });
            popupWindowTips=new PopupWindow(popViewTips,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Other ways of dismissing, such as an outside touch, store the flag only if
                    // playback has completed.
                    if(videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);             //设置PopupWindow可获得焦点
            popupWindowTips.setOutsideTouchable(true);      //设置PopupWindow外部可触摸
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);//设置PopupWindow显示在左上角
            // Playback starts only after the popup has been shown for the first time.
            videoView.start();
        }else {
            popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            // On a reopen the video is rewound and replayed instead of resuming where it stopped.
            videoView.seekTo(0);
            videoView.restart();
        }
    }

}

/*
 * Runs a map screen where the user centres the map on a spot and sends that spot's WGS84 latitude
 * and longitude as a query request. addLayout inflates the layout lazily through initUI, which
 * wires every click handler. hiddenLayout and showLayoutFromStack work as a pair that saves and
 * restores the map focus, zoom and vector layers, while destroyLayout discards the view and layers
 * so the next show rebuilds them. Sending reads the map focus, runs addMapQuery on a worker thread
 * and posts the outcome to mHandler, sharing m_bResult and strErr with that worker. Two popups
 * help with positioning: one switches the base map type, the other takes degrees, minutes and
 * seconds and moves the map focus there.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * mContext, mInflater, mUiContainer and mApp are used here without being declared, so they are
 * inherited; showLayout, backBtnClick and the layout hooks below override the base behaviour.
 */
public class NewCloudMgr extends BaseLayout {

    /**
     * Message code posted by the send worker, and the only code mHandler acts on.
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    /**
     * Root of the inflated screen; it is null before initUI and again after destroyLayout, and
     * that null is what makes addLayout inflate a fresh copy.
     */
    private ViewGroup mNewCloudLayout;
    // 标题栏控件
    private TextView tv_title;
    private View backView;
    private View advCheckView;

    private TextView tv_tip;
    private View tipView;
    private ImageView iv_tip_close;

    private TextView tv_tip2;
    private View tipView2;
    private ImageView iv_tip_close2;

    private TextView tv_tip3;
    private View tipView3;
    private ImageView iv_tip_close3;

    private ImageView iv_input_coord_group;
    private ImageView iv_input_coord_point;
    private ImageView iv_layer;
    private ImageView iv_adjust;

    private View operateView;
    private ImageView pointView;
    private View ly_view_move;

    private Button btn_send;


    private MapClickHandler mNewPolygonOverlay = null;// 绘制
    /**
     * These layer references survive hiddenLayout so that showLayoutFromStack can add the layers
     * back; destroyLayout removes them from the map and drops the references.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Written by the send worker thread and read by mHandler when the result message arrives;
     * strErr is handed to addMapQuery along with it and appears in the failure toast.
     */
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();

    /**
     * Created on the first send and reused for every later one.
     */
    private ProgressDialog mProgressDialog;

    private MapView mMapView;
    /**
     * Base map projection, used to turn the map focus into WGS84 for sending and to turn typed
     * WGS84 coordinates back into map coordinates.
     */
    private Projection m_proj;

    /**
     * Focus and zoom captured by hiddenLayout; mCenterPos stays null until then, which tells
     * showLayoutFromStack whether there is a view to restore.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    private LocationOverlay myLocationOverlay;

    public static final double EARTH_RADIUS = 6378137;// 赤道半径(单位m)
    public static final double MOVE_LENGTH = 0.1;// 移动距离

    /**
     * Coordinate-entry popup and its six degree, minute and second fields, built on the first
     * showPopViewPoint call and reused afterwards.
     */
    private View popViewPoint;
    private PopupWindow popupWindowPoint;
    private EditText lonDu, lonFen, lonMiao, latDu, latFen, latMiao;
    private View confirm, back;

    public static final int MOVE_TOP = 1;// 向上移动
    public static final int MOVE_BOTTOM = 2;// 向下移动
    public static final int MOVE_LEFT = 3;// 向左移动
    public static final int MOVE_RIGHT = 4;// 向右移动

    /**
     * The context must be a MainActivity because it is cast without a check; the map view and
     * projection are fetched once here and kept for the life of this object.
     */
    public NewCloudMgr(Context context, ViewGroup container, ManagerHub hub) {
        super(context, container, hub);

        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    // 将移动距离换算为纬度差
    public static double getMoveLat(double length) {
        // The divisor 2.0037508342789244E7 equals pi times EARTH_RADIUS, which is half the equator
        // length in metres and spans 180 degrees, so metres times 180 over it gives degrees. For
        // MOVE_LENGTH 0.1 m: 180 / 20037508.34 ≈ 8.98E-6 degrees per metre, and times 0.1 that is
        // ≈ 8.98E-7 degrees.
        return 180.0 / 2.0037508342789244E7 * length;
    }

    // 根据纬度，将移动距离换算为经度差
    public static double getMoveLng(double lat, double length) {
        // Same scale as getMoveLat but divided by cos(lat), because a degree of longitude shrinks
        // towards the poles. At lat 60 the cosine is 0.5, so 0.1 m gives about 1.797E-6 degrees,
        // twice the latitude step; near lat 90 the cosine is close to zero and the result grows
        // very large.
        return 180 / (2.0037508342789244E7 * Math.cos(Math.toRadians(lat))) * length;
    }

    // 处理发送请求的结果
    private Handler mHandler = new Handler() {
        // The handler is created with the no-argument constructor during field initialisation, so
        // it is bound to the looper of the thread that constructs this object; handleMessage runs
        // there and can touch dialogs, which the worker thread must not.
        public void handleMessage(android.os.Message msg) {
            // Any other message code is ignored.
            if (msg.what == REQUEST_BASIC_CLOUD_NEW)
                if (!m_bResult) {
                    mProgressDialog.dismiss();
                    // strErr holds whatever text addMapQuery left in the buffer.
                    ToastUtil.showMsg(mContext, "发送请求失败：" + strErr);
                } else {
                    mProgressDialog.dismiss();
                    // Cancel and outside touch are both disabled, so only the timer below closes
                    // this dialog.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // The dialog is dismissed 2500 ms later, and the dismissal is delivered on the
                    // main thread.
                    Observable.timer(2500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(Object aLong) {
                                    successDialog.dismiss();
                                }
                            });
                    // This runs right away, not after the timer, so the screen is torn down while
                    // the success dialog is still showing.
                    backBtnClick();
                }
        }
    };

    // 事件监听
    private void initClick() {
        // These listeners use views that initUI has just looked up, so this method must run after
        // every findViewById there; each tip's close button hides only its own tip.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });
        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
            }
        });
        iv_tip_close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView3.setVisibility(View.GONE);
            }
        });
        // Tapping the second tip forwards to the group-input icon, and tapping the third tip
        // forwards to the point-input icon, so both reuse whatever click listener those icons
        // carry.
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // Opens the degree, minute and second popup over the screen root.
        iv_input_coord_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopViewPoint(mNewCloudLayout);
            }
        });
        tipView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_point.callOnClick();
            }
        });
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        // Sending is refused while the adjust icon is selected; destroyLayout and hiddenLayout
        // clear that state.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                } else {
                    newAddBasicCloudInfo();
                }
            }
        });
        // An empty click listener still makes the view clickable, so taps on it are consumed
        // instead of reaching the views below.
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returning true consumes every touch on this strip, so gestures over it do not reach the
        // map beneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    // 图层切换弹框控件初始化
    private void initLayerSwitch(final PopupWindow popupWindow, View rootView) {
        // The entries are looked up in the popup's own root view; popupWindow is used only to
        // close the popup after a choice.
        final RelativeLayout vectorSwitch = (RelativeLayout) rootView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageSwitch = (RelativeLayout) rootView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageSwitch = (RelativeLayout) rootView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleSwitch = (RelativeLayout) rootView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetSwitch = (RelativeLayout) rootView.findViewById(R.id.layerSwitch_google_street);

        final ImageView showWpSwitch = (ImageView) rootView.findViewById(R.id.user_showwp_switch);

        // The selected entry mirrors the current map type. Any type other than 2, 1, 4 or the
        // Google street type leaves all entries unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorSwitch.setSelected(true);
            imageSwitch.setSelected(false);
            offlineImageSwitch.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(true);
            offlineImageSwitch.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(false);
            offlineImageSwitch.setSelected(true);
        } else if (((MainActivity) mContext).getMapType() == RtcConstants.MAP_TYPE_GOOGLE_STREET) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(false);
            offlineImageSwitch.setSelected(false);
            googleStreetSwitch.setSelected(true);
        }
        // Each entry clears the others, shows its map type through MainActivity and closes the
        // popup. The selection is rebuilt from getMapType on the next opening, because
        // showPopLayer inflates a new view every time.
        vectorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorSwitch.setSelected(true);
                imageSwitch.setSelected(false);
                offlineImageSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                popupWindow.dismiss();
            }
        });
        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(true);
                offlineImageSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popupWindow.dismiss();
            }
        });
        offlineImageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                offlineImageSwitch.setSelected(true);
                googleStreetSwitch.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                popupWindow.dismiss();
            }
        });
        // This entry only shows a toast and changes neither the selection nor the map.
        googleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });
        googleStreetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                offlineImageSwitch.setSelected(false);
                googleStreetSwitch.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                popupWindow.dismiss();
            }
        });
    }

    // 控件初始化
    private void initUI() {
        // Inflated with no parent, so its layout parameters come from addLayout when the view is
        // attached.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout, null);
        tv_title = (TextView) mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = (ImageView) mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        tipView3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip3);
        tv_tip3 = (TextView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv3);
        iv_tip_close3 = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv3);
        iv_input_coord_point = (ImageView) mNewCloudLayout.findViewById(R.id.iv_input_coord_point);
        iv_layer = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = (ImageView) mNewCloudLayout.findViewById(R.id.iv_adjust);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        pointView = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);

        // Must come last, since the listeners refer to the fields assigned above.
        initClick();
    }

    // 点位信息录入
    private void newAddBasicCloudInfo() {
        // 发送请求
        final GeoPoint point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
        // GeoPoint holds the WGS84 map focus in millionths of a degree, and dividing by 1E6
        // restores degrees; for example, 31230416 becomes "31.230416". Both strings are final so
        // that the worker thread can capture them.
        final String latitude = String.valueOf(point.getLatitudeE6() * 1.0 / 1E6);
        final String longitude = String.valueOf(point.getLongitudeE6() * 1.0 / 1E6);
        // The dialog is created once, then shown for each send until mHandler dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // addMapQuery runs off the UI thread. Its boolean result and error text come back through
        // the shared fields, and the message only signals that they are ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().addMapQuery(latitude, longitude, "FALSE", strErr);

                Message msg = new Message();
                msg.what = REQUEST_BASIC_CLOUD_NEW;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    // 图层切换弹出框
    private void showPopLayer(View v) {
        // A new popup and view are built on every call, so the selected entry always reflects the
        // current map type.
        View popView;
        PopupWindow popupWindow;
        popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        initLayerSwitch(popupWindow, popView);
        popupWindow.setTouchable(true);
        // A background drawable is set so that setOutsideTouchable takes effect; some platform
        // versions do not dismiss a popup on outside touches without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shown below the anchor and shifted 136 dp to the left, converted to pixels for the
        // screen density.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    // 点位坐标输入弹出框
    private void showPopViewPoint(View v) {
        // 输入地图点位的经纬度作为重新定位的基点
        if (popupWindowPoint == null) {
            // Everything in this branch runs only once; later calls reuse the same views and
            // listeners and just show the window again.
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen = (EditText) popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = (EditText) popViewPoint.findViewById(R.id.et_lon3);
            latDu = (EditText) popViewPoint.findViewById(R.id.et_lat1);
            latFen = (EditText) popViewPoint.findViewById(R.id.et_lat2);
            latMiao = (EditText) popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });
            // LON
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Integer.valueOf throws on empty text or a lone minus sign, and the catch
                    // swallows that, so clearing a field has no effect here.
                    try {
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        lonDu.setSelection(editable.toString().length());
                        // A value that is too large loses its last two characters: typing 1, 8, 1
                        // gives "181", which becomes "1". setText then fires this watcher again on
                        // the shorter text.
                        if (a > 180) {
                            lonDu.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (a < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // A three-digit degree value from 100 to 180 completes the longitude
                        // degrees and moves focus to the minutes. Values such as 5 or 99 stay in
                        // this field, and so does "099", which parses to 99.
                        if (a > 99 && a <= 180) {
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
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        lonFen.setSelection(editable.toString().length());
                        if (a > 60) {
                            // For minutes, a value such as "61" loses both characters and leaves
                            // an empty field; the next watcher call ignores that empty text
                            // through the catch.
                            lonFen.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (a < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // Two digits complete the minutes, so input continues in seconds; an
                        // entry above 60 was trimmed and stays here.
                        if (a > 9 && a <= 60) {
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
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        lonMiao.setSelection(editable.toString().length());
                        if (a > 60) {
                            lonMiao.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (a < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // Completed longitude seconds jump to the latitude degrees; "05" parses to
                        // 5 and does not advance.
                        if (a > 9 && a <= 60) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //LAT
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        latDu.setSelection(editable.toString().length());
                        // Latitude degrees allow at most 90. Two-digit values from 10 to 90
                        // advance to the minutes, and because the advance sits in the else branch,
                        // a trimmed value never moves on.
                        if (a > 90) {
                            latDu.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else {
                            if (a < 0) {
                                ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                            }
                            if (a > 9) {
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
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        latFen.setSelection(editable.toString().length());
                        if (a > 60) {
                            latFen.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (a < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // Completed latitude minutes move on to the seconds.
                        if (a > 9 && a <= 60) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        String editTxt = editable.toString();
                        int a = Integer.valueOf(editTxt);
                        latMiao.setSelection(editable.toString().length());
                        // The last field has no field after it, so it only enforces the range.
                        if (a > 60) {
                            latMiao.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (a < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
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
                        // Each coordinate is degrees + minutes/60 + seconds/3600, skipping parts
                        // that are empty or zero. For example, 116, 23 and 30 give 116 + 0.383333
                        // + 0.008333 = 116.391667.
                        double lat = 0.0d, lon = 0.0d;
                        if ((latDu.getText() == null || latDu.getText().toString().equals(""))
                                || (Double.valueOf(latDu.getText().toString()) == 0.0d)) {
                            if ((latFen.getText() == null || latFen.getText().toString().equals(""))
                                    || (Double.valueOf(latFen.getText().toString()) == 0.0d)) {
                                // Degrees and minutes both empty or zero with seconds empty means
                                // no latitude at all, so a prompt appears and the popup stays
                                // open. A degree field holding 0 with nothing else therefore
                                // counts as missing, while seconds alone, such as 36, give 0.01.
                                if (latMiao.getText() == null || latMiao.getText().toString().equals("")) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                                    return;
                                }
                                lat = 0.0d;
                                lat += Double.valueOf(latMiao.getText().toString()) / 3600;
                            } else {
                                lat = 0.0d;
                                lat += Double.valueOf(latFen.getText().toString()) / 60;
                                if (latMiao.getText() == null || latMiao.getText().toString().equals("")) {
                                } else {
                                    lat += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            }
                        } else {
                            lat = 0.0d;
                            lat += Double.valueOf(latDu.getText().toString());
                            if ((latFen.getText() == null || latFen.getText().toString().equals(""))
                                    || (Double.valueOf(latFen.getText().toString()) == 0.0d)) {
                                if (latMiao.getText() == null || latMiao.getText().toString().equals("")) {
                                } else {
                                    lat += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            } else {
                                lat += Double.valueOf(latFen.getText().toString()) / 60;
                                if (latMiao.getText() == null || latMiao.getText().toString().equals("")) {
                                } else {
                                    lat += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            }
                        }
                        // Longitude follows the same rules and is checked after latitude, so a
                        // missing latitude is reported first.
                        if ((lonDu.getText() == null || lonDu.getText().toString().equals(""))
                                || (Double.valueOf(lonDu.getText().toString()) == 0.0d)) {
                            if ((lonFen.getText() == null || lonFen.getText().toString().equals(""))
                                    || (Double.valueOf(lonFen.getText().toString()) == 0.0d)) {
                                if (lonMiao.getText() == null || lonMiao.getText().toString().equals("")) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                                    return;
                                }
                                lon = 0.0d;
                                lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                            } else {
                                lon = 0.0d;
                                lon += Double.valueOf(lonFen.getText().toString()) / 60;
                                if (lonMiao.getText() == null || lonMiao.getText().toString().equals("")) {
                                } else {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            }
                        } else {
                            lon = 0.0d;
                            lon += Double.valueOf(lonDu.getText().toString());
                            if ((lonFen.getText() == null || lonFen.getText().toString().equals(""))
                                    || (Double.valueOf(lonFen.getText().toString()) == 0.0d)) {
                                if (lonMiao.getText() == null || lonMiao.getText().toString().equals("")) {
                                } else {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            } else {
                                lon += Double.valueOf(lonFen.getText().toString()) / 60;
                                if (lonMiao.getText() == null || lonMiao.getText().toString().equals("")) {
                                } else {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            }
                        }

                        // MapPos takes x and then y, so longitude comes first.
                        MapPos point = new MapPos(lon, lat);
                        // The fields are read before dismissing because the dismiss listener
                        // clears all six of them.
                        popupWindowPoint.dismiss();
                        // The WGS84 point is projected into map coordinates before it becomes the
                        // new focus; the zoom level is not changed.
                        mMapView.setFocusPos(m_proj.fromWgs84(point), 0.1f);


                    } catch (Exception e) {
                        // Text that Double.valueOf cannot parse, such as "-", ends up here, and
                        // the exception message is shown as a toast.
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext, e.getMessage());
                    }
                }
            });
            // The popup is full-screen and focusable so the fields can receive keyboard input; the
            // ADJUST_RESIZE mode set below resizes the window for the keyboard.
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing resets the fields for the next opening; each clear also runs the
                    // watchers, whose parsing fails quietly on empty text.
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    // A second hide request runs 333 ms later on the Timer's own thread;
                    // cancelling inside run ends that thread after its single task.
                    final Timer hideTimer = new Timer();
                    hideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            hideTimer.cancel();
                            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowPoint.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        } else {
            // A reused popup is only shown again; its fields were already cleared by the last
            // dismiss.
            popupWindowPoint.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }
        // The keyboard for the first field is requested 333 ms after showing, which gives the
        // popup window time to take focus first.
        final Timer showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showTimer.cancel();
                //显示键盘
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(lonDu, 0);
            }
        }, 333);
    }

    /**
     * The watchers call this to move input to the next field: it forces focusability on, requests
     * focus and asks the input method to show the keyboard for that field.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    protected void addLayout() {
        // If the view is not attached, it is built when destroyLayout or a first run left it null
        // and is then attached at full size. If it is already attached, as after hiddenLayout, it
        // is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, params);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tearing down first removes the view and layers before the default map layers return and
        // the base class handles the navigation.
        destroyLayout();

        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);

        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {

        // Dropping the reference makes the next addLayout inflate and wire a fresh copy.
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setEnabled(false);
            mNewPolygonOverlay = null;
        }

        // Cleared so that a later send is not blocked by the adjust-mode check.
        iv_adjust.setSelected(false);

        // Each layer is taken off the map and its references dropped, so showLayoutFromStack has
        // nothing to add back.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
        }

    }

    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, this keeps the view and the layer references; the layers are only
        // removed from the map.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null)
        {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Saved so that showLayoutFromStack can return the map to this focus and zoom.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Returns false when the view was never built or has been destroyed, as well as when it is
        // hidden.
        return (mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE);
    }

    public void setData() {
        // Switches the screen to single-point mode: the operate panel is hidden, and the centre
        // marker, third tip and point-input button are shown. It uses fields set by initUI, so it
        // must come after addLayout.
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_point_str));
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_point));
        operateView.setVisibility(View.GONE);
        pointView.setVisibility(View.VISIBLE);
        tipView3.setVisibility(View.VISIBLE);
        iv_input_coord_point.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLayout() {
        // addLayout builds the view if needed, then only the seventh of the ten map-layer flags is
        // turned on.
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
    }

    @Override
    public void showLayoutFromStack() {

        // Unlike showLayout, this does not call the base showLayout; it reattaches the view and
        // then adds back the layers that hiddenLayout took off the map.
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        // mCenterPos is set only by hiddenLayout, so focus and zoom are restored only after a
        // hide, both with a zero second argument.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

}

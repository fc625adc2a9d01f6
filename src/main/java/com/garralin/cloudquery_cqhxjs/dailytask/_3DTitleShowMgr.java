/*
 * Manages a full-screen title overlay shown over MainActivity's map while a 3D model is displayed,
 * fitting BaseLayout's show, hide and destroy lifecycle. showLayout(Media, String) adds the
 * overlay, stores the shape, builds an M3D_MapHelper on the activity's map view and loads a
 * tileset.json found under SurveyApp._3DTITLE_PATH in a folder named after the media id. The back
 * button destroys the overlay and helper, the locate button asks the map manager to locate, the
 * focus button zooms the helper to the stored shape, and the layer button opens a popup for
 * switching the base map. rootView and m3DMapHelper are null until built and are reset by
 * destroyLayout, so the next show rebuilds both. mContext must be a MainActivity.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.constant.LConstants;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.M3D_MapHelper;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

import java.io.File;

public class _3DTitleShowMgr extends BaseLayout {
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView title_tv;
    private CardView _3dTip;
    private ImageView newCloudTipCloseIv;
    private ImageView _3dIvLayer;
    private ImageView _3dIvLocate;
    private ImageView _3dIvFoucs;
    private String shape;
    private M3D_MapHelper m3DMapHelper;

    public _3DTitleShowMgr(Context context, ViewGroup uiContainer, ManagerHub mgrHub) {
        super(context, uiContainer, mgrHub);
    }

    /**
     * Marks the entry matching MainActivity's current map type as selected and all others as
     * deselected; a map type matching none of the five checks leaves every entry unselected. Each
     * working entry's click re-selects only itself, calls the MainActivity method that switches
     * the base map, then dismisses the popup.
     */
    private void initLayerSwitch(final PopupWindow pop, View view) {
        final RelativeLayout layerSwitch_vector = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout layerSwitch_image = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout layerSwitch_offline_image = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout layerSwitch_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout layerSwitch_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        final ImageView user_showwp_switch = (ImageView) view.findViewById(R.id.user_showwp_switch);
        if (((MainActivity) mContext).getMapType() == 2) {
            layerSwitch_vector.setSelected(true);
            layerSwitch_image.setSelected(false);
            layerSwitch_offline_image.setSelected(false);
            layerSwitch_google.setSelected(false);
            layerSwitch_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            layerSwitch_vector.setSelected(false);
            layerSwitch_image.setSelected(true);
            layerSwitch_offline_image.setSelected(false);
            layerSwitch_google.setSelected(false);
            layerSwitch_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            layerSwitch_vector.setSelected(false);
            layerSwitch_image.setSelected(false);
            layerSwitch_offline_image.setSelected(true);
            layerSwitch_google.setSelected(false);
            layerSwitch_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            layerSwitch_vector.setSelected(false);
            layerSwitch_image.setSelected(false);
            layerSwitch_offline_image.setSelected(false);
            layerSwitch_google.setSelected(true);
            layerSwitch_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == LConstants.MAPTYPE_GOOGLE_STREET) {
            layerSwitch_vector.setSelected(false);
            layerSwitch_image.setSelected(false);
            layerSwitch_offline_image.setSelected(false);
            layerSwitch_google.setSelected(false);
            layerSwitch_google_street.setSelected(true);
        }
        layerSwitch_vector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needRefreshLayer = (layerSwitch_google.isSelected() || layerSwitch_google_street.isSelected());
                layerSwitch_vector.setSelected(true);
                layerSwitch_image.setSelected(false);
                layerSwitch_offline_image.setSelected(false);
                layerSwitch_google.setSelected(false);
                layerSwitch_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                pop.dismiss();
            }
        });
        layerSwitch_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needRefreshLayer = (layerSwitch_google.isSelected() || layerSwitch_google_street.isSelected());
                layerSwitch_vector.setSelected(false);
                layerSwitch_image.setSelected(true);
                layerSwitch_offline_image.setSelected(false);
                layerSwitch_google.setSelected(false);
                layerSwitch_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                pop.dismiss();
            }
        });
        layerSwitch_offline_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needRefreshLayer = (layerSwitch_google.isSelected() || layerSwitch_google_street.isSelected());
                layerSwitch_vector.setSelected(false);
                layerSwitch_image.setSelected(false);
                layerSwitch_offline_image.setSelected(true);
                layerSwitch_google.setSelected(false);
                layerSwitch_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                pop.dismiss();
            }
        });
        // This entry only shows a toast; it neither changes the selection nor dismisses the popup.
        layerSwitch_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });
        layerSwitch_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needRefreshLayer = !(layerSwitch_google.isSelected() || layerSwitch_google_street.isSelected());
                layerSwitch_vector.setSelected(false);
                layerSwitch_image.setSelected(false);
                layerSwitch_offline_image.setSelected(false);
                layerSwitch_google.setSelected(false);
                layerSwitch_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                pop.dismiss();
            }
        });
    }

    /**
     * Inflates only when rootView is null, but finds the views and binds the listeners on every
     * call; addLayout calls it only when rootView is null.
     */
    private void initUI() {
        if (rootView == null) {
            rootView = (ViewGroup) mInflater.inflate(R.layout.title_3d_layout, null);
        }
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        title_tv = (TextView) rootView.findViewById(R.id.title_tv);
        title_tv.setText("3D地图模型展示");
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        _3dTip = (CardView) rootView.findViewById(R.id._3d_tip);
        newCloudTipCloseIv = (ImageView) rootView.findViewById(R.id.new_cloud_tip_close_iv);
        _3dIvLayer = (ImageView) rootView.findViewById(R.id._3d_iv_layer);
        _3dIvLocate = (ImageView) rootView.findViewById(R.id._3d_iv_locate);
        _3dIvFoucs = (ImageView) rootView.findViewById(R.id._3d_iv_foucs);
        _3dIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        _3dIvLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getMapMgr().setLocate(1);
            }
        });
        _3dIvFoucs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on showLayout(Media, String) having created the helper and stored the
                // shape to zoom to.
                m3DMapHelper.zoom(shape);
            }
        });
        newCloudTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tip only on this view instance; destroyLayout drops rootView, so a
                // rebuilt overlay shows the tip again.
                _3dTip.setVisibility(View.GONE);
            }
        });
    }

    private void showPopLayer(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // The final true makes the popup focusable, so it takes touch and back-key input while it
        // is open.
        final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pop, contentView);
        pop.setTouchable(true);
        //设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;

            }

        });
        pop.setAnimationStyle(R.style.AnimationAlpha);
        // 设置pop显示的位置：以view为锚点向下弹出
        pop.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    @Override
    protected void addLayout() {
        // If the overlay is not attached, it is built when needed and added to fill the container;
        // if it is still attached, for example after hiddenLayout, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (null == rootView) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void backBtnClick() {
        // The overlay and the 3D helper are released before BaseLayout's own back handling runs.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            // Removing the view and nulling it makes the next addLayout rebuild from scratch and
            // makes isVisible report false.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if(m3DMapHelper != null){
            m3DMapHelper.onDestroy();
            // Nulled after onDestroy, so a repeated destroyLayout skips the helper, and
            // showLayout(Media, String) must build a new one.
            m3DMapHelper = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    public void showLayout(Media media,String shape) {
        // The base show and the view attachment happen first, then the shape is stored and a fresh
        // helper is created; e.g. media id 42 loads _3DTITLE_PATH/42/tileset.json.
        showLayout();
        this.shape = shape;
        m3DMapHelper = new M3D_MapHelper(mContext,((MainActivity) mContext).getMapView());
        m3DMapHelper.initShapeAnd3dLayer(shape,SurveyApp._3DTITLE_PATH+ File.separator+media.getId()+ File.separator+"tileset.json");
    }

    @Override
    public void showLayoutFromStack() {
        // Re-attaches or re-shows the view only; it skips super.showLayout and creates no helper,
        // so the shape and helper from the last showLayout(Media, String) stay in use.
        addLayout();
    }

}

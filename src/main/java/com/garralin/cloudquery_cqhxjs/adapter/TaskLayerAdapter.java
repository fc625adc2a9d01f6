/*
 * Lists task layers in a RecyclerView, each row showing the layer name and an on/off toggle, and
 * keeps the map in step with that toggle. Turning a layer on adds its vector, line and text layers
 * to the layer's MapView and picks which of them show from the current zoom. It then centers the
 * map on the first gallery or, if there are no galleries, the first tuban. Turning a layer off
 * removes those three layers. The open flag lives on the TaskLayerBean, so the toggle icon follows
 * isOpen on every rebind.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;

public class TaskLayerAdapter extends BaseRecyclerAdapter<TaskLayerBean> {


    @Override
    public int getLayoutId() {
        return R.layout.item_task_layer;
    }


    @Override
    public void convertItem(final TaskLayerBean layerBean, BaseViewHolder holder, final int position) {
        ImageView task_layer_img = holder.getView(R.id.task_layer_img);
        TextView task_layer_name = holder.getView(R.id.task_layer_name);
        ImageView task_layer_isopen = holder.getView(R.id.task_layer_isopen);
        ImageView task_layer_chose = holder.getView(R.id.task_layer_chose);
        // The choose icon is hidden on every row; this list offers only the visibility toggle.
        task_layer_chose.setVisibility(View.GONE);

        task_layer_name.setText(layerBean.getTaskLayerName());
        final MapView mapView = layerBean.getMapView();

        //是否能看到
        if (layerBean.isOpen()) {
            //看到
            task_layer_isopen.setImageResource(R.drawable.toggle_on);
        } else {
            //看不到
            task_layer_isopen.setImageResource(R.drawable.toggle_off);
        }

        task_layer_isopen.setOnClickListener(v -> {
            // The flag is flipped and the row rebound first, so the branch below acts on the new
            // state: a layer that was closed takes the opening branch.
            layerBean.setOpen(!layerBean.isOpen());
            notifyItemChanged(position);
            MapView mapView1 = layerBean.getMapView();
            if (layerBean.isOpen()) {
                //放在最后
                mapView1.getLayers().remove(MapMgr.m_layerIntPoints);
                mapView1.getLayers().add(layerBean.getVectorLayer());
                mapView1.getLayers().add(layerBean.getLineLayer());
                mapView1.getLayers().add(layerBean.getTextLayer());
                mapView1.getLayers().add(MapMgr.m_layerIntPoints);
                // Below swithLevel only the line layer shows; at or above it, the vector and text
                // layers show instead. Example: with swithLevel 14, zoom 12 shows only lines,
                // while zoom 14 shows vector and text.
                if (mapView1.getZoom() < layerBean.swithLevel) {
                    layerBean.getLineLayer().setVisible(true);
                    layerBean.getVectorLayer().setVisible(false);
                    layerBean.getTextLayer().setVisible(false);
                }else {
                    layerBean.getLineLayer().setVisible(false);
                    layerBean.getVectorLayer().setVisible(true);
                    layerBean.getTextLayer().setVisible(true);
                }
                // Gallery center points take precedence, and tuban centers are used only when the
                // gallery list is empty. A null first item or a null center leaves the map where
                // it is.
                if (CollectionUtil.isNotEmpty(layerBean.getTaskGallerys())) {
                    Gallery gallery = layerBean.getTaskGallerys().get(0);
                    if (gallery != null && gallery.getTaskCenterPoint() != null) {
                        // The center is converted from a GeoPoint to a map position, then from
                        // WGS84 into the map's base projection, before focusing. The zoom is then
                        // set to 11.
                        mapView1.setFocusPos(mapView1.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos(gallery.getTaskCenterPoint())), 0f);
                        mapView1.setZoom(11f, 0.1f);
                    }
                } else if (CollectionUtil.isNotEmpty(layerBean.getTuben())) {
                    ConfigTaskTuban configTaskTuban = layerBean.getTuben().get(0);
                    if (configTaskTuban!=null) {
                        GeoPoint centerPoint = MapUtil.getCenterPoint(configTaskTuban);
                        if (centerPoint!=null) {
                            mapView1.setFocusPos(mapView1.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos(centerPoint)), 0f);
                            mapView1.setZoom(11f, 0.1f);
                        }
                    }
                }
            } else {
                // Closing removes only the three task layers; the interest point layer and the
                // map's position stay as they are.
                mapView1.getLayers().remove(layerBean.getVectorLayer());
                mapView1.getLayers().remove(layerBean.getLineLayer());
                mapView1.getLayers().remove(layerBean.getTextLayer());
            }
        });
    }


    /**
     * Only delegates to the base class count, so the row count is the size of the base adapter's
     * data.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}

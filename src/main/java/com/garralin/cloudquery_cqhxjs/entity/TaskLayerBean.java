/*
 * Groups everything the map needs to draw one task: its photo list, its tuben list, its
 * TaskLayerConfig and TaskPrj, and three vector layers built over the map's base projection. The
 * constructor fixes the map, projection, data sources and layers for the object's lifetime. The
 * remaining fields start empty and are filled afterwards through setters and read back unchanged.
 * The data sources are exposed so callers can add elements, and the matching layers are exposed so
 * callers can put them on the map.
 */
package com.garralin.cloudquery_cqhxjs.entity;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.util.List;

public class TaskLayerBean {


    private  List<Gallery> taskGallerys;//任务照片
    private  List<ConfigTaskTuban> tuben;//任务图斑
    private  MapView mapView;//当前的地图容器
    private  LocalVectorDataSource dataSource;
    private VectorLayer vectorLayer;
    private LocalVectorDataSource lineDatasource;
    private VectorLayer lineLayer;
    private LocalVectorDataSource textDatasource;
    private VectorLayer textLayer;
    private boolean isOpen;//任务是否打开
    private  Projection m_proj;
    private TaskLayerConfig config;//配置项
    private TaskPrj taskPrj;//任务方案
    private int taskType;//任务类型
    /**
     * Public and mutable with no accessor; it starts at 14f and any caller can overwrite it
     * directly.
     */
    public float swithLevel=14f;
    private String taskId;
    private String taskLayerName;


    /**
     * mapView must be non-null, because its options supply the base projection that all three data
     * sources use for their coordinates. Each source gets its own KD-tree index and its own
     * VectorLayer, so the three can be managed separately; none of the layers is added to mapView
     * here.
     */
    public TaskLayerBean(MapView mapView) {
        this.mapView = mapView;
        this.m_proj=mapView.getOptions().getBaseProjection();
        this.dataSource=new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        this. vectorLayer=new VectorLayer( dataSource);
        this.lineDatasource=new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        this. lineLayer=new VectorLayer(lineDatasource);
        this.textDatasource=new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        this. textLayer=new VectorLayer(textDatasource);

    }

    public TaskLayerConfig getConfig() {
        return config;
    }

    public LocalVectorDataSource getDataSource() {
        return dataSource;
    }

    public LocalVectorDataSource getLineDatasource() {
        return lineDatasource;
    }

    public VectorLayer getLineLayer() {
        return lineLayer;
    }

    public MapView getMapView() {
        return mapView;
    }

    public List<Gallery> getTaskGallerys() {
        return taskGallerys;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskLayerName() {
        return taskLayerName;
    }

    public TaskPrj getTaskPrj() {
        return taskPrj;
    }

    public int getTaskType() {
        return taskType;
    }

    public LocalVectorDataSource getTextDatasource() {
        return textDatasource;
    }

    public VectorLayer getTextLayer() {
        return textLayer;
    }

    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public VectorLayer getVectorLayer() {
        return vectorLayer;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * taskId and taskType on this bean are stored apart from the fields of the same name in
     * config; no setter copies one into the other.
     */
    public void setConfig(TaskLayerConfig config) {
        this.config = config;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show through
     * getTaskGallerys, and the same holds for setTuben and getTuben.
     */
    public void setTaskGallerys(List<Gallery> taskGallerys) {
        this.taskGallerys = taskGallerys;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskLayerName(String taskLayerName) {
        this.taskLayerName = taskLayerName;
    }

    public void setTaskPrj(TaskPrj taskPrj) {
        this.taskPrj = taskPrj;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }

}

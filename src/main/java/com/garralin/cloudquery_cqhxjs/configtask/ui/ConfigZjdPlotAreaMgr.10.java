package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.popup.MeasurePopup;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    private boolean isShape1 = false;

    private static int DEFAULT = 0;// 初始
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    private LinearLayout plotAreaOperate;

    private ImageView iv_adjust;
    private ImageView new_plot_point_center_iv;

    private int step=1;//中心点 0   轮廓 1



    private int who;

    private MeasurePopup infoPop;


    /**
     * 将选中的图片复制到图斑媒体目录并入库
     * @param list 图片路径
     */
    public void pickPhoto(ArrayList<String> list) {
        if (list!=null&&list.size()>0){
            String mediaPath= SurveyApp.CONFIG_TASK_PATH + File.separator+"media"+
                    File.separator + tuBanKeyValue.get("f_id");
            for (String path : list) {
                File file=new File(path);
                if (file.exists()){
                    if (!new File(mediaPath).exists()){
                        new File(mediaPath).mkdirs();
                    }
                    String localPath=mediaPath+ File.separator + file.getName();
                    File target=new File(localPath);
                    // An existing file with the same name is neither recreated nor copied over. A
                    // media row is still inserted below, so picking the same photo twice gives two
                    // rows for one file.
                    if (!target.exists()){
                        try {
                            target.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtil.copyFile(path,localPath);
                    }
                    // 超过 10MB 时压缩
                    while (target.length()>=10485760L){
                        // 10485760 is 10 × 1024 × 1024 bytes. The file is recompressed at quality
                        // 40 on every pass, and the loop ends only once the file is smaller than
                        // that.
                        Bitmap bitmap=BitmapFactory.decodeFile(localPath);
                        ImgCompressUtil.qualityCompress(bitmap,target,40);
                    }
                    Media media=new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(localPath);
                    media.setTime(String.valueOf(System.currentTimeMillis()));

                    media.setType(1);
                    String extension="jpg";
                    // Example: media/<userID>/<f_id>/<time>/1/<uuid>.jpg. The extension is always
                    // jpg, whatever the source file was.
                    media.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp)mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"),media.getTime(),media.getType(),media.getId(),extension));

                    // who == 0 stores type 202 and any other value stores 203. The queries in this
                    // method and in takeMediaFinish use the same mapping, so inserts and lookups
                    // must change together.
                    if (who==0){
                        media.setTypeType(202);
                    }else {
                        media.setTypeType(203);
                    }
                    dataManager.insertMedia(media,strErr);
                }
            }
        }
        // This refresh runs even when the list was null or empty. setScanImages is called only for
        // a non-empty result, so an empty query leaves the popup's images as they were.
        if (infoPop!=null){
            String[] args = new String[]{tuBanKeyValue.get("f_id"),
                    who==0?String.valueOf(202):String.valueOf(203)};
            // Newest first, by the millisecond time string stored in f_time.
            List<Media> medias=dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args,"order by f_time desc",null,strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setScanImages(who,medias);
            }
        }
    }

    /**
     * 打开相册选择图片(不显示相机)
     */

    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        // The camera entry is hidden. The result returns to MainActivity under request code 1112.
        intent.putExtra("select_mode", 1);
        ((MainActivity)mContext).startActivityForResult(intent, 1112);
    }


    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private Map<String, PlotAreaItem> polygons;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    private StringBuffer strErr = new StringBuffer();

    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;

    /**
     * Starts at DEFAULT (0), the only state in which polygon clicks are handled.
     */
    private int POINTIN = DEFAULT;// 该位置有没有点位
    private int areaUnit = 1;
    private Map<String, String> tuBanKeyValue = new HashMap<>();//key=字段名   valude=值

    private boolean isGoneTipView = false;
    private boolean isGoneTipView2 = false;

    private boolean hasZs = false;
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Clicks are not handled while POINTIN is not DEFAULT. Returning false leaves the
            // event unconsumed.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The "ID" metadata must match the key the item was stored under in polygons.
            String varId =
                    vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if(polygons != null){
                PlotAreaItem item = polygons.get(varId);
                if (item != null) {
                    // Each item's elements sit in three sources. Marker, polygon and label are in
                    // the polygon source, lines and their texts in the line source, and vertices
                    // in the point source. All must be removed, or they stay on the map.
                    m_vdsPolygon.remove(item.getMarker());
                    m_vdsPolygon.remove(item.getPolygon());
                    m_vdsPolygon.remove(item.getLabelText());
                    List<Line> list = item.getLines();
                    List<Text> texts = item.getTexts();
                    for (Line li : list) {
                        m_vdsLine.remove(li);
                    }
                    for (Text te : texts) {
                        m_vdsLine.remove(te);
                    }
                    List<Point> points = item.getPoints();
                    for (Point po : points) {
                        m_vdsPoint.remove(po);
                    }
                    // The map entry is dropped only after its elements are removed. Returning true
                    // consumes the click.
                    polygons.remove(varId);
                    return true;
                }
            }
            return false;
        }
    }

    private int needStep;

    /**
     * @param isShape1 默认 不需要轮廓 (可作为草图还是多边形室内控制   【草图 true 多边形false】)
     * @param needStep 1--只要面 0--点和面都要
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;
        // The database file and table are named from the first task field's f_tablename, so the
        // field list must not be empty.
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",
                configTaskTuban.getTaskFields().get(0).f_tablename,configTaskTuban.getTaskFields());
        // Cleared so values from a previously loaded tuban cannot remain. f_id, f_shape and
        // f_shape1 are cast to String. The other fields go through string conversion, so a null
        // value becomes "null".
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put(field.f_fieldname, String.valueOf(field.getValue()));
            }
        }
        // Each load starts with the operate panel hidden, the center marker shown and the adjust
        // button hidden and unselected.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        initGeometryStyle();
        initLayer();

        // The vertex selection is reset so no selection from an earlier shape carries over.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        isGoneTipView = false;
        isGoneTipView2 = false;
        locate();
        // Every load returns to step 1.
        step = 1;
        refreshStepView();
    }

    /**
     * This overload reads only four fields. It leaves taskInfo, areaUnit, needStep, hasZs and step
     * as the last full setData set them, and it does not call locate or refreshStepView.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager=ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",
                configTaskTuban.getTaskFields().get(0).f_tablename,configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    private MapPos mCenterPos;
    private float mZoomLevel;

    @Override
    public void showLayoutFromStack() {

        addLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        if(m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if(m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if(m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if(m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }


        // The saved view is restored only when a center was stored. A duration of 0 makes the map
        // jump without animation.
        if(mCenterPos != null){
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    class InfoPopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                // -1 is the default when no code is sent. The signature is forwarded only with a
                // real code and an open popup. The path may be null.
                int code=intent.getIntExtra("REQUESTCODE",-1);
                String path =intent.getStringExtra("sign");

                if (code!=-1&&infoPop!=null){
                    infoPop.setSignature(code,path);
                }
            }

        }
    }

    /**
     * Reloads the media for the current who type after capture, newest first, with the same
     * empty-result rule as pickPhoto.
     */
    public void takeMediaFinish() {
        if (infoPop!=null){
            String[] args = new String[]{tuBanKeyValue.get("f_id"),
                    who==0?String.valueOf(202):String.valueOf(203)};
            List<Media> medias=dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args,"order by f_time desc",null,strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setScanImages(who,medias);
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Runs when the permission request with code 12 is refused.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    public interface onCheckListener{
        public void onOk();
        public void onReWrite();
    }
    /*** 确认该图斑信息
     */
    public AlertDialog showDialog(onCheckListener onCheckListener) {
        // show() must come before findViewById, because the dialog inflates its layout when it is
        // first shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        alertDialog.show();
        TextView tv_content = (TextView) alertDialog.findViewById(R.id.content_tv);
        TextView tv_ok = (TextView) alertDialog.findViewById(R.id.ok_tv);
        TextView tv_reset_write = (TextView) alertDialog.findViewById(R.id.reset_write_tv);
        // The distance in the message is always 1 km.
        tv_content.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener neither button does anything, and the dialog stays open.
                if (onCheckListener!=null){
                    onCheckListener.onOk();
                    alertDialog.dismiss();
                }
            }
        });

        tv_reset_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener!=null){
                    onCheckListener.onReWrite();
                    alertDialog.dismiss();
                }
            }
        });
        return alertDialog;
    }

    class PlotAreaItem{
        private String name;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text labelText;
        private List<MapPos> positions;
        private List<Double> xCoords = new ArrayList<>();
        private List<Double> yCoords = new ArrayList<>();
        private Marker marker;
        private com.vividsolutions.jts.geom.Polygon Geometry;
        public PlotAreaItem(String name, Polygon polygon, List<Line> lines,
                            List<Text> texts, List<Point> points, Text labelText,
                            List<MapPos> positions, Marker marker){
            this.name = name;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.labelText = labelText;
            this.positions = positions;
            this.marker = marker;
            // The coordinate lists and Geometry are built once, from the positions passed in.
            // Later changes to that list are not reflected in them.
            for(MapPos pos :positions){
                xCoords.add(pos.getX());
                yCoords.add(pos.getY());
            }
            Geometry = getWktPolygonByPos(positions);
        }
        public Polygon getPolygon() {
            return polygon;
        }
        public List<MapPos> getPositions() {
            return positions;
        }
        public Marker getMarker(){
            return marker;
        }
        public List<Double> getXCoords(){
            return xCoords;
        }
        public List<Double> getYCoords(){
            return yCoords;
        }
        public  com.vividsolutions.jts.geom.Polygon getGeometry(){
            return Geometry;
        }
        public List<Line> getLines() {
            return lines;
        }
        public List<Point> getPoints() {
            return points;
        }
        public Text getLabelText() {
            return labelText;
        }
        public List<Text> getTexts() {
            return texts;
        }
    }
}

/*
 * Creates and caches one instance of each helper type on first request, passing every one the same
 * Context, the same parent ViewGroup and this hub, so each can reach the others through the hub.
 * The getters share no state with each other beyond those two constructor arguments, and they can
 * be called in any order. Separately, the hub holds a list of BaseLayout entries whose last
 * element counts as the top. getTopEntry and isTopVisible read that end of the list, and the list
 * changes only through the reference getEntries hands out.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.cloud.CloudAdvQueryMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailChartMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr2;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigGdzldjPlotAreaMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanMapMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigZjdPlotAreaMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ShotScreenMg;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskListAllMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskListMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskListSettingMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskLoadMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjAddMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjListMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskTbListMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskTbMapMgr;
import com.garralin.cloudquery_cqhxjs.dailytask._3DTitleShowMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapToTaskMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapToTaskPrjListMgr;
import com.garralin.cloudquery_cqhxjs.interestpoint.InterestPointLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.AddInterestLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.ChooseGroupLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.InterestDetailLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.NewInterestLayout;
import com.garralin.cloudquery_cqhxjs.mgr.PlatformMgr;
import com.garralin.cloudquery_cqhxjs.mgr.UserMgr;
import com.garralin.cloudquery_cqhxjs.poisearch.PoiResultLayout;
import com.garralin.cloudquery_cqhxjs.poisearch.PoiSearchLayer;
import com.garralin.cloudquery_cqhxjs.wyjz.LandTypeLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.MissionDetailMgr;
import com.garralin.cloudquery_cqhxjs.wyjz.OutdoorTaskLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every getter below follows the same pattern: check the field, construct on the first call,
 * return the cached value. Adding a new helper means adding a field plus a getter in that form,
 * passing context, container and this.
 */
public class ManagerHub {
    /**
     * Each helper field stays null until its getter first runs, then keeps that one instance;
     * nothing in this class resets a field, so a helper lives as long as the hub.
     */
    private QuickSnapMgr quickSnap;
    private PlotAreaMgr plotArea;
    private AddInterestLayout addInterest;
    private NewInterestLayout newInterest;
    private ChooseGroupLayout chooseGroup;
    private InterestPointLayout interestPoint;
    private InterestDetailLayout interestDetail;
    private SnapToTaskMgr snapToTask;

    /**
     * Declared apart from the other quick-snap fields, but its getter sits in the daily-task block
     * further down; it behaves the same as the rest.
     */
    private SnapToTaskPrjListMgr snapToTaskPrjList;

    //POI 搜索
    private PoiSearchLayer poiSearch;
    private PoiResultLayout poiResult;

    //3D标题显示
    private _3DTitleShowMgr title3DShow;

    /**
     * Config task fields below are filled by their own getters, independent of the other config
     * fields, so creating the list helper does not create the detail or map helpers.
     */
    private ConfigTaskListMgr configTaskList;

    private ConfigTaskAutoListMgr configTaskAutoList;

    private ConfigTaskTubanDetailMgr configTaskTubanDetail;

    //上图图斑列表
    private ConfigTaskPlotAreaMgr configTaskPlotArea;

    /**
     * Separate field and getter from configTaskPlotArea, so the two plot-area helpers are
     * independent instances even when both are requested.
     */
    private ConfigZjdPlotAreaMgr configZjdPlotArea;

    private ConfigGdzldjPlotAreaMgr configGdzldjPlotArea;

    //上图图斑地图显示
    private ConfigTaskTubanMapMgr configTaskTubanMap;

    private ShotScreenMg shotScreen;

    //新上图
    private ConfigTaskTubanNewDetailMgr configTaskTubanNewDetail;

    //用户模块
    private UserMgr userMgr;

    //切换平台
    private PlatformMgr platformMgr;

    //外业
    private MissionDetailMgr missionDetail;
    /**
     * Filled by getLandType.
     */
    private LandTypeLayout landType;
    /**
     * Filled by getOutdoorTask, which is placed among the cloud getters rather than with the other
     * fieldwork getters.
     */
    private OutdoorTaskLayout outdoorTask;


    /**
     * Cloud-service helpers, each created on demand by its own getter.
     */
    private CloudServicesMgr cloudServices;
    private CloudServiceDetailMgr cloudServiceDetail;
    private CloudServiceDetailChartMgr cloudServiceDetailChart;
    /*新建云服*/
    private NewCloudMgr2 newCloud2;
    /**
     * Kept in a different field from newCloud2, so the two new-cloud helpers never share an
     * instance.
     */
    private NewCloudMgr newCloud;

    private CloudAdvQueryMgr cloudAdvQuery;

    private CloudVipDetailNewMgr cloudVipDetail;

    //互联网数据分析详情
    private CloudAnalyseDetailMgr cloudAnalyseDetail;

    //实景详情
    private SnapDetailMgr snapDetail;

    //每日工作
    private DailyTaskListMgr dailyTaskList;
    private DailyTaskListSettingMgr dailyTaskListSetting;
    private DailyTaskListAllMgr dailyTaskListAll;
    private DailyTaskPrjListMgr dailyTaskPrjList;
    private DailyTaskTbListMgr dailyTaskTbList;
    private DailyTaskLoadMgr dailyTaskLoad;

    private DailyTaskPrjAddMgr dailyTaskPrjAdd;

    private DailyTaskPrjTbDetailMgr dailyTaskPrjTbDetail;
    private DailyTaskTbMapMgr dailyTaskTbMap;

    /**
     * Stored once in the constructor and handed unchanged to every helper constructor; every
     * helper therefore shares this Context.
     */
    private Context context;
    /**
     * Parent view passed to every helper constructor; all helpers receive this same ViewGroup,
     * whatever they do with it.
     */
    private ViewGroup container;

    /**
     * Ordered entries whose last element is read as the top by getTopEntry and isTopVisible;
     * starts empty and this class never adds to or removes from it.
     */
    private List<BaseLayout> entries;

    /**
     * Only the list is allocated here; no helper is constructed until its getter is called, so
     * building a hub does no per-helper work.
     */
    public ManagerHub(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.container = viewGroup;
        entries = new ArrayList<>();
    }


    //每日工作------------------

    public DailyTaskListSettingMgr getDailyTaskListSetting() {
        // First call finds the field null, builds the helper with context, container and this, and
        // stores it; a second call skips construction and returns that same object, so state set
        // on it earlier is still there.
        if (dailyTaskListSetting == null) {
            dailyTaskListSetting = new DailyTaskListSettingMgr(context, container, this);
        }
        return dailyTaskListSetting;
    }

    /**
     * Same lazy rule: one DailyTaskPrjListMgr per hub, created on first request.
     */
    public DailyTaskPrjListMgr getDailyTaskPrjList() {
        if (dailyTaskPrjList == null) {
            dailyTaskPrjList = new DailyTaskPrjListMgr(context, container, this);
        }
        return dailyTaskPrjList;
    }

    public DailyTaskListAllMgr getDailyTaskListAll() {
        if (dailyTaskListAll == null) {
            dailyTaskListAll = new DailyTaskListAllMgr(context, container, this);
        }
        return dailyTaskListAll;
    }



    /**
     * Creates the helper on first call and returns the cached one afterwards.
     */
    public DailyTaskTbListMgr getDailyTaskTbList() {
        if (dailyTaskTbList == null) {
            dailyTaskTbList = new DailyTaskTbListMgr(context, container, this);
        }
        return dailyTaskTbList;
    }

    /**
     * Returns the single cached DailyTaskLoadMgr, building it the first time it is asked for.
     */
    public DailyTaskLoadMgr getDailyTaskLoad() {
        if (dailyTaskLoad == null) {
            dailyTaskLoad = new DailyTaskLoadMgr(context, container, this);
        }
        return dailyTaskLoad;
    }


    /**
     * Belongs to the quick-snap group by type but lives here; the lazy pattern is unchanged.
     */
    public SnapToTaskPrjListMgr getSnapToTaskPrjList() {
        if (snapToTaskPrjList == null) {
            snapToTaskPrjList = new SnapToTaskPrjListMgr(context, container, this);
        }
        return snapToTaskPrjList;
    }

    public DailyTaskPrjAddMgr getDailyTaskPrjAdd() {
        if (dailyTaskPrjAdd == null) {
            dailyTaskPrjAdd = new DailyTaskPrjAddMgr(context, container, this);
        }
        return dailyTaskPrjAdd;
    }


    /**
     * Construction receives this hub, so the new helper can call back into any other getter here.
     */
    public DailyTaskPrjTbDetailMgr getDailyTaskPrjTbDetail() {
        if (dailyTaskPrjTbDetail == null) {
            dailyTaskPrjTbDetail = new DailyTaskPrjTbDetailMgr(context, container, this);
        }
        return dailyTaskPrjTbDetail;
    }

    public DailyTaskTbMapMgr getDailyTaskTbMap() {
        if (dailyTaskTbMap == null) {
            dailyTaskTbMap = new DailyTaskTbMapMgr(context, container, this);
        }
        return dailyTaskTbMap;
    }

    /**
     * The POI search helper and the POI result helper below are cached in separate fields, so each
     * is built only when its own getter is called.
     */
    public PoiSearchLayer getPoiSearch() {
        if (poiSearch == null) {
            poiSearch = new PoiSearchLayer(context, container, this);
        }
        return poiSearch;
    }

    public PoiResultLayout getPoiResult() {
        if (poiResult == null) {
            poiResult = new PoiResultLayout(context, container, this);
        }
        return poiResult;
    }

    /**
     * Created on demand; the leading underscore in the type name is kept as declared.
     */
    public _3DTitleShowMgr getTitle3DShow() {
        if (title3DShow == null) {
            title3DShow = new _3DTitleShowMgr(context, container, this);
        }
        return title3DShow;
    }

    /**
     * Config task getters from here to getConfigTaskTubanNewDetail each guard only their own
     * field.
     */
    public ConfigTaskListMgr getConfigTaskList() {
        if (configTaskList == null) {
            configTaskList = new ConfigTaskListMgr(context, container, this);
        }
        return configTaskList;
    }


    public ConfigTaskAutoListMgr getConfigTaskAutoList() {
        if (configTaskAutoList == null) {
            configTaskAutoList = new ConfigTaskAutoListMgr(context, container, this);
        }
        return configTaskAutoList;
    }

    public ConfigTaskTubanDetailMgr getConfigTaskTubanDetail() {
        if (configTaskTubanDetail == null) {
            configTaskTubanDetail = new ConfigTaskTubanDetailMgr(context, container, this);
        }
        return configTaskTubanDetail;
    }

    public ConfigTaskPlotAreaMgr getConfigTaskPlotArea() {
        if (configTaskPlotArea == null) {
            configTaskPlotArea = new ConfigTaskPlotAreaMgr(context, container, this);
        }
        return configTaskPlotArea;
    }

    /**
     * Independent of getConfigTaskPlotArea and getConfigGdzldjPlotArea; each of the three
     * plot-area getters builds its own object.
     */
    public ConfigZjdPlotAreaMgr getConfigZjdPlotArea() {
        if (configZjdPlotArea == null) {
            configZjdPlotArea = new ConfigZjdPlotAreaMgr(context, container, this);
        }
        return configZjdPlotArea;
    }

    public ConfigGdzldjPlotAreaMgr getConfigGdzldjPlotArea() {
        if (configGdzldjPlotArea == null) {
            configGdzldjPlotArea = new ConfigGdzldjPlotAreaMgr(context, container, this);
        }
        return configGdzldjPlotArea;
    }

    public ConfigTaskTubanMapMgr getConfigTaskTubanMap() {
        if (configTaskTubanMap == null) {
            configTaskTubanMap = new ConfigTaskTubanMapMgr(context, container, this);
        }
        return configTaskTubanMap;
    }

    /**
     * ShotScreenMg follows the same caching as the Mgr-named types.
     */
    public ShotScreenMg getShotScreen() {
        if (shotScreen == null) {
            shotScreen = new ShotScreenMg(context, container, this);
        }
        return shotScreen;
    }

    public ConfigTaskTubanNewDetailMgr getConfigTaskTubanNewDetail() {
        if (configTaskTubanNewDetail == null) {
            configTaskTubanNewDetail = new ConfigTaskTubanNewDetailMgr(context, container, this);
        }
        return configTaskTubanNewDetail;
    }


    /**
     * Returns the list object itself rather than a copy, so adding or removing through this
     * reference changes what getTopEntry and isTopVisible report.
     */
    public List<BaseLayout> getEntries() {
        return entries;
    }

    /**
     * The top is the highest index: with three entries it returns entries.get(2); with none it
     * returns null instead of throwing, so callers must handle null.
     */
    public BaseLayout getTopEntry() {
        return entries.size() > 0 ? entries.get(entries.size() - 1) : null;
    }


    /**
     * Empty list yields false without touching any element; otherwise the answer comes from
     * isVisible on the last entry, the same one getTopEntry returns.
     */
    public boolean isTopVisible() {
        return entries.size() > 0 ? entries.get(entries.size() - 1).isVisible() : false;
    }

    /**
     * Built once per hub like the others; repeated calls return the same object.
     */
    public UserMgr getUserMgr() {
        if (userMgr == null) {
            userMgr = new UserMgr(context, container, this);
        }
        return userMgr;
    }


    /**
     * Same lazy creation.
     */
    public PlatformMgr getPlatformMgr() {
        if (platformMgr == null) {
            platformMgr = new PlatformMgr(context, container, this);
        }
        return platformMgr;
    }


    /**
     * Fieldwork helpers are cached like the rest.
     */
    public MissionDetailMgr getMissionDetail() {
        if (missionDetail == null) {
            missionDetail = new MissionDetailMgr(context, container, this);
        }
        return missionDetail;
    }


    public LandTypeLayout getLandType() {
        if (landType == null) {
            landType = new LandTypeLayout(context, container, this);
        }
        return landType;
    }


    /**
     * Chart helper is cached separately from getCloudServiceDetail, so asking for one does not
     * build the other.
     */
    public CloudServiceDetailChartMgr getCloudServiceDetailChart() {
        if (cloudServiceDetailChart == null) {
            cloudServiceDetailChart = new CloudServiceDetailChartMgr(context, container, this);
        }
        return cloudServiceDetailChart;
    }


    public CloudServicesMgr getCloudServices() {
        if (cloudServices == null) {
            cloudServices = new CloudServicesMgr(context, container, this);
        }
        return cloudServices;
    }

    public CloudServiceDetailMgr getCloudServiceDetail() {
        if (cloudServiceDetail == null) {
            cloudServiceDetail = new CloudServiceDetailMgr(context, container, this);
        }
        return cloudServiceDetail;
    }

    /**
     * Caches into newCloud2; calling this never affects the object getNewCloud returns.
     */
    public NewCloudMgr2 getNewCloud2() {
        if (newCloud2 == null) {
            newCloud2 = new NewCloudMgr2(context, container, this);
        }
        return newCloud2;
    }


    /**
     * Separate cache from getNewCloud2; two distinct objects exist if both getters are called.
     */
    public NewCloudMgr getNewCloud() {
        if (newCloud == null) {
            newCloud = new NewCloudMgr(context, container, this);
        }
        return newCloud;
    }


    /**
     * Built on first request and reused afterwards.
     */
    public CloudAdvQueryMgr getCloudAdvQuery() {

        if (cloudAdvQuery == null) {
            cloudAdvQuery = new CloudAdvQueryMgr(context, container, this);
        }
        return cloudAdvQuery;
    }

    /**
     * Grouped here among cloud getters, but it creates the fieldwork OutdoorTaskLayout stored in
     * outdoorTask.
     */
    public OutdoorTaskLayout getOutdoorTask() {
        if (outdoorTask == null) {
            outdoorTask = new OutdoorTaskLayout(context, container, this);
        }
        return outdoorTask;
    }

    /**
     * Field and getter are named without the "New" that appears in the type CloudVipDetailNewMgr;
     * they refer to that type.
     */
    public CloudVipDetailNewMgr getCloudVipDetail() {
        if (cloudVipDetail == null) {
            cloudVipDetail = new CloudVipDetailNewMgr(context, container, this);
        }
        return cloudVipDetail;
    }


    public CloudAnalyseDetailMgr getCloudAnalyseDetail() {

        if (cloudAnalyseDetail == null) {
            cloudAnalyseDetail = new CloudAnalyseDetailMgr(context, container, this);
        }
        return cloudAnalyseDetail;
    }

    /**
     * Cached after first use, like the other gallery helpers below.
     */
    public SnapDetailMgr getSnapDetail() {

        if (snapDetail == null) {
            snapDetail = new SnapDetailMgr(context, container, this);
        }
        return snapDetail;
    }


    /**
     * Quick-snap and interest-point getters from here on keep the same single-instance rule.
     */
    public QuickSnapMgr getQuickSnap() {
        if (quickSnap == null) {
            quickSnap = new QuickSnapMgr(context, container, this);
        }
        return quickSnap;
    }


    public PlotAreaMgr getPlotArea() {
        if (plotArea == null) {
            plotArea = new PlotAreaMgr(context, container, this);
        }
        return plotArea;
    }

    /**
     * Add, new, choose-group, list and detail interest helpers are each cached in their own field.
     */
    public AddInterestLayout getAddInterest() {
        if (addInterest == null) {
            addInterest = new AddInterestLayout(context, container, this);
        }
        return addInterest;
    }


    public NewInterestLayout getNewInterest() {
        if (newInterest == null) {
            newInterest = new NewInterestLayout(context, container, this);
        }
        return newInterest;
    }


    public ChooseGroupLayout getChooseGroup() {
        if (chooseGroup == null) {
            chooseGroup = new ChooseGroupLayout(context, container, this);
        }
        return chooseGroup;
    }


    public InterestPointLayout getInterestPoint() {
        if (interestPoint == null) {
            interestPoint = new InterestPointLayout(context, container, this);
        }
        return interestPoint;
    }


    public InterestDetailLayout getInterestDetail() {
        if (interestDetail == null) {
            interestDetail = new InterestDetailLayout(context, container, this);
        }
        return interestDetail;
    }

    /**
     * Single cached SnapToTaskMgr, separate from the project-list helper returned by
     * getSnapToTaskPrjList.
     */
    public SnapToTaskMgr getSnapToTask() {
        if (snapToTask == null) {
            snapToTask = new SnapToTaskMgr(context, container, this);
        }
        return snapToTask;
    }

    /**
     * Placed last, apart from the other daily-task getters; it behaves identically, building once
     * and returning the cached instance afterwards.
     */
    public DailyTaskListMgr getDailyTaskList() {
        if (dailyTaskList == null) {
            dailyTaskList = new DailyTaskListMgr(context, container, this);
        }
        return dailyTaskList;
    }
}

/*
 * Converts records between the app's task kinds: cloud query results, Gallery items, the DCZF,
 * WJBS, XFJB and XCJG project/tuban pairs, YBRW tuban Gallery objects and config-task field lists.
 * It also copies media rows and files from one record to another. Each converter builds fresh
 * objects with random UUIDs and a current-millis creation time. Named records get a name from
 * GalleryDao.buildUniqueName, and each Gallery or task tuban is stamped with a TYPE_* source tag
 * and the source record's id. Pair converters return Object[]{project, tuban}, and the
 * copyAndSaveMedias methods then move media under the new id. Nearly everything reads the static
 * mApp, so initApp must run before any other call.
 */
package com.garralin.cloudquery_cqhxjs.task2taskorcloud;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static. The conversion methods return new objects without saving them here, and
 * only the copyAndSaveMedias methods call save or insert methods themselves.
 */
public class Task2TaskUtil {

	//任务来源分类
	public static final int TYPE_GALLERY=-11;
	/**
	 * Source-type tags, all negative and distinct, written through setTask2TaskfromType on each
	 * Gallery or task tuban built here, alongside the source id in setTask2Taskorgid.
	 */
	public static final int TYPE_TASK_DCZF=-12;
	public static final int TYPE_TASK_XFJB=-13;
	public static final int TYPE_TASK_XCJG=-14;
	/**
	 * TYPE_TASK_RCXC and TYPE_TASK_XCJG are both set by taskXcjg2Gallery, chosen by whether the
	 * tuban's bizid is "3".
	 */
	public static final int TYPE_TASK_RCXC=-15;
	public static final int TYPE_TASK_WJBS=-16;
	public static final int TYPE_TASK_YBRW=-17;
	public static final int TYPE_TASK_CONFIG=-18;
	public static final int TYPE_TASK_CLOUD=-19;


	/**
	 * The application object set by initApp. It supplies GalleryDao and RegionDatabase instances,
	 * the user id, the "user" preferences and toasts, so initApp must be called first.
	 */
	private static SurveyApp mApp;

	/**
	 * 将CloudServiceRoot转为Object(TaskDczfPrj,TaskDczfTb)
	 * @param cloudServiceRoot
	 * @param errorInfo
	 * @return
	 */
	public static Object[] cloudServiceRoot2TaskXmjg(CloudServiceRoot cloudServiceRoot, StringBuffer errorInfo) {

		// A null root only shows a toast and returns null; unlike the other converters, it appends
		// nothing to errorInfo.
		if(cloudServiceRoot == null) {
			ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
			return null;
		}

		// The new project gets bizId "6", source type 1, ORI_XJXZ and a level computed by
		// DczfLevelDef from the "roleids" preference of the "user" store, which is read with "" as
		// the default argument.
		TaskDczfPrj prj = new TaskDczfPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId("6");
		prj.setUserid(mApp.getUserID());
		prj.setSourceType(1);
		prj.setOri(TaskPrj.ORI_XJXZ);
		int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mApp, "user", "roleids", ""));
		prj.setLevel(level);
		// Creates GALLERY_DIR_PATH/<project id> right away, before the name or shape is known.
		creatPrjDir(prj.getId());
		// One timestamp is shared, so the project and the tuban carry the same creation time.
		long time=System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));


		StringBuffer disPrjName = new StringBuffer();
		String prjName = cloudServiceRoot.getName();
		// buildUniqueName writes a name for bizId "6" into disPrjName and returns true on success.
		// On false, the raw root name is used unchanged.
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disPrjName,prjName, "6", null, errorInfo);
		if(ret){
			prjName = disPrjName.toString();
		}
		prj.setPrjName(prjName);

		TaskDczfTb tb = new TaskDczfTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		tb.setBizid("6");
		tb.setCreatTime(String.valueOf(time));

		List<CloudService> cloudServices = cloudServiceRoot.getCloudServices();
		String wkt ;
		// Only the first CloudService is used. With a null or empty list, the tuban gets no shape
		// and neither object gets an area. mj is turned into text by plain concatenation, so 12.5
		// becomes "12.5" with no division or rounding, unlike the Gallery-based converters.
		if(cloudServices!=null&&cloudServices.size()>0){
			CloudService cloudService = cloudServices.get(0);
			wkt = cloudService.wkt;
			double mj = cloudService.mj;
			tb.setShape(wkt);
			prj.setArea(mj+"");
			tb.setMj(mj+"");
		}

		prj.setAddress(cloudServiceRoot.getAddress());
		prj.setMyTask(true);

		tb.setMyCreate(true);
		tb.setUserid(mApp.getUserID());
		tb.setStatu(0);

		// The tuban takes the raw root name, not the unique project name built above.
		tb.setName(cloudServiceRoot.getName());

		// The request id is stored on the tuban only when typeMark is 0, but it becomes the
		// task2Taskorgid whatever the mark.
		if(cloudServiceRoot.getTypeMark()==0){
			String requestId = cloudServiceRoot.getRequestId();
			tb.setRequestId(requestId);
		}
		tb.setTask2TaskfromType(TYPE_TASK_CLOUD);
		tb.setTask2Taskorgid(cloudServiceRoot.getRequestId());

		return new Object[]{prj,tb};
	}


	/**
	 * 将CloudServiceRoot转为YbrwPrj
	 * @param prj
	 * @param cloudServiceRoot
	 * @param errorInfo
	 * @return
	 */
	public static Gallery cloudServiceRoot2TaskYbrw(TaskPrj prj, CloudServiceRoot cloudServiceRoot, StringBuffer errorInfo) {

		if(cloudServiceRoot == null) {
			ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
			return null;
		}

		// Builds a tuban-style Gallery under the given project with bizid "1". prj is dereferenced
		// directly, so it must be non-null.
		Gallery tb = new Gallery();
		tb.setPrjid(prj.getId());
		tb.setBizid("1");

		StringBuffer disTbbh = new StringBuffer();
		String tbbh = cloudServiceRoot.getName();
		// The unique name is built under bizId "1" with no project id and is stored as tbbh, not
		// as the gallery name.
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbbh, tbbh, "1", null, errorInfo);
		if(ret){
			tbbh = disTbbh.toString();
		}
		tb.setTbbh(tbbh);

		long time=System.currentTimeMillis();
		tb.setCreatTime(String.valueOf(time));

		List<CloudService> cloudServices = cloudServiceRoot.getCloudServices();
		String wkt ;
		// As in the pair converter above, only the first CloudService counts and its mj is stored
		// as plain text.
		if(cloudServices!=null&&cloudServices.size()>0){
			CloudService cloudService = cloudServices.get(0);
			wkt = cloudService.wkt;
			double mj = cloudService.mj;
			tb.setShape(wkt);
			tb.setMj(mj+"");
		}

		// The random id is independent of the project, and no directory is created for it here.
		tb.setId(UUID.randomUUID().toString());
		tb.setMyCreate(true);

		if(cloudServiceRoot.getTypeMark()==0){
			String requestId = cloudServiceRoot.getRequestId();
			tb.setRequestId(requestId);
		}
		tb.setTask2TaskfromType(TYPE_TASK_CLOUD);
		tb.setTask2Taskorgid(cloudServiceRoot.getRequestId());
		// Most converters that produce a Gallery here set gallery type 909; gallery2TaskYbrw and
		// taskXmjg2TaskYbrw leave it unset.
		tb.setGalleryType(909);

		return tb;
	}

	/**
	 * 将CloudServiceRoot转为Gallery
	 * @param serviceRoot
	 * @param errorInfo
	 * @return
	 */
	public static Gallery cloudServiceRoot2Gallery(CloudServiceRoot serviceRoot,
												   StringBuffer errorInfo) {

		if(serviceRoot == null) {
			ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
			return null;
		}

		Gallery tb = new Gallery();

		//处理图斑名称 转成唯一
		StringBuffer disGalleryName = new StringBuffer();
		String tbName = serviceRoot.getName();
		// An empty bizId and a null project id are what every converter producing a standalone
		// Gallery passes to buildUniqueName.
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disGalleryName, tbName, "", null,
				errorInfo);
		if(ret){
			tbName = disGalleryName.toString();
		}
		tb.setGalleryName(tbName);

		List<CloudService> cloudServices = serviceRoot.getCloudServices();
		if(cloudServices!=null&&cloudServices.size()>0){
			CloudService cloudService = cloudServices.get(0);
			String wkt = cloudService.wkt;
			double mj = cloudService.mj;
			tb.setShape(wkt);
			tb.setMj(mj+"");
		}

		// The Gallery's name field holds the root's address, while the unique name goes to
		// galleryName.
		tb.setName(serviceRoot.getAddress());

		// Creation and last-modify times come from two separate clock reads, so they can differ by
		// a millisecond.
		tb.setCreatTime("" + System.currentTimeMillis());
		tb.setLastModifyTime("" + System.currentTimeMillis());
        tb.setId(UUID.randomUUID().toString());
		tb.setMyCreate(true);

		if(serviceRoot.getTypeMark()==0){
			String requestId = serviceRoot.getRequestId();
			tb.setRequestId(requestId);
		}
		tb.setTask2TaskfromType(TYPE_TASK_CLOUD);
		tb.setTask2Taskorgid(serviceRoot.getRequestId());
		tb.setGalleryType(909);

		return tb;
	}


	/**
	 * 将ConfigTaskInfo和ConfigTaskTuban转成TaskDczfPrj和TaskDczfTb
	 * @param configTaskInfo
	 * @param configTaskTuban
	 * @param errorInfo
	 * @return
	 */
	public static Object[] configTask2TaskDczf(
			ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, StringBuffer errorInfo) {
		// Both arguments must be non-null, and errorInfo must be non-null for the message. Past
		// this check, configTaskInfo plays no further part in the result.
		if(configTaskInfo == null||configTaskTuban==null){
		errorInfo.append("需要转化的配置任务为NULL");
			return null;
		}

		TaskDczfPrj prj = new TaskDczfPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId("6");
		prj.setUserid(mApp.getUserID());
		prj.setSourceType(1);
		prj.setOri(TaskPrj.ORI_XJXZ);
		int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mApp, "user",
				"roleids", ""));
		prj.setLevel(level);

		// Unlike gallery2TaskDczf and cloudServiceRoot2TaskXmjg, no project directory is created
		// here.
		long time = System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));

		TaskDczfTb tb = new TaskDczfTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		tb.setBizid("6");
		tb.setCreatTime(String.valueOf(time));
		tb.setMyCreate(true);
		tb.setUserid(mApp.getUserID());

		List<TaskField> taskFields = configTaskTuban.getTaskFields();

		// Fields are matched by f_fieldname. Unknown names are ignored, and a repeated name is
		// applied again so the last one wins. getTaskFields must return a non-null list.
		for(TaskField field : taskFields){

				// The source f_id becomes the origin id, while the new pair keeps the random ids
				// set above.
				if (field.f_fieldname.equals("f_id")) {
					tb.setTask2Taskorgid((String) field.getValue());
				} else if (field.f_fieldname.equals("f_ismycreate")) {
					// already set on the new task
				} else if (field.f_fieldname.equals("f_createtime")) {
					// already set on the new task
				} else if (field.f_fieldname.equals("f_tbmc")) {
					StringBuffer disTbmc = new StringBuffer();
					String tbmc = (String) field.getValue();
					// Both branches set the same two values; ret only decides whether the unique
					// name or the raw f_tbmc value is used. Without an f_tbmc field, neither the
					// project nor the tuban gets a name.
					boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
							tbmc, "6", null, errorInfo);
					if(ret){
						tbmc = disTbmc.toString();
						prj.setPrjName(tbmc);
						tb.setName(tbmc);
					}else{
						prj.setPrjName(tbmc);
						tb.setName(tbmc);
					}


				} else if (field.f_fieldname.equals("f_tbmj")) {
					// Concatenation keeps the value's own text, so 2.5 gives "2.5" and a null
					// value gives "null".
					prj.setArea("" + field.getValue());
					tb.setMj("" + field.getValue());
				} else if (field.f_fieldname.equals("f_xzqdm")) {
					tb.setXzqdm((String) field.getValue());
				} else if (field.f_fieldname.equals("f_sign")) {
					tb.setSign((String) field.getValue());
				} else if (field.f_fieldname.equals("f_lon")) {
					// The casts expect Double for f_lon and f_lat and String for the text fields;
					// any other stored type throws ClassCastException.
					tb.setLon((Double) field.getValue());
				} else if (field.f_fieldname.equals("f_lat")) {
					tb.setLat((Double) field.getValue());
				} else if (field.f_fieldname.equals("f_requestid")) {
					tb.setRequestId((String) field.getValue());
				} else if (field.f_fieldname.equals("f_shape")) {
					// A null shape is stored as "" rather than null; the same applies to f_shape1
					// below.
					tb.setShape(field.getValue() == null ? "" : (String) field.getValue());
				} else if (field.f_fieldname.equals("f_shape1")) {
					tb.setShape1(field.getValue() == null ? "" : (String) field.getValue());
				} else if (field.f_fieldname.equals("f_status")) {
					// Status becomes 0 whatever the source value, but only when an f_status field
					// exists.
					tb.setStatu(0);
				}
		}

		// The region lookup runs after the loop, so f_lon and f_lat are already applied whatever
		// order the fields came in. The first region name becomes the project address; otherwise
		// the address is null.
		double lat = tb.getLat();
		double lon = tb.getLon();
		List<String> addres=new ArrayList<String>();
		boolean re = RegionDatabase.getInstance(mApp).getRegionNamesByLocation(lon,lat,addres, errorInfo);
		if(re&&CollectionUtil.isNotEmpty(addres)){
			String faddress=addres.get(0);
			prj.setAddress(faddress);
		}else{
			prj.setAddress(null);
		}

		prj.setMyTask(true);
		tb.setTask2TaskfromType(TYPE_TASK_CONFIG);

		return new Object[]{prj,tb};
	}


	/**
	 * 将ConfigTaskTuban转成Gallery
	 * @param configTaskTuban
	 * @param errorInfo
	 * @return
	 */
	public static Gallery configTask2Gallery(ConfigTaskTuban configTaskTuban, StringBuffer errorInfo) {
		// A null tuban appends a message and returns null, so errorInfo must be non-null.
		if(configTaskTuban == null){
			errorInfo.append("转化的图斑为空");
			return null;
		}

		Gallery tb = new Gallery();

		tb.setCreatTime("" + System.currentTimeMillis());

		tb.setLastModifyTime("" + System.currentTimeMillis());
        // The type and source tag are set before the loop. The creation time set above is set
        // again if an f_createtime field is present.
        tb.setGalleryType(909);
		tb.setTask2TaskfromType(TYPE_TASK_CONFIG);

		List<TaskField> taskFields = configTaskTuban.getTaskFields();
		for(TaskField field : taskFields){

				// The gallery id is assigned only inside this branch, so a tuban without an f_id
				// field yields a Gallery with no id.
				if (field.f_fieldname.equals("f_id")) {
					tb.setTask2Taskorgid((String) field.getValue());
					tb.setId(UUID.randomUUID().toString());
				} else if (field.f_fieldname.equals("f_ismycreate")) {
					tb.setMyCreate(true);
				} else if (field.f_fieldname.equals("f_createtime")) {
					tb.setCreatTime("" + System.currentTimeMillis());
				} else if (field.f_fieldname.equals("f_tbmc")) {

					StringBuffer disTbmc = new StringBuffer();
					String tbmc = (String) field.getValue();
					boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc, tbmc, "", null, errorInfo);
					if(ret){
						tbmc = disTbmc.toString();
						tb.setGalleryName(tbmc);
					}else{
						tb.setGalleryName(tbmc);
					}

				} else if (field.f_fieldname.equals("f_tbmj")) {
					// The area goes to tbmj as text, not to mj as in configTask2TaskDczf.
					tb.setTbmj("" + field.getValue());
				} else if (field.f_fieldname.equals("f_xzqdm")) {
					tb.setXzqdm((String) field.getValue());
				} else if (field.f_fieldname.equals("f_sign")) {
					tb.setSign((String) field.getValue());
				} else if (field.f_fieldname.equals("f_lon")) {
					tb.setLon((Double) field.getValue());
				} else if (field.f_fieldname.equals("f_lat")) {
					tb.setLat((Double) field.getValue());
				} else if (field.f_fieldname.equals("f_requestid")) {
					tb.setRequestId((String) field.getValue());
				} else if (field.f_fieldname.equals("f_shape")) {
					tb.setShape(field.getValue() == null ? "" : (String) field.getValue());
				} else if (field.f_fieldname.equals("f_status")) {
					tb.setStatu(0);
				}
		}

		// As in configTask2TaskDczf, the region lookup runs after the loop. Here the first name
		// becomes the Gallery name, or null when the lookup fails or finds nothing.
		double lat = tb.getLat();
		double lon = tb.getLon();
		List<String> addres=new ArrayList<String>();
		boolean re = RegionDatabase.getInstance(mApp).getRegionNamesByLocation(lon,lat,addres, errorInfo);
		if(re&&CollectionUtil.isNotEmpty(addres)){
			String faddress=addres.get(0);
			tb.setName(faddress);
		}else {
			tb.setName(null);
		}

		return tb;
	}


	/**
	 * 将ConfigTaskTuban转成另一配置任务的ConfigTaskTuban
	 * @param configTaskTuban
	 * @param info
	 * @param errorInfo
	 * @return
	 */
	public static ConfigTaskTuban configTask2ConfigTask(ConfigTaskTuban configTaskTuban,
														LownerConfigInfo info,
														StringBuffer errorInfo) {
		// Only the tuban is null-checked; info is dereferenced on the next line and must be
		// non-null.
		if(configTaskTuban == null){
			errorInfo.append("需要转化的图斑为空");
			return null;
		}

		String locaDbpath = info.locaDbpath;

		// getConfigInfos maps each parsed ConfigTaskInfo to its field list for the target
		// database. The loop keeps the last entry it visits, so with several entries the last in
		// iteration order supplies the table, fields and remark. An empty map leaves them null,
		// and the method returns null.
		Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(locaDbpath);

		String tableName =null;
		List<TaskField> taskFields = null;
		ConfigTaskInfo configTaskInfo =null;
		for(Map.Entry<ConfigTaskInfo, List<TaskField>> entry: configInfos.entrySet()){
			configTaskInfo = entry.getKey();
			taskFields =  entry.getValue();
			tableName = configTaskInfo.f_tablename;
		}

		if(taskFields==null||tableName==null) return null;

		List<TaskField> srcFields = configTaskTuban.getTaskFields();
		ConfigTaskTuban newTuban = new ConfigTaskTuban();

		//按字段名和字段类型复制原图斑的值
		for(TaskField field : taskFields){
			// For each target field, the first source field with the same name and the same type
			// supplies the value, and the name rules below then override it. Target fields with no
			// such match keep whatever value they already hold.
			for(TaskField srcField : srcFields){
				if(!field.f_fieldname.equals(srcField.f_fieldname)||!field.f_fieldtype.equals(srcField.f_fieldtype)){
					continue;
				}
				field.setValue(srcField.getValue());
				if (field.f_fieldname.equals("f_id")) {
					field.setValue(UUID.randomUUID().toString());
				} else if (field.f_fieldname.equals("f_ismycreate")) {
					field.setValue(1);
				} else if (field.f_fieldname.equals("f_createtime")) {
					field.setValue("" + System.currentTimeMillis());
				} else if (field.f_fieldname.equals("f_status")) {
					// The source status is unboxed from an Integer. A value of 4 or 5 becomes 3;
					// any other value is copied unchanged.
					int status = (Integer) srcField.getValue();
					if(status==4||status==5){
						field.setValue(3);
					}
				} else if (field.f_fieldname.equals("f_tbmc")) {
					// Counts target rows whose f_tbmc contains the name and appends -(count+1).
					// For example, name "A" with rows "A" and "A-2" already present gives 2
					// matches, so the result is "A-3". The LIKE is a substring match, so a row
					// "BA" also counts.
					String tbmc = (String) srcField.getValue();
					List<ConfigTaskTuban> lists = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
							mApp, locaDbpath, tableName,  taskFields)
							.selectDatas("f_tbmc like ? ", new String[]{"%" + tbmc + "%"},
									null, null, errorInfo);
					if(CollectionUtil.isEmpty(lists)){
						field.setValue(tbmc);
					}else{
						field.setValue(tbmc+"-"+(lists.size()+1));
					}
				} else if (field.f_fieldname.equals("f_tbbh")&&("dcwy".equals(configTaskInfo.f_remark)
						||"zjd".equals(configTaskInfo.f_remark))) {
					// For target tasks whose f_remark is dcwy or zjd, the copied f_tbbh is cleared
					// to "".
					field.setValue("");
				}
				// Stops at the first matching source field, so a duplicated source name is read
				// only once.
				break;
			}
		}

		// Second pass: required fields (f_nullable 0) still null get "" if their type is varchar,
		// text or geometry. Other types stay null.
		for(TaskField field : taskFields){
			if(field.f_nullable==0&&field.getValue()==null){
				switch (field.f_fieldtype){
					case "varchar":
					case "text":
					case "geometry":
						field.setValue("");
						break;
					default:
						break;
				}
			}
		}

		// The TaskField objects came from getConfigInfos and were changed in place, and the new
		// tuban holds that same list object.
		newTuban.setTaskFields(taskFields);
		return newTuban;
	}


	/**
	 * Copies the media of record srcId onto gallery. Each row gets a new UUID and gallery.getId(),
	 * its file is copied under GALLERY_DIR_PATH/<gallery id>, and the row is saved through
	 * GalleryDao. It returns false at the first failed load, copy or save, and rows saved before
	 * that stay saved. An empty media list returns true.
	 */
	public static boolean copyAndSaveMedias(String srcId, Gallery gallery, boolean filterAud,
											StringBuffer error) {

		List<Media> mediaList = new ArrayList<Media>();
		boolean get = GalleryDao.getInstance(mApp).getMediaListByGalleryIdFromDb(
				srcId, mediaList, error);
		if(!get){
			return false;
		}

		for(Media media : mediaList){
			media.setId(UUID.randomUUID().toString());
			media.setGalleryOrDailyTaskId(gallery.getId());

			// Types 4 and 5 are treated as audio. When filterAud is true, their rows are saved
			// with the new ids but no file is copied, and the local and server paths stay as they
			// were. When filterAud is false, they are dropped.
			boolean isAudioFile = media.getType() == 5
					|| media.getType() == 4;

			if(isAudioFile) {
				if (filterAud) {
					boolean ok = GalleryDao.getInstance(mApp).saveMedia(media, gallery, true, error);
					if (!ok) return false;
				}
				continue;
			}

			String source = media.getLocalPath();
			File map = new File(source);
			// A non-audio row whose local file is missing is skipped entirely, not saved, and the
			// loop carries on.
			if(!map.exists()) continue;

			String dir = SurveyApp.GALLERY_DIR_PATH;
			// The target folder is the same GALLERY_DIR_PATH/<id> path that creatPrjDir builds,
			// and it is created here if missing.
			String dest = new File(dir).getAbsolutePath()+File.separator+gallery.getId();
			File newFile = new File(dest);
			if (!newFile.exists()) {
				newFile.mkdirs();
			}
			dest = newFile.getAbsolutePath();
			String name = map.getName();
			// The copy keeps the source file name inside the new folder.
			newFile = new File(dest, name);
			boolean copySucc = FileUtil.copyFile(source, newFile.getAbsolutePath());
			if(!copySucc) return false;

			// Media attached to a TaskDczfTb get typeType 101; for other galleries the source
			// typeType is kept.
			if(gallery instanceof TaskDczfTb){
				media.setTypeType(101);
			}
			media.setLocalPath(newFile.getAbsolutePath());
			String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
			media.setServerpath(serverPath);
			// The copied row starts with applied false, whatever the source row held.
			media.setApplied(false);

			boolean ok = GalleryDao.getInstance(mApp).saveMedia(media, gallery, true, error);
			if(!ok) return false;
		}
		return true;
	}


	/**
	 * Copies media between two config tubans whose ids come from their f_id fields. Source rows
	 * are read from the lower config task found by srcInfo.f_bizid, and new rows go to
	 * CONFIG_TASK_PATH/<dest table>.db. A null query result returns false, an empty one returns
	 * true, and the method stops at the first failed copy or insert.
	 */
	public static boolean copyAndSaveMediasforConfig(ConfigTaskInfo srcInfo, ConfigTaskTuban srcTuban,
													 ConfigTaskInfo destInfo, ConfigTaskTuban destTuban, boolean filterAud,
													 StringBuffer error) {


		if(srcInfo == null||srcTuban == null||destInfo == null||destTuban == null) return false;

		String srcId = null;
		String tbId = null;
		for(TaskField field : srcTuban.getTaskFields()){
			if (field.f_fieldname.equals("f_id")) {
				srcId =  (String) field.getValue();
				break;
			}
		}
		for(TaskField field : destTuban.getTaskFields()){
			if (field.f_fieldname.equals("f_id")) {
				tbId =  (String) field.getValue();
				break;
			}
		}

		// info is used without a null check, so getLowerConfigTask must find srcInfo.f_bizid.
		LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(srcInfo.f_bizid);

		List<Media> mediaList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,info.locaDbpath,srcInfo.f_tablename,srcTuban.getTaskFields())
				.selectMedias(" f_galleryid = ?",new String[]{srcId},null,null,error);
		if(mediaList==null){
		    return false;
		}
		if (CollectionUtil.isEmpty(mediaList)) return true;

		if(mediaList!=null&&mediaList.size()!=0){
			for(Media media : mediaList){
			    media.setId(UUID.randomUUID().toString());
			    media.setGalleryOrDailyTaskId(tbId);

			    boolean isAudioFile = media.getType() == 5
						|| media.getType() == 4;

                // Audio rows (types 4 and 5) follow the same rule as in copyAndSaveMedias:
                // inserted without a file copy when filterAud is true, skipped otherwise.
                if(isAudioFile) {
					if (filterAud) {
						boolean ok = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH + File.separator + destInfo.f_tablename + ".db", destInfo.f_tablename, destTuban.getTaskFields())
								.insertMedia(media, error);//插入到新的数据库
						if (!ok) return false;
					}
					continue;
				}

				String source = media.getLocalPath();
				File map = new File(source);
				if(!map.exists()) continue;

				String dir = SurveyApp.GALLERY_DIR_PATH;
				// Files go to GALLERY_DIR_PATH/<dest f_id> even though the rows are stored in the
				// config-task database.
				String dest = new File(dir).getAbsolutePath()+File.separator+tbId;
				File newFile = new File(dest);
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
				dest = newFile.getAbsolutePath();
				String name = map.getName();
				newFile = new File(dest, name);
				boolean copySucc = FileUtil.copyFile(source, newFile.getAbsolutePath());
				if(!copySucc) return  false;

				media.setLocalPath(newFile.getAbsolutePath());
				String serverPath = "media/" + mApp.getUserID() + "/" + tbId + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
				media.setServerpath(serverPath);
				media.setApplied(false);


				// A data manager is obtained for every insert, built from the destination path,
				// table and field list.
				boolean ok = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH +File.separator+destInfo.f_tablename+".db",destInfo.f_tablename,destTuban.getTaskFields())
						.insertMedia(media,error);//插入到新的数据库
				if(!ok) return  false;

			}
			return true;
		}
		return true;
	}

	/**
	 * Copies a config tuban's media into a Gallery. Rows are read from CONFIG_TASK_PATH/<src
	 * table>.db by the tuban's f_id, re-keyed to gallery.getId() with typeType 0, and saved
	 * through GalleryDao. A null list appends a message and returns false; an empty list returns
	 * true.
	 */
	public static boolean copyAndSaveMediasfromConfig2Gallery(
				Gallery gallery, ConfigTaskInfo srcInfo, ConfigTaskTuban srcTuban, boolean filterAud, StringBuffer error) {


			if(gallery == null||srcInfo == null||srcTuban == null) return false;

			String srcId = null;
			for(TaskField field : srcTuban.getTaskFields()){
				if (field.f_fieldname.equals("f_id")) {
					srcId =  (String) field.getValue();
					break;
				}
			}

			List<Media> mediaList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH +File.separator+srcInfo.f_tablename+".db",srcInfo.f_tablename,srcTuban.getTaskFields())
					.selectMedias("f_galleryid = ?",new String[]{srcId},null,null,error);
			if(mediaList==null){
				error.append("获取图片信息失败!");
				return false;
			}

			if(mediaList!=null&&mediaList.size()!=0){
				for(Media media : mediaList){
					media.setId(UUID.randomUUID().toString());
					media.setGalleryOrDailyTaskId(gallery.getId());
					// typeType starts at 0 and is raised to 101 later only for non-audio media on
					// a TaskDczfTb, so audio rows always keep 0.
					media.setTypeType(0);

					boolean isAudioFile = media.getType() == 5
							|| media.getType() == 4;

					if(isAudioFile) {
						if (filterAud) {
							boolean ok = GalleryDao.getInstance(mApp).saveMedia(media, gallery, true, error);
							if (!ok) {
								// A failed save calls deleteMediaByGalleryId for the gallery
								// before returning false; a failed file copy returns false without
								// that call.
								GalleryDao.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(), error);
								return false;
							}
						}
						continue;
					}
					
					String source = media.getLocalPath();
					File map = new File(source);
					if(!map.exists()) continue;

					String dir = SurveyApp.GALLERY_DIR_PATH;
					String dest = new File(dir).getAbsolutePath()+File.separator+gallery.getId();

					File newFile = new File(dest);
					if (!newFile.exists()) {
						newFile.mkdirs();
					}
					dest = newFile.getAbsolutePath();
					String name = map.getName();
					newFile = new File(dest, name);
					boolean copySucc = FileUtil.copyFile(source, newFile.getAbsolutePath());
					if(!copySucc) return false;

					media.setLocalPath(newFile.getAbsolutePath());
					String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
					media.setServerpath(serverPath);
					media.setApplied(false);
					if(gallery instanceof TaskDczfTb){
						media.setTypeType(101);
					}
					boolean ok = GalleryDao.getInstance(mApp).saveMedia(media, gallery, true, error);
					if (!ok){
						GalleryDao.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(),error);
						return false;
					}

				}
				return true;
			}
			return true;


	}


	/**
	 * Copies a Gallery's media into the config tuban identified by its f_id. Rows come from
	 * GalleryDao for srcId, get typeType 0, and are inserted into CONFIG_TASK_PATH/<target
	 * table>.db.
	 */
	public static boolean copyAndSaveMediasfromGallery2Config(String srcId,ConfigTaskInfo targetInfo, ConfigTaskTuban targetTuban, boolean filterAud,
															  StringBuffer error) {

		if(srcId == null||targetTuban == null||targetInfo == null) return false;

		String destId = null;
		for(TaskField field : targetTuban.getTaskFields()){
			if (field.f_fieldname.equals("f_id")) {
				destId =  (String) field.getValue();
				break;
			}
		}

		List<Media> mediaList = new ArrayList<Media>();
		boolean get = GalleryDao.getInstance(mApp).getMediaListByGalleryIdFromDb(
				 srcId, mediaList,error);
		if(!get){
		    return  false;
        }

		// Unlike the other three copiers, an empty media list returns false here.
		if(CollectionUtil.isEmpty(mediaList)) return false;
		if(mediaList!=null&&mediaList.size()!=0){
			for(Media media : mediaList){
				media.setId(UUID.randomUUID().toString());
				media.setGalleryOrDailyTaskId(destId);
				media.setTypeType(0);

				boolean isAudioFile = media.getType() == 5
						|| media.getType() == 4;

				if(isAudioFile) {
					if (filterAud) {
						boolean ok = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH + File.separator + targetInfo.f_tablename + ".db", targetInfo.f_tablename, targetTuban.getTaskFields())
								.insertMedia(media, error);//插入到新的数据库
						if (!ok) return false;
					}
					continue;
				}

				String source = media.getLocalPath();
				File map = new File(source);
				if(!map.exists()) continue;

				String dir = SurveyApp.GALLERY_DIR_PATH;
				String dest = new File(dir).getAbsolutePath()+File.separator+destId;

				File newFile = new File(dest);
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
				dest = newFile.getAbsolutePath();
				String name = map.getName();
				newFile = new File(dest, name);
				boolean copySucc = FileUtil.copyFile(source, newFile.getAbsolutePath());
				if(!copySucc) return false;

				media.setLocalPath(newFile.getAbsolutePath());
				String serverPath = "media/" + mApp.getUserID() + "/" + destId + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
				media.setServerpath(serverPath);
				media.setApplied(false);


				boolean ok = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH +File.separator+targetInfo.f_tablename+".db",targetInfo.f_tablename,targetTuban.getTaskFields())
						.insertMedia(media,error);//插入到新的数据库
				if (!ok) return false;

			}
			return true;
		}
		return true;


	}

	/**
	 * Builds a new config tuban for the task described by info from a Gallery, filling target
	 * fields by name. Required fields not named below get 0 or "" by type. The result is returned
	 * without being saved.
	 */
	public static ConfigTaskTuban gallery2ConfigTask(Gallery gallery,
												LownerConfigInfo info,
												StringBuffer errorInfo) {
		if(info == null) {
			errorInfo.append("需要转化的任务获取失败");
			return null;
		}

		if(gallery == null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		ConfigTaskTuban configTaskTuban = null;

		String locaDbpath = info.locaDbpath;

		Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(locaDbpath);

		String tableName =null;
		List<TaskField> taskFields = null;
		ConfigTaskInfo configTaskInfo =null;
		// As in configTask2ConfigTask, the last map entry visited supplies the table, field list
		// and remark.
		for(Map.Entry<ConfigTaskInfo, List<TaskField>> entry: configInfos.entrySet()){
			configTaskInfo = entry.getKey();
			taskFields =  entry.getValue();
			tableName = configTaskInfo.f_tablename;
		}

		if(taskFields==null||tableName==null) return null;

		configTaskTuban = new ConfigTaskTuban();

		for(TaskField field : taskFields){
			if (field.f_fieldname.equals("f_id")) {
				field.setValue(UUID.randomUUID().toString());
			} else if (field.f_fieldname.equals("f_ismycreate")) {
				field.setValue(1);
			} else if (field.f_fieldname.equals("f_createtime")) {
				field.setValue("" + System.currentTimeMillis());
			} else if (field.f_fieldname.equals("f_tbmc")) {
				// Uses the same substring-count naming as configTask2ConfigTask, based on the
				// gallery name: 0 matches keep the name, and n matches append "-(n+1)".
				List<ConfigTaskTuban> lists = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
						mApp, locaDbpath, tableName,  taskFields)
						.selectDatas("f_tbmc like ? ", new String[]{"%" + gallery.getGalleryName() + "%"},
								null, null, errorInfo);
				if(CollectionUtil.isEmpty(lists)){
					field.setValue(gallery.getGalleryName());
				}else{
					field.setValue(gallery.getGalleryName()+"-"+(lists.size()+1));
				}
			}else if(field.f_fieldname.equals("f_tbbh")){

				//自动编码
				if(!("dcwy".equals(configTaskInfo.f_remark))&&!("zjd".equals(configTaskInfo.f_remark))){
					// Reached only when f_remark is neither dcwy nor zjd. For those two, f_tbbh
					// keeps whatever value the field already holds.
					field.setValue(UUID.randomUUID().toString());
				}

			} else if (field.f_fieldname.equals("f_tbmj")) {
				// With a shape, the area is MapUtil.getArea(shape) / 666.66 rounded half up to two
				// places, so 1000 gives 1.50. Without a shape, gallery.getMj() is parsed as it is
				// with no division, and an empty value gives 0.
				if(!TextUtils.isEmpty(gallery.getShape())){
					double mj = MapUtil.getArea(gallery.getShape());
					BigDecimal bigDecimal = new BigDecimal(mj / 666.66);
					field.setValue(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}else{
					field.setValue(TextUtils.isEmpty(gallery.getMj())?0:Double.parseDouble(gallery.getMj()));
				}
			} else if (field.f_fieldname.equals("f_xzqdm")) {

				// An empty xzqdm is looked up from the Gallery's lon/lat, falling back to the
				// Gallery value or "". Because the f_lon and f_lat branches may write derived
				// coordinates back onto the Gallery, the lookup sees them only if those fields
				// came earlier in the list.
				if(TextUtils.isEmpty(gallery.getXzqdm())){
					List<String> codes= new ArrayList<String>();
					boolean ret = RegionDatabase.getInstance(mApp).
							getRegionCodesByLocation(gallery.getLon(),gallery.getLat(),codes,errorInfo);
					if(ret&&CollectionUtil.isNotEmpty(codes)){
						String xzqdm = codes.get(0);
						field.setValue(xzqdm);
					}else{
						field.setValue(gallery.getXzqdm()==null?"":gallery.getXzqdm());
					}
				}else {
					field.setValue(gallery.getXzqdm()==null?"":gallery.getXzqdm());
				}
			} else if (field.f_fieldname.equals("f_userid")) {
				field.setValue(mApp.getUserID());
			} else if (field.f_fieldname.equals("f_sign")) {
				field.setValue(gallery.getSign()==null?"":gallery.getSign());
			} else if (field.f_fieldname.equals("f_lon")) {
				// A zero longitude is replaced by the shape's first vertex, converted from E6
				// (120500000 gives 120.5) and written back onto the passed Gallery. With no shape
				// or no points, the field keeps its prior value.
				if(gallery.getLon ()==0){
					String wkt= gallery.getShape();
					if(!TextUtils.isEmpty(wkt)){
						List<GeoPoint> pntLst = MapUtil.getListPoints(wkt);
						if(CollectionUtil.isNotEmpty(pntLst)){
							GeoPoint geoPoint = pntLst.get(0);
							gallery.setLon(geoPoint.getLongitudeE6()*1.0/1e6);
							field.setValue(gallery.getLon());
						}
					}
				}else{
					field.setValue(gallery.getLon());
				}
			} else if (field.f_fieldname.equals("f_lat")) {
				// Latitude follows the same rule and also writes back onto the passed Gallery.
				if(gallery.getLat ()==0){
					String wkt= gallery.getShape();
					if(!TextUtils.isEmpty(wkt)){
						List<GeoPoint> pntLst = MapUtil.getListPoints(wkt);
						if(CollectionUtil.isNotEmpty(pntLst)){
							GeoPoint geoPoint = pntLst.get(0);
							gallery.setLat(geoPoint.getLatitudeE6()*1.0/1e6);
							field.setValue(gallery.getLat());
						}
					}

				}else{
					field.setValue(gallery.getLat());
				}
			} else if (field.f_fieldname.equals("f_requestid")) {
				field.setValue(gallery.getRequestId()==null?"":gallery.getRequestId());
			} else if (field.f_fieldname.equals("f_shape")) {
				field.setValue(gallery.getShape()==null?"":gallery.getShape());
			} else if (field.f_fieldname.equals("f_shape1")) {
				// f_shape1 is filled from gallery.getShape(), the same source as f_shape.
				field.setValue(gallery.getShape()==null?"":gallery.getShape());
			} else if (field.f_fieldname.equals("f_status")) {
				// A tuban built from a Gallery gets status 2 when the field exists.
				field.setValue(2);
			} else {
				// Any other required field is overwritten with 0 for int, double, decimal and
				// int4, and with "" for varchar and text. Other types and nullable fields keep
				// their prior value.
				if(field.f_nullable==0){
					switch (field.f_fieldtype){
						case "int":
						case "double":
						case "decimal":
						case "int4":
							field.setValue(0);
							break;
						case "varchar":
						case "text":
							field.setValue("");
							break;
						default:
							break;
					}
				}

			}
		}

		configTaskTuban.setTaskFields(taskFields);
		return configTaskTuban;

	}


	/**
	 * Builds a config tuban for the task in info from a DCZF project/tuban pair. It follows
	 * gallery2ConfigTask's rules except where noted below and adds a second pass for f_xzqdm.
	 */
	public static ConfigTaskTuban taskDczf2ConfigTask(
			TaskDczfPrj prj, TaskDczfTb tb,
			LownerConfigInfo info,
			StringBuffer errorInfo) {
		if(info == null) {
			errorInfo.append("需要转化的任务获取失败");
			return null;
		}

		if(prj == null||tb==null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		ConfigTaskTuban configTaskTuban = null;

		String locaDbpath = info.locaDbpath;

		Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(locaDbpath);

		String tableName =null;
		List<TaskField> taskFields = null;
		ConfigTaskInfo configTaskInfo =null;
		for(Map.Entry<ConfigTaskInfo, List<TaskField>> entry: configInfos.entrySet()){
			configTaskInfo = entry.getKey();
			taskFields =  entry.getValue();
			tableName = configTaskInfo.f_tablename;
		}

		if(taskFields==null||tableName==null) return null;

		configTaskTuban = new ConfigTaskTuban();

		// These hold values only when derived from the shape centre below. When the tuban has its
		// own coordinates, they stay 0 for the xzqdm pass.
		double lon= 0;
		double lat =0;
		for(TaskField field : taskFields){
			if (field.f_fieldname.equals("f_id")) {
				field.setValue(UUID.randomUUID().toString());
			} else if (field.f_fieldname.equals("f_ismycreate")) {
				field.setValue(1);
			} else if (field.f_fieldname.equals("f_createtime")) {
				field.setValue("" + System.currentTimeMillis());
			} else if (field.f_fieldname.equals("f_tbmc")) {
				// The name comes from the project name, or from the address when the name is
				// empty. A null address gives "" with no matches but "null-2" with one match,
				// through string concatenation.
				String tubanName = "";
				if(!TextUtils.isEmpty(prj.getPrjName())){
					tubanName =prj.getPrjName();
				}else{
					tubanName = prj.getAddress();
				}
				List<ConfigTaskTuban> lists = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
						mApp, locaDbpath, tableName,  taskFields)
						.selectDatas("f_tbmc like ? ", new String[]{"%" + tubanName + "%"},
								null, null, errorInfo);
				if(CollectionUtil.isEmpty(lists)){
					field.setValue(tubanName==null?"":tubanName);
				}else{
					field.setValue(tubanName+"-"+(lists.size()+1));
				}
			}else if(field.f_fieldname.equals("f_tbbh")){

				//自动编码
				if(!("dcwy".equals(configTaskInfo.f_remark))&&!("zjd".equals(configTaskInfo.f_remark))){
					field.setValue(UUID.randomUUID().toString());
				}

			} else if (field.f_fieldname.equals("f_tbmj")) {
				// The tuban's mj text is parsed with no conversion, and an empty value gives 0.
				field.setValue(TextUtils.isEmpty(tb.getMj())?0:Double.parseDouble(tb.getMj()));
			} else if (field.f_fieldname.equals("f_xzqdm")) {

				if(TextUtils.isEmpty(tb.getXzqdm())){
					List<String> codes= new ArrayList<String>();
					boolean ret = RegionDatabase.getInstance(mApp).
							getRegionCodesByLocation(tb.getLon(),tb.getLat(),codes,errorInfo);
					if(ret&&CollectionUtil.isNotEmpty(codes)){
						String xzqdm = codes.get(0);
						field.setValue(xzqdm);
					}else{
						field.setValue(tb.getXzqdm()==null?"":tb.getXzqdm());
					}
				}else {
					field.setValue(tb.getXzqdm()==null?"":tb.getXzqdm());
				}
			} else if (field.f_fieldname.equals("f_userid")) {
				field.setValue(mApp.getUserID());
			} else if (field.f_fieldname.equals("f_sign")) {
				field.setValue(tb.getSign()==null?"":tb.getSign());
			} else if (field.f_fieldname.equals("f_lon")) {
				// When the tuban longitude is 0 and shape or shape1 is non-empty, the centre of
				// shape (or of shape1 when shape is empty) is used, divided by 1e6. If no centre
				// is found, the field keeps its prior value; in every other case, the tuban's own
				// longitude is stored.
				if(tb.getLon ()==0&&!TextUtils.isEmpty(TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape())){
					GeoPoint centerPoint = MapUtil.getCenterPoint(TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape());
					if( centerPoint!= null){
						lon = centerPoint.getLongitudeE6()/1000000.0;
						field.setValue(lon);
					}
				}else{
					field.setValue(tb.getLon());
				}
			} else if (field.f_fieldname.equals("f_lat")) {
				if(tb.getLat ()==0&&!TextUtils.isEmpty(TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape())){
					GeoPoint centerPoint = MapUtil.getCenterPoint(TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape());
					if( centerPoint!= null){
						lat = centerPoint.getLatitudeE6()/1000000.0;
						field.setValue(lat);
					}
				}else{
					field.setValue(tb.getLat());
				}
			} else if (field.f_fieldname.equals("f_requestid")) {
				// Unlike gallery2ConfigTask, a null request id is stored as null.
				field.setValue(tb.getRequestId());
			} else if (field.f_fieldname.equals("f_shape")) {
				// f_shape prefers shape and f_shape1 prefers shape1, each falling back to the
				// other when empty.
				field.setValue(TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape());
			} else if (field.f_fieldname.equals("f_shape1")) {
				field.setValue(TextUtils.isEmpty(tb.getShape1())?tb.getShape():tb.getShape1());
			} else if (field.f_fieldname.equals("f_status")) {
				// Status mapping: 1, 2, 3 and 4 become 3, and 0 becomes 2. Any other value leaves
				// the field as it was.
				int status = tb.getStatu();
				if(status==2||status==3||status==1||status==4){
					field.setValue(3);
				}else if(status==0){
					field.setValue(2);
				}
			}else {
				if(field.f_nullable==0){
					switch (field.f_fieldtype){
						case "int":
						case "double":
						case "decimal":
						case "int4":
							field.setValue(0);
							break;
						case "varchar":
						case "text":
							field.setValue("");
							break;
						default:
							break;
					}
				}

			}
		}

		//根据经纬度获取新行政区划
		for(TaskField field : taskFields){
			// Runs after every field is set, so an f_xzqdm still empty is resolved with the
			// coordinates derived in the first loop, whatever the field order. The break ends the
			// scan at the first f_xzqdm field.
			if (field.f_fieldname.equals("f_xzqdm")) {
				if(TextUtils.isEmpty((String)field.getValue())){
					List<String> codes= new ArrayList<String>();
					boolean ret = RegionDatabase.getInstance(mApp).
							getRegionCodesByLocation(lon,lat,codes,errorInfo);
					if(ret&&CollectionUtil.isNotEmpty(codes)){
						String xzqdm = codes.get(0);
						field.setValue(xzqdm);
					}else{
						field.setValue(tb.getXzqdm()==null?"":tb.getXzqdm());
					}
				}
				break;
			}
		}

		configTaskTuban.setTaskFields(taskFields);
		return configTaskTuban;

	}


	/**
	 * Turns a Gallery into a new DCZF pair under bizId "6" with the same project settings as
	 * cloudServiceRoot2TaskXmjg. The tuban is tagged TYPE_GALLERY with the gallery's local id.
	 */
	public static Object[] gallery2TaskDczf(Gallery gallery, StringBuffer errorInfo) {

		if (gallery == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}


		TaskDczfPrj prj = new TaskDczfPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId("6");
		prj.setUserid(mApp.getUserID());
		prj.setSourceType(1);
		prj.setOri(TaskPrj.ORI_XJXZ);
		int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mApp, "user",
				"roleids", ""));
		prj.setLevel(level);
		creatPrjDir(prj.getId());

		long time = System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));

		// Shape area over 666.66, rounded half up to two places; for example 1333.32 gives 2.00.
		// An area of exactly 0 clears both the project area and the address, but the tuban below
		// still gets "0.00". A task parcel drawn on its plot page keeps its outline in shape1.
		String wkt = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
		BigDecimal decimal = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
		decimal= decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		if(MapUtil.getArea(wkt)==0){
			prj.setArea(null);
			prj.setAddress(null);
		}else {
            prj.setArea(decimal + "");
            prj.setAddress(gallery.getName());
        }
		prj.setMyTask(true);
		StringBuffer disPrjName = new StringBuffer();
		// The name is the gallery name made unique under bizId "6". There is no fallback to the
		// project name when it is empty, unlike the WJBS, XFJB and XCJG converters.
		String prjName = gallery.getGalleryName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disPrjName,prjName, "6", null, errorInfo);
		if(ret){
			prjName = disPrjName.toString();
		}
		prj.setPrjName(prjName);

		TaskDczfTb tb = new TaskDczfTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		tb.setBizid("6");
		tb.setCreatTime(String.valueOf(time));

		tb.setMyCreate(true);
		tb.setUserid(mApp.getUserID());
		tb.setShape1(gallery.getShape1());
		tb.setShape(gallery.getShape());
		// decimal is already at scale 2, so this setScale leaves the value unchanged.
		tb.setMj(decimal.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
		tb.setVipCloudId(gallery.getVipCloudId());
		tb.setCloudId(gallery.getCloudId());
		tb.setWebCloudId(gallery.getWebCloudId());
		// The Gallery's status is carried over, whereas the reverse converters reset status to 0.
		tb.setStatu(gallery.getStatu());
		tb.setName(gallery.getName());
		// The Gallery description is stored as outresult.
		tb.setOutresult(gallery.getDesc());
		tb.setRequestId(gallery.getRequestId());
		tb.setTask2TaskfromType(TYPE_GALLERY);
		tb.setTask2Taskorgid(gallery.getId());//此时id为本地，，即gallery的id

		return new Object[]{prj,tb};
	}

	/**
	 * Reverse of gallery2TaskDczf: builds a new Gallery with its own id and directory and status
	 * 0, tagged TYPE_TASK_DCZF with the tuban id.
	 */
	public static Gallery taskDczf2Gallery(TaskDczfPrj prj, TaskDczfTb tb, StringBuffer errorInfo) {
		if(prj == null||tb==null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		creatPrjDir(gallery.getId());
		gallery.setName(prj.getAddress());

		StringBuffer disTbmc = new StringBuffer();
		String tbmc = prj.getPrjName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			gallery.setGalleryName(tbmc);
		}else{
			gallery.setGalleryName(tbmc);
		}
		gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
		// Only one outline is kept, shape1 when present and otherwise shape, and the Gallery gets
		// no shape1.
		gallery.setShape(TextUtils.isEmpty(tb.getShape1())?tb.getShape():tb.getShape1());
		// Prefers the project's area text and falls back to the tuban mj.
		gallery.setMj(TextUtils.isEmpty(prj.getArea())?tb.getMj():prj.getArea());

		double lon = 0;
		double lat = 0;
		// Coordinates come from the tuban only when both are non-zero. Otherwise they come from
		// the shape centre (E6 divided by 1e6), and failing that they stay at 0,0.
		if(tb.getLon()!=0&&tb.getLat()!=0){
			lon = tb.getLon();
			lat = tb.getLat();
		}else if(!TextUtils.isEmpty(gallery.getShape())) {
			GeoPoint pp = MapUtil.getCenterPoint(gallery.getShape());
			if (pp != null) {
				lon = pp.getLongitudeE6() / 1000000.0;
				lat = pp.getLatitudeE6() / 1000000.0;
			}
		}
		gallery.setLon(lon);
		gallery.setLat(lat);

		gallery.setVipCloudId(tb.getVipCloudId());
		gallery.setCloudId(tb.getCloudId());
		gallery.setRequestId(tb.getRequestId());
		gallery.setWebCloudId(tb.getWebCloudId());
		gallery.setStatu(0);
		gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));

		// The name is set a second time to the same project address.
		gallery.setName(prj.getAddress());
		gallery.setDesc(tb.getDesc());
		gallery.setGalleryType(909);
		gallery.setTask2TaskfromType(TYPE_TASK_DCZF);
		gallery.setTask2Taskorgid(tb.getId());
		return  gallery;
	}

	/**
	 * Creates GALLERY_DIR_PATH/<id> if missing and passes its absolute path to
	 * AudioPathUtil.setCachedDir. Not every converter calls it: the cloud-to-Gallery,
	 * config-to-DCZF and config-to-Gallery converters, taskYbrw2Gallery, gallery2TaskYbrw and
	 * taskXmjg2TaskYbrw skip it.
	 */
	private static void creatPrjDir(String serverId) {
		String dir = SurveyApp.GALLERY_DIR_PATH;
		String dest = new File(dir).getAbsolutePath() + File.separator + serverId;

		File newFile = new File(dest);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		dest = newFile.getAbsolutePath();
		AudioPathUtil.setCachedDir(dest);
	}

	/*
	 * wjbs
	 */
	public static Object[] gallery2TaskWjbs(Gallery gallery, StringBuffer errorInfo) {

		// Turns a Gallery into a WJBS pair under bizId "2". The project records the Gallery's
		// prjid through setXfjbPrjId and takes the Gallery name as zl.
		if (gallery == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}

		TaskWjbsPrj prj = new TaskWjbsPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId("2");
		creatPrjDir(prj.getId());
		long time = System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));
		prj.setUserid(mApp.getUserID());
		prj.setXfjbPrjId(gallery.getPrjid());
		prj.setZl(gallery.getName());

		// a task parcel drawn on its plot page keeps its outline in shape1, which the map draws first
		String wkt = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
		BigDecimal decimal = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
		decimal= decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		if(MapUtil.getArea(wkt)==0){
			prj.setArea(null);
		}else {
			prj.setArea(decimal + "");
		}

		StringBuffer disPrjName = new StringBuffer();
		String prjName = gallery.getGalleryName();
		// An empty Gallery name falls back to the name of its project, looked up by prjid.
		if (TextUtils.isEmpty(prjName)) {//任务图斑的名称是其项目的名称
			prjName = GalleryDao.getInstance(mApp).getPrjNameById(gallery.getPrjid(), errorInfo);
		}
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disPrjName,prjName, "2", null, errorInfo);
		if(ret){
			prjName = disPrjName.toString();
		}
		prj.setPrjName(prjName);

		// This tuban gets no bizid and no user id, unlike the DCZF and XFJB tubans.
		TaskWjbsTb tb = new TaskWjbsTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		tb.setCreatTime(String.valueOf(time));

		tb.setMyCreate(true);
		// A zero area leaves both the project area and the tuban mj null.
		if(MapUtil.getArea(wkt)==0){
			tb.setMj(null);
		}else {
			tb.setMj(decimal + "");
		}
		tb.setVipCloudId(gallery.getVipCloudId());
		tb.setCloudId(gallery.getCloudId());
		tb.setWebCloudId(gallery.getWebCloudId());
		tb.setStatu(gallery.getStatu());
		tb.setShape (gallery.getShape());
		tb.setShape1(gallery.getShape1());
		tb.setName (gallery.getName());
		tb.setDesc(gallery.getDesc());
		// taskState is 0 when both outlines are empty, and 1 otherwise.
		if(TextUtils.isEmpty(gallery.getShape ())&&TextUtils.isEmpty(gallery.getShape1 ())){
			tb.setTaskState(0);
		}else{
			tb.setTaskState(1);
		}

		tb.setRequestId(gallery.getRequestId());
		tb.setTask2TaskfromType(TYPE_GALLERY);
		tb.setTask2Taskorgid(gallery.getId());

		return new Object[]{prj,tb};
	}

	/**
	 * Reverse WJBS conversion: both outlines and the project area copy straight across, status
	 * resets to 0, and the tag is TYPE_TASK_WJBS.
	 */
	public static Gallery taskWjbs2Gallery(TaskWjbsPrj prj, TaskWjbsTb tb, StringBuffer errorInfo) {
		if(prj == null||tb==null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		creatPrjDir(gallery.getId());

		StringBuffer disTbmc = new StringBuffer();
		String tbmc = prj.getPrjName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			gallery.setGalleryName(tbmc);
		}else{
			gallery.setGalleryName(tbmc);
		}
		gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
		gallery.setShape(tb.getShape());
		gallery.setShape1(tb.getShape1());
		gallery.setMj(prj.getArea());

		gallery.setVipCloudId(tb.getVipCloudId());
		gallery.setCloudId(tb.getCloudId());
		gallery.setRequestId(tb.getRequestId());
		gallery.setWebCloudId(tb.getWebCloudId());
		gallery.setStatu(0);

		gallery.setName(tb.getName());
		gallery.setDesc(tb.getDesc());
		gallery.setTask2TaskfromType(TYPE_TASK_WJBS);
		gallery.setTask2Taskorgid(tb.getId());
		gallery.setGalleryType(909);
		return  gallery;
	}


	/**
	 * Copies a YBRW tuban Gallery into a standalone Gallery; gallery must be non-null. The unique
	 * name starts from tbbh, but if buildUniqueName fails it falls back to the source galleryName
	 * rather than tbbh.
	 */
	public static Gallery taskYbrw2Gallery(Gallery gallery, StringBuffer errorInfo) {
		Gallery mGallery= new Gallery();

		StringBuffer disTbmc = new StringBuffer();
		String tbmc = gallery.getTbbh();

		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			mGallery.setGalleryName(tbmc);
		}else{
			mGallery.setGalleryName(gallery.getGalleryName());
		}
		// mj is recomputed from shape alone, ignoring shape1, so 666.66 gives 1.00, and the source
		// tbmj is copied separately.
		mGallery.setMj(new BigDecimal(MapUtil.getArea(gallery.getShape())/ 666.66).setScale(2,BigDecimal.ROUND_HALF_UP)+"");
		mGallery.setTblx(gallery.getTblx());
		mGallery.setShape (gallery.getShape());
		mGallery.setShape1(gallery.getShape1());
		mGallery.setName(gallery.getName());
		mGallery.setTbmj(gallery.getTbmj());

		mGallery.setId(UUID.randomUUID().toString());
		mGallery.setMyCreate(true);
		// The source name is written to both name and xzqmc.
		mGallery.setXzqmc(gallery.getName());
		mGallery.setXzqdm(gallery.getXzqdm());

		mGallery.setDesc(gallery.getDesc());
		// No directory is created and lastModifyTime is left unset here.
		mGallery.setCreatTime(""+System.currentTimeMillis());
		mGallery.setRequestId(gallery.getRequestId());

		mGallery.setTask2TaskfromType(TYPE_TASK_YBRW);
		mGallery.setTask2Taskorgid(gallery.getId());
		mGallery.setGalleryType(909);

		return  mGallery;
	}


	/*
	 * xfjb
	 */
	public static Object[] gallery2TaskXfjb(Gallery gallery, StringBuffer errorInfo) {

		if (gallery == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}

		// Turns a Gallery into an XFJB pair under bizId "5", with the project itself marked
		// myCreate.
		TaskXfjbPrj prj = new TaskXfjbPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId("5");
		creatPrjDir(prj.getId());
		long time = System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));
		prj.setUserid(mApp.getUserID());
		prj.setMyCreate(true);


		// There is no zero-area branch here, so a zero area is stored as "0.00" on both project
		// and tuban. A task parcel drawn on its plot page keeps its outline in shape1.
		BigDecimal decimal = new BigDecimal(MapUtil.getArea(TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1()) / 666.66);
		decimal= decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		prj.setArea(decimal + "");

		// The address is the Gallery name, even when the area is zero.
		prj.setAddress(gallery.getName());
		StringBuffer disTbmc = new StringBuffer();
		String tbmc = gallery.getGalleryName();
		if (TextUtils.isEmpty(tbmc)) {//任务图斑的名称是其项目的名称
			tbmc = GalleryDao.getInstance(mApp).getPrjNameById(gallery.getPrjid(), errorInfo);
		}
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "5", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			prj.setPrjName(tbmc);
		}else{
			prj.setPrjName(tbmc);
		}

		TaskXfjbTb tb = new TaskXfjbTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		tb.setBizid("5");
		tb.setCreatTime(String.valueOf(time));

		tb.setMyCreate(true);
		tb.setUserid(mApp.getUserID());
		tb.setShape1(gallery.getShape1());
		tb.setShape(gallery.getShape());
		tb.setMj(decimal+"");
		tb.setVipCloudId(gallery.getVipCloudId());
		tb.setCloudId(gallery.getCloudId());
		tb.setWebCloudId(gallery.getWebCloudId());
		tb.setStatu(gallery.getStatu());
		tb.setName(gallery.getName());
		tb.setDesc(gallery.getDesc());
		tb.setRequestId(gallery.getRequestId());
		tb.setTask2TaskfromType(TYPE_GALLERY);
		tb.setTask2Taskorgid(gallery.getId());

		return new Object[]{prj,tb};
	}

	/**
	 * Reverse XFJB conversion: the Gallery gets a new id and directory, copies both outlines and
	 * the project area, resets status to 0 and is tagged TYPE_TASK_XFJB.
	 */
	public static Gallery taskXfjb2Gallery(TaskXfjbPrj prj, TaskXfjbTb tb, StringBuffer errorInfo) {
		if(prj == null||tb==null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		creatPrjDir(gallery.getId());
		gallery.setName(prj.getAddress());
		StringBuffer disTbmc = new StringBuffer();
		String tbmc = prj.getPrjName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			gallery.setGalleryName(tbmc);
		}else{
			gallery.setGalleryName(tbmc);
		}
		gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
		gallery.setShape(tb.getShape());
		gallery.setShape1(tb.getShape1());
		gallery.setMj(prj.getArea());
		gallery.setVipCloudId(tb.getVipCloudId());
		gallery.setCloudId(tb.getCloudId());
		gallery.setRequestId(tb.getRequestId());
		gallery.setWebCloudId(tb.getWebCloudId());
		gallery.setStatu(0);

		gallery.setName(tb.getName());
		gallery.setDesc(tb.getDesc());
		gallery.setTask2TaskfromType(TYPE_TASK_XFJB);
		gallery.setTask2Taskorgid(tb.getId());
		gallery.setGalleryType(909);

		return  gallery;
	}

	/*******
	 * rc,xc
	 * @param gallery
	 * @param bizId
	 * @param errorInfo
	 * @return
	 */
	public static Object[] gallery2TaskXcjg(Gallery gallery,String bizId, StringBuffer errorInfo) {

		if (gallery == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}

		// The caller's bizId is used for the project, the tuban and name uniqueness;
		// taskXcjg2Gallery later distinguishes "3" from any other value.
		TaskXcJgPrj prj = new TaskXcJgPrj();
		prj.setId(UUID.randomUUID().toString());
		prj.setBizId(bizId);
		prj.setUserid(mApp.getUserID());

		creatPrjDir(prj.getId());
		long time = System.currentTimeMillis();
		prj.setCreateTime(String.valueOf(time));

		StringBuffer disPrjName = new StringBuffer();
		String prjName = gallery.getGalleryName();
		if (TextUtils.isEmpty(prjName)) {//任务图斑的名称是其项目的名称
			prjName = GalleryDao.getInstance(mApp).getPrjNameById(gallery.getPrjid(), errorInfo);
		}
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disPrjName,prjName, bizId, null, errorInfo);
		if(ret){
			prjName = disPrjName.toString();
		}
		prj.setPrjName(prjName);

		// a task parcel drawn on its plot page keeps its outline in shape1, which the map draws first
		String wkt = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
		BigDecimal decimal = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
		decimal= decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		// A zero area nulls the project area and zone here and, below, the tuban mj.
		if(MapUtil.getArea(wkt)==0){
			prj.setArea(null);
			prj.setZone(null);
		}else {
			prj.setArea(decimal + "");
			prj.setZone(gallery.getName());
		}

		TaskXcJgTb tb = new TaskXcJgTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(prj.getId());
		// The tuban biz id is the same bizId the project received.
		tb.setBizid(bizId);
		tb.setCreatTime(String.valueOf(time));

		tb.setMyCreate(true);
		tb.setShape1(gallery.getShape1() );
		tb.setShape (gallery.getShape ());
		if(MapUtil.getArea(wkt)==0){
			tb.setMj(null);
		}else {
			tb.setMj(decimal + "");
		}
		tb.setVipCloudId(gallery.getVipCloudId());
		tb.setCloudId(gallery.getCloudId());
		tb.setWebCloudId(gallery.getWebCloudId());
		tb.setStatu(gallery.getStatu());
		tb.setName(gallery.getName());
		// The Gallery description is stored as wyjl.
		tb.setWyjl(gallery.getDesc());

		tb.setRequestId(gallery.getRequestId());
		tb.setTask2TaskfromType(TYPE_GALLERY);
		tb.setTask2Taskorgid(gallery.getId());

		return new Object[]{prj,tb};
	}

	/**
	 * Reverse XCJG conversion: status resets to 0, and the source tag depends on the tuban's
	 * bizid, which must be non-null.
	 */
	public static Gallery taskXcjg2Gallery(TaskXcJgPrj prj, TaskXcJgTb tb, StringBuffer errorInfo) {
		if(prj == null||tb==null){
			errorInfo.append("需要转化的任务信息为NULL");
			return null;
		}
		Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		creatPrjDir(gallery.getId());

		StringBuffer disTbmc = new StringBuffer();
		String tbmc = prj.getPrjName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbmc,
				tbmc, "", null, errorInfo);
		if(ret){
			tbmc = disTbmc.toString();
			gallery.setGalleryName(tbmc);
		}else{
			gallery.setGalleryName(tbmc);
		}
		gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
		gallery.setShape(tb.getShape());
		gallery.setShape1(tb.getShape1());
		gallery.setMj(prj.getArea());

		gallery.setVipCloudId(tb.getVipCloudId());
		gallery.setCloudId(tb.getCloudId());
		gallery.setRequestId(tb.getRequestId());
		gallery.setWebCloudId(tb.getWebCloudId());
		gallery.setStatu(0);

		gallery.setName(tb.getName());
		gallery.setDesc(tb.getDesc());
		// Only bizid "3" maps to TYPE_TASK_RCXC; every other bizid maps to TYPE_TASK_XCJG.
		if(tb.getBizid().equals("3")){
			gallery.setTask2TaskfromType(TYPE_TASK_RCXC);
		}else{
			gallery.setTask2TaskfromType(TYPE_TASK_XCJG);
		}
		gallery.setTask2Taskorgid(tb.getId());
		gallery.setGalleryType(909);
		return  gallery;
	}


	/*
	 * ybrw
	 */
	public static Gallery gallery2TaskYbrw(TaskPrj prj, Gallery gallery, StringBuffer errorInfo) {

		// Builds a YBRW tuban Gallery under prj from a standalone Gallery; both arguments must be
		// non-null. Name uniqueness is checked under bizId "1" with this project's id, and the
		// result goes to tbbh.
		Gallery tb = new Gallery();
		tb.setPrjid(prj.getId());
		tb.setBizid("1");

		StringBuffer disTbbh = new StringBuffer();
		String tbbh = gallery.getGalleryName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbbh, tbbh, "1", prj.getId(), errorInfo);
		if(ret){
			tbbh = disTbbh.toString();
		}
		tb.setTbbh(tbbh);
		// mj is the area of shape1, or of shape when shape1 is empty, divided by 666.66 and
		// rounded half up to two places.
		tb.setMj(new BigDecimal(MapUtil.getArea(TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1())/ 666.66).setScale(2,BigDecimal.ROUND_HALF_UP)+"");
		tb.setTblx(gallery.getTblx());
		tb.setShape(gallery.getShape());
		tb.setShape1(gallery.getShape1());
		tb.setName(gallery.getName());
		tb.setTbmj(gallery.getTbmj());

		tb.setId(UUID.randomUUID().toString());
		tb.setMyCreate(true);
		tb.setXzqmc(gallery.getName());
		tb.setXzqdm(gallery.getXzqdm());

		tb.setDesc(gallery.getDesc());
		tb.setRequestId(gallery.getRequestId());
		tb.setTask2TaskfromType(TYPE_GALLERY);
		tb.setTask2Taskorgid(gallery.getId());

		return tb;
	}

    /*
	 * xmjg
	 */
	public static Object[] taskYbrw2TaskXmjg(TaskPrj prj, Gallery gallery , StringBuffer errorInfo) {

		if (gallery == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}


		// The YBRW tuban Gallery becomes a new DCZF pair with the same project settings as
		// gallery2TaskDczf. The name starts from tbbh, and when buildUniqueName fails it falls
		// back to galleryName instead.
		TaskDczfPrj dczfPrj = new TaskDczfPrj();
		dczfPrj.setId(UUID.randomUUID().toString());
		dczfPrj.setBizId("6");
		dczfPrj.setUserid(mApp.getUserID());
		dczfPrj.setSourceType(1);
		dczfPrj.setOri(TaskPrj.ORI_XJXZ);
		int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mApp, "user",
				"roleids", ""));
		dczfPrj.setLevel(level);
		creatPrjDir(dczfPrj.getId());

		long time = System.currentTimeMillis();
		dczfPrj.setCreateTime(String.valueOf(time));

		String wkt = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
		BigDecimal decimal = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
		decimal= decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		if(MapUtil.getArea(wkt)==0){
			dczfPrj.setArea(null);
			dczfPrj.setAddress(null);
		}else {
			dczfPrj.setArea(decimal + "");
			dczfPrj.setAddress(gallery.getName());
		}
		dczfPrj.setMyTask(true);
		StringBuffer disPrjName = new StringBuffer();
		String prjName = gallery.getTbbh();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disPrjName,prjName, "6", null, errorInfo);
		if(ret){
			prjName = disPrjName.toString();
		}else{
			prjName = gallery.getGalleryName();
		}
		dczfPrj.setPrjName(prjName);

		TaskDczfTb tb = new TaskDczfTb();
		tb.setId(UUID.randomUUID().toString());
		tb.setPrjid(dczfPrj.getId());
		tb.setBizid("6");
		tb.setCreatTime(String.valueOf(time));

		tb.setMyCreate(true);
		tb.setUserid(mApp.getUserID());
		tb.setShape1(gallery.getShape1());
		tb.setShape(gallery.getShape());
		tb.setMj(decimal.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
		tb.setVipCloudId(gallery.getVipCloudId());
		tb.setCloudId(gallery.getCloudId());
		tb.setWebCloudId(gallery.getWebCloudId());
		tb.setStatu(gallery.getStatu());
		tb.setName(gallery.getName());
		tb.setOutresult(gallery.getDesc());
		tb.setRequestId(gallery.getRequestId());
		// Tagged TYPE_TASK_YBRW rather than TYPE_GALLERY, even though the source object is a
		// Gallery.
		tb.setTask2TaskfromType(TYPE_TASK_YBRW);
		tb.setTask2Taskorgid(gallery.getId());

		return new Object[]{dczfPrj,tb};
	}

	/**
	 * Reverse of taskYbrw2TaskXmjg: a DCZF tuban becomes a YBRW tuban Gallery under prj with bizid
	 * "1", named from prj1's project name. Only tb is null-checked, so prj and prj1 must be
	 * non-null.
	 */
	public static Gallery taskXmjg2TaskYbrw(TaskPrj prj, TaskDczfPrj prj1, TaskDczfTb tb, StringBuffer errorInfo) {

		if (tb == null) {
			errorInfo.append("需要转化的随手拍为NULL");
			return null;
		}

		Gallery mTb = new Gallery();
		mTb.setPrjid(prj.getId());
		mTb.setBizid("1");

		StringBuffer disTbbh = new StringBuffer();
		String tbbh = prj1.getPrjName();
		boolean ret = GalleryDao.getInstance(mApp).buildUniqueName(disTbbh, tbbh, "1", prj.getId(), errorInfo);
		if(ret){
			tbbh = disTbbh.toString();
		}
		mTb.setTbbh(tbbh);
		// The area of shape1, or of shape when shape1 is empty, divided by 666.66 and rounded to
		// two places. For example, 1333.32 gives "2.00".
		mTb.setMj(new BigDecimal(MapUtil.getArea(TextUtils.isEmpty(tb.getShape1()) ? tb.getShape() : tb.getShape1())/ 666.66).setScale(2,BigDecimal.ROUND_HALF_UP)+"");
		mTb.setTblx(tb.getTblx());
		mTb.setShape(tb.getShape());
		mTb.setShape1(tb.getShape1());
		mTb.setName(tb.getName());
		mTb.setTbmj(tb.getTbmj());

		mTb.setId(UUID.randomUUID().toString());
		mTb.setMyCreate(true);
		mTb.setXzqmc(tb.getName());
		mTb.setXzqdm(tb.getXzqdm());

		mTb.setDesc(tb.getDesc());
		mTb.setRequestId(tb.getRequestId());
		mTb.setTask2TaskfromType(TYPE_TASK_DCZF);
		mTb.setTask2Taskorgid(tb.getId());

		return mTb;
	}

	/**
	 * Sets the shared application object; it must run before any converter or media copier is
	 * used.
	 */
	public static void initApp(SurveyApp mapp) {
		mApp= mapp;
	}

}

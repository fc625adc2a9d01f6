/*
 * Keeps one open SQLite database per user path and maps beans to rows by reflection: each
 * non-static, non-transient simple field becomes the column f_ plus its lower-cased name unless
 * ALIAS says otherwise, and only columns the table really has are written or read. Most public
 * methods report success as a boolean or a count, with false or -1 on failure and the reason
 * appended to the caller's StringBuffer. Business ids choose tables through three parallel arrays,
 * and several plot saves also recompute their project's state. getInstance is the only way in and
 * reopens the database when the user's path changes.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerConfig;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.bean.SynGalleryNetBean.RowsBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 随手拍与日常任务的本地数据库（每个用户一个 gallery.db）。
 * 表与上传库 Gallery_UPTMP.db 的表同名：basic（随手拍图册）、media（多媒体）、各业务的项目表
 * tb_*_prj 与图斑表，列名为 f_ 加 bean 字段名的小写（prjName/prjNum 为 f_name/f_num，
 * vipCloudId/webCloudId 为 f_cloudid2/f_cloudid3，媒体所属图册为 f_galleryid）。
 * 业务与表的对应：1 一般任务、2 违建别墅、3 日常巡查、4 项目监管、5 信访举报、6 调查走访、
 * -7 已落章固地、7 建房落章。
 */
public class GalleryDao {

    /** 建表语句：列与 bean 字段一一对应 */
    private static final String[] CREATE_SQL = {
            "create table if not exists basic (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer)",
            "create table if not exists media (f_id varchar primary key, f_galleryid varchar, f_type integer, f_time varchar, f_lon real, f_lat real, f_localpath varchar, f_azimuth varchar, f_pitch varchar, f_shape varchar, f_videorecord varchar, f_serverpath varchar, f_timelength integer, f_mediasize real, f_fileid varchar, f_downloadurl varchar, f_rname varchar, f_iscloud integer, f_isapplied integer, f_ismark integer, f_isstart integer, f_typetype integer, f_isflyneedprogrees integer, f_flyviewurl varchar, f_flyformat varchar, f__3ddownloadurl varchar, f__3dzipstate integer, f__3dtotalsize real, f__3ddownsize real, f__3dunzippath varchar, f__3ddataloadstate integer)",
            "create table if not exists tb_app_task_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer)",
            "create table if not exists tb_app_task (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer)",
            "create table if not exists tb_task_wjbs_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_stqlx varchar, f_zl varchar, f_xfjbprjid varchar)",
            "create table if not exists tb_task_wjbs (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_bslx varchar, f_jsmj varchar, f_jssl varchar, f_rzmj varchar, f_rzsl varchar, f_wyhcjl varchar, f_xmyt varchar, f_ysmj varchar, f_yssl varchar)",
            "create table if not exists tb_task_rcxc_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_xclx varchar, f_zone varchar, f_bz varchar)",
            "create table if not exists tb_task_rcxc (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_wylx varchar, f_wyjg varchar, f_wyjl varchar)",
            "create table if not exists tb_task_xmjg_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_xclx varchar, f_zone varchar, f_bz varchar)",
            "create table if not exists tb_task_xmjg (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_wylx varchar, f_wyjg varchar, f_wyjl varchar)",
            "create table if not exists tb_task_complaint_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_code varchar, f_xzqdm varchar, f_xzqmc varchar, f_address varchar, f_desc varchar, f_source integer, f_sourcetype integer, f_level integer, f_type integer, f_ismycreate integer)",
            "create table if not exists tb_task_complaint (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_judgedescinside varchar, f_judgedescoutside varchar, f_judgeresultimage varchar, f_judgeresultinside varchar, f_judgeresultoutside varchar, f_buildtime varchar, f_assignerid varchar, f_userid varchar)",
            "create table if not exists tb_task_dczf_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_level integer, f_code varchar, f_innerresult varchar, f_kgdl varchar, f_kgjs varchar, f_xzqdm varchar, f_xzqmc varchar, f_address varchar, f_tbaddress varchar, f_desc varchar, f_batch varchar, f_isaddredit integer, f_sourcetype integer)",
            "create table if not exists tb_task_dczf (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_userid varchar, f_wtlx varchar, f_yjcds varchar, f_yjcts varchar, f_yjcmj varchar, f_zjds varchar, f_zjts varchar, f_zjmj varchar, f_result varchar, f_outresult varchar, f_outdescbefore varchar, f_outdescafter varchar, f_outdatebefore varchar, f_outdateafter varchar)",
            "create table if not exists tb_app_task_lzgd_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_type varchar, f_result varchar, f_fwzl varchar, f_tbbh varchar, f_xzqmc varchar, f_xzqdm varchar, f_xzqdmsys varchar, f_mpjg integer, f_yhlevel integer, f_yhxzqdm varchar, f_sffz integer, f_sjpc varchar, f_ismycreate integer)",
            "create table if not exists tb_app_task_lzgd_zd (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_xmjszgbm varchar, f_syzt_sfzh varchar, f_syzt_sjh varchar, f_syzt varchar, f_jszt_sfzh varchar, f_jszt_sjh varchar, f_jszt_frdb varchar, f_jszt_frdbsfzh varchar, f_jszt varchar, f_jszt_jszjly varchar, f_jszt_sfbccm integer, f_jszt_tyshxydm varchar, f_jszt_zy varchar, f_jszt_mz varchar, f_jszt_zzmm varchar, f_jszt_xz varchar, f_jszt_syzt_sfyz integer, f_tdly varchar, f_fwsyqk varchar, f_wysm varchar, f_fwlb varchar, f_fwjsyj varchar, f_fwjtyt varchar, f_fwjzmj real, f_jgsj varchar, f_kgsj varchar, f_syzt_zzmm varchar, f_syzt_zy varchar, f_syzt_mz varchar, f_syzt_qdfwfs varchar, f_syzt_bccm integer, f_syzt_jszt_gx varchar, f_jslx integer, f_sfjyfw integer, f_jszk varchar, f_ismain integer, f_cs integer, f_jfyy varchar, f_needhc integer)",
            "create table if not exists tb_app_task_jflz_prj (f_id varchar primary key, f_num varchar, f_name varchar, f_state integer, f_ori integer, f_fromid varchar, f_userid varchar, f_bizid varchar, f_createtime varchar, f_area varchar, f_area1 varchar, f_assigntime varchar, f_galleryid varchar, f_tbnum integer, f_tbnumwdc integer, f_changeshape integer, f_ismytask integer, f_isselect integer, f_candelete integer, f_dronestate integer, f_dronetime integer, f_tjstate integer, f_updatetime varchar, f_submittime varchar, f_ismycreate integer, f_type varchar, f_result varchar, f_fwzl varchar, f_tbbh varchar, f_xzqmc varchar, f_xzqdm varchar, f_xzqdmsys varchar, f_mpjg integer, f_sffz integer, f_sjpc varchar, f_sjbh varchar, f_zu varchar, f_shape varchar, f_shapeg varchar, f_mph varchar, f_requestid varchar)",
            "create table if not exists tb_app_task_jflz_fw (f_statu integer, f_tjstate integer, f_taskstate integer, f_dronestate integer, f_isselected integer, f_isuploaded integer, f_isdel integer, f_ischoice integer, f_issyn integer, f_ismycreate integer, f_iscollect integer, f_isapply integer, f_id varchar primary key, f_name varchar, f_galleryname varchar, f_createtime varchar, f_lastmodifytime varchar, f_syntime varchar, f_deletetime varchar, f_type varchar, f_desc varchar, f_shape varchar, f_cloudid varchar, f_cloudid2 varchar, f_cloudid3 varchar, f_lon real, f_lat real, f_mj varchar, f_uploadtype integer, f_dronetime integer, f_gallerytype integer, f_sharetype integer, f_requestid varchar, f_serverid varchar, f_changeshape integer, f_isdrawshape integer, f_enabledrawshape integer, f_shapeb varchar, f_shapeg varchar, f_fromid varchar, f_tbbh varchar, f_xzqdm varchar, f_xzqmc varchar, f_assigntime varchar, f_tasktype varchar, f_taskname varchar, f_tblx varchar, f_oritype varchar, f_oriid varchar, f_bizid varchar, f_prjid varchar, f_sign varchar, f_shape1 varchar, f_tbmj varchar, f_tbmj1 varchar, f_lastphotoorvideotime varchar, f_lastpicpath varchar, f_task2taskorgid varchar, f_task2taskfromtype integer, f_jszt varchar, f_fwxs varchar, f_fwzl varchar, f_needhc integer, f_xmlx varchar, f_status integer, f_cgbdqfddzjdmj real, f_bzgdzfwjsqdgzzt integer, f_bcsm varchar, f_fwlb varchar, f_jszt_xz varchar, f_ismain integer, f_kgsj varchar, f_fwjsyj varchar, f_jszt_sfbccm integer, f_cs integer, f_jgsj varchar, f_tdqdfs varchar, f_grsfzh varchar, f_lyqk varchar, f_fwjtyt varchar, f_jslx integer, f_fysfsl integer, f_hsjg varchar, f_sffhyhyzzc varchar, f_fwmj real, f_bmmc varchar, f_jfyy varchar, f_zygdmj real, f_xmmc varchar, f_wflx varchar, f_grxm varchar, f_hzxm varchar, f_czmj real, f_zygdlx integer, f_sfwyjjbnt integer, f_dcsj varchar, f_dcrymc varchar, f_dwmc varchar, f_updatetime varchar, f_submittime varchar, f_jszk varchar, f_sjbh varchar, f_ydsxqk integer, f_zyyjjbntmj real, f_ybcncpdscxg integer, f_yhdzyy integer, f_jszt_zzmm varchar, f_fhtdlyztghqk varchar, f_sfbxzcf integer, f_sjpc varchar, f_sffpxm integer, f_myhfhgydsxyy integer, f_sfcz varchar, f_sfczspdz integer, f_sfss integer, f_sfysqblsx varchar, f_fhcxghqk varchar, f_qztdmj real, f_xmjszgbm varchar, f_fwzdmj real, f_sfsjbmymqyq integer, f_fwsyqk varchar, f_sfwyzrbhd integer, f_jsztmc varchar)",
            "create table if not exists tb_biz (f_order integer, f_selected integer, f_loadtime varchar, f_lastmsgtime integer, f_iscurrent integer, f_numall integer, f_numsubmit integer, f_numxf integer, f_nummycreate integer, f_nummytask integer, f_numjflztb integer, f_numwdc integer, f_numwttz integer, f_numjflzfw integer, f_name varchar, f_id varchar primary key, f_img varchar, f_remark varchar, f_starttime varchar, f_endtime varchar, f_synctime integer, f_type integer, f_ori varchar)",
            "create table if not exists tb_task_load_record (f_id varchar primary key, f_bizid varchar, f_time integer, f_starttime integer, f_endtime integer)",
            "create table if not exists tb_upload_record (f_id varchar, f_type integer, f_uptime varchar, f_servicecloudid varchar)",
            "create table if not exists tb_oper_record (f_id varchar primary key, f_operuserid varchar, f_opertime varchar, f_opertype integer, f_operori integer, f_objtype integer, f_objid varchar, f_parentobjid varchar, f_data varchar)",
            "create table if not exists tb_syn_time (f_id varchar primary key, f_syntime varchar)",
            "create table if not exists tb_task_layer_config (f_taskid varchar primary key, f_taskname varchar, f_tasktype integer, f_xsxg integer, f_isbz integer, f_color integer)"
    };

    /**
     * Cached copy of the task-gallery type, compared in tableOf and written whenever a plot is
     * stored as a task gallery.
     */
    private static final int GALLERY_TYPE_TASK = Gallery.GALLERY_TYPE_TASK;

    /**
     * Business ids by position; PRJ_TABLES and TB_TABLES are parallel to this array, so index 6
     * means business -7 with tb_app_task_lzgd_prj and tb_app_task_lzgd_zd. Reordering one array
     * without the other two would send data to the wrong tables.
     */
    private static final String[] BIZ_IDS = {"1", "2", "3", "4", "5", "6", "-7", "7"};
    private static final String[] PRJ_TABLES = {"tb_app_task_prj", "tb_task_wjbs_prj", "tb_task_rcxc_prj", "tb_task_xmjg_prj",
            "tb_task_complaint_prj", "tb_task_dczf_prj", "tb_app_task_lzgd_prj", "tb_app_task_jflz_prj"};
    private static final String[] TB_TABLES = {"tb_app_task", "tb_task_wjbs", "tb_task_rcxc", "tb_task_xmjg",
            "tb_task_complaint", "tb_task_dczf", "tb_app_task_lzgd_zd", "tb_app_task_jflz_fw"};

    /**
     * Field names whose column does not follow the f_ plus lower-case rule; columnOf consults this
     * map before building the default name.
     */
    private static final Map<String, String> ALIAS = new HashMap<>();

    static {
        ALIAS.put("prjName", "f_name");
        ALIAS.put("prjNum", "f_num");
        ALIAS.put("vipCloudId", "f_cloudid2");
        ALIAS.put("webCloudId", "f_cloudid3");
        ALIAS.put("creatTime", "f_createtime");
        ALIAS.put("galleryOrDailyTaskId", "f_galleryid");
    }

    /**
     * The single shared instance, replaced by getInstance and cleared by release.
     */
    private static GalleryDao instance = null;
    private Context context;
    /**
     * Null when opening failed or after release; checkDb tests it before every helper touches the
     * database.
     */
    private SQLiteDatabase db;
    /**
     * The path this instance opened, compared with SurveyApp.GALLERY_DB_PATH to detect that
     * another user's database is now expected.
     */
    private String dbPath;
    private final Map<String, Set<String>> tableColumns = new HashMap<>();

    /**
     * Opens or creates the database file, creates every missing table, then runs the 3D and fly
     * media stores' column checks on the same handle. Any failure leaves db null, so later calls
     * fail through checkDb with a message instead of throwing.
     */
    private GalleryDao(Context context) {
        this.context = context;
        this.dbPath = SurveyApp.GALLERY_DB_PATH;
        try {
            File file = new File(dbPath);
            // openOrCreateDatabase does not create folders, so a fresh user folder is made first.
            if (file.getParentFile() != null && !file.getParentFile().exists())
                file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // The statements use if not exists, so running them on every open only adds tables an
            // older file lacks.
            for (String sql : CREATE_SQL)
                db.execSQL(sql);
            new Media3DStore(context, db).checkColumns3D(new StringBuffer());
            new Fly2DMediaStore(context, db).checkFlyColumns(new StringBuffer());
        } catch (Exception ex) {
            ex.printStackTrace();
            LogWriter.writeErrorLog(context, "GalleryDao open error: " + ex.getMessage());
            db = null;
        }
    }

    /**
     * 当前用户的 gallery.db；用户切换（库路径改变）或库已关闭时重新打开
     */
    public static synchronized GalleryDao getInstance(Context context) {
        // A new instance is built when none exists, when opening failed, when the database was
        // closed, or when the configured path no longer matches the opened one. Example: after a
        // user switch GALLERY_DB_PATH points to another file, so the old handle is closed and the
        // new user's file is opened.
        if (instance == null || instance.db == null || !instance.db.isOpen()
                || !TextUtils.equals(instance.dbPath, SurveyApp.GALLERY_DB_PATH)) {
            // The old instance is released first so its database handle is closed before a new one
            // opens.
            if (instance != null)
                instance.release();
            // The application context is kept when there is one, because the instance lives in a
            // static field beyond any single screen.
            instance = new GalleryDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Closes the database and empties the column cache, since the next database opened may have
     * other columns. The static instance is cleared only when it is this object, so releasing a
     * stale instance cannot drop a newer one.
     */
    public synchronized void release() {
        if (db != null && db.isOpen())
            db.close();
        db = null;
        tableColumns.clear();
        if (instance == this)
            instance = null;
    }

    public void close2() {
        release();
    }

    /* ------------------------------------------------------------------ 通用读写 */

    private boolean checkDb(StringBuffer error) {
        // Every helper starts here; error may be null for callers that ignore the reason.
        if (db == null || !db.isOpen()) {
            if (error != null)
                error.append("gallery.db 未打开");
            return false;
        }
        return true;
    }

    /**
     * Shared failure path: prints the stack trace, appends "method error: message" to error when
     * one is given, and writes the same text to the error log.
     */
    private void onError(String method, Exception ex, StringBuffer error) {
        ex.printStackTrace();
        if (error != null)
            error.append(method).append(" error: ").append(ex.getMessage());
        LogWriter.writeErrorLog(context, method + " error: " + ex.getMessage());
    }

    /**
     * Maps a field to its column: a name already starting with f_ is only lower-cased, an ALIAS
     * entry comes next, otherwise f_ is prefixed to the lower-cased name. Examples: prjName gives
     * f_name, tbMj gives f_tbmj, galleryOrDailyTaskId gives f_galleryid.
     */
    private static String columnOf(Field f) {
        String name = f.getName();
        if (name.startsWith("f_"))
            return name.toLowerCase(Locale.ROOT);
        String alias = ALIAS.get(name);
        return alias != null ? alias : "f_" + name.toLowerCase(Locale.ROOT);
    }

    /**
     * Collects persisted fields from the class up through its superclasses, subclass fields first,
     * keeping only String, primitive int, long, double, float and boolean, and boxed Integer, Long
     * and Double. Static, transient and all other field types, such as lists, are never stored.
     * Fields are made accessible here so private ones can be read and written.
     */
    private static List<Field> fieldsOf(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
                    continue;
                Class<?> t = f.getType();
                if (t == String.class || t == int.class || t == long.class || t == double.class || t == float.class
                        || t == boolean.class || t == Integer.class || t == Long.class || t == Double.class) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private Set<String> columns(String table) {
        Set<String> cols = tableColumns.get(table);
        if (cols == null) {
            cols = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (c.moveToNext())
                    cols.add(c.getString(1).toLowerCase(Locale.ROOT));
            } finally {
                c.close();
            }
            tableColumns.put(table, cols);
        }
        return cols;
    }

    /**
     * Builds the row for a bean: only fields whose column exists in the table are written, and
     * when two fields map to one column the first met, the subclass field, wins because a key
     * already present is skipped. Booleans become 1 or 0, numbers keep their type, null becomes
     * SQL NULL and anything else is written as its text.
     */
    private ContentValues toValues(String table, Object bean) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        Set<String> cols = columns(table);
        for (Field f : fieldsOf(bean.getClass())) {
            String col = columnOf(f);
            if (!cols.contains(col) || cv.containsKey(col))
                continue;
            Object v = f.get(bean);
            if (v == null)
                cv.putNull(col);
            else if (v instanceof Boolean)
                cv.put(col, (Boolean) v ? 1 : 0);
            else if (v instanceof Integer)
                cv.put(col, (Integer) v);
            else if (v instanceof Long)
                cv.put(col, (Long) v);
            else if (v instanceof Double)
                cv.put(col, (Double) v);
            else if (v instanceof Float)
                cv.put(col, (Float) v);
            else
                cv.put(col, v.toString());
        }
        return cv;
    }

    /**
     * Copies a cursor row into the bean field by field; columns the cursor lacks are skipped, so a
     * bean can be filled from a narrower table or from a join.
     */
    private void fill(Cursor c, Object bean) throws IllegalAccessException {
        for (Field f : fieldsOf(bean.getClass())) {
            int idx = c.getColumnIndex(columnOf(f));
            if (idx < 0)
                continue;
            Class<?> t = f.getType();
            // A NULL column clears object fields but leaves primitive fields at their current
            // value, so a boolean stays false from construction instead of failing.
            if (c.isNull(idx)) {
                if (!t.isPrimitive())
                    f.set(bean, null);
                continue;
            }
            if (t == String.class)
                f.set(bean, c.getString(idx));
            else if (t == int.class || t == Integer.class)
                f.set(bean, c.getInt(idx));
            else if (t == long.class || t == Long.class)
                f.set(bean, c.getLong(idx));
            else if (t == double.class || t == Double.class)
                f.set(bean, c.getDouble(idx));
            else if (t == float.class)
                f.set(bean, c.getFloat(idx));
            else if (t == boolean.class)
                f.set(bean, c.getInt(idx) != 0);
        }
    }

    /**
     * A limit of 0 or below means no limit; queryFirst passes 1 to get at most one row.
     */
    private <T> boolean queryList(String table, String where, String[] args, String orderBy, int limit,
                                  Class<T> cls, List<? super T> out, StringBuffer error) {
        return queryList(table, where, args, orderBy, limit > 0 ? String.valueOf(limit) : null, cls, out, error);
    }

    /** 列表分页：page 从 0 开始，每页 PAGE_SIZE 条；小于 0 时取全部 */
    private static String pageLimit(int page) {
        // Example: page 2 gives "40,20", which SQLite reads as skip 40 rows and return 20; page -1
        // gives null, so every row is returned.
        return page < 0 ? null : (page * PAGE_SIZE) + "," + PAGE_SIZE;
    }

    /**
     * Appends rows to out without clearing it, creating each bean through its no-argument
     * constructor, so every class read here needs one. On any error it returns false and the rows
     * already added stay in out.
     */
    private <T> boolean queryList(String table, String where, String[] args, String orderBy, String limit,
                                  Class<T> cls, List<? super T> out, StringBuffer error) {
        if (!checkDb(error))
            return false;
        Cursor c = null;
        try {
            c = db.query(table, null, where, args, null, null, orderBy, limit);
            while (c.moveToNext()) {
                T bean = cls.newInstance();
                fill(c, bean);
                out.add(bean);
            }
            return true;
        } catch (Exception ex) {
            onError("query " + table, ex, error);
            return false;
        } finally {
            // The cursor is closed on every path, including when a bean fails to instantiate.
            if (c != null)
                c.close();
        }
    }

    /** 读一行到 bean，找到返回 true */
    private boolean queryOne(String table, String where, String[] args, Object bean, StringBuffer error) {
        // Fills the caller's bean in place rather than creating one, so a subclass bean keeps its
        // own type; with several matches the first row SQLite returns is used, as no order is
        // given.
        if (!checkDb(error) || bean == null)
            return false;
        Cursor c = null;
        try {
            c = db.query(table, null, where, args, null, null, null, "1");
            if (c.moveToFirst()) {
                fill(c, bean);
                return true;
            }
            return false;
        } catch (Exception ex) {
            onError("query " + table, ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * null means either no row or an error; only the error case appends to error.
     */
    private <T> T queryFirst(String table, String where, String[] args, String orderBy, Class<T> cls, StringBuffer error) {
        List<T> list = new ArrayList<>();
        if (queryList(table, where, args, orderBy, 1, cls, list, error) && !list.isEmpty())
            return list.get(0);
        return null;
    }

    /** 计数，出错返回 -1 */
    private int count(String table, String where, String[] args, StringBuffer error) {
        if (!checkDb(error))
            return -1;
        Cursor c = null;
        try {
            // The condition text is pasted into the SQL while the values stay bound through args;
            // an empty result yields 0.
            c = db.rawQuery("select count(*) from " + table + (TextUtils.isEmpty(where) ? "" : " where " + where), args);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception ex) {
            onError("count " + table, ex, error);
            return -1;
        } finally {
            if (c != null)
                c.close();
        }
    }

    private boolean exists(String table, String id, StringBuffer error) {
        // An empty or null id is never looked up and counts as absent; a counting error also
        // counts as absent, since -1 is not above 0.
        return !TextUtils.isEmpty(id) && count(table, "f_id = ?", new String[]{id}, error) > 0;
    }

    /** 按 f_id 新增或更新（bean 没有的列保持原值） */
    private boolean save(String table, Object bean, StringBuffer error) {
        if (!checkDb(error))
            return false;
        if (bean == null) {
            error.append("保存的数据为空");
            return false;
        }
        try {
            ContentValues cv = toValues(table, bean);
            // The id is read back from the built values, so a bean whose table has no f_id column,
            // or whose id is empty, always goes to insert.
            String id = cv.getAsString("f_id");
            // Update first: when a row with this id exists, only the columns the bean maps change
            // and the table's other columns keep their values; zero updated rows fall through to
            // insert.
            if (!TextUtils.isEmpty(id) && db.update(table, cv, "f_id = ?", new String[]{id}) > 0)
                return true;
            // insert reports a constraint failure by returning -1 instead of throwing, and that is
            // turned into a failure here.
            if (db.insert(table, null, cv) == -1) {
                error.append("insert ").append(table).append(" failed");
                return false;
            }
            return true;
        } catch (Exception ex) {
            onError("save " + table, ex, error);
            return false;
        }
    }

    /**
     * Success means the statement ran; an update matching no row still returns true.
     */
    private boolean update(String table, ContentValues cv, String where, String[] args, StringBuffer error) {
        if (!checkDb(error))
            return false;
        try {
            db.update(table, cv, where, args);
            return true;
        } catch (Exception ex) {
            onError("update " + table, ex, error);
            return false;
        }
    }

    /**
     * Converts one value for a single column: Boolean to 1 or 0, Integer and Long kept as numbers,
     * null to NULL, and anything else, a Double included, as its text.
     */
    private boolean update(String table, String column, Object value, String where, String[] args, StringBuffer error) {
        ContentValues cv = new ContentValues();
        if (value == null)
            cv.putNull(column);
        else if (value instanceof Boolean)
            cv.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer)
            cv.put(column, (Integer) value);
        else if (value instanceof Long)
            cv.put(column, (Long) value);
        else
            cv.put(column, value.toString());
        return update(table, cv, where, args, error);
    }

    /**
     * As with update, true does not mean a row was removed.
     */
    private boolean delete(String table, String where, String[] args, StringBuffer error) {
        if (!checkDb(error))
            return false;
        try {
            db.delete(table, where, args);
            return true;
        } catch (Exception ex) {
            onError("delete " + table, ex, error);
            return false;
        }
    }

    /**
     * Position of the id in BIZ_IDS; an unknown or null id falls back to 0, the general task.
     * Example: "-7" gives 6, "7" gives 7 and "9" gives 0, so prjTable("9") is tb_app_task_prj.
     */
    private static int bizIndex(String bizId) {
        for (int i = 0; i < BIZ_IDS.length; i++)
            if (BIZ_IDS[i].equals(bizId))
                return i;
        return 0;
    }

    private static String prjTable(String bizId) {
        return PRJ_TABLES[bizIndex(bizId)];
    }

    private static String tbTable(String bizId) {
        return TB_TABLES[bizIndex(bizId)];
    }

    /**
     * Bean class used to read a business's project rows. Indexes 2 and 3, business ids 3 and 4,
     * share TaskXcJgPrj, as their project tables have the same extra columns; unknown ids read as
     * the base TaskPrj.
     */
    private static Class<? extends TaskPrj> prjClass(String bizId) {
        switch (bizIndex(bizId)) {
            case 1:
                return TaskWjbsPrj.class;
            case 2:
            case 3:
                return TaskXcJgPrj.class;
            case 4:
                return TaskXfjbPrj.class;
            case 5:
                return TaskDczfPrj.class;
            case 6:
                return TaskLzgdPrj.class;
            case 7:
                return TaskJflzPrj.class;
            default:
                return TaskPrj.class;
        }
    }

    /**
     * The same mapping for plot rows; the default is the base Gallery, which is how business 1
     * reads tb_app_task.
     */
    private static Class<? extends Gallery> tbClass(String bizId) {
        switch (bizIndex(bizId)) {
            case 1:
                return TaskWjbsTb.class;
            case 2:
            case 3:
                return TaskXcJgTb.class;
            case 4:
                return TaskXfjbTb.class;
            case 5:
                return TaskDczfTb.class;
            case 6:
                return TaskLzgdTb.class;
            case 7:
                return TaskJflzFw.class;
            default:
                return Gallery.class;
        }
    }

    /** 图册/图斑所在的表 */
    private static String tableOf(Gallery g) {
        // Subclass checks come first, so a business bean goes to its own table whatever its
        // gallery type. TaskXcJgTb serves two businesses, and only bizid "4" picks the supervision
        // table, any other value the patrol table. A plain Gallery goes to a business table only
        // when it is a task gallery with a bizid, otherwise to basic.
        if (g instanceof TaskWjbsTb) return "tb_task_wjbs";
        if (g instanceof TaskXfjbTb) return "tb_task_complaint";
        if (g instanceof TaskDczfTb) return "tb_task_dczf";
        if (g instanceof TaskLzgdTb) return "tb_app_task_lzgd_zd";
        if (g instanceof TaskJflzFw) return "tb_app_task_jflz_fw";
        if (g instanceof TaskXcJgTb) return "4".equals(g.getBizid()) ? "tb_task_xmjg" : "tb_task_rcxc";
        if (g.getGalleryType() == GALLERY_TYPE_TASK && !TextUtils.isEmpty(g.getBizid()))
            return tbTable(g.getBizid());
        return "basic";
    }

    private static String tableOf(TaskPrj p) {
        // TaskXcJgPrj is tested first for the same reason: business 4 uses tb_task_xmjg_prj and
        // anything else tb_task_rcxc_prj; a base TaskPrj goes by its bizId, unknown ids to the
        // general-task table.
        if (p instanceof TaskXcJgPrj) return "4".equals(p.getBizId()) ? "tb_task_xmjg_prj" : "tb_task_rcxc_prj";
        if (p instanceof TaskWjbsPrj) return "tb_task_wjbs_prj";
        if (p instanceof TaskXfjbPrj) return "tb_task_complaint_prj";
        if (p instanceof TaskDczfPrj) return "tb_task_dczf_prj";
        if (p instanceof TaskLzgdPrj) return "tb_app_task_lzgd_prj";
        if (p instanceof TaskJflzPrj) return "tb_app_task_jflz_prj";
        return prjTable(p.getBizId());
    }

    /** 按 id 找图册所在表：先随手拍，再各业务图斑表；找不到返回 null */
    private String findGalleryTable(String id, StringBuffer error) {
        // Each probe is one count query, so a miss costs nine queries; an id present in two tables
        // resolves to the first in this order.
        if (exists("basic", id, error))
            return "basic";
        for (String t : TB_TABLES)
            if (exists(t, id, error))
                return t;
        return null;
    }

    /**
     * The same search over the eight project tables in BIZ_IDS order; null when no table has the
     * id or the id is empty.
     */
    private String findPrjTable(String id, StringBuffer error) {
        for (String t : PRJ_TABLES)
            if (exists(t, id, error))
                return t;
        return null;
    }

    /**
     * Reverse of tbTable and prjTable: either table of a pair gives that pair's business id, while
     * basic, media and other tables give null.
     */
    private static String bizOfTable(String table) {
        for (int i = 0; i < TB_TABLES.length; i++)
            if (TB_TABLES[i].equals(table) || PRJ_TABLES[i].equals(table))
                return BIZ_IDS[i];
        return null;
    }

    private static String now() {
        // Current time in milliseconds as decimal text, the form that later numeric casts and
        // Long.parseLong in this class read back.
        return String.valueOf(System.currentTimeMillis());
    }

    /** 生态区类型的词与 f_stqlx 里的代码（WjbsJbxxFragment 以逗号连写） */
    private static final Map<String, String> STQLX = new HashMap<>();
    /** 巡查类型（日常巡查）与项目类型（项目监管）的词与 f_xclx 的代码（XCJGJbxxFragment） */
    private static final Map<String, String> XCLX = new HashMap<>();

    static {
        // The filter-panel word is the key and the code is what the column stores. Patrol words
        // and project-type words share the codes 1 to 3, so a word matches by its code on
        // whichever of the two tables is being filtered.
        String[][] stqlx = {{"国家公园", "GJGY"}, {"自然保护区", "ZRBHQ"}, {"风景名胜区", "FJMS"}, {"森林公园", "SLGY"},
                {"地质公园", "DZGY"}, {"湿地公园", "SDGY"}, {"海洋公园", "HYGY"}, {"重要湖泊", "HDHP"},
                {"饮用水水源保护区", "YYSY"}, {"其他生态功能区", "QT"}};
        for (String[] w : stqlx)
            STQLX.put(w[0], w[1]);
        String[][] xclx = {{"矿山违法巡查", "1"}, {"土地违法巡查", "2"}, {"测量标志点巡查", "3"},
                {"土地整治项目", "1"}, {"批后监管项目", "2"}, {"农民建房项目", "3"}};
        for (String[] w : xclx)
            XCLX.put(w[0], w[1]);
    }

    /**
     * 列表过滤：搜索名称与筛选面板的词。同一组的词以 or 相连，组与组以 and 相连；a 为项目表的别名前缀。
     * 业务 2-5 的状态（未调查、已调查、已提交、补充待提交）是一组，调查走访一类的调查状态与提交状态各是一组。
     */
    private static String filterWhere(FilterBean filter, String table, String a, String search, List<String> args, String base, String mineClause) {
        // base is a fixed condition from the caller, such as a batch filter; without one the
        // clause starts from the always-true 1 = 1 so every later part can begin with and.
        StringBuilder where = new StringBuilder(base == null ? "1 = 1" : base);
        // The search text matches anywhere in the name: "ab" binds "%ab%".
        if (!TextUtils.isEmpty(search)) {
            where.append(" and ").append(a).append("f_name like ?");
            args.add("%" + search + "%");
        }
        // With no panel words only the base and the search apply.
        if (filter == null || filter.getFilters() == null)
            return where.toString();
        // For these three project tables the submit-state words form their own group, so they
        // combine with the survey-state words by and instead of or.
        boolean dczfPanel = "tb_task_dczf_prj".equals(table) || "tb_app_task_lzgd_prj".equals(table) || "tb_app_task_jflz_prj".equals(table);
        // LinkedHashMap keeps the groups in first-seen order, and each group's values are appended
        // in that same order below, so placeholders and bound values line up after the search
        // value.
        Map<String, List<String>> groups = new java.util.LinkedHashMap<>();
        Map<String, List<String>> groupArgs = new HashMap<>();
        // The LinkedHashSet drops a word chosen twice while keeping the panel's order.
        for (String f : new java.util.LinkedHashSet<>(filter.getFilters())) {
            String group = null, cond = null;
            List<String> v = new ArrayList<>();
            int dc = Gallery.getDcStateCode(f);
            // Project progress words, in process and finished, compare f_state with the TaskPrj
            // codes.
            if (TaskPrj.STATE_IN_PROCESS_VALUE.equals(f) || TaskPrj.STATE_FINISH_VALUE.equals(f)) {
                group = "state";
                cond = a + "f_state = ?";
                v.add(String.valueOf(TaskPrj.STATE_IN_PROCESS_VALUE.equals(f) ? TaskPrj.STATE_IN_PROCESS : TaskPrj.STATE_FINISH));
            } else if (dc >= 0 || Gallery.STATE_BCDTJ_VALUE.equals(f)) {
                group = "state";
                cond = a + "f_state = ?";
                v.add(String.valueOf(dc >= 0 ? dc : Gallery.STATE_BCDTJ));
            } else if (Gallery.getTjStateCode(f) >= 0) {
                group = dczfPanel ? "tj" : "state";
                cond = "ifnull(" + a + "f_tjstate, 0) = cast(? as integer)"; // ifnull() 的结果无亲和性，绑定的文本不会等于数字
                v.add(String.valueOf(Gallery.getTjStateCode(f)));
            } else if ("我的".equals(f)) {
                group = "mine";
                cond = mineClause;
            } else if ("内业web端下发".equals(f) || "下发转入".equals(f)) {
                group = "ori";
                cond = a + "f_ori = ?";
                v.add(String.valueOf(TaskPrj.ORI_GJXF));
            } else if ("外业新增".equals(f) || "外业协同".equals(f)) {
                // 外业新增为本机建的（同“我的”）；外业协同为接受同事分享的任务（SurveyLogic.acceptShareTask），f_fromid 为分享来源的项目
                group = "ori";
                cond = "(" + mineClause + " and ifnull(" + a + "f_fromid, '') " + ("外业新增".equals(f) ? "=" : "<>") + " '')";
            } else if ("tb_task_dczf_prj".equals(table) && DczfHsjgDef.getHsjgCode(f) != null) {
                // 核实结果在图斑的 f_result（DCZFWyxxFragment）：3 有问题，4 无问题，其余为未核实
                group = "hsjg";
                String hsjg = DczfHsjgDef.getHsjgCode(f);
                // An empty code stands for not yet verified: projects with no plot whose f_result
                // is either of the two verified codes.
                if (hsjg.isEmpty()) {
                    cond = a + "f_id not in (select f_prjid from tb_task_dczf where f_prjid is not null and f_result in (?, ?))";
                    v.add(DczfHsjgDef.YWT_CODE);
                    v.add(DczfHsjgDef.WWT_CODE);
                } else {
                    cond = a + "f_id in (select f_prjid from tb_task_dczf where f_result = ?)";
                    v.add(hsjg);
                }
            } else if (STQLX.containsKey(f) && "tb_task_wjbs_prj".equals(table)) {
                group = "stqlx";
                // Codes are stored comma-joined, so the column is wrapped in commas before like:
                // for 自然保护区 the value ",GJGY,ZRBHQ," matches "%,ZRBHQ,%", and the wrapping keeps
                // one code from matching inside a longer one.
                cond = "(',' || ifnull(" + a + "f_stqlx, '') || ',') like ?";
                v.add("%," + STQLX.get(f) + ",%");
            } else if (XCLX.containsKey(f) && ("tb_task_rcxc_prj".equals(table) || "tb_task_xmjg_prj".equals(table))) {
                group = "xclx";
                cond = a + "f_xclx = ?";
                v.add(XCLX.get(f));
            } else if (("图斑".equals(f) || "房屋".equals(f)) && "tb_app_task_lzgd_prj".equals(table)) {
                // Landing projects keep their kind in f_type, compared with the TaskLzgdPrj
                // constants.
                group = "type";
                cond = a + "f_type = ?";
                v.add("图斑".equals(f) ? TaskLzgdPrj.TYPE_TB : TaskLzgdPrj.TYPE_FW);
            } else if ("房屋".equals(f) && "tb_app_task_jflz_prj".equals(table)) {
                // 建房落章的 图斑/房屋 页签：图斑为全部项目（countJflzTbs），房屋为有房屋的项目
                group = "type";
                // The house word on building landing needs no bound value; the subquery only asks
                // whether the project has any house row.
                cond = "exists (select 1 from tb_app_task_jflz_fw w where w.f_prjid = " + a + "f_id)";
            }
            // A word this table does not handle, such as a type word chosen for another business,
            // is ignored.
            if (group == null)
                continue;
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<>());
                groupArgs.put(group, new ArrayList<>());
            }
            groups.get(group).add(cond);
            groupArgs.get(group).addAll(v);
        }
        // Each group becomes one parenthesised or-list joined to the rest with and. Example: two
        // words of group xclx and one of group mine give base and (f_xclx = ? or f_xclx = ?) and
        // (mine clause), binding the two codes in that order.
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            where.append(" and (").append(TextUtils.join(" or ", g.getValue())).append(")");
            args.addAll(groupArgs.get(g.getKey()));
        }
        return where.toString();
    }

    private static String order(FilterBean filter, String def) {
        // Without a filter the default order is used; with one, the sort field and direction enum
        // names are joined with a space, so the field's enum name is used as a column name.
        if (filter == null)
            return def;
        return filter.getSortField().name() + " " + filter.getSort().name();
    }

    /** 本机的项目：非下发的（违建别墅、日常巡查、项目监管、信访举报的新增不记来源，f_ori 为 0） */
    private static final String MY_PRJ = "ifnull(f_ori, 0) <> " + TaskPrj.ORI_GJXF;

    private <T extends TaskPrj> int loadPrjs(String table, Class<T> cls, List<? super T> out, FilterBean filter,
                                              String search, int limit, String base, StringBuffer error) {
        // Returns how many rows this call added; -1 when the database is closed or the query
        // fails.
        if (!checkDb(error))
            return -1;
        List<String> args = new ArrayList<>();
        // Tables that have f_ismycreate identify own projects by that flag, the others by origin
        // through MY_PRJ.
        String where = filterWhere(filter, table, "", search, args, base,
                columns(table).contains("f_ismycreate") ? "f_ismycreate = 1" : MY_PRJ);
        // Only name and creation time sort here; any other sort field falls back to creation time
        // in the chosen direction.
        String orderBy = filter == null ? "f_createtime desc" : (filter.getSortField() == FilterBean.SortField.f_name ? "f_name " : "f_createtime ") + filter.getSort().name();
        // Counted from out's size before the query, since out may already hold earlier pages.
        int before = out.size();
        // limit is a page index, not a row count: 1 reads rows 21 to 40.
        if (!queryList(table, where, args.toArray(new String[0]), orderBy, pageLimit(limit), cls, out, error))
            return -1;
        return out.size() - before;
    }

    /** 项目的图斑，按调查状态 states 过滤（上传页取待上传 1、部分上传 3，地图的未调查取 0），states 为空时不过滤 */
    private <T extends Gallery> boolean loadTbs(String table, Class<T> cls, String prjId, List<Integer> states, List<? super T> out, StringBuffer error) {
        String where = "f_prjid = ?";
        // The state values are integers joined straight into the SQL, so [1, 3] gives f_taskstate
        // in (1,3).
        if (states != null && !states.isEmpty())
            where += " and f_taskstate in (" + TextUtils.join(",", states) + ")";
        // 列表装的是该项目的图斑：调用方（如地图按项目逐个取）复用同一个列表
        out.clear();
        // Every matching plot, newest first, with no paging.
        return queryList(table, where, new String[]{prjId}, "f_createtime desc", -1, cls, out, error);
    }

    private <T extends Gallery> boolean loadTbs(String table, Class<T> cls, String prjId, int state, List<? super T> out, StringBuffer error) {
        List<Integer> states = new ArrayList<>();
        // A negative state or STATE_ALL leaves the list empty, which the list overload treats as
        // no filter.
        if (state >= 0 && state != TaskPrj.STATE_ALL)
            states.add(state);
        return loadTbs(table, cls, prjId, states, out, error);
    }

    /** 上传列表的条件：uploadType 1 未提交（提交状态不为 2），2 已提交，小于 0 时不过滤 */
    private static String uploadWhere(int uploadType) {
        // Example: 2 gives f_tjstate = 2; 1, or any other non-negative value, gives rows whose
        // f_tjstate is NULL or not 2, so rows never submitted count as unsubmitted; a negative
        // value gives null, meaning all rows.
        return uploadType < 0 ? null : (uploadType == 2 ? "f_tjstate = 2" : "(f_tjstate is null or f_tjstate <> 2)");
    }

    /** 上传页的项目：uploadType 1 未提交，2 已提交 */
    private <T extends TaskPrj> boolean loadUploadPrjs(String table, Class<T> cls, int tjState, List<? super T> out, StringBuffer error) {
        // Upload pages read every matching project, newest first, without paging and without the
        // filter panel.
        return queryList(table, uploadWhere(tjState), null, "f_createtime desc", -1, cls, out, error);
    }

    /* ------------------------------------------------------------------ 业务 biz */

    public boolean getTaskBizList(List<TaskBiz> list, StringBuffer error) {
        // Appends to list in f_order order without clearing it.
        return queryList("tb_biz", null, null, "f_order asc", -1, TaskBiz.class, list, error);
    }

    public TaskBiz getTaskBizById(String bizId, StringBuffer error) {
        return queryFirst("tb_biz", "f_id = ?", new String[]{bizId}, null, TaskBiz.class, error);
    }

    public TaskBiz getCurrentBiz(StringBuffer error) {
        return queryFirst("tb_biz", "f_iscurrent = 1", null, null, TaskBiz.class, error);
    }

    public boolean updateCurrentBiz(String bizId, StringBuffer error) {
        // Clears the flag on every business, then sets it on one; an unknown bizId leaves no
        // business current, and a failed first update skips the second.
        return update("tb_biz", "f_iscurrent", 0, null, null, error)
                && update("tb_biz", "f_iscurrent", 1, "f_id = ?", new String[]{bizId}, error);
    }

    public boolean saveBiz(TaskBiz biz, StringBuffer error) {
        return save("tb_biz", biz, error);
    }

    /** 保存服务器的业务列表：保留本地的加载时间与当前业务标记 */
    public boolean saveTaskBizList(List<TaskBiz> bizList, StringBuffer error) {
        if (!checkDb(error))
            return false;
        // All rows are written in one transaction: returning false before setTransactionSuccessful
        // makes endTransaction roll back every business already saved in this call.
        db.beginTransaction();
        try {
            for (TaskBiz biz : bizList) {
                // The server's list carries no local load time or current flag, so both are copied
                // from the stored row before it is overwritten; a business new to the device keeps
                // the bean's own values.
                TaskBiz old = getTaskBizById(biz.getId(), error);
                if (old != null) {
                    biz.setLoadtime(old.getLoadtime());
                    biz.setCurrent(old.isCurrent());
                }
                if (!saveBiz(biz, error))
                    return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean clearTaskBizTable(StringBuffer error) {
        return delete("tb_biz", null, null, error);
    }

    public boolean updateBizLoadTime(String bizId, long time, StringBuffer error) {
        // Stored as the decimal text of the milliseconds, since f_loadtime is a varchar column.
        return update("tb_biz", "f_loadtime", String.valueOf(time), "f_id = ?", new String[]{bizId}, error);
    }

    /** 业务的各项数目 */
    public boolean loadBizCounts(TaskBiz biz, StringBuffer error) {
        String prj = prjTable(biz.getId());
        String tb = tbTable(biz.getId());
        // Only this first count decides failure; later counts that fail return -1 and are stored
        // as 0 through Math.max.
        int all = count(prj, null, null, error);
        if (all < 0)
            return false;
        biz.setNumAll(all);
        biz.setNumsubmit(Math.max(0, count(prj, "f_tjstate = 2", null, error)));
        biz.setNumXf(Math.max(0, count(prj, "f_ori = ?", new String[]{String.valueOf(TaskPrj.ORI_GJXF)}, error)));
        // Own projects are counted with the same rule loadPrjs uses for the word 我的.
        biz.setNumMyCreate(Math.max(0, count(prj, columns(prj).contains("f_ismycreate") ? "f_ismycreate = 1" : MY_PRJ, null, error)));
        // The not-surveyed number counts plots, not projects: rows with f_taskstate 0 in the
        // business's plot table.
        biz.setNumWdc(Math.max(0, count(tb, "f_taskstate = 0", null, error)));
        // For building landing both numbers cover whole tables: every project counts as a plot and
        // every house row as a house.
        if ("7".equals(biz.getId())) {
            biz.setNumJflzTb(Math.max(0, count(prj, null, null, error)));
            biz.setNumJflzFw(Math.max(0, count(tb, null, null, error)));
        }
        return true;
    }

    public String getBizXzqdm(String bizId, StringBuffer error) {
        if (!checkDb(error))
            return "";
        Cursor c = null;
        try {
            // Takes the district code of any one plot that has a non-empty code; which plot is not
            // defined, as there is no order. Empty text on error or when no plot has a code.
            c = db.rawQuery("select f_xzqdm from " + tbTable(bizId) + " where f_xzqdm is not null and f_xzqdm <> '' limit 1", null);
            return c.moveToFirst() ? c.getString(0) : "";
        } catch (Exception ex) {
            onError("getBizXzqdm", ex, error);
            return "";
        } finally {
            if (c != null)
                c.close();
        }
    }

    /* ------------------------------------------------------------------ 加载记录 */

    public boolean saveTaskLoadRecord(TaskLoadRecord record, StringBuffer error) {
        // A new record gets a random UUID, so save inserts it; a record that already has an id
        // updates its row.
        if (TextUtils.isEmpty(record.getId()))
            record.setId(UUID.randomUUID().toString());
        return save("tb_task_load_record", record, error);
    }

    public TaskLoadRecord getBizLastLoadRecord(String bizId, StringBuffer error) {
        // The latest record by f_time, or null when the business was never loaded.
        return queryFirst("tb_task_load_record", "f_bizid = ?", new String[]{bizId}, "f_time desc", TaskLoadRecord.class, error);
    }

    public TaskLoadRecord getBizLastSyncRecord(String bizId, StringBuffer error) {
        return getBizLastLoadRecord(bizId, error);
    }

    /* ------------------------------------------------------------------ 项目 */

    public TaskPrj getPrj(String bizId, String prjId, StringBuffer error) {
        // Reads from the business's table with its bean class, so a business-specific project
        // comes back as its subclass; null when absent.
        return queryFirst(prjTable(bizId), "f_id = ?", new String[]{prjId}, null, prjClass(bizId), error);
    }

    public String getPrjNameById(String prjId, StringBuffer error) {
        // The table is searched first because the business is not known here; the row is read as
        // the base TaskPrj since only the name is needed. Empty text when no table holds the id.
        String table = findPrjTable(prjId, error);
        if (table == null)
            return "";
        TaskPrj prj = queryFirst(table, "f_id = ?", new String[]{prjId}, null, TaskPrj.class, error);
        return prj == null ? "" : prj.getPrjName();
    }

    public boolean getPrjsByBizId(String bizId, List<TaskPrj> list, StringBuffer error) {
        // The list is replaced, not appended to.
        list.clear();
        if (!queryList(prjTable(bizId), null, null, "f_createtime desc", -1, prjClass(bizId), list, error))
            return false;
        // 子工程列表只显示有图斑的项目：图斑数从图斑表数出
        for (int i = 0; i < list.size(); i++) {
            // bizId is set from the argument before counting, because fillPrjTbNum picks the plot
            // table from the bean's bizId.
            list.get(i).setBizId(bizId);
            fillPrjTbNum(list.get(i), error);
        }
        return true;
    }

    public List<TaskPrj> getTaskPrjByBizId(String bizId, StringBuffer error) {
        List<TaskPrj> list = new ArrayList<>();
        // Errors are reported only through error; the returned list is then empty or partial.
        getPrjsByBizId(bizId, list, error);
        return list;
    }

    public boolean saveTaskPrjList(List<TaskPrj> prjs, StringBuffer error) {
        if (!checkDb(error))
            return false;
        db.beginTransaction();
        try {
            // Each project goes to the table of its class or bizId, so one call may mix
            // businesses, and one failure rolls back the whole list.
            for (TaskPrj prj : prjs)
                if (!save(tableOf(prj), prj, error))
                    return false;
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** 去掉服务器已没有的一般任务项目 */
    public boolean validatePrjs(List<TaskPrj> prjs, StringBuffer error) {
        // Keeps only general-task projects the server still lists; plots and media of removed
        // projects stay. Example: ids a and b give f_id not in (?,?); an empty list passes no
        // condition, so every general-task project is deleted.
        List<String> ids = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        for (TaskPrj p : prjs) {
            ids.add(p.getId());
            marks.add("?");
        }
        return delete("tb_app_task_prj", ids.isEmpty() ? null : "f_id not in (" + TextUtils.join(",", marks) + ")",
                ids.isEmpty() ? null : ids.toArray(new String[0]), error);
    }

    public boolean isPrjNameDuplicate(String bizId, String name, StringBuffer error) {
        // Exact match on the project name in the business's project table; a counting error reads
        // as no duplicate.
        return count(prjTable(bizId), "f_name = ?", new String[]{name}, error) > 0;
    }

    public boolean isPrjNumDuplicate(String bizId, String num, StringBuffer error) {
        // The same test on the project number.
        return count(prjTable(bizId), "f_num = ?", new String[]{num}, error) > 0;
    }

    public boolean fillPrjTbNum(TaskPrj prj, StringBuffer error) {
        String tb = tbTable(prj.getBizId());
        // Example: a project with five plots, two of them with f_taskstate 0, gets tbNum 5 and
        // tbNumWdc 2; a failed first count leaves both numbers untouched.
        int all = count(tb, "f_prjid = ?", new String[]{prj.getId()}, error);
        if (all < 0)
            return false;
        if (all == 0 && "1".equals(prj.getBizId()))
            return true; // 一般任务的下发图斑不下载到本机：本机还没有图斑的项目保留服务器的图斑数，列表和转任务才列出它
        prj.setTbNum(all);
        // A failure of this second count is stored as 0.
        prj.setTbNumWdc(Math.max(0, count(tb, "f_prjid = ? and f_taskstate = 0", new String[]{prj.getId()}, error)));
        return true;
    }

    /** 删除同来源的项目；没有来源（本机新建后分享）的项目没有同来源的项目 */
    public boolean deletePrjByFromId(String fromId, String bizId, StringBuffer error) {
        if (TextUtils.isEmpty(fromId))
            return true;
        List<TaskPrj> prjs = new ArrayList<>();
        // The matching projects are read as base TaskPrj rows and each is deleted with its plots
        // and media; the loop stops at the first failure, and projects already deleted stay
        // deleted.
        if (!queryList(prjTable(bizId), "f_fromid = ?", new String[]{fromId}, null, -1, TaskPrj.class, prjs, error))
            return false;
        for (TaskPrj p : prjs)
            if (!delPrjAndTbById(p.getId(), bizId, error))
                return false;
        return true;
    }

    /** 删除项目及其图斑、图斑的多媒体 */
    public boolean delPrjAndTbById(String prjId, String bizId, StringBuffer error) {
        String tb = tbTable(bizId);
        // Plots match by project id or by their own id, so a plot id passed here is removed too;
        // their media rows are deleted first, while the plot ids are still known.
        List<Gallery> tbs = new ArrayList<>();
        if (!queryList(tb, "f_prjid = ? or f_id = ?", new String[]{prjId, prjId}, null, -1, Gallery.class, tbs, error))
            return false;
        for (Gallery g : tbs)
            delete("media", "f_galleryid = ?", new String[]{g.getId()}, error);
        // Plots go before the project, and the project is deleted only if the plot delete
        // succeeded.
        return delete(tb, "f_prjid = ? or f_id = ?", new String[]{prjId, prjId}, error)
                && delete(prjTable(bizId), "f_id = ?", new String[]{prjId}, error);
    }

    /** 同步成功后删除同步时间及之前的本地操作记录，并记下该时间：下次同步云盘从此取服务器的操作记录 */
    public boolean delPrjWithRecords(String synTime, StringBuffer error) {
        ContentValues cv = new ContentValues();
        cv.put("f_id", "gallery");
        cv.put("f_syntime", synTime);
        // Times are compared as integers, so 999 counts as earlier than 1000 even though it sorts
        // later as text.
        if (!delete("tb_oper_record", "cast(f_opertime as integer) <= cast(? as integer)", new String[]{synTime}, error))
            return false;
        try {
            // An empty synTime skips the marker but still succeeds; CONFLICT_REPLACE keeps a
            // single marker row keyed gallery in tb_syn_time, which loadSynTimes reads back.
            return TextUtils.isEmpty(synTime) || db.insertWithOnConflict("tb_syn_time", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception ex) {
            onError("delPrjWithRecords", ex, error);
            return false;
        }
    }

    public boolean deleteTaskTbById(String tbId, String bizId, StringBuffer error) {
        // Media rows go first; the plot row is removed only if that succeeded.
        return delete("media", "f_galleryid = ?", new String[]{tbId}, error)
                && delete(tbTable(bizId), "f_id = ?", new String[]{tbId}, error);
    }

    public boolean deleteYbrwPrjs(StringBuffer error) {
        // Empties the general-task project table only; the plots in tb_app_task stay.
        return delete("tb_app_task_prj", null, null, error);
    }

    public boolean updateYbrwPrjs(StringBuffer error) {
        // Recounts plots for every general-task project and writes the counts back; a project
        // whose bizId is null also resolves to tb_app_task.
        List<TaskPrj> prjs = new ArrayList<>();
        if (!loadYbrwPrjs(prjs, error))
            return false;
        for (TaskPrj p : prjs)
            if (!fillPrjTbNum(p, error) || !save("tb_app_task_prj", p, error))
                return false;
        return true;
    }

    public boolean loadYbrwPrjs(List<TaskPrj> list, StringBuffer error) {
        // Appends, newest first, without clearing list.
        return queryList("tb_app_task_prj", null, null, "f_createtime desc", -1, TaskPrj.class, list, error);
    }

    /** 一般任务上传页的项目：有该提交状态（1 未提交，2 已提交）图斑的项目，部分上传的项目两页都有 */
    public boolean getUploadYbrwPrjs(int tjState, List<TaskPrj> list, StringBuffer error) {
        // The plot condition sits inside an in-subquery, so a project with several matching plots
        // is listed once.
        return queryList("tb_app_task_prj", "f_id in (select f_prjid from tb_app_task where " + uploadWhere(tjState) + ")", null,
                "f_createtime desc", -1, TaskPrj.class, list, error);
    }

    public boolean getUploadYbrwGalleryList(String prjId, int tjState, List<Gallery> list, StringBuffer error) {
        // A negative tjState lists every plot of the project.
        return queryList("tb_app_task", "f_prjid = ?" + (tjState < 0 ? "" : " and " + uploadWhere(tjState)), new String[]{prjId},
                "f_createtime desc", -1, Gallery.class, list, error);
    }

    public boolean updateTjState(int tjState, String prjId, StringBuffer error) {
        // Looks up the project's table by id; when no table has it, the update goes to the
        // general-task table and changes no row.
        String table = findPrjTable(prjId, error);
        return update(table == null ? "tb_app_task_prj" : table, "f_tjstate", tjState, "f_id = ?", new String[]{prjId}, error);
    }

    /** 调查走访图斑及其项目的提交状态（调用方传图斑 id） */
    public boolean updateDczfTjState(int tjState, String tbId, StringBuffer error) {
        return update("tb_task_dczf", "f_tjstate", tjState, "f_id = ?", new String[]{tbId}, error)
                && update("tb_task_dczf_prj", "f_tjstate", tjState, "f_id = ? or f_id in (select f_prjid from tb_task_dczf where f_id = ?)",
                new String[]{tbId, tbId}, error);
    }

    public boolean updateJflzTjState(int tjState, String prjId, StringBuffer error) {
        return update("tb_app_task_jflz_prj", "f_tjstate", tjState, "f_id = ?", new String[]{prjId}, error);
    }

    public boolean updateJflzTjState2(int tjState, String fwId, StringBuffer error) {
        return update("tb_app_task_jflz_fw", "f_tjstate", tjState, "f_id = ?", new String[]{fwId}, error);
    }

    public boolean updateLzgdTjStateByTbId(int tjState, String tbId, StringBuffer error) {
        return update("tb_app_task_lzgd_zd", "f_tjstate", tjState, "f_id = ?", new String[]{tbId}, error);
    }

    /** 上传后回写服务器给的编号；tbTable 不为空时，服务器返回的标识码也可以是该项目的图斑的 id */
    private boolean updateCodes(String table, String column, String tbTable, List<XfjbBackEntitiy> list, StringBuffer error) {
        // With a plot table the condition matches the project by its own id or as the parent of
        // the plot with that id, so the id is bound twice. Example: an entry with id P1 and code X
        // on tb_task_complaint_prj sets f_code X on project P1, or on the project owning plot P1.
        String where = tbTable == null ? "f_id = ?" : "f_id = ? or f_id in (select f_prjid from " + tbTable + " where f_id = ?)";
        // Entries with an empty id are skipped, and the first failed update stops the loop,
        // keeping the earlier ones.
        for (XfjbBackEntitiy e : list)
            if (!TextUtils.isEmpty(e.getId()) && !update(table, column, e.getCode(), where,
                    tbTable == null ? new String[]{e.getId()} : new String[]{e.getId(), e.getId()}, error))
                return false;
        return true;
    }

    public boolean updateDczfPrjCodes(List<XfjbBackEntitiy> list, StringBuffer error) {
        return updateCodes("tb_task_dczf_prj", "f_code", "tb_task_dczf", list, error);
    }

    public boolean updateXfjbPrjCodes(List<XfjbBackEntitiy> list, StringBuffer error) {
        return updateCodes("tb_task_complaint_prj", "f_code", "tb_task_complaint", list, error);
    }

    public boolean updateXmjgPrjCodes(List<XfjbBackEntitiy> list, StringBuffer error) {
        return updateCodes("tb_task_xmjg_prj", "f_num", null, list, error);
    }

    public boolean updateLzgdPrjCodes(List<XfjbBackEntitiy> list, StringBuffer error) {
        // Writes each code into f_tbbh of the landing parcel whose id matches.
        return updateCodes("tb_app_task_lzgd_zd", "f_tbbh", null, list, error);
    }

    /** 项目或图斑的提交状态；isUploaded 为 true 时记为已提交(2)。调用方（上传页、详情的上传）传图斑 id：其项目经图斑的 f_prjid 找到 */
    public boolean updateUploadedFlag(boolean isUploaded, String id, String bizId, StringBuffer error) {
        // Example: isUploaded true for plot T of business 2 sets T's f_tjstate 2 and f_isuploaded
        // 1, sets its project's f_tjstate 2, then updatePrjStateByTb recomputes that project from
        // all its plots, so for businesses 2 to 5 the final project values are the derived ones.
        int state = isUploaded ? 2 : 0;
        ContentValues cv = new ContentValues();
        cv.put("f_tjstate", state);
        cv.put("f_isuploaded", isUploaded ? 1 : 0);
        // The f_prjid = ? part also lets a project id mark all of its plots at once.
        return update(tbTable(bizId), cv, "f_id = ? or f_prjid = ?", new String[]{id, id}, error)
                && update(prjTable(bizId), "f_tjstate", state, "f_id = ? or f_id in (select f_prjid from " + tbTable(bizId) + " where f_id = ?)",
                new String[]{id, id}, error)
                && updatePrjStateByTb(id, bizId, error);
    }

    /**
     * 违建别墅、日常巡查、项目监管、信访举报（业务 2-5）的项目状态取自其图斑的任务状态（项目列表的状态、筛选与上传页的待上传/已上传读项目）：
     * 图斑全未调查为未调查 0，全已提交为已完成 2，其余为调查中 1；有图斑已提交、且没有待上传（1）或补充待提交（3）的图斑时项目已提交 2。
     * tbId 为图斑 id
     */
    private boolean updatePrjStateByTb(String tbId, String bizId, StringBuffer error) {
        // Only indexes 1 to 4, business ids 2 to 5, keep a derived project state; other
        // businesses, or a closed database, do nothing and report success.
        int biz = bizIndex(bizId);
        if (biz < 1 || biz > 4 || !checkDb(error))
            return true;
        // tbs closes each correlated subquery over the plots of the project row being updated.
        String prj = prjTable(bizId), tbs = " from " + tbTable(bizId) + " where f_prjid = " + prj + ".f_id)";
        try {
            // Examples for f_state: plot states 0 and 0 give 0, 2 and 2 give 2, 0 and 2 give 1,
            // with NULL read as 0. For f_tjstate: 2 and 1 give 0 because one plot is pending,
            // while 2 and 0 give 2. Only the project owning the given plot is updated.
            db.execSQL("update " + prj + " set f_state = (select case when max(ifnull(f_taskstate, 0)) = 0 then 0"
                    + " when min(ifnull(f_taskstate, 0)) = 2 then 2 else 1 end" + tbs + ", f_tjstate = (select case when"
                    + " max(ifnull(f_taskstate, 0) in (1, 3)) = 0 and max(f_taskstate = 2) = 1 then 2 else 0 end" + tbs
                    + " where f_id in (select f_prjid from " + tbTable(bizId) + " where f_id = ?)", new Object[]{tbId});
            return true;
        } catch (Exception ex) {
            onError("updatePrjStateByTb", ex, error);
            return false;
        }
    }

    public boolean updateTaskTbState(int state, String tbId, String bizId, StringBuffer error) {
        // The new state is written before the recount so the aggregate sees it.
        return update(tbTable(bizId), "f_taskstate", state, "f_id = ?", new String[]{tbId}, error)
                && updatePrjStateByTb(tbId, bizId, error);
    }

    /** 已提交的图斑被修改后改回未提交 */
    public boolean changeTaskTbStateFromApplied(String tbId, String bizId, StringBuffer error) {
        // A NULL f_tjstate fails the <> 0 test and keeps NULL, which uploadWhere already treats as
        // unsubmitted; f_isapply is cleared in every case.
        return update(tbTable(bizId), "f_tjstate", 0, "f_id = ? and f_tjstate <> 0", new String[]{tbId}, error)
                && update(tbTable(bizId), "f_isapply", 0, "f_id = ?", new String[]{tbId}, error);
    }

    public boolean updateDroneState(String bizId, String tbId, int state, StringBuffer error) {
        // Goes by bizId straight to the plot table, without looking in basic as the next method
        // does.
        return update(tbTable(bizId), "f_dronestate", state, "f_id = ?", new String[]{tbId}, error);
    }

    public boolean updateDroneStateAndTime(String bizId, String tbId, int state, long time, StringBuffer error) {
        ContentValues cv = new ContentValues();
        cv.put("f_dronestate", state);
        cv.put("f_dronetime", time);
        // The table that holds the id wins; otherwise bizId picks the plot table, and a null bizId
        // picks basic. A missing row is simply not updated.
        String table = findGalleryTable(tbId, error);
        return update(table != null ? table : (bizId == null ? "basic" : tbTable(bizId)), cv, "f_id = ?", new String[]{tbId}, error);
    }

    /* ------------------------------------------------------------------ 各业务项目与图斑的保存 */

    public boolean saveWjbsPrj(TaskWjbsPrj prj, StringBuffer error) {
        return save("tb_task_wjbs_prj", prj, error);
    }

    public boolean saveWjbsTb(TaskWjbsTb tb, StringBuffer error) {
        // After saving, the project's derived state is recomputed with the business id fixed to 2;
        // the following saves for businesses 3, 4 and 5 do the same.
        return save("tb_task_wjbs", tb, error) && updatePrjStateByTb(tb.getId(), "2", error);
    }

    public boolean saveRcxcPrj(TaskXcJgPrj prj, StringBuffer error) {
        return save("tb_task_rcxc_prj", prj, error);
    }

    public boolean insertRcxcTb(TaskXcJgTb tb, StringBuffer error) {
        return save("tb_task_rcxc", tb, error) && updatePrjStateByTb(tb.getId(), "3", error);
    }

    public boolean insertXmjgPrj(TaskXcJgPrj prj, StringBuffer error) {
        return save("tb_task_xmjg_prj", prj, error);
    }

    public boolean insertXmjgTb(TaskXcJgTb tb, StringBuffer error) {
        return save("tb_task_xmjg", tb, error) && updatePrjStateByTb(tb.getId(), "4", error);
    }

    public boolean insertXfjbPrj(TaskXfjbPrj prj, StringBuffer error) {
        return save("tb_task_complaint_prj", prj, error);
    }

    public boolean insertXfjbTb(TaskXfjbTb tb, StringBuffer error) {
        return save("tb_task_complaint", tb, error) && updatePrjStateByTb(tb.getId(), "5", error);
    }

    public boolean insertDczfPrj(TaskDczfPrj prj, boolean isNew, StringBuffer error) {
        return save("tb_task_dczf_prj", prj, error);
    }

    public boolean updateDczfPrj(TaskDczfPrj prj, StringBuffer error) {
        return save("tb_task_dczf_prj", prj, error);
    }

    /** 图斑的调查、提交状态与图斑数记到其项目上（列表的筛选与状态读项目），图斑 id 为项目的 galleryId */
    public boolean saveDczfTb(TaskDczfTb tb, boolean isNew, StringBuffer error) {
        if (!save("tb_task_dczf", tb, error))
            return false;
        try {
            // Each project of this business holds one plot, so the plot id becomes the project's
            // gallery id and the aggregates copy that plot's state, submit state and counts.
            // Example: a new plot with f_taskstate 0 leaves the project at state 0 with tbNum 1
            // and tbNumWdc 1.
            db.execSQL("update tb_task_dczf_prj set f_galleryid = ?, f_state = (select min(f_taskstate) from tb_task_dczf where f_prjid = ?),"
                    + " f_tjstate = (select min(ifnull(f_tjstate, 0)) from tb_task_dczf where f_prjid = ?),"
                    + " f_tbnum = (select count(*) from tb_task_dczf where f_prjid = ?),"
                    + " f_tbnumwdc = (select count(*) from tb_task_dczf where f_prjid = ? and f_taskstate = 0) where f_id = ?",
                    new Object[]{tb.getId(), tb.getPrjid(), tb.getPrjid(), tb.getPrjid(), tb.getPrjid(), tb.getPrjid()});
            return true;
        } catch (Exception ex) {
            onError("saveDczfTb", ex, error);
            return false;
        }
    }

    public boolean insertLzgdPrj(TaskLzgdPrj prj, boolean isNew, StringBuffer error) {
        return save("tb_app_task_lzgd_prj", prj, error);
    }

    public boolean insertLzgdTb(TaskLzgdTb tb, boolean isNew, StringBuffer error) {
        return save("tb_app_task_lzgd_zd", tb, error);
    }

    public boolean insertJflzPrj(TaskJflzPrj prj, boolean isNew, StringBuffer error) {
        return save("tb_app_task_jflz_prj", prj, error);
    }

    public boolean saveJflzFw(TaskJflzFw fw, boolean isNew, StringBuffer error) {
        return save("tb_app_task_jflz_fw", fw, error);
    }

    /** 一般任务图斑 */
    public boolean insertYbrwTbToDb(Gallery tb, StringBuffer error) {
        // 一般任务的图斑是任务图册（DailyTaskPrjTbDetailMgr 以 908 打开），任务名称（列表与详情读 taskType）是其项目的名称；
        // 勾绘页（PlotAreaMgr）也把随手拍交到这里，随手拍仍是随手拍
        if ("1".equals(tb.getBizid())) {
            tb.setGalleryType(GALLERY_TYPE_TASK);
            // A taskType already set is kept; an empty one is filled with the project's name, or
            // empty text when the project is not found.
            if (TextUtils.isEmpty(tb.getTaskType()))
                tb.setTaskType(getPrjNameById(tb.getPrjid(), error));
        }
        return save("tb_app_task", tb, error);
    }

    /* ------------------------------------------------------------------ 各业务项目与图斑的读取 */

    private static final String BY_ID = "f_id = ?";
    /** 图斑按自身 id 或项目 id（列表、地图按项目打开） */
    private static final String BY_ID_OR_PRJ = "f_id = ? or f_prjid = ?";

    public boolean loadWjbsPrj(String id, TaskWjbsPrj prj, StringBuffer error) {
        return queryOne("tb_task_wjbs_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean getWjbsTbByIdFromDb(String id, TaskWjbsTb tb, StringBuffer error) {
        // With a project id, one plot of that project is loaded, in no defined order.
        return queryOne("tb_task_wjbs", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    /** 项目下第一个图斑 */
    public boolean loadWjbsTbs(String prjId, TaskWjbsTb tb, StringBuffer error) {
        return queryOne("tb_task_wjbs", "f_prjid = ?", new String[]{prjId}, tb, error);
    }

    public boolean loadWjbsTbs(String prjId, List<Integer> tjStates, List<TaskWjbsTb> list, StringBuffer error) {
        // Replaces list with the project's plots whose f_taskstate is among the given values.
        return loadTbs("tb_task_wjbs", TaskWjbsTb.class, prjId, tjStates, list, error);
    }

    public boolean getWjbsTbs(String prjId, int state, List<TaskWjbsTb> list, StringBuffer error) {
        return loadTbs("tb_task_wjbs", TaskWjbsTb.class, prjId, state, list, error);
    }

    public int loadWjbsPrjs(List<TaskWjbsPrj> list, FilterBean filter, String search, int limit, StringBuffer error) {
        // limit is the page index passed on to loadPrjs; returns the rows added, or -1.
        return loadPrjs("tb_task_wjbs_prj", TaskWjbsPrj.class, list, filter, search, limit, null, error);
    }

    public boolean loadWjbsPrjs(int tjState, List<TaskWjbsPrj> list, StringBuffer error) {
        // Upload-page overload: tjState 1 unsubmitted, 2 submitted, negative for all.
        return loadUploadPrjs("tb_task_wjbs_prj", TaskWjbsPrj.class, tjState, list, error);
    }

    public int getWjbsPrjSize(StringBuffer error) {
        return count("tb_task_wjbs_prj", null, null, error);
    }

    /** 信访举报转来的违建别墅项目 */
    public TaskWjbsPrj findWjbsPrjByXfjbPrjId(String xfjbPrjId, StringBuffer error) {
        // Finds the villa project made from a complaint project through f_xfjbprjid; null when
        // none exists.
        return queryFirst("tb_task_wjbs_prj", "f_xfjbprjid = ?", new String[]{xfjbPrjId}, null, TaskWjbsPrj.class, error);
    }

    public boolean loadRcxcPrj(String id, TaskXcJgPrj prj, StringBuffer error) {
        // Fills prj in place; false when the id is absent.
        return queryOne("tb_task_rcxc_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean loadRcxcPrj(int tjState, List<TaskXcJgPrj> list, StringBuffer error) {
        // Upload-page overload of the same name for patrol projects.
        return loadUploadPrjs("tb_task_rcxc_prj", TaskXcJgPrj.class, tjState, list, error);
    }

    public boolean getRcxcTbByIdFromDb(String id, TaskXcJgTb tb, StringBuffer error) {
        return queryOne("tb_task_rcxc", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    public boolean getRcxcTbListFromDb(String prjId, int state, List<TaskXcJgTb> list, StringBuffer error) {
        // Single-state form: a negative state or STATE_ALL returns every plot of the project.
        return loadTbs("tb_task_rcxc", TaskXcJgTb.class, prjId, state, list, error);
    }

    public boolean getRcxcTbs(String prjId, List<Integer> tjStates, List<TaskXcJgTb> list, StringBuffer error) {
        return loadTbs("tb_task_rcxc", TaskXcJgTb.class, prjId, tjStates, list, error);
    }

    public int queryRcxcPrjs(List<TaskXcJgPrj> list, FilterBean filter, String search, int limit, StringBuffer error) {
        return loadPrjs("tb_task_rcxc_prj", TaskXcJgPrj.class, list, filter, search, limit, null, error);
    }

    public int getRcxcPrjSize(StringBuffer error) {
        // Every patrol project, with no filter; -1 on error.
        return count("tb_task_rcxc_prj", null, null, error);
    }

    public boolean loadXmjgPrj(String id, TaskXcJgPrj prj, StringBuffer error) {
        return queryOne("tb_task_xmjg_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean loadXmjgTbById(String id, TaskXcJgTb tb, StringBuffer error) {
        // By plot id, or by project id for one plot of that project.
        return queryOne("tb_task_xmjg", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    public boolean getXmjgTbListFromDb(String prjId, int state, List<TaskXcJgTb> list, StringBuffer error) {
        return loadTbs("tb_task_xmjg", TaskXcJgTb.class, prjId, state, list, error);
    }

    public boolean getXmjgTbsFromDb(String prjId, List<Integer> tjStates, List<TaskXcJgTb> list, StringBuffer error) {
        return loadTbs("tb_task_xmjg", TaskXcJgTb.class, prjId, tjStates, list, error);
    }

    public int loadXmjgPrjs(List<TaskXcJgPrj> list, FilterBean filter, String search, int limit, StringBuffer error) {
        return loadPrjs("tb_task_xmjg_prj", TaskXcJgPrj.class, list, filter, search, limit, null, error);
    }

    public boolean loadXmjgPrjs(int tjState, List<TaskXcJgPrj> list, StringBuffer error) {
        return loadUploadPrjs("tb_task_xmjg_prj", TaskXcJgPrj.class, tjState, list, error);
    }

    public int getXmjgPrjSize(StringBuffer error) {
        return count("tb_task_xmjg_prj", null, null, error);
    }

    public boolean loadXfjbPrj(String id, TaskXfjbPrj prj, StringBuffer error) {
        return queryOne("tb_task_complaint_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean loadXfjbPrjs(int tjState, List<TaskXfjbPrj> list, StringBuffer error) {
        return loadUploadPrjs("tb_task_complaint_prj", TaskXfjbPrj.class, tjState, list, error);
    }

    public int queryXfjbPrjs(List<TaskXfjbPrj> list, FilterBean filter, String search, int limit, StringBuffer error) {
        return loadPrjs("tb_task_complaint_prj", TaskXfjbPrj.class, list, filter, search, limit, null, error);
    }

    /** 调查走访中待上传的项目 */
    public boolean queryXfjbPrjs(int tjState, List<TaskDczfPrj> list, StringBuffer error) {
        // Reads the visit-survey project table, not the complaint one, for the upload page.
        return loadUploadPrjs("tb_task_dczf_prj", TaskDczfPrj.class, tjState, list, error);
    }

    public boolean loadXfjbTbById(String id, TaskXfjbTb tb, StringBuffer error) {
        return queryOne("tb_task_complaint", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    public boolean loadXfjbTbs(String prjId, int state, List<TaskXfjbTb> list, StringBuffer error) {
        return loadTbs("tb_task_complaint", TaskXfjbTb.class, prjId, state, list, error);
    }

    public boolean getXfjbTbs(String prjId, List<Integer> tjStates, List<TaskXfjbTb> list, StringBuffer error) {
        return loadTbs("tb_task_complaint", TaskXfjbTb.class, prjId, tjStates, list, error);
    }

    public int getXfjbPrjSize(StringBuffer error) {
        return count("tb_task_complaint_prj", null, null, error);
    }

    /* ------------------------------------------------------------------ 调查走访 */

    public boolean getDczfPrjById(String id, TaskDczfPrj prj, StringBuffer error) {
        return queryOne("tb_task_dczf_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean getDczfPrjByFromId(String fromId, TaskDczfPrj prj, StringBuffer error) {
        return queryOne("tb_task_dczf_prj", "f_fromid = ?", new String[]{fromId}, prj, error);
    }

    /** 分享来的调查走访任务是否已在库中 */
    public boolean checkDczfTaskByShareIdInDb(TaskDczfPrj prj, StringBuffer error) {
        // True when the project id is stored, or when another project carries the same non-empty
        // fromId, so a second share of one task is recognised.
        return exists("tb_task_dczf_prj", prj.getId(), error)
                || (!TextUtils.isEmpty(prj.getFromId()) && count("tb_task_dczf_prj", "f_fromid = ?", new String[]{prj.getFromId()}, error) > 0);
    }

    /** 项目状态由其图斑的调查状态得出 */
    public boolean loadPrjState(TaskDczfPrj prj, StringBuffer error) {
        // Example: 3 plots with 1 not surveyed gives in process, none not surveyed gives finished,
        // all 3 not surveyed gives not started. With no plots both counts are 0, so the state is
        // not started.
        int all = count("tb_task_dczf", "f_prjid = ?", new String[]{prj.getId()}, error);
        int wdc = count("tb_task_dczf", "f_prjid = ? and f_taskstate = 0", new String[]{prj.getId()}, error);
        if (all < 0 || wdc < 0)
            return false;
        prj.setState(wdc == all ? TaskPrj.STATE_NOT_START : (wdc == 0 ? TaskPrj.STATE_FINISH : TaskPrj.STATE_IN_PROCESS));
        return true;
    }

    public boolean isDczfNotStarted(StringBuffer error) {
        // True when no project has a state other than 0, including when there are none; a counting
        // error gives -1 and reads as false.
        return count("tb_task_dczf_prj", "f_state <> 0", null, error) == 0;
    }

    public boolean getDczfTbById(String id, TaskDczfTb tb, StringBuffer error) {
        return queryOne("tb_task_dczf", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    /** 项目的图斑（调查走访一个项目一个图斑） */
    public boolean getDczfTbsByPrjId(String prjId, TaskDczfTb tb, StringBuffer error) {
        return queryOne("tb_task_dczf", "f_prjid = ?", new String[]{prjId}, tb, error);
    }

    public boolean getDczfTbsFromDb(String prjId, List<TaskDczfTb> list, StringBuffer error) {
        // Every plot of the project, replacing list.
        return loadTbs("tb_task_dczf", TaskDczfTb.class, prjId, -1, list, error);
    }

    public boolean getDczfTbsFromDb(String prjId, int state, List<TaskDczfTb> list, StringBuffer error) {
        return loadTbs("tb_task_dczf", TaskDczfTb.class, prjId, state, list, error);
    }

    public int getDczfPrjs(List<TaskDczfPrj> list, FilterBean filter, List<BatchFilterBean> batches, String search, int limit, StringBuffer error) {
        // The batch filter becomes the base condition, so it joins the search and the panel words
        // with and.
        return loadPrjs("tb_task_dczf_prj", TaskDczfPrj.class, list, filter, search, limit, batchWhere(batches), error);
    }

    /** 待上传的建房落章房屋 */
    public boolean getDczfPrjs(int tjState, List<TaskJflzFw> list, StringBuffer error) {
        // This overload lists house rows of building landing for the upload page, unordered and
        // unpaged.
        return queryList("tb_app_task_jflz_fw", uploadWhere(tjState), null, null, -1, TaskJflzFw.class, list, error);
    }

    /** 批次筛选：选中的批次 */
    private static String batchWhere(List<BatchFilterBean> batches) {
        // Example: selected batches A1 and B2 give f_batch in ('A1','B2'). The values are quoted
        // by sqlEscapeString instead of bound, because the result becomes a base condition that
        // carries no arguments. A null list, or nothing selected, gives null: no batch filter.
        if (batches == null)
            return null;
        List<String> sel = new ArrayList<>();
        for (BatchFilterBean b : batches)
            if (b.isSelect() && !TextUtils.isEmpty(b.getBatch()))
                sel.add(android.database.DatabaseUtils.sqlEscapeString(b.getBatch()));
        return sel.isEmpty() ? null : "f_batch in (" + TextUtils.join(",", sel) + ")";
    }

    private boolean loadBatches(String table, String column, List<BatchFilterBean> list, StringBuffer error) {
        if (!checkDb(error))
            return false;
        Cursor c = null;
        try {
            // Distinct non-empty values sorted as text; each new bean starts unselected.
            c = db.rawQuery("select distinct " + column + " from " + table + " where " + column + " is not null and " + column + " <> '' order by " + column, null);
            // 筛选面板每次打开都读一遍批次，调用方复用同一个列表
            list.clear();
            while (c.moveToNext()) {
                list.add(new BatchFilterBean(c.getString(0), false));
            }
            return true;
        } catch (Exception ex) {
            onError("loadBatches", ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public boolean getDczfBatches(List<BatchFilterBean> list, StringBuffer error) {
        return loadBatches("tb_task_dczf_prj", "f_batch", list, error);
    }

    public boolean getBatchesForSeven(List<BatchFilterBean> list, StringBuffer error) {
        // Batches of building landing, taken from f_sjpc.
        return loadBatches("tb_app_task_jflz_prj", "f_sjpc", list, error);
    }

    public boolean getBatchesForMinus7(List<BatchFilterBean> list, StringBuffer error) {
        // Batches of business -7, also from f_sjpc.
        return loadBatches("tb_app_task_lzgd_prj", "f_sjpc", list, error);
    }

    public int getDczfPrjSize(StringBuffer error) {
        return count("tb_task_dczf_prj", null, null, error);
    }

    public int getXfDczfPrjSize(StringBuffer error) {
        // Projects issued by the office, origin ORI_GJXF.
        return count("tb_task_dczf_prj", "f_ori = ?", new String[]{String.valueOf(TaskPrj.ORI_GJXF)}, error);
    }

    public int getMyDczfPrjSize(StringBuffer error) {
        // Projects whose origin is ORI_XJXZ.
        return count("tb_task_dczf_prj", "f_ori = ?", new String[]{String.valueOf(TaskPrj.ORI_XJXZ)}, error);
    }

    /** 服务器删除的调查走访任务：删项目、图斑及多媒体 */
    public boolean deleteDczfWebInfo(List<String> prjIds, StringBuffer error) {
        // Each id goes through delPrjAndTbById with business 6; the first failure stops the loop.
        for (String id : prjIds)
            if (!delPrjAndTbById(id, "6", error))
                return false;
        return true;
    }

    public boolean handleDczfWebDeletes(List<String> prjIds, boolean deleteLocal, StringBuffer error) {
        return deleteDczfWebInfo(prjIds, error);
    }

    /* ------------------------------------------------------------------ 已落章固地(-7) */

    public boolean loadLzgdPrj(String id, TaskLzgdPrj prj, StringBuffer error) {
        return queryOne("tb_app_task_lzgd_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean loadLzgdTbMain(String prjId, TaskLzgdTb tb, StringBuffer error) {
        // Prefers the parcel marked main, otherwise takes any parcel of the project; false when
        // neither lookup finds one.
        return queryOne("tb_app_task_lzgd_zd", "f_prjid = ? and f_ismain = 1", new String[]{prjId}, tb, error)
                || queryOne("tb_app_task_lzgd_zd", "f_prjid = ?", new String[]{prjId}, tb, error);
    }

    public boolean getLzgdTbById(String id, TaskLzgdTb tb, StringBuffer error) {
        return queryOne("tb_app_task_lzgd_zd", BY_ID_OR_PRJ, new String[]{id, id}, tb, error);
    }

    public boolean getLzgdTbsByPrjIdFromDb(String prjId, List<TaskLzgdTb> list, StringBuffer error) {
        return loadTbs("tb_app_task_lzgd_zd", TaskLzgdTb.class, prjId, -1, list, error);
    }

    public int getLzgdTbsNotMainSize(String prjId, StringBuffer error) {
        // Rows whose f_ismain is NULL fail both = 1 and <> 1, so they are left out of this count.
        return count("tb_app_task_lzgd_zd", "f_prjid = ? and f_ismain <> 1", new String[]{prjId}, error);
    }

    public int queryLzgdPrjs(List<TaskLzgdPrj> list, FilterBean filter, List<BatchFilterBean> batches, String search, int limit, StringBuffer error) {
        // Batch filter on f_sjpc for this business.
        return loadPrjs("tb_app_task_lzgd_prj", TaskLzgdPrj.class, list, filter, search, limit, batchWhere(batches, "f_sjpc"), error);
    }

    private static String batchWhere(List<BatchFilterBean> batches, String column) {
        // Renames the column in the built clause: with a.f_sjpc the clause becomes a.f_sjpc in
        // ('A1').
        String w = batchWhere(batches);
        return w == null ? null : w.replace("f_batch", column);
    }

    /** 项目与主宗地一起 */
    public int loadLzgdBeans(List<TaskLzgdBean> list, FilterBean filter, List<BatchFilterBean> batches, String search, int limit, StringBuffer error) {
        List<TaskLzgdPrj> prjs = new ArrayList<>();
        // Pages the projects first, then attaches each project's main parcel; a bean whose project
        // has no parcel keeps no plot. Returns the number of projects read.
        int n = queryLzgdPrjs(prjs, filter, batches, search, limit, error);
        if (n < 0)
            return -1;
        for (TaskLzgdPrj prj : prjs) {
            TaskLzgdTb tb = new TaskLzgdTb();
            TaskLzgdBean bean = new TaskLzgdBean();
            bean.setPrj(prj);
            if (loadLzgdTbMain(prj.getId(), tb, error))
                bean.setTb(tb);
            list.add(bean);
        }
        return n;
    }

    public boolean loadLzgdBeans(int tjState, List<TaskLzgdPrj> list, StringBuffer error) {
        // Upload-page overload: only the projects, without parcels.
        return loadUploadPrjs("tb_app_task_lzgd_prj", TaskLzgdPrj.class, tjState, list, error);
    }

    public int getLzgdPrjSize(StringBuffer error) {
        return count("tb_app_task_lzgd_prj", null, null, error);
    }

    /** 我的：本人新增的项目（新增记 f_ismycreate，不记来源），与“我的”列出的相同 */
    public int getMyLzgdPrjSize(StringBuffer error) {
        return count("tb_app_task_lzgd_prj", "f_ismycreate = 1", null, error);
    }

    public int getXfLzgdPrjSize(StringBuffer error) {
        // Projects issued by the office.
        return count("tb_app_task_lzgd_prj", "f_ori = ?", new String[]{String.valueOf(TaskPrj.ORI_GJXF)}, error);
    }

    public boolean updateLzgdXzqdmsys(String prjId, String xzqdmsys, StringBuffer error) {
        // Stores the system district code on one landing project.
        return update("tb_app_task_lzgd_prj", "f_xzqdmsys", xzqdmsys, BY_ID, new String[]{prjId}, error);
    }

    /* ------------------------------------------------------------------ 建房落章(7) */

    public boolean getJflzPrjByPrjId(String id, TaskJflzPrj prj, StringBuffer error) {
        return queryOne("tb_app_task_jflz_prj", BY_ID, new String[]{id}, prj, error);
    }

    public boolean getJflzFwById(String id, TaskJflzFw fw, StringBuffer error) {
        // By house id, or by project id for one house of that project.
        return queryOne("tb_app_task_jflz_fw", BY_ID_OR_PRJ, new String[]{id, id}, fw, error);
    }

    public boolean getJflzFwMainByPrjId(String prjId, TaskJflzFw fw, StringBuffer error) {
        // Main house first, otherwise any house of the project.
        return queryOne("tb_app_task_jflz_fw", "f_prjid = ? and f_ismain = 1", new String[]{prjId}, fw, error)
                || queryOne("tb_app_task_jflz_fw", "f_prjid = ?", new String[]{prjId}, fw, error);
    }

    public boolean loadJflzFwsByPrjId(String prjId, List<TaskJflzFw> list, StringBuffer error) {
        return loadTbs("tb_app_task_jflz_fw", TaskJflzFw.class, prjId, -1, list, error);
    }

    public int getJflzFwsNotMainSize(String prjId, StringBuffer error) {
        // As with parcels, NULL f_ismain rows are left out of the count.
        return count("tb_app_task_jflz_fw", "f_prjid = ? and f_ismain <> 1", new String[]{prjId}, error);
    }

    public boolean loadEmptyXzqdmJflzPrjs(List<TaskJflzPrj> list, StringBuffer error) {
        // Projects still lacking a district code, NULL or empty, appended to list.
        return queryList("tb_app_task_jflz_prj", "f_xzqdm is null or f_xzqdm = ''", null, null, -1, TaskJflzPrj.class, list, error);
    }

    /**
     * 图斑(项目)与主房屋一起。clause 为调用方接在条件后的 SQL（房屋表别名 b，可带 Limit），
     * 项目表别名 a
     */
    public int loadJflzBeans(List<TaskJflzBean> list, FilterBean filter, List<BatchFilterBean> batches, String search, int limit,
                             String clause, StringBuffer error) {
        if (!checkDb(error))
            return -1;
        List<String> args = new ArrayList<>();
        // Project columns carry the alias a.; the panel words run against the project table, the
        // batch filter uses a.f_sjpc and own projects mean a.f_ismycreate = 1.
        String where = filterWhere(filter, "tb_app_task_jflz_prj", "a.", search, args, batchWhere(batches, "a.f_sjpc"), "a.f_ismycreate = 1");
        // The left join keeps projects without a main house; only a.* is selected, so house
        // columns never reach the beans here.
        String sql = "select a.* from tb_app_task_jflz_prj a left join tb_app_task_jflz_fw b on b.f_prjid = a.f_id and b.f_ismain = 1"
                + " where " + where + (clause == null ? "" : " " + clause);
        // When the caller's clause carries its own limit, no order or paging is added, since a
        // second limit would be invalid SQL. Example: page 1 without one appends order by
        // a.f_createtime desc limit 20,20.
        if (clause == null || !clause.toLowerCase(Locale.ROOT).contains("limit"))
            sql += " order by a.f_createtime desc" + (limit < 0 ? "" : " limit " + pageLimit(limit));
        Cursor c = null;
        int n = 0;
        try {
            c = db.rawQuery(sql, args.toArray(new String[0]));
            while (c.moveToNext()) {
                TaskJflzPrj prj = new TaskJflzPrj();
                fill(c, prj);
                TaskJflzBean bean = new TaskJflzBean();
                bean.setPrj(prj);
                list.add(bean);
                // n counts only the rows read by this call; the list may already hold earlier
                // pages.
                n++;
            }
        } catch (Exception ex) {
            onError("loadJflzBeans", ex, error);
            return -1;
        } finally {
            if (c != null)
                c.close();
        }
        // Houses are looked up after the cursor is closed, and beans that already have a house are
        // skipped.
        for (TaskJflzBean bean : list) {
            TaskJflzFw fw = new TaskJflzFw();
            if (bean.getTb() == null && getJflzFwMainByPrjId(bean.getPrj().getId(), fw, error))
                bean.setTb(fw);
        }
        return n;
    }

    public int getJflzPrjSize(StringBuffer error) {
        return count("tb_app_task_jflz_prj", null, null, error);
    }

    public int countJflzFw(StringBuffer error) {
        return count("tb_app_task_jflz_fw", null, null, error);
    }

    /** type 为“图斑”时数项目，“房屋”时数房屋 */
    public int countJflzTbs(TaskBiz biz, String type, StringBuffer error) {
        return "房屋".equals(type) ? countJflzFw(error) : getJflzPrjSize(error);
    }

    public boolean updateJflzFwChangeShape(int changeShape, String fwId, StringBuffer error) {
        return update("tb_app_task_jflz_fw", "f_changeshape", changeShape, BY_ID, new String[]{fwId}, error);
    }

    public boolean updateJflzPrjChangeShape(int changeShape, String prjId, StringBuffer error) {
        return update("tb_app_task_jflz_prj", "f_changeshape", changeShape, BY_ID, new String[]{prjId}, error);
    }

    public boolean updateJflzTbDcStateByFwId(int state, String fwId, StringBuffer error) {
        // The state is stored on the project: the house is loaded to learn its f_prjid, and a
        // missing house fails without writing.
        TaskJflzFw fw = new TaskJflzFw();
        if (!getJflzFwById(fwId, fw, error))
            return false;
        return update("tb_app_task_jflz_prj", "f_state", state, BY_ID, new String[]{fw.getPrjid()}, error);
    }

    public boolean updateJflzXzqdmAndFwzl(String prjId, String xzqdm, String xzqmc, String xzqdmsys, String fwzl, StringBuffer error) {
        // All four columns are written in one update; a null value is stored as NULL.
        ContentValues cv = new ContentValues();
        cv.put("f_xzqdm", xzqdm);
        cv.put("f_xzqmc", xzqmc);
        cv.put("f_xzqdmsys", xzqdmsys);
        cv.put("f_fwzl", fwzl);
        return update("tb_app_task_jflz_prj", cv, BY_ID, new String[]{prjId}, error);
    }

    /* ------------------------------------------------------------------ 多媒体 media */

    private boolean touchGallery(String galleryId, StringBuffer error) {
        // A gallery no table holds is not an error here: there is nothing to stamp.
        String table = findGalleryTable(galleryId, error);
        return table == null || update(table, "f_lastmodifytime", now(), BY_ID, new String[]{galleryId}, error);
    }

    /** 保存多媒体；updateTime 为 true 时同时更新图册的修改时间 */
    public boolean saveMedia(Media media, Gallery gallery, boolean updateTime, StringBuffer error) {
        // Links the media to the gallery before saving; without a gallery the media keeps whatever
        // gallery id it already has.
        if (gallery != null)
            media.setGalleryOrDailyTaskId(gallery.getId());
        if (!save("media", media, error))
            return false;
        // The 3D and fly columns are handled by their own stores once the media row is saved.
        new Media3DStore(context, db).save3DInfo(media);
        new Fly2DMediaStore(context, db).saveFlyInfo(media);
        // The gallery's modified time is stamped only when asked and when a gallery was given.
        return !updateTime || gallery == null || touchGallery(gallery.getId(), error);
    }

    public boolean saveMedia(Media media) {
        // Convenience form that discards the error text.
        return saveMedia(media, null, false, new StringBuffer());
    }

    /** 读出多媒体 id 已存的 3D 下载状态与大小到 media */
    public boolean saveMedia(String id, Media media) {
        return load3DMedia(id, media);
    }

    public void save3DMedia(Media media) {
        // Both 3D helpers do nothing when the database is closed, and load then reports false.
        if (checkDb(null))
            new Media3DStore(context, db).save3DInfo(media);
    }

    public boolean load3DMedia(String id, Media media) {
        return checkDb(null) && new Media3DStore(context, db).load3DInfo(id, media);
    }

    /** 无人机成果写入后的 2D/3D 附加信息 */
    public void handleMedia(Media media) {
        save3DMedia(media);
        if (checkDb(null))
            new Fly2DMediaStore(context, db).saveFlyInfo(media);
    }

    public boolean hasRecord(String mediaId) {
        // Errors read as no record.
        return exists("media", mediaId, null);
    }

    private boolean loadMedias(String where, String[] args, String orderBy, List<Media> list, StringBuffer error) {
        if (!checkDb(error))
            return false;
        Cursor c = null;
        try {
            // Builds Media directly instead of using queryList so the 3D and fly stores can read
            // their extra columns from the same cursor row.
            c = db.query("media", null, where, args, null, null, orderBy);
            Media3DStore store3D = new Media3DStore(context, db);
            Fly2DMediaStore storeFly = new Fly2DMediaStore(context, db);
            while (c.moveToNext()) {
                Media m = new Media();
                fill(c, m);
                store3D.readCursorInto3DInfo(c, m, error);
                storeFly.loadFlyInfo(c, m, error);
                list.add(m);
            }
            return true;
        } catch (Exception ex) {
            onError("loadMedias", ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public boolean getMediaListByGalleryIdFromDb(String galleryId, List<Media> list, StringBuffer error) {
        // All media of a gallery, oldest first, appended to list.
        return loadMedias("f_galleryid = ?", new String[]{galleryId}, "f_time asc", list, error);
    }

    /** type 小于等于 0 时不按类型过滤 */
    public boolean getMediaListByGalleryId(String galleryId, int type, SortType sortType, List<Media> list, StringBuffer error) {
        // Any sort type other than Asc or Desc leaves the order to SQLite.
        String orderBy = sortType == SortType.Asc ? "f_time asc" : (sortType == SortType.Desc ? "f_time desc" : null);
        if (type <= 0)
            return loadMedias("f_galleryid = ?", new String[]{galleryId}, orderBy, list, error);
        return loadMedias("f_galleryid = ? and f_type = ?", new String[]{galleryId, String.valueOf(type)}, orderBy, list, error);
    }

    public boolean getPhotoListByGalleryIdFromDb(String galleryId, List<Media> list, StringBuffer error) {
        // Type 1 only, oldest first.
        return getMediaListByGalleryId(galleryId, 1, SortType.Asc, list, error);
    }

    /** 没有该多媒体时 media 保持为空（id 为空）、仍然返回 true */
    public boolean getMediaByIdFromDb(String mediaId, String galleryId, Media media, StringBuffer error) {
        List<Media> list = new ArrayList<>();
        if (!loadMedias("f_id = ?", new String[]{mediaId}, null, list, error))
            return false;
        if (list.isEmpty())
            return true;
        Media m = list.get(0);
        // Fields are copied one by one into the caller's object instead of replacing it, because
        // the caller holds that reference.
        try {
            for (Field f : fieldsOf(Media.class))
                f.set(media, f.get(m));
        } catch (IllegalAccessException ex) {
            onError("getMediaByIdFromDb", ex, error);
            return false;
        }
        // The 3D information is read once more by id after the copy.
        new Media3DStore(context, db).load3DInfo(mediaId, media);
        return true;
    }

    public int getMediaSizeByGalleryIdFromDb(String galleryId, StringBuffer error) {
        return count("media", "f_galleryid = ?", new String[]{galleryId}, error);
    }

    public int countMediaByType(String galleryId, int type, StringBuffer error) {
        return count("media", "f_galleryid = ? and f_type = ?", new String[]{galleryId, String.valueOf(type)}, error);
    }

    /** 3D、2D 无人机等特殊多媒体 */
    public boolean hasSpecialMedia(String galleryId, StringBuffer error) {
        // Counts media of the two drone types, TYPE_3DTITLE and TYPE_2DFLY.
        return count("media", "f_galleryid = ? and f_type in (?, ?)",
                new String[]{galleryId, String.valueOf(Media.TYPE_3DTITLE), String.valueOf(Media.TYPE_2DFLY)}, error) > 0;
    }

    public boolean hasFlyResults(String galleryId, StringBuffer error) {
        return hasSpecialMedia(galleryId, error);
    }

    public boolean hasUnuploadedMedia(List<Gallery> galleries) {
        // Returns true as soon as one gallery has no media row; a counting error gives -1, not 0,
        // so it never makes the result true.
        for (Gallery g : galleries)
            if (count("media", "f_galleryid = ?", new String[]{g.getId()}, null) == 0)
                return true;
        return false;
    }

    public boolean deleteMedia(String mediaId, String galleryId, StringBuffer error) {
        return delete("media", "f_id = ?", new String[]{mediaId}, error);
    }

    public boolean deleteMediaByGalleryId(String galleryId, StringBuffer error) {
        return delete("media", "f_galleryid = ?", new String[]{galleryId}, error);
    }

    /** 删除多媒体；deleteFile 时删本地文件，updateTime 时更新图册修改时间 */
    public boolean deleteMediaById(String mediaId, Gallery gallery, String galleryId, boolean deleteFile, boolean updateTime, StringBuffer error) {
        Media media = new Media();
        // The row is read before it is deleted, since its local path is needed afterwards to
        // remove the file.
        boolean found = getMediaByIdFromDb(mediaId, galleryId, media, error);
        if (!delete("media", "f_id = ?", new String[]{mediaId}, error))
            return false;
        if (deleteFile && found && !TextUtils.isEmpty(media.getLocalPath()))
            new File(media.getLocalPath()).delete();
        // 随手拍的多媒体删除记入操作记录，随同步上传
        if (updateTime && count("basic", "f_id = ? and f_gallerytype = ?", new String[]{galleryId, String.valueOf(Gallery.GALLERY_TYPE_SNAP)}, error) > 0
                && !saveOperRecord(newRecord(3, OperRecord.OPER_TYPE_DELETE, mediaId, galleryId, now(), null), error))
            return false;
        // The gallery is stamped only after the operation record, when one is needed, was saved.
        return !updateTime || touchGallery(galleryId, error);
    }

    public boolean updateMediaLocaPathByID(String mediaId, String path, StringBuffer error) {
        return update("media", "f_localpath", path, "f_id = ?", new String[]{mediaId}, error);
    }

    public boolean updateMediaMark(String mediaId, boolean isMark, StringBuffer error) {
        // Stored as 1 or 0.
        return update("media", "f_ismark", isMark, "f_id = ?", new String[]{mediaId}, error);
    }

    public boolean updateGalleryMediaApply(String galleryId, boolean isApplied, StringBuffer error) {
        // Marks every media of the gallery at once.
        return update("media", "f_isapplied", isApplied, "f_galleryid = ?", new String[]{galleryId}, error);
    }

    /** 最近一次拍照/录像的时间写入 time */
    public boolean getLastPhotoOrVideosTime(String galleryId, StringBuffer time, StringBuffer error) {
        List<Media> list = new ArrayList<>();
        // Reads full media rows only to take the newest time; time is emptied first, so a gallery
        // without photos or videos leaves it empty.
        if (!loadMedias("f_galleryid = ? and f_type in (1, 2)", new String[]{galleryId}, "f_time desc", list, error))
            return false;
        time.setLength(0);
        if (!list.isEmpty())
            time.append(list.get(0).getTime());
        return true;
    }

    /** 项目最近一张照片的本地路径 */
    public boolean getTaskLastPic(String prjId, String bizId, Gallery gallery, StringBuffer error) {
        if (!checkDb(error))
            return false;
        Cursor c = null;
        try {
            // Joins media to the business's plots of the project, or to the plot with that id, and
            // takes the newest photo; gallery is left unchanged when there is none.
            c = db.rawQuery("select m.f_localpath from media m, " + tbTable(bizId) + " t where m.f_galleryid = t.f_id"
                    + " and (t.f_prjid = ? or t.f_id = ?) and m.f_type = 1 order by m.f_time desc limit 1", new String[]{prjId, prjId});
            if (c.moveToFirst())
                gallery.setLastPicPath(c.getString(0));
            return true;
        } catch (Exception ex) {
            onError("getTaskLastPic", ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** 图册的无人机成果目录登记为多媒体：GALLERY_DIR_PATH/fly/<galleryId> 下的文件 */
    public boolean importFile(String galleryId, StringBuffer error) {
        File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + "fly" + File.separator + galleryId);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing, which means there is nothing to
        // register.
        if (files == null)
            return true;
        for (File f : files) {
            // The file name is the media id, so a file registered earlier is skipped and a second
            // run adds nothing.
            if (exists("media", f.getName(), error))
                continue;
            Media m = new Media();
            m.setId(f.getName());
            m.setGalleryOrDailyTaskId(galleryId);
            m.setType(Media.TYPE_2DFLY);
            m.setLocalPath(f.getAbsolutePath());
            // The file's last-modified time in milliseconds becomes the media time.
            m.setTime(String.valueOf(f.lastModified()));
            if (!saveMedia(m, null, false, error))
                return false;
        }
        return true;
    }

    /** 服务器已没有无人机成果时，移除本地登记的成果 */
    public boolean exportFile(String galleryId, StringBuffer error) {
        // Only the rows are removed; the files stay on disk.
        return delete("media", "f_galleryid = ? and f_type = ?", new String[]{galleryId, String.valueOf(Media.TYPE_2DFLY)}, error);
    }

    /* ------------------------------------------------------------------ 图册 / 图斑 */

    public boolean saveOrUpdateGallery(Gallery gallery, boolean updateTime, StringBuffer error) {
        // The modified time is set on the bean before saving so it reaches the row.
        if (updateTime)
            gallery.setLastModifyTime(now());
        // A gallery already stored keeps its current table even if tableOf would choose another;
        // only a new gallery is placed by tableOf.
        String table = findGalleryTable(gallery.getId(), error);
        return save(table != null ? table : tableOf(gallery), gallery, error);
    }

    public boolean saveGallery(Gallery gallery, boolean updateTime, StringBuffer error) {
        return saveOrUpdateGallery(gallery, updateTime, error);
    }

    /** 按 id 读图册（随手拍或任意业务的图斑） */
    public boolean loadGallery(String id, Gallery gallery, StringBuffer error) {
        String table = findGalleryTable(id, error);
        // Finds the table first, then fills the caller's bean; false when absent.
        return table != null && queryOne(table, BY_ID, new String[]{id}, gallery, error);
    }

    public boolean fillGalleryFromDb(Gallery gallery, StringBuffer error) {
        return loadGallery(gallery.getId(), gallery, error);
    }

    public boolean loadYbrwTbById(String id, Gallery gallery, StringBuffer error) {
        // General-task plots only.
        return queryOne("tb_app_task", BY_ID, new String[]{id}, gallery, error);
    }

    public boolean getBizGalleryFromDb(String bizId, String prjId, String galleryId, Gallery gallery, StringBuffer error) {
        return queryOne(tbTable(bizId), BY_ID, new String[]{galleryId}, gallery, error);
    }

    public boolean hasGalleryInDb(String id, StringBuffer error) {
        // A lookup error also counts as absent.
        return findGalleryTable(id, error) != null;
    }

    /** 聊天里分享的随手拍：本地有 id 或 fromId 为 gallery.fromId 的一份（分享者自己的或接收的） */
    public boolean galleryExistsInDb(Gallery gallery, StringBuffer error) {
        return count("basic", "f_fromid = ? or f_id = ?", new String[]{gallery.getFromId(), gallery.getFromId()}, error) > 0;
    }

    public boolean loadGalleryByCloudId(String cloudId, Gallery gallery, StringBuffer error) {
        // 调用方（云查询详情）传 requestId；未找到时也返回 true，gallery 的 id 为空
        int n = count("basic", "f_requestid = ?", new String[]{cloudId}, error);
        // Example: no match gives true with the bean unchanged; a counting error gives -1 and
        // false; one or more matches fill the bean from one of them.
        return n == 0 || n > 0 && queryOne("basic", "f_requestid = ?", new String[]{cloudId}, gallery, error);
    }

    public String loadGalleryIdByServerId(String serverId, StringBuffer error) {
        // Empty text when no snap has that server id.
        Gallery g = queryFirst("basic", "f_serverid = ?", new String[]{serverId}, null, Gallery.class, error);
        return g == null ? "" : g.getId();
    }

    /** 分享的图册：按 fromId 找本地的一份（接收的 fromId，或分享者自己的 id） */
    public boolean getGalleryByShareIdInDb(Gallery gallery, StringBuffer error) {
        // An empty fromId skips the lookup and returns false.
        return !TextUtils.isEmpty(gallery.getFromId())
                && queryOne("basic", "f_fromid = ? or f_id = ?", new String[]{gallery.getFromId(), gallery.getFromId()}, gallery, error);
    }

    public int getGallerySize(StringBuffer error) {
        // Every row of basic; getGalleryName uses it as the running number.
        return count("basic", null, null, error);
    }

    /** 删除图册及其多媒体（随手拍或图斑） */
    public boolean deleteGalleryByID(String id, StringBuffer error) {
        String table = findGalleryTable(id, error);
        // Nothing to delete counts as success.
        if (table == null)
            return true;
        // The gallery's 3D and fly records go first, then its media rows, then the gallery row.
        new Media3DStore(context, db).deleteMediaInfos(id, error);
        new Fly2DMediaStore(context, db).deleteFlyInfos(id, error);
        return delete("media", "f_galleryid = ?", new String[]{id}, error) && delete(table, BY_ID, new String[]{id}, error);
    }

    /** 删除图册及其多媒体和操作记录 */
    public boolean delGalleryWithRecords(String id, StringBuffer error) {
        // Records about the gallery itself or about its media, whose parent is the gallery, are
        // removed after the gallery.
        return deleteGalleryByID(id, error) && delete("tb_oper_record", "f_objid = ? or f_parentobjid = ?", new String[]{id, id}, error);
    }

    /** 删除图册下的一个多媒体 */
    public boolean delGalleryChild(String mediaId, String galleryId, StringBuffer error) {
        return deleteMedia(mediaId, galleryId, error);
    }

    private boolean updateGalleryColumn(String id, String column, Object value, StringBuffer error) {
        // Shared by the flag setters below: false when no table holds the id.
        String table = findGalleryTable(id, error);
        return table != null && update(table, column, value, BY_ID, new String[]{id}, error);
    }

    public boolean updateLastModifyTimeByID(String bizId, String id, String time, StringBuffer error) {
        String table = findGalleryTable(id, error);
        // Unlike updateGalleryColumn, a missing gallery counts as success here.
        return table == null || update(table, "f_lastmodifytime", time, BY_ID, new String[]{id}, error);
    }

    public boolean updateIsApply(String id, boolean isApply, StringBuffer error) {
        return updateGalleryColumn(id, "f_isapply", isApply, error);
    }

    public boolean updateIsCollect(String id, boolean isCollect, StringBuffer error) {
        return updateGalleryColumn(id, "f_iscollect", isCollect, error);
    }

    public boolean updateIsDrawShapeById(String id, boolean isDrawShape, StringBuffer error) {
        return updateGalleryColumn(id, "f_isdrawshape", isDrawShape, error);
    }

    public boolean updateChangeFlag(String id, boolean changed, StringBuffer error) {
        // Stored as 1 or 0 in f_changeshape.
        return updateGalleryColumn(id, "f_changeshape", changed ? 1 : 0, error);
    }

    public boolean setGalleryModified(String id, boolean modified, StringBuffer error) {
        // Inverse flag: modified true writes f_issyn 0, marking the gallery unsynced so
        // unsyncedRecords and getNewGalleries pick it up.
        return updateGalleryColumn(id, "f_issyn", !modified, error);
    }

    public boolean setGalleryUploaded(String id, boolean uploaded, StringBuffer error) {
        return updateGalleryColumn(id, "f_isuploaded", uploaded, error);
    }

    public boolean updateSyncState(String id, boolean isSyn, StringBuffer error) {
        return updateGalleryColumn(id, "f_issyn", isSyn, error);
    }

    public boolean updateGalleryRequestId(String id, String requestId, StringBuffer error) {
        return updateGalleryColumn(id, "f_requestid", requestId, error);
    }

    public boolean updateGalleryTaskState(String id, int state, StringBuffer error) {
        return updateGalleryColumn(id, "f_taskstate", state, error);
    }

    /** 同步后记下服务器时间 */
    public boolean updateGalleryFromSyn(String synTime, String id, StringBuffer error) {
        ContentValues cv = new ContentValues();
        // Stores the server time and marks the gallery synced in one update; false when no table
        // has it.
        cv.put("f_syntime", synTime);
        cv.put("f_issyn", 1);
        String table = findGalleryTable(id, error);
        return table != null && update(table, cv, BY_ID, new String[]{id}, error);
    }

    /** 多媒体已上传到的服务器类型 */
    public boolean getGalleryUploadTypes(String galleryId, List<Integer> types, StringBuffer error) {
        if (!checkDb(error))
            return false;
        Cursor c = null;
        try {
            c = db.rawQuery("select distinct f_type from tb_upload_record where f_id = ?", new String[]{galleryId});
            // Each type is added once, also skipping types the caller's list already holds.
            while (c.moveToNext())
                if (!types.contains(c.getInt(0)))
                    types.add(c.getInt(0));
            return true;
        } catch (Exception ex) {
            onError("getGalleryUploadTypes", ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public boolean insertUploadRecord(UploadRecordBean record, StringBuffer error) {
        if (!checkDb(error))
            return false;
        try {
            // A plain insert: the table has no primary key, so every call adds a row, even for the
            // same gallery and type.
            return db.insert("tb_upload_record", null, toValues("tb_upload_record", record)) != -1;
        } catch (Exception ex) {
            onError("insertUploadRecord", ex, error);
            return false;
        }
    }

    /** 项目图斑列表：state 为任务状态，search 按名称 */
    public int loadGalleries(String prjId, SortType sortType, TaskState state, String search, int limit, List<Gallery> list, StringBuffer error) {
        String table = null;
        // The plot table is the first one holding any plot of the project; a project with no plots
        // returns 0 and leaves list untouched.
        for (String t : TB_TABLES)
            if (count(t, "f_prjid = ?", new String[]{prjId}, error) > 0) {
                table = t;
                break;
            }
        if (table == null)
            return 0;
        List<String> args = new ArrayList<>();
        args.add(prjId);
        String where = "f_prjid = ?";
        if (state != null && state.getState() != TaskPrj.STATE_ALL) {
            where += " and f_taskstate = ?";
            args.add(String.valueOf(state.getState()));
        }
        // The search text matches either the name or the plot number.
        if (!TextUtils.isEmpty(search)) {
            where += " and (f_name like ? or f_tbbh like ?)";
            args.add("%" + search + "%");
            args.add("%" + search + "%");
        }
        // Sorted by last change; other sort types leave the order to SQLite.
        String orderBy = sortType == SortType.Asc ? "f_lastmodifytime asc" : (sortType == SortType.Desc ? "f_lastmodifytime desc" : null);
        if (limit == 0) // 第一页：列表重新装（一般任务的列表刷新时复用同一个列表）
            list.clear();
        int before = list.size();
        // limit is a page index, and the bean class comes from the table found, so
        // business-specific plots keep their subclass.
        if (!queryList(table, where, args.toArray(new String[0]), orderBy, pageLimit(limit), tbClass(bizOfTable(table)), list, error))
            return -1;
        return list.size() - before;
    }

    public boolean loadBizGallerys(TaskBiz biz, int state, List<Gallery> list, StringBuffer error) {
        String bizId = biz.getId();
        // A negative state or STATE_ALL lists every plot of the business, latest change first,
        // appended to list.
        boolean all = state < 0 || state == TaskPrj.STATE_ALL;
        return queryList(tbTable(bizId), all ? null : "f_taskstate = ?", all ? null : new String[]{String.valueOf(state)},
                "f_lastmodifytime desc", -1, tbClass(bizId), list, error);
    }

    public int getTaskNumByState(TaskBiz biz, int state, StringBuffer error) {
        // STATE_ALL counts every plot of the business; any other value counts plots with that
        // f_taskstate.
        if (state == TaskPrj.STATE_ALL)
            return count(tbTable(biz.getId()), null, null, error);
        return count(tbTable(biz.getId()), "f_taskstate = ?", new String[]{String.valueOf(state)}, error);
    }

    /**
     * Type codes for the paged snap list; any other value lists all of basic.
     */
    public static final int QUERY_TYPE_SHARE = 1006;
    public static final int QUERY_TYPE_TASK = 1007;
    public static final int QUERY_TYPE_MY = 1008;
    /**
     * Rows per page for pageLimit and the paged snap list.
     */
    private static final int PAGE_SIZE = 20;
    /** 快拍类型（SnapTypeActivity）中有名的各类，筛选面板各有一词 */
    private static final String[] SNAP_TYPES = {"实地调研", "检查督导", "农房审批", "批后监管", "耕地保护", "整治项目跟踪",
            "土地违法巡查", "矿山违法巡查", "地质灾害隐患点巡查", "测量标志点巡查"};

    /** 随手拍列表；onlyCollect 时只取已收藏的 */
    public boolean queryGalleries(List<Gallery> list, FilterBean filter, boolean onlyCollect, StringBuffer error) {
        // Unpaged and appended to list, sorted by the filter's field or by latest change.
        return queryList("basic", onlyCollect ? "f_iscollect = 1" : null, null, order(filter, "f_lastmodifytime desc"), -1, Gallery.class, list, error);
    }

    /**
     * 分页的随手拍列表（每页 20 条，page 从 0 开始）。type：1008 我的、1007 任务、1006 分享，其余为全部；
     * isCollect 为 true 时只取已收藏的。返回本页条数，出错返回 -1
     */
    public int queryGalleries(int type, List<Gallery> list, FilterBean filter, String search, Boolean isCollect, int page, StringBuffer error) {
        List<String> args = new ArrayList<>();
        // The type decides both the table and the first condition: mine and share test
        // f_gallerytype in basic, while task reads tb_app_task rows of business 1.
        StringBuilder where = new StringBuilder("1 = 1");
        if (type == QUERY_TYPE_MY) // 本人的随手拍（相机新建的不记 f_ismycreate）
            where.append(" and f_gallerytype = ").append(Gallery.GALLERY_TYPE_SNAP);
        else if (type == QUERY_TYPE_SHARE)
            where.append(" and f_gallerytype = ").append(Gallery.GALLERY_TYPE_SHARE);
        else if (type == QUERY_TYPE_TASK) // 一般任务的图斑（勾绘页存进一般任务图斑表的随手拍不算）
            where.append(" and f_bizid = '1'");
        if (!TextUtils.isEmpty(search)) { // 行的标题：随手拍的名称，任务照片的图斑编号
            where.append(type == QUERY_TYPE_TASK ? " and f_tbbh like ?" : " and f_galleryname like ?");
            args.add("%" + search + "%");
        }
        // A null isCollect is treated like false.
        if (isCollect != null && isCollect)
            where.append(" and f_iscollect = 1");
        if (filter != null && filter.getFilters() != null) {
            // 筛选面板选中的词：提交状态、来源、类别（任务页为任务名称），同组任一满足，各组同时满足
            List<String> apply = new ArrayList<>(), from = new ArrayList<>(), kinds = new ArrayList<>();
            // Each word lands in one of three groups, and a word not recognised as a state or a
            // source is taken as a kind.
            for (String f : filter.getFilters()) {
                // Example: 已提交, 我的 and 农房审批 give and (f_isapply = 1) and (f_gallerytype = snap
                // type) and (f_type = ?) with 农房审批 bound.
                if ("已提交".equals(f)) apply.add("f_isapply = 1");
                else if ("未提交".equals(f)) apply.add("ifnull(f_isapply, 0) = 0");
                else if ("我的".equals(f)) from.add("f_gallerytype = " + Gallery.GALLERY_TYPE_SNAP);
                else if ("分享".equals(f)) from.add("f_gallerytype = " + Gallery.GALLERY_TYPE_SHARE);
                else if ("其他".equals(f) && type != QUERY_TYPE_TASK) {
                    // 其他：快拍类型不是所列各类的（SnapTypeActivity 存的是所填的词，不是“其他”）
                    kinds.add("(f_type <> '' and f_type not in (" + TextUtils.join(",", java.util.Collections.nCopies(SNAP_TYPES.length, "?")) + "))");
                    // 其他 binds all ten named kinds, so any non-empty kind outside that list
                    // matches; a NULL or empty kind never does.
                    args.addAll(java.util.Arrays.asList(SNAP_TYPES));
                } else {
                    // On the task page a kind word is a project name, matched through the
                    // general-task projects.
                    kinds.add(type == QUERY_TYPE_TASK ? "f_prjid in (select f_id from tb_app_task_prj where f_name = ?)" : "f_type = ?");
                    args.add(f);
                }
            }
            // Only the search and the kinds group bind values, and both come in clause order, so
            // placeholders meet their values in order.
            for (List<String> group : java.util.Arrays.asList(apply, from, kinds))
                if (!group.isEmpty())
                    where.append(" and (").append(TextUtils.join(" or ", group)).append(")");
        }
        // The database check comes after the clause is built, so a closed database still returns
        // -1 before any query.
        if (!checkDb(error))
            return -1;
        Cursor c = null;
        try {
            // 任务照片是一般任务的图斑（任务图册 908，在一般任务图斑表），其任务名称是所属项目的名称
            c = db.query(type == QUERY_TYPE_TASK ? "tb_app_task" : "basic", null, where.toString(), args.toArray(new String[0]), null, null,
                    order(filter, "f_lastmodifytime desc"), (Math.max(page, 0) * PAGE_SIZE) + "," + PAGE_SIZE);
            int n = 0;
            if (page <= 0)
                list.clear(); // the first page replaces the caller's list
            while (c.moveToNext()) {
                Gallery g = new Gallery();
                fill(c, g);
                if (type == QUERY_TYPE_TASK)
                    g.setGalleryType(GALLERY_TYPE_TASK); // 如 DailyTaskPrjTbDetailMgr 打开一般任务图斑
                List<Media> pics = new ArrayList<>(); // 预览图：最近一张照片
                // One extra query for each row lacking a stored preview path, taking the newest
                // photo's path; a failure there only leaves the preview empty.
                if (TextUtils.isEmpty(g.getLastPicPath()) && loadMedias("f_galleryid = ? and f_type = 1", new String[]{g.getId()}, "f_time desc", pics, error) && !pics.isEmpty())
                    g.setLastPicPath(pics.get(0).getLocalPath());
                list.add(g);
                n++;
            }
            // Returns only this page's count; earlier pages stay in the list.
            return n;
        } catch (Exception ex) {
            onError("queryGalleries", ex, error);
            return -1;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** 所有任务名称（任务照片所列一般任务图斑的项目）：names 换成这些名称 */
    public boolean getAllTaskNames(List<TaskNameBean> names, StringBuffer error) {
        names.clear();
        List<TaskPrj> prjs = new ArrayList<>();
        // General-task projects, newest first, each turned into an unselected name with its id and
        // task type 1.
        if (!queryList(PRJ_TABLES[0], null, null, "f_createtime desc", -1, TaskPrj.class, prjs, error))
            return false;
        for (TaskPrj p : prjs)
            names.add(new TaskNameBean(false, p.getPrjName(), p.getId(), Integer.parseInt(BIZ_IDS[0])));
        return true;
    }

    /* ------------------------------------------------------------------ 默认名称 */

    /** 所在行政区名加序号，如“某某村05号”；count 为 -1 时只有行政区名（调用方自己加序号） */
    private boolean defaultName(SurveyApp app, double lon, double lat, int count, StringBuffer name, StringBuffer error) {
        // Any count below -1 is refused.
        if (count < -1)
            return false;
        StringBuffer region = new StringBuffer();
        // The region name comes from SurveyLogic.getRegionNameFromServer, and its failure fails
        // this call.
        if (!app.getSurveyLogic().getRegionNameFromServer(lon, lat, region, error))
            return false;
        name.setLength(0);
        // Example: count 11 gives the region plus 12号, one above the count and padded to two
        // digits; -1 adds nothing.
        name.append(region).append(count < 0 ? "" : String.format(Locale.getDefault(), "%02d号", count + 1));
        return true;
    }

    public boolean getGalleryName(SurveyApp app, double lon, double lat, StringBuffer name, StringBuffer error) {
        // The count is the number of snaps already in basic; if counting fails it is -1 and the
        // name carries no number.
        return defaultName(app, lon, lat, getGallerySize(error), name, error);
    }

    /** 信访举报项目名称的前段：调用方在后面加上信访举报项目数的序号和“号” */
    public boolean getDefaultPrjName(SurveyApp app, double lon, double lat, StringBuffer name, StringBuffer error) {
        // Both of these return the region name alone.
        return defaultName(app, lon, lat, -1, name, error);
    }

    public boolean getDefaultXfjbName(SurveyApp app, double lon, double lat, StringBuffer name, StringBuffer error) {
        return defaultName(app, lon, lat, -1, name, error);
    }

    /**
     * name 在业务 bizId 中已有时加序号，结果写入 out；excludeId 为自己的 id。
     * bizId 为空时 name 是随手拍的名称，为 "1" 时是一般任务图斑的编号，其余为项目名称
     */
    public boolean buildUniqueName(StringBuffer out, String name, String bizId, String excludeId, StringBuffer error) {
        // An empty bizId checks snap names in basic, "1" checks plot numbers in tb_app_task, and
        // any other id checks project names in that business's project table.
        String table = TextUtils.isEmpty(bizId) ? "basic" : "1".equals(bizId) ? "tb_app_task" : prjTable(bizId);
        String column = TextUtils.isEmpty(bizId) ? "f_galleryname" : "1".equals(bizId) ? "f_tbbh" : "f_name";
        String candidate = name;
        // Example: with A and A(1) taken, i = 1 tries A(1) and i = 2 finds A(2) free; each suffix
        // builds on the original name, never on an earlier candidate.
        for (int i = 1; ; i++) {
            // excludeId leaves the row being renamed out, so keeping its own name is not a clash.
            int n = excludeId == null ? count(table, column + " = ?", new String[]{candidate}, error)
                    : count(table, column + " = ? and f_id <> ?", new String[]{candidate, excludeId}, error);
            // A counting error ends the loop with false rather than retrying forever.
            if (n < 0)
                return false;
            if (n == 0)
                break;
            candidate = name + "(" + i + ")";
        }
        out.setLength(0);
        out.append(candidate);
        return true;
    }

    /* ------------------------------------------------------------------ 随手拍同步与操作记录 */

    public boolean saveOperRecord(OperRecord record, StringBuffer error) {
        // A new record gets a random UUID so save inserts it.
        if (TextUtils.isEmpty(record.getId()))
            record.setId(UUID.randomUUID().toString());
        return save("tb_oper_record", record, error);
    }

    public boolean getOperRecords(String objId, List<OperRecord> list, StringBuffer error) {
        // Stored records for the object or its children, oldest first, followed by records built
        // on the fly when the object is an unsynced snap.
        return queryList("tb_oper_record", "f_objid = ? or f_parentobjid = ?", new String[]{objId, objId}, "f_opertime asc", -1, OperRecord.class, list, error)
                && unsyncedRecords("f_id = ? and f_gallerytype = ? and ifnull(f_issyn, 0) = 0", new String[]{objId, String.valueOf(Gallery.GALLERY_TYPE_SNAP)}, list, error);
    }

    /** 图册(1)删除操作(3)的记录；多媒体的删除随同步云盘上传 */
    public boolean loadDeletedGalleryRecords(List<OperRecord> list, StringBuffer error) {
        return queryList("tb_oper_record", "f_opertype = 3 and f_objtype = 1", null, "f_opertime asc", -1, OperRecord.class, list, error);
    }

    public boolean delGalleryOperRecordFromDb(String objId, StringBuffer error) {
        // Only records whose object is this id; records of its media stay.
        return delete("tb_oper_record", "f_objid = ?", new String[]{objId}, error);
    }

    /** 本地操作记录；其后是未同步的随手拍的记录，随增量同步上传 */
    public boolean queryOperRecords(List<OperRecord> list, StringBuffer error) {
        // Every stored record, then records built for all unsynced snaps; the built ones are only
        // added to list, not saved here.
        return queryList("tb_oper_record", null, null, "f_opertime asc", -1, OperRecord.class, list, error)
                && unsyncedRecords("f_gallerytype = ? and ifnull(f_issyn, 0) = 0", new String[]{String.valueOf(Gallery.GALLERY_TYPE_SNAP)}, list, error);
    }

    /** 未同步的随手拍：尚未上传过的新增记录，上传过又修改了的编辑记录，及其尚未上传（未标记 applied）的有文件的多媒体的新增记录 */
    private boolean unsyncedRecords(String where, String[] args, List<OperRecord> list, StringBuffer error) {
        List<Gallery> news = new ArrayList<>();
        // Galleries matching where, oldest first.
        if (!queryList("basic", where, args, "f_createtime asc", -1, Gallery.class, news, error))
            return false;
        for (Gallery g : news) {
            // A gallery counts as having reached the server when it has a server id or either
            // upload flag is set, which makes its record a modify instead of an add.
            boolean wentUp = !TextUtils.isEmpty(g.getServerId()) || g.isUploaded() || g.isApply();
            // Object type 1 is the gallery, with its operation JSON as data and its last change as
            // time.
            list.add(newRecord(1, wentUp ? OperRecord.OPER_TYPE_MODIFY : OperRecord.OPER_TYPE_ADD, g.getId(), "", g.getLastModifyTime(), g.getOperJsonString()));
            List<Media> medias = new ArrayList<>();
            if (!getMediaListByGalleryIdFromDb(g.getId(), medias, error))
                return false;
            // Only media not yet applied whose file still exists get an add record of object type
            // 3, parented to the gallery and stamped with the gallery's time.
            for (Media m : medias)
                if (!m.isApplied() && !TextUtils.isEmpty(m.getLocalPath()) && new File(m.getLocalPath()).exists())
                    list.add(newRecord(3, OperRecord.OPER_TYPE_ADD, m.getId(), g.getId(), g.getLastModifyTime(), null));
        }
        return true;
    }

    private static OperRecord newRecord(int objType, int operType, String objId, String parentId, String time, String data) {
        // Each call makes a fresh UUID, so records built twice get different ids; the origin is
        // always 1.
        OperRecord r = new OperRecord();
        r.setId(UUID.randomUUID().toString());
        r.setObjType(objType);
        r.setOperType(operType);
        r.setOperOri(1);
        r.setObjId(objId);
        r.setParentObjId(parentId);
        r.setOperTime(time);
        r.setData(data);
        return r;
    }

    public boolean updateOperState(String recordId, String objId, int operType, long time, StringBuffer error) {
        ContentValues cv = new ContentValues();
        cv.put("f_opertype", operType);
        cv.put("f_opertime", String.valueOf(time));
        // Matches by record id or by object id, so every record of that object gets the same type
        // and time.
        return update("tb_oper_record", cv, "f_id = ? or f_objid = ?", new String[]{recordId, objId}, error);
    }

    /** 服务器操作记录中的图册数据写入本地；recordId 不为空时，本地那条较早的更新记录随之作废 */
    public boolean insertGalleryByOperRecordInTx(OperRecordNetBean record, String recordId, StringBuffer error) {
        try {
            Gallery gallery = record.getGallery();
            if (gallery == null) {
                error.append("操作记录数据为空");
                return false;
            }
            // The record's object id becomes the server id and its time the sync time, and the
            // gallery is marked synced so getNewGalleries does not offer it for upload.
            gallery.setServerId(record.getObjid());
            gallery.setSynTime(record.getOpttime());
            gallery.setSyn(true);
            // The local record is deleted only after the gallery is saved; a null or empty
            // recordId skips it.
            return save("basic", gallery, error)
                    && (TextUtils.isEmpty(recordId) || delete("tb_oper_record", "f_id = ?", new String[]{recordId}, error));
        } catch (Exception ex) {
            onError("insertGalleryByOperRecord", ex, error);
            return false;
        }
    }

    public boolean insertGalleryByOperRecord(OperRecordNetBean record, StringBuffer error) {
        return insertGalleryByOperRecordInTx(record, null, error);
    }

    public boolean updateGalleryFromRecord(OperRecordNetBean record, String recordId, StringBuffer error) {
        return insertGalleryByOperRecordInTx(record, recordId, error);
    }

    /** 操作记录中的多媒体写入其图册 */
    public boolean insertGalleryChildByOperRecord(OperRecordNetBean record, StringBuffer error) {
        try {
            // The data JSON is parsed twice: once into Media and once as a generic object to read
            // the duration key.
            Media media = JSON.parseObject(record.getData(), Media.class);
            if (media == null) {
                error.append("操作记录数据为空");
                return false;
            }
            // Missing links come from the record: the media id from objid and the gallery from
            // parentobjid when present.
            if (TextUtils.isEmpty(media.getId()))
                media.setId(record.getObjid());
            if (!TextUtils.isEmpty(record.getParentobjid()))
                media.setGalleryOrDailyTaskId(record.getParentobjid());
            media.setTimeLength(JSON.parseObject(record.getData()).getIntValue("mediatimelength")); // the record names it mediatimelength
            // Saved through saveMedia, so the 3D and fly stores also see it.
            return saveMedia(media, null, false, error);
        } catch (Exception ex) {
            onError("insertGalleryChildByOperRecord", ex, error);
            return false;
        }
    }

    /** 本地已有该随手拍、且其修改时间晚于服务器时间时需要上传 */
    public boolean isNeedUpload(String galleryId, String serverTime, StringBuffer error) {
        Gallery local = new Gallery();
        // False when the gallery is not stored or cannot be read.
        if (!hasGalleryInDb(galleryId, error) || !loadGallery(galleryId, local, error))
            return false;
        String localTime = local.getLastModifyTime();
        try {
            // Example: local 2000 against server 1000 gives true; if either time is not a number,
            // any difference counts as needing upload.
            return Long.parseLong(localTime) > Long.parseLong(serverTime);
        } catch (NumberFormatException ex) {
            return !TextUtils.equals(serverTime, localTime);
        }
    }

    /** 本地新建、尚未同步到服务器的随手拍，追加到 localList */
    public boolean getNewGalleries(List<RowsBean> localList, List<RowsBean> serverRows, StringBuffer error) {
        List<Gallery> galleries = new ArrayList<>();
        // Candidates are all unsynced rows of basic, and a gallery whose id the server already
        // lists is skipped.
        if (!queryList("basic", "f_issyn is null or f_issyn = 0", null, "f_createtime asc", -1, Gallery.class, galleries, error))
            return false;
        Set<String> serverIds = new HashSet<>();
        for (RowsBean r : serverRows)
            serverIds.add(r.getId());
        for (Gallery g : galleries) {
            if (serverIds.contains(g.getId()))
                continue;
            // The gallery is converted through a JSON round trip, so only fields with matching
            // JSON names carry over into the row.
            RowsBean row = JSON.parseObject(JSON.toJSONString(g), RowsBean.class);
            row.setNeedUpload(true);
            localList.add(row);
        }
        return true;
    }

    /** 服务器的随手拍写入本地，gallery 返回写入的数据 */
    public boolean saveSyncGallery(RowsBean row, Gallery gallery, StringBuffer error) {
        try {
            // The row becomes a Gallery through JSON, then every persisted field is copied into
            // the caller's object before the server values below override.
            Gallery g = JSON.parseObject(JSON.toJSONString(row), Gallery.class);
            for (Field f : fieldsOf(Gallery.class))
                f.set(gallery, f.get(g));
            // The server id, creation time, modified time from the row's time and the name from
            // its heading replace what the JSON copy set.
            gallery.setServerId(row.getId());
            gallery.setCreatTime(row.getCreatetime());
            gallery.setLastModifyTime(String.valueOf(row.getTime()));
            gallery.setGalleryName(row.getHeading());
            gallery.setSyn(true);
            // Media are saved before the gallery row, each linked to the gallery's id; a failed
            // media save returns before the gallery is written.
            if (row.getList() != null)
                for (RowsBean.ListBean item : row.getList()) {
                    Media media = JSON.parseObject(JSON.toJSONString(item), Media.class);
                    media.setGalleryOrDailyTaskId(gallery.getId());
                    media.setTimeLength(item.getMediatimelength()); // the row names it mediatimelength
                    if (!save("media", media, error))
                        return false;
                }
            return save("basic", gallery, error);
        } catch (Exception ex) {
            onError("saveSyncGallery", ex, error);
            return false;
        }
    }

    /** 每个图册的同步时间；synTime 返回上次同步云盘记下的服务器同步时间（未同步过为空） */
    public boolean loadSynTimes(StringBuffer synTime, HashMap<String, String> times, StringBuffer error) {
        List<Gallery> list = new ArrayList<>();
        if (!queryList("basic", null, null, null, -1, Gallery.class, list, error))
            return false;
        // A gallery without a sync time maps to empty text.
        for (Gallery g : list)
            times.put(g.getId(), g.getSynTime() == null ? "" : g.getSynTime());
        synTime.setLength(0);
        Cursor c = null;
        try {
            // The overall time is the marker row written by delPrjWithRecords; it stays empty when
            // never written or NULL.
            c = db.rawQuery("select f_syntime from tb_syn_time where f_id = ?", new String[]{"gallery"});
            if (c.moveToFirst() && !c.isNull(0))
                synTime.append(c.getString(0));
            return true;
        } catch (Exception ex) {
            onError("loadSynTimes", ex, error);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** 图册的同步时间（不早于上次同步云盘的时间），详情同步从服务器取此后的操作记录 */
    public boolean loadSyncData(StringBuffer data, String galleryId, StringBuffer error) {
        Gallery g = new Gallery();
        StringBuffer last = new StringBuffer();
        if (!loadGallery(galleryId, g, error) || !loadSynTimes(last, new HashMap<String, String>(), error))
            return false;
        String own = g.getSynTime() == null ? "" : g.getSynTime();
        data.setLength(0);
        // Takes the later of the two by text comparison; an empty own time yields the overall
        // time.
        data.append(own.compareTo(last.toString()) > 0 ? own : last.toString());
        return true;
    }

    /* ------------------------------------------------------------------ 任务图层配置 */

    public boolean saveTaskLayerConfig(TaskLayerConfig config, StringBuffer error) {
        if (!checkDb(error))
            return false;
        try {
            // Done by hand because the table is keyed by f_taskid and has no f_id column, which
            // save relies on.
            ContentValues cv = toValues("tb_task_layer_config", config);
            // Update first, insert when no row has this task id.
            if (db.update("tb_task_layer_config", cv, "f_taskid = ?", new String[]{config.getTaskId()}) > 0)
                return true;
            return db.insert("tb_task_layer_config", null, cv) != -1;
        } catch (Exception ex) {
            onError("saveTaskLayerConfig", ex, error);
            return false;
        }
    }

    public boolean fillTaskLayerConfig(TaskLayerConfig config, StringBuffer error) {
        // False when no configuration is stored for the task; the bean then keeps its values.
        return queryOne("tb_task_layer_config", "f_taskid = ?", new String[]{config.getTaskId()}, config, error);
    }

    /* ------------------------------------------------------------------ 旧版本数据 */

    /** 旧版本把一般任务的图斑也存在 basic 表中（f_prjid 为已有的一般任务项目） */
    private static final String OLD_TASK_GALLERY = "f_prjid in (select f_id from tb_app_task_prj)";

    public boolean hasOldTaskGallery(StringBuffer error) {
        // True when basic still holds a row whose project is a general-task project.
        return count("basic", OLD_TASK_GALLERY, null, error) > 0;
    }

    /** 把 basic 中属于一般任务项目的图斑移到一般任务图斑表 */
    public boolean migrateOldTaskGalleries(StringBuffer error) {
        List<Gallery> list = new ArrayList<>();
        // Rows are read before the transaction; each is written to tb_app_task as a task gallery
        // of business 1, then removed from basic.
        if (!queryList("basic", OLD_TASK_GALLERY, null, null, -1, Gallery.class, list, error))
            return false;
        db.beginTransaction();
        try {
            for (Gallery g : list) {
                g.setBizid("1");
                g.setGalleryType(GALLERY_TYPE_TASK);
                // Returning false inside the transaction rolls back every move made so far.
                if (!save("tb_app_task", g, error) || !delete("basic", BY_ID, new String[]{g.getId()}, error))
                    return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /* ------------------------------------------------------------------ 导入服务器下发的任务包（SQLite 文件） */

    private Set<String> attachedColumns(String table) {
        Set<String> cols = new HashSet<>();
        // Works only while the package is attached as pkg; a table missing from the package yields
        // an empty set.
        Cursor c = db.rawQuery("PRAGMA pkg.table_info(" + table + ")", null);
        try {
            while (c.moveToNext())
                cols.add(c.getString(1).toLowerCase(Locale.ROOT));
        } finally {
            c.close();
        }
        return cols;
    }

    /** 把任务包中 from 表的行按同名列复制到本地 to 表，返回复制的 f_id */
    private List<String> copyTable(String from, String to, List<String> replaced) {
        List<String> ids = new ArrayList<>();
        Set<String> src = attachedColumns(from);
        // A source table that is missing or has no f_id copies nothing.
        if (src.isEmpty() || !src.contains("f_id"))
            return ids;
        List<String> cols = new ArrayList<>();
        // Only columns both tables have are copied, in the local table's order.
        for (String col : columns(to))
            if (src.contains(col))
                cols.add(col);
        Cursor c = db.rawQuery("select f_id from pkg." + from, null);
        try {
            while (c.moveToNext())
                ids.add(c.getString(0));
        } finally {
            c.close();
        }
        // replaced must be filled before the insert, while existing rows can still be told apart
        // from new ones.
        for (String id : ids)
            if (replaced != null && exists(to, id, null))
                replaced.add(id);
        String colList = TextUtils.join(", ", cols);
        // insert or replace removes a conflicting row and inserts the new one, so local columns
        // the package lacks come back NULL instead of being kept as save would keep them.
        db.execSQL("insert or replace into main." + to + " (" + colList + ") select " + colList + " from pkg." + from);
        return ids;
    }

    /**
     * 导入业务 bizIds 的任务包：项目表与图斑表按同名列复制（媒体表一并复制）。
     * prjIds 返回导入的项目 id，types 返回含项目的业务名称（地图的任务图层按业务名称刷新），bizs 返回这些业务的 id，
     * replaced 返回被覆盖的已有项目，galleries 返回导入后的图斑。
     */
    private boolean importPackage(String path, String[] bizIds, List<String> replaced, List<String> types, List<String> bizs,
                                  List<String> prjIds, List<Gallery> galleries, StringBuffer error) {
        if (!checkDb(error))
            return false;
        // A missing file is reported with its path.
        if (!new File(path).exists()) {
            error.append("任务包不存在：").append(path);
            return false;
        }
        boolean attached = false;
        try {
            // The package is attached before the transaction begins and detached after it ends,
            // since SQLite refuses attach and detach inside a transaction.
            db.execSQL("attach database ? as pkg", new Object[]{path});
            attached = true;
            db.beginTransaction();
            try {
                for (String bizId : bizIds) {
                    String prjTable = prjTable(bizId);
                    String tbTable = tbTable(bizId);
                    // 建房落章包沿用落章固地的表名
                    String srcPrj = attachedColumns(prjTable).isEmpty() && "7".equals(bizId) ? "tb_app_task_lzgd_prj" : prjTable;
                    String srcTb = attachedColumns(tbTable).isEmpty() && "7".equals(bizId) ? "tb_app_task_lzgd_zd" : tbTable;
                    List<String> prjs = copyTable(srcPrj, prjTable, replaced);
                    if (prjIds != null) prjIds.addAll(prjs);
                    // A business is reported only when at least one project came in; its name
                    // comes from tb_biz, so a business missing there adds no name.
                    if (!prjs.isEmpty()) {
                        TaskBiz biz = getTaskBizById(bizId, error);
                        if (types != null && biz != null) types.add(biz.getName());
                        if (bizs != null) bizs.add(bizId);
                    }
                    // Each copied plot is read back from the local table with the business's bean
                    // class.
                    for (String id : copyTable(srcTb, tbTable, null)) {
                        Gallery g = tbClass(bizId).newInstance();
                        if (galleries != null && queryOne(tbTable, BY_ID, new String[]{id}, g, error))
                            galleries.add(g);
                    }
                }
                // Media are copied once, after all businesses.
                copyTable("media", "media", null);
                // Any exception before this point skips setTransactionSuccessful, so
                // endTransaction rolls back every table copied in this call.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception ex) {
            onError("importPackage", ex, error);
            return false;
        } finally {
            // A failed detach is ignored so it does not change the result already decided.
            if (attached) {
                try {
                    db.execSQL("detach database pkg");
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean importDczfTask(String path, List<String> deleteList, List<String> typeList, List<String> prjList,
                                  List<Gallery> galleries, StringBuffer error) {
        // Business 6 only; deleteList receives ids of projects that already existed and were
        // overwritten.
        return importPackage(path, new String[]{"6"}, deleteList, typeList, null, prjList, galleries, error);
    }

    public boolean importLzgdDb(String path, List<String> deleteList, List<String> typeList, List<String> prjList,
                                List<Gallery> galleries, StringBuffer error) {
        // Business -7 only, with the same lists.
        return importPackage(path, new String[]{"-7"}, deleteList, typeList, null, prjList, galleries, error);
    }

    public boolean importJflzTask(String path, List<String> deleteList, List<String> typeList, List<String> prjList,
                                  List<Gallery> galleries, StringBuffer error) {
        // Business 7 only; a package without building-landing tables is read from the landing
        // tables.
        return importPackage(path, new String[]{"7"}, deleteList, typeList, null, prjList, galleries, error);
    }

    /**
     * 消息中的任务包：先删除撤回的任务 revokeIds，再导入包中各业务的数据；bizIds 返回包含数据的业务
     */
    public boolean importDailyTask(String path, String origType, String origId, List<String> revokeIds, List<String> prjIds,
                                   List<String> types, List<String> bizIds, List<Gallery> galleries, StringBuffer error) {
        if (revokeIds != null) {
            // Revoked projects are removed first from whichever project table holds them, with
            // their plots and media; an id found in no table is skipped.
            for (String id : revokeIds) {
                String table = findPrjTable(id, error);
                if (table != null && !delPrjAndTbById(id, bizOfTable(table), error))
                    return false;
            }
        }
        // Then every business is imported; overwritten ids are not collected here.
        return importPackage(path, BIZ_IDS, null, types, bizIds, prjIds, galleries, error);
    }

    public boolean importDczfFile(String path, String origType, String origId, List<String> revokeIds, List<String> prjIds,
                                  List<String> types, List<String> bizIds, List<Object> galleries, StringBuffer error) {
        // Same as importDailyTask, gathering plots in a typed list first and adding them to the
        // caller's List<Object> only on success.
        List<Gallery> list = new ArrayList<>();
        if (!importDailyTask(path, origType, origId, revokeIds, prjIds, types, bizIds, list, error))
            return false;
        galleries.addAll(list);
        return true;
    }
}

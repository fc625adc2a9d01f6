-- wyjz.db (wyjz/db/MissionDbManager): outdoor-evidence tasks (layertype), their missions (parcels),
-- and the encrypted media of each mission (Media; Media_Copy holds the edits until saved).
-- Media and Media_Copy must keep the same columns in the same order ("insert into Media_Copy
-- select * from media").
CREATE TABLE layertype (code NVARCHAR2 PRIMARY KEY, name NVARCHAR2, LoadTime NVARCHAR2,
  SubmitTime NVARCHAR2, var1 NVARCHAR2, startTime NVARCHAR2, endTime NVARCHAR2, requirement NVARCHAR2);
CREATE TABLE Mission (f_id NVARCHAR2 PRIMARY KEY, f_layerType_code NVARCHAR2, f_tbbh NVARCHAR2,
  f_tbybh NVARCHAR2, f_tblx NVARCHAR2, f_isMyTask INT, f_state INT, f_isApply INT, f_xzqdm NVARCHAR2,
  f_xzqmc NVARCHAR2, f_xzb NVARCHAR2, f_yzb NVARCHAR2, f_tbmj DOUBLE, f_bzsm NVARCHAR2,
  f_nydlbm NVARCHAR2, f_wydlbm NVARCHAR2, f_tz NVARCHAR2, f_sx NVARCHAR2, f_tbjtUrl NVARCHAR2,
  f_isMyCreate INT, f_cjxzqdm NVARCHAR2, f_cjxzqmc NVARCHAR2, f_sfzyjbnt NVARCHAR2, f_sfba NVARCHAR2,
  f_gzqlxdm NVARCHAR2, f_shape NVARCHAR2, f_loadStatus INT, f_wyjg NVARCHAR2, f_wylx NVARCHAR2,
  f_wyrddl NVARCHAR2, f_tbyzx INT, f_sfjz INT, f_wjzlx NVARCHAR2, f_wybz NVARCHAR2, f_dcbz NVARCHAR2,
  f_bghqsdwmc NVARCHAR2, f_bghqsxz NVARCHAR2, f_tbbj NVARCHAR2, f_bjshape NVARCHAR2, f_wyjl NVARCHAR2,
  f_gdlx INT, f_gdxhbz NVARCHAR2, f_czcbz NVARCHAR2, f_xxtbkd NVARCHAR2, f_jzsm NVARCHAR2);
CREATE TABLE Media (ID NVARCHAR2, Jcbh NVARCHAR2, Jctbid NVARCHAR2, AreaCode NVARCHAR2, Type INT,
  UpdateTime NVARCHAR2, Angle DOUBLE, Lon DOUBLE, Lat DOUBLE, SubType INT, MediaIndex INT,
  MediaData BLOB, MediaDataMini BLOB, VideoPath NVARCHAR2, VideoFlag NVARCHAR2, checkcode NVARCHAR2,
  videoInfo NVARCHAR2);
CREATE TABLE Media_Copy (ID NVARCHAR2, Jcbh NVARCHAR2, Jctbid NVARCHAR2, AreaCode NVARCHAR2, Type INT,
  UpdateTime NVARCHAR2, Angle DOUBLE, Lon DOUBLE, Lat DOUBLE, SubType INT, MediaIndex INT,
  MediaData BLOB, MediaDataMini BLOB, VideoPath NVARCHAR2, VideoFlag NVARCHAR2, checkcode NVARCHAR2,
  videoInfo NVARCHAR2);

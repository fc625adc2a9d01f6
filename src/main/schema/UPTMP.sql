-- UPTMP.db (wyjz/db/UploadDb): the upload package of outdoor-evidence missions, POSTed to
-- /jctb/uploadTb.action. IsSuccess: 0 not uploaded, 1 file sent, 2 done.
CREATE TABLE Mission (f_id NVARCHAR2 PRIMARY KEY, f_xzqdm NVARCHAR2, f_xzqmc NVARCHAR2, f_xzb DOUBLE,
  f_yzb DOUBLE, f_tbmj DOUBLE, f_tbbh NVARCHAR2, f_jkbsm NVARCHAR2, f_layerType_code NVARCHAR2,
  f_isMyCreate INT, f_wyjl NVARCHAR2, f_wyjg NVARCHAR2, f_wylx NVARCHAR2, f_shape BLOB);
CREATE TABLE Media (ID NVARCHAR2 PRIMARY KEY, Jcbh NVARCHAR2, Jctbid NVARCHAR2, Type INT,
  UpdateTime NVARCHAR2, Angle DOUBLE, Lon DOUBLE, Lat DOUBLE, AreaCode NVARCHAR2, SubType INT,
  MediaIndex INT, PhotoPath NVARCHAR2, IsSuccess INT, layerType NVARCHAR2, checkcode NVARCHAR2,
  VideoInfo NVARCHAR2);

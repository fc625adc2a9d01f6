-- Schema of assets/user.db (opened by app/UserDbManager); the tables start empty.
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE SysCfg (CfgName NVARCHAR2 PRIMARY KEY, CfgVal NVARCHAR2);
CREATE TABLE personArea (CountyCode NVARCHAR2, CountyName NVARCHAR2, isCurrent INTEGER(4),
  longitude DOUBLE, latitude DOUBLE, offsetX DOUBLE, offsetY DOUBLE, version NVARCHAR2, DataUrl NVARCHAR2,
  LoadTime NVARCHAR2, SubmitTime NVARCHAR2, mbtileVersion NVARCHAR2, mbtileUrl NVARCHAR2,
  mbtileLoadingVersion NVARCHAR2, mbtileLength LARGEINT, mbtileFinishedLength LARGEINT,
  tbjtVersion NVARCHAR2, tbjtUrl NVARCHAR2, tbjtLoadingVersion NVARCHAR2, tbjtLength LARGEINT,
  tbjtFinishedLength LARGEINT);
CREATE TABLE areacode (ProvinceCode NVARCHAR2, ProvinceName NVARCHAR2, CityCode NVARCHAR2, CityName NVARCHAR2,
  CountyCode NVARCHAR2, CountyName NVARCHAR2);
CREATE TABLE Message (ID NVARCHAR2 PRIMARY KEY, title NVARCHAR2, content NVARCHAR2, isNew INTEGER(4),
  type INTEGER(4), time NVARCHAR2, AreaCode NVARCHAR2, action INTEGER(4), data NVARCHAR2, isHandled INTEGER(4),
  taskOriginType INTEGER(4), taskOriginId NVARCHAR2, bizId NVARCHAR2, isUpdateData INTEGER(4));
CREATE TABLE video (video_id NVARCHAR2, content NVARCHAR2, xzqdm NVARCHAR2, startTime NVARCHAR2, endTime NVARCHAR2, status INTEGER(4));
CREATE TABLE repository (id NVARCHAR2, name NVARCHAR2, type INTEGER(4), urlpath NVARCHAR2,
  localepath NVARCHAR2, serveredittime NVARCHAR2, desc NVARCHAR2, localeedittime NVARCHAR2, filelength LARGEINT);
CREATE TABLE Image_Source (code NVARCHAR2, name NVARCHAR2);
CREATE TABLE Landgrade_Label (landgrade NVARCHAR2, label NVARCHAR2);
CREATE TABLE mission (f_xzqdm NVARCHAR2, f_version INTEGER);

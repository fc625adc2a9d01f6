-- interest.db: 收藏点分组与收藏点（InterestDbManager）。分组以名称关联，默认分组名为空串。
CREATE TABLE interestGroup (id TEXT, groupname TEXT, creatTime TEXT);
CREATE TABLE interestPoint (id TEXT, name TEXT, groupname TEXT, lat REAL, lon REAL, creatTime TEXT, cityName TEXT, cityCode TEXT, f_drawIndex INT);

-- poi.db: POI 搜索历史（PoiHistoryDb）。f_type 1 为输入提示（带 f_poiID/f_point/f_typecode），0 为关键字。
CREATE TABLE poi_history (name TEXT, time TEXT, f_type INTEGER(4) DEFAULT 0, f_poiID varchar, f_point varchar, f_typecode varchar);

-- galleryLog.db (gallery/db/GalleryLogger): one row per logged gallery database action.
CREATE TABLE log (f_id NVARCHAR2, f_time NVARCHAR2, f_action NVARCHAR2, f_sql NVARCHAR2);

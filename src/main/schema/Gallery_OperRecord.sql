-- Gallery_OperRecord.db (gallery/db/OperRecordDatabase): the local operation records of snaps that
-- the sync uploads (/sync/uploadSync.action).
CREATE TABLE operrecord (f_id NVARCHAR2 PRIMARY KEY, f_objtype INT, f_objid NVARCHAR2,
  f_parentobjid NVARCHAR2, f_opttime NVARCHAR2, f_optuserid NVARCHAR2, f_optori NVARCHAR2,
  f_opttype INT, f_data NVARCHAR2);

-- chat.db (workmate/db/ChatDbManager): one "basic" row per conversation, its messages in "Message"
-- (Message.basicId = basic.id). Newer columns are also added by ChatDbManager's ALTERs.
CREATE TABLE basic (id NVARCHAR2 PRIMARY KEY, chatid NVARCHAR2, name NVARCHAR2, time NVARCHAR2, type INT,
  topTime NVARCHAR2, isIgnoreNotify INT, iconUrl NVARCHAR2);
CREATE TABLE Message (id NVARCHAR2 PRIMARY KEY, basicId NVARCHAR2, userid NVARCHAR2, username NVARCHAR2,
  content NVARCHAR2, isNew INT, usertype INT, type INT, time NVARCHAR2, isshowtime INT, shareType INT,
  shareJson NVARCHAR2, isSaveShare INT, f_shareId NVARCHAR2, shareAcceptedId NVARCHAR2, f_contentType INT,
  f_imageUrl NVARCHAR2, f_timeLength NVARCHAR2, f_localPath NVARCHAR2, f_fileMD5 NVARCHAR2,
  widthHeight NVARCHAR2, iconUrl NVARCHAR2, isRead INT);

-- Schema of assets/help.db (opened by help/QuestionDbManager); the tables start empty.
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE help (help_id NVARCHAR2, desc NVARCHAR2, phone_model NVARCHAR2, android_version NVARCHAR2,
  serious NVARCHAR2, phone_num NVARCHAR2);
CREATE TABLE answer (question_id NVARCHAR2, time NVARCHAR2, content NVARCHAR2, username NVARCHAR2);
CREATE TABLE media (question_id NVARCHAR2, media BLOB);

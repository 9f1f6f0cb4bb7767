-- The loader's schema on MariaDB, the stand-in for Oracle.
-- The loader's tables live in database jloader (db.name=jloader); each Oracle package is a
-- database of its own holding the package's routines over those tables.
-- Load into a fresh server or after dropping these databases:  mariadb < src/main/sql/jloader.sql

CREATE DATABASE jloader;
CREATE DATABASE JLOADER_PDO;
CREATE DATABASE JLOADER_UTIL;
USE jloader;

-- PDO record types and 3GPP counter groups (by version): the table each loads and how
CREATE TABLE jloader_pdo_record_type (
  record_type      VARCHAR(64) NOT NULL,
  version_name     VARCHAR(64),
  table_name       VARCHAR(64),
  post_load_proc   VARCHAR(128),
  max_batch_count  INT DEFAULT 100,
  date_format      VARCHAR(64),
  key_columns      VARCHAR(512),
  post_load_trace  CHAR(1) DEFAULT 'N',
  dn_print_class   VARCHAR(256),
  dn_rewrite_func  VARCHAR(128),
  jloader_table_id INT NOT NULL AUTO_INCREMENT UNIQUE
);

-- the tables of each counter group of a version (CounterGroupMappingDAO)
CREATE VIEW jloader_pdo_config_v AS
  SELECT version_name, table_name AS real_table, record_type, table_name, post_load_proc,
         max_batch_count, date_format, key_columns, post_load_trace, dn_print_class,
         dn_rewrite_func, jloader_table_id
    FROM jloader_pdo_record_type;

-- the columns of each counter group's tables: counter_name is a counter of the group, or
-- :fdn, :tstamp, :<attribute>, or $<SQL value>
CREATE TABLE jloader_colmap_tv (
  version_name VARCHAR(64) NOT NULL,
  record_type  VARCHAR(64) NOT NULL,
  table_name   VARCHAR(64),
  column_name  VARCHAR(64),
  counter_name VARCHAR(128) NOT NULL,
  data_type    VARCHAR(16),
  data_scale   INT DEFAULT 0,
  array_index  INT,
  accumulator  CHAR(1) DEFAULT 'N',
  reset_test   CHAR(1) DEFAULT 'N',
  bit_size     INT DEFAULT 0
);

-- one row per loaded file (file-decode-class FileDecodeDAO, procedure JLOADER_UTIL.ADD_FILE_LOAD_EVENT)
CREATE TABLE jloader_file_load_event (
  load_tstamp  DATETIME,
  file_status  VARCHAR(16),
  file_name    VARCHAR(512),
  file_dir     VARCHAR(512),
  file_type    VARCHAR(64),
  source_host  VARCHAR(128),
  source_dir   VARCHAR(512),
  source_user  VARCHAR(64),
  file_tstamp  DATETIME,
  record_count INT
);

-- one row per table column of each record type, in column order (MultiHeaderStreamProcessor)
CREATE VIEW jloader_pdo_colmap_vw AS
  SELECT r.record_type, c.column_name AS counter_name
    FROM jloader_pdo_record_type r
    JOIN information_schema.columns c
      ON c.table_schema = 'jloader' AND c.table_name = r.table_name
   ORDER BY r.record_type, c.ordinal_position;

-- attribute values of the entry being loaded (JLOADER_UTIL)
CREATE TABLE jloader_attribute_value (
  entry_name      VARCHAR(512) NOT NULL,
  attribute_name  VARCHAR(128) NOT NULL,
  attribute_value VARCHAR(512)
);

-- network element list of the entry being loaded (processor property ne-list-file)
CREATE TABLE JLOADER_NE_LIST_TMP (
  NE_NAME VARCHAR(64),
  NE_ID   VARCHAR(64)
);

-- the traffic tables that Difftool compares: time series tables of summary 0
CREATE TABLE wmd_dict_table (
  table_name     VARCHAR(64) NOT NULL,
  is_time_series CHAR(1) DEFAULT 'Y',
  summary_id     INT DEFAULT 0
);

DELIMITER //

CREATE PROCEDURE JLOADER_PDO.GET_PDO_RECORD(IN p_record_type VARCHAR(64), OUT p_cursor INT)
BEGIN
  -- MariaDB has no cursor parameter: the row comes back as the call's result set
  SELECT record_type, version_name, table_name, post_load_proc, max_batch_count, date_format,
         key_columns, post_load_trace
    FROM jloader.jloader_pdo_record_type
   WHERE record_type = p_record_type;
END//

CREATE PROCEDURE JLOADER_PDO.ADD_PDO_RECORD(IN p_record_type VARCHAR(64), IN p_table_name VARCHAR(64),
    IN p_post_load_proc VARCHAR(128), IN p_max_batch_count INT, IN p_date_format VARCHAR(64),
    IN p_key_columns VARCHAR(512), IN p_post_load_trace CHAR(1))
BEGIN
  INSERT INTO jloader.jloader_pdo_record_type (record_type, table_name, post_load_proc,
      max_batch_count, date_format, key_columns, post_load_trace)
    VALUES (p_record_type, p_table_name, p_post_load_proc, p_max_batch_count, p_date_format,
      p_key_columns, p_post_load_trace);
END//

CREATE PROCEDURE JLOADER_UTIL.ADD_ATTRIBUTE_VALUE(IN p_entry VARCHAR(512), IN p_name VARCHAR(128),
    IN p_value VARCHAR(512))
BEGIN
  INSERT INTO jloader.jloader_attribute_value VALUES (p_entry, p_name, p_value);
END//

CREATE FUNCTION JLOADER_UTIL.GET_ATTRIBUTE_VALUE(p_entry VARCHAR(512), p_name VARCHAR(128))
    RETURNS VARCHAR(512) READS SQL DATA
BEGIN
  RETURN (SELECT MAX(attribute_value) FROM jloader.jloader_attribute_value
           WHERE entry_name = p_entry AND attribute_name = p_name);
END//

CREATE PROCEDURE JLOADER_UTIL.PURGE_ATTRIBUTE_VALUES()
BEGIN
  DELETE FROM jloader.jloader_attribute_value;
END//

CREATE PROCEDURE JLOADER_UTIL.ADD_FILE_LOAD_EVENT(IN p_load_tstamp DATETIME, IN p_status VARCHAR(16),
    IN p_file_name VARCHAR(512), IN p_file_dir VARCHAR(512), IN p_file_type VARCHAR(64),
    IN p_source_host VARCHAR(128), IN p_source_dir VARCHAR(512), IN p_source_user VARCHAR(64),
    IN p_file_tstamp DATETIME, IN p_record_count INT)
BEGIN
  INSERT INTO jloader.jloader_file_load_event VALUES (p_load_tstamp, p_status, p_file_name,
      p_file_dir, p_file_type, p_source_host, p_source_dir, p_source_user, p_file_tstamp, p_record_count);
END//

DELIMITER ;

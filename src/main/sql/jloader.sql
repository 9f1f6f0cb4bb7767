-- The loader's schema on MariaDB, the stand-in for Oracle.
-- The loader's tables live in database jloader (db.name=jloader); each Oracle package is a
-- database of its own holding the package's routines over those tables.
-- Load into a fresh server or after dropping these databases:  mariadb < src/main/sql/jloader.sql

CREATE DATABASE jloader;
CREATE DATABASE JLOADER_PDO;
CREATE DATABASE JLOADER_UTIL;
USE jloader;

-- PDO record types: the table each record type loads and how
CREATE TABLE jloader_pdo_record_type (
  record_type     VARCHAR(64) NOT NULL,
  version_name    VARCHAR(64),
  table_name      VARCHAR(64) NOT NULL,
  post_load_proc  VARCHAR(128),
  max_batch_count INT DEFAULT 100,
  date_format     VARCHAR(64),
  key_columns     VARCHAR(512),
  post_load_trace CHAR(1) DEFAULT 'N'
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

DELIMITER ;

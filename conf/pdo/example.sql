-- Sample tables, record types and post-load procedures of the PDO example (README).
-- Load after the schema:  mariadb jloader < conf/pdo/example.sql

CREATE TABLE pdo_cell (
  CELL_ID  VARCHAR(32),
  TSTAMP   DATETIME,
  ATTEMPTS INT,
  RATE     DECIMAL(10,2)
);

CREATE TABLE pdo_site (
  SITE_ID VARCHAR(32),
  TSTAMP  DATETIME,
  ALARMS  INT
);

-- what the post-load procedures saw
CREATE TABLE pdo_load_log (
  entry_name VARCHAR(512),
  table_name VARCHAR(64),
  row_count  INT,
  site       VARCHAR(64)
);

INSERT INTO jloader_pdo_record_type (record_type, table_name, post_load_proc, max_batch_count, date_format, key_columns)
  VALUES ('CELL', 'pdo_cell', 'pdo_count_rows', 100, 'yyyy-MM-dd HH:mm', 'CELL_ID,TSTAMP'),
         ('SITE', 'pdo_site', 'pdo_count_rows', 100, 'yyyy-MM-dd HH:mm', NULL);

DELIMITER //

-- per table: counts the table's rows
CREATE PROCEDURE pdo_count_rows(IN p_entry VARCHAR(512), IN p_table VARCHAR(64),
    OUT p_status INT, OUT p_message VARCHAR(512))
BEGIN
  SET @pdo_entry = p_entry;
  SET @pdo_table = p_table;
  SET @pdo_sql = CONCAT('INSERT INTO pdo_load_log (entry_name, table_name, row_count) ',
                        'SELECT ?, ?, COUNT(*) FROM ', p_table);
  PREPARE pdo_stmt FROM @pdo_sql;
  EXECUTE pdo_stmt USING @pdo_entry, @pdo_table;
  DEALLOCATE PREPARE pdo_stmt;
  SET p_status = 0;
  SET p_message = 'counted';
END//

-- per file: records the entry's site attribute, stored through JLOADER_UTIL
CREATE PROCEDURE pdo_file_loaded(IN p_entry VARCHAR(512), OUT p_status INT, OUT p_message VARCHAR(512))
BEGIN
  INSERT INTO pdo_load_log (entry_name, site)
    VALUES (p_entry, JLOADER_UTIL.GET_ATTRIBUTE_VALUE(p_entry, 'site'));
  SET p_status = 0;
  SET p_message = 'file loaded';
END//

DELIMITER ;

-- Sample tables, counter group mappings and post-load procedures of the 3GPP XML example (README).
-- Load after the schema:  mariadb jloader < conf/xml/example.sql

CREATE TABLE xml_cell (
  FDN        VARCHAR(256),
  TSTAMP     DATETIME,
  GP         INT,
  PMATTEMPTS INT,
  PMFAIL0    INT,
  PMFAIL1    INT
);

CREATE TABLE xml_rnc (
  FDN    VARCHAR(256),
  TSTAMP DATETIME,
  PMLOAD INT
);

-- what the post-load procedures saw
CREATE TABLE xml_load_log (
  load_ref  VARCHAR(512),
  row_count INT
);

-- counter groups UtranCell and RncFunction of version V1 (BasicVersionNameDetector) and of
-- ERC.RANOS.P5MD (RanosVersionDetector); the file header's group jloader.core.Global has no table
INSERT INTO jloader_pdo_record_type (record_type, version_name, table_name, post_load_proc, date_format, dn_print_class)
  VALUES ('jloader.core.Global', 'V1', NULL, NULL, NULL, NULL),
         ('jloader.core.Global', 'ERC.RANOS.P5MD', NULL, NULL, NULL, NULL),
         ('UtranCell', 'V1', 'xml_cell', 'xml_table_loaded', NULL, 'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter'),
         ('RncFunction', 'V1', 'xml_rnc', 'xml_table_loaded', NULL, 'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter'),
         ('UtranCell', 'ERC.RANOS.P5MD', 'xml_cell', 'xml_table_loaded', NULL, 'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter'),
         ('RncFunction', 'ERC.RANOS.P5MD', 'xml_rnc', 'xml_table_loaded', NULL, 'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');

INSERT INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, array_index, accumulator)
  SELECT v.version_name, c.record_type, c.table_name, c.column_name, c.counter_name, c.data_type, c.array_index, c.accumulator
    FROM (SELECT 'V1' AS version_name UNION ALL SELECT 'ERC.RANOS.P5MD') v,
         (SELECT 'UtranCell' AS record_type, 'xml_cell' AS table_name, 'FDN' AS column_name, ':fdn' AS counter_name, 'VARCHAR2' AS data_type, NULL AS array_index, 'N' AS accumulator
          UNION ALL SELECT 'UtranCell', 'xml_cell', 'TSTAMP', ':tstamp', 'DATE', NULL, 'N'
          UNION ALL SELECT 'UtranCell', 'xml_cell', 'GP', ':granularityPeriod', 'NUMBER', NULL, 'N'
          UNION ALL SELECT 'UtranCell', 'xml_cell', 'PMATTEMPTS', 'pmAttempts', 'NUMBER', NULL, 'Y'
          UNION ALL SELECT 'UtranCell', 'xml_cell', 'PMFAIL0', 'pmFail', 'NUMBER', 0, 'N'
          UNION ALL SELECT 'UtranCell', 'xml_cell', 'PMFAIL1', 'pmFail', 'NUMBER', 1, 'N'
          UNION ALL SELECT 'RncFunction', 'xml_rnc', 'FDN', ':fdn', 'VARCHAR2', NULL, 'N'
          UNION ALL SELECT 'RncFunction', 'xml_rnc', 'TSTAMP', ':tstamp', 'DATE', NULL, 'N'
          UNION ALL SELECT 'RncFunction', 'xml_rnc', 'PMLOAD', 'pmLoad', 'NUMBER', NULL, 'N') c;

DELIMITER //

-- per table: p_ref is version_table_group
CREATE PROCEDURE xml_table_loaded(IN p_ref VARCHAR(512))
BEGIN
  INSERT INTO xml_load_log VALUES (p_ref, NULL);
END//

-- per file
CREATE PROCEDURE xml_file_loaded(IN p_archive VARCHAR(512), OUT p_status INT, OUT p_message VARCHAR(512))
BEGIN
  INSERT INTO xml_load_log SELECT p_archive, COUNT(*) FROM xml_cell;
  SET p_status = 0;
  SET p_message = 'file loaded';
END//

DELIMITER ;

-- Stand-in for Oracle's data dictionary, which MariaDB does not have: views over
-- information_schema for the database the session is using, with upper-case table names and
-- Oracle's type and constraint names. Load into each schema the code reads:
--   mariadb jloader < stubs/sql/oracle_dictionary.sql

CREATE VIEW user_tab_columns AS
  SELECT UPPER(table_name) AS table_name,
         column_name,
         CASE
           WHEN data_type IN ('decimal', 'int', 'bigint', 'smallint', 'tinyint', 'mediumint') THEN 'NUMBER'
           WHEN data_type IN ('float', 'double') THEN 'FLOAT'
           WHEN data_type IN ('varchar', 'char', 'text') THEN 'VARCHAR2'
           WHEN data_type IN ('date', 'datetime', 'timestamp') THEN 'DATE'
           ELSE UPPER(data_type)
         END AS data_type,
         numeric_scale AS data_scale,
         ordinal_position AS column_id
    FROM information_schema.columns
   WHERE table_schema = DATABASE();

CREATE VIEW user_tab_partitions AS
  SELECT UPPER(table_name) AS table_name, partition_name
    FROM information_schema.partitions
   WHERE table_schema = DATABASE() AND partition_name IS NOT NULL;

CREATE VIEW user_constraints AS
  SELECT constraint_name, UPPER(table_name) AS table_name,
         CASE constraint_type
           WHEN 'PRIMARY KEY' THEN 'P'
           WHEN 'UNIQUE' THEN 'U'
           WHEN 'FOREIGN KEY' THEN 'R'
           ELSE 'C'
         END AS constraint_type
    FROM information_schema.table_constraints
   WHERE constraint_schema = DATABASE();

CREATE VIEW user_cons_columns AS
  SELECT constraint_name, UPPER(table_name) AS table_name, column_name, ordinal_position AS position
    FROM information_schema.key_column_usage
   WHERE constraint_schema = DATABASE();

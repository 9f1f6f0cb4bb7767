-- Stand-in for Oracle's data dictionary, which MariaDB does not have: views over
-- information_schema for the database the session is using, with upper-case table names and
-- Oracle's type names. Load into each schema the code reads:  mariadb jloader < stubs/sql/oracle_dictionary.sql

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

-- Two schemas with traffic tables for the Difftool example (README): jloader (schema 1, with
-- wmd_dict_table and the dictionary views) and jloader_ref (schema 2).
-- Load after the schema:  mariadb < conf/difftool/example.sql

CREATE DATABASE jloader_ref;

USE jloader;
INSERT INTO wmd_dict_table (table_name) VALUES ('ERC_TF_CELL'), ('ERC_TF_SITE');

CREATE TABLE ERC_TF_CELL (
  ID          VARCHAR(32) NOT NULL,
  TSTAMP      DATETIME NOT NULL,
  INSTANCE_ID INT,
  FULLKEY     VARCHAR(64),
  ATTEMPTS    INT,
  DROPS       INT,
  PRIMARY KEY (ID, TSTAMP)
) PARTITION BY RANGE COLUMNS (TSTAMP) (
  PARTITION P20261211 VALUES LESS THAN ('2026-12-12'),
  PARTITION P20261212 VALUES LESS THAN ('2026-12-13')
);
INSERT INTO ERC_TF_CELL VALUES ('C1', '2026-12-11 10:00', 1, 'k1', 10, 1),
                               ('C2', '2026-12-11 10:00', 2, 'k2', 20, 2),
                               ('C1', '2026-12-12 10:00', 1, 'k1', 11, 1);

CREATE TABLE ERC_TF_SITE (
  ID          VARCHAR(32) NOT NULL,
  TSTAMP      DATETIME NOT NULL,
  INSTANCE_ID INT,
  FULLKEY     VARCHAR(64),
  ALARMS      INT,
  PRIMARY KEY (ID, TSTAMP)
) PARTITION BY RANGE COLUMNS (TSTAMP) (
  PARTITION P20261211 VALUES LESS THAN ('2026-12-12')
);
INSERT INTO ERC_TF_SITE VALUES ('S1', '2026-12-11 10:00', 1, 's1', 5);

-- schema 2: C1 differs in DROPS (and in INSTANCE_ID, which is not compared), C2 is missing and
-- so is partition P20261212; the site table is the same
USE jloader_ref;
CREATE TABLE ERC_TF_CELL (
  ID          VARCHAR(32) NOT NULL,
  TSTAMP      DATETIME NOT NULL,
  INSTANCE_ID INT,
  FULLKEY     VARCHAR(64),
  ATTEMPTS    INT,
  DROPS       INT,
  PRIMARY KEY (ID, TSTAMP)
) PARTITION BY RANGE COLUMNS (TSTAMP) (
  PARTITION P20261211 VALUES LESS THAN ('2026-12-12')
);
INSERT INTO ERC_TF_CELL VALUES ('C1', '2026-12-11 10:00', 9, 'k1', 10, 5);

CREATE TABLE ERC_TF_SITE (
  ID          VARCHAR(32) NOT NULL,
  TSTAMP      DATETIME NOT NULL,
  INSTANCE_ID INT,
  FULLKEY     VARCHAR(64),
  ALARMS      INT,
  PRIMARY KEY (ID, TSTAMP)
) PARTITION BY RANGE COLUMNS (TSTAMP) (
  PARTITION P20261211 VALUES LESS THAN ('2026-12-12')
);
INSERT INTO ERC_TF_SITE VALUES ('S1', '2026-12-11 10:00', 1, 's1', 5);

#!/usr/bin/env bash
# Drops and loads the loader's schema, the Oracle dictionary stand-in and the README's examples.
set -euo pipefail
cd "$(dirname "$0")/../../.."
mariadb -e 'DROP DATABASE IF EXISTS jloader; DROP DATABASE IF EXISTS JLOADER_PDO; DROP DATABASE IF EXISTS JLOADER_UTIL; DROP DATABASE IF EXISTS jloader_ref'
mariadb < src/main/sql/jloader.sql
mariadb jloader < stubs/sql/oracle_dictionary.sql
mariadb jloader < conf/pdo/example.sql
mariadb jloader < conf/xml/example.sql
mariadb < conf/difftool/example.sql

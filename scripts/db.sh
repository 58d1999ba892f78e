#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB on 127.0.0.1, then creates database MCSCA and the
# settings' user and loads schema.sql. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/db.properties; }
PORT=$(prop db.port); DB=$(prop db.name); USER_=$(prop db.user); PASS=$(prop db.password)
DATA=/tmp/mcsca-mariadb
SOCK=$DATA/mysqld.sock
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$DATA/mysql" ]; then
    mkdir -p "$DATA"
    mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=normal >/dev/null
  fi
  (mariadbd --user=root --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 --port="$PORT" \
     --pid-file="$DATA/mysqld.pid" --log-error="$DATA/error.log" >/dev/null 2>&1 &)
  for _ in $(seq 60); do mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$USER_'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER_'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER_'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$USER_'@'127.0.0.1';
SQL
mariadb --socket="$SOCK" -uroot "$DB" < src/main/resources/schema.sql
echo "MariaDB ready on 127.0.0.1:$PORT, database $DB"

#!/usr/bin/env bash
# Makes the program's four PostgreSQL databases ready, and may be run again at any time:
# installs PostgreSQL (and any extra Debian packages named as arguments) if missing, starts it,
# sets user postgres's password to 'postgres' (the db.password of app-settings.properties) for TCP
# logins on localhost, creates xdata, pos_data, salary_data and inv_data (UTF8) if absent, and loads
# sql/<database>.sql into each.  Used by .ci/run and run.sh.
set -euo pipefail
cd "$(dirname "$0")/.."

as_root() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }
installed() { [ "$(dpkg-query -W -f='${Status}' "$1" 2>/dev/null)" = 'install ok installed' ]; }

# Debian packages: install the missing ones; apt-get update only when the install needs it
missing=()
for p in postgresql "$@"; do installed "$p" || missing+=("$p"); done
if [ ${#missing[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  as_root apt-get install -y -q --no-install-recommends "${missing[@]}" \
    || { as_root apt-get update -q && as_root apt-get install -y -q --no-install-recommends "${missing[@]}"; }
fi

# the newest installed server: create its cluster if there is none, start it if it is down
ver=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
grep -q "^$ver main " <<<"$(pg_lsclusters -h)" || as_root pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || as_root pg_ctlcluster "$ver" main start
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done

export PGPASSWORD=postgres PGOPTIONS="-c client_min_messages=warning"
psql_tcp() { psql -h localhost -U postgres -v ON_ERROR_STOP=1 -q "$@"; }
if ! psql_tcp -d postgres -c 'select 1' >/dev/null 2>&1; then
  as_root runuser -u postgres -- psql -q -c "ALTER USER postgres PASSWORD 'postgres'"
fi

for db in xdata pos_data salary_data inv_data; do
  if [ "$(psql_tcp -d postgres -tAc "select 1 from pg_database where datname='$db'")" != 1 ]; then
    psql_tcp -d postgres -c "CREATE DATABASE $db ENCODING 'UTF8' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0"
  fi
  psql_tcp -d "$db" -f "sql/$db.sql"
done
echo "db-setup: PostgreSQL $ver on localhost:5432, databases xdata pos_data salary_data inv_data ready"

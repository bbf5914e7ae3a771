#!/usr/bin/env bash
# Installs and starts PostgreSQL + PostGIS on this machine, makes the role and database
# named by the settings below, then runs the command it is given with those settings exported.
#   ECITY_DB_HOST (localhost)  ECITY_DB_PORT (5432)  ECITY_DB_NAME (ecity)
#   ECITY_DB_USER (ecity)      ECITY_DB_PASSWORD (ecity)
set -euo pipefail
export ECITY_DB_HOST="${ECITY_DB_HOST:-localhost}" ECITY_DB_PORT="${ECITY_DB_PORT:-5432}"
export ECITY_DB_NAME="${ECITY_DB_NAME:-ecity}" ECITY_DB_USER="${ECITY_DB_USER:-ecity}"
export ECITY_DB_PASSWORD="${ECITY_DB_PASSWORD:-ecity}"
PGVER=15

if [ ! -f /usr/share/postgresql/$PGVER/extension/postgis.control ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq postgresql postgresql-$PGVER-postgis-3 >/dev/null
fi
if ! pg_lsclusters -h | grep -q "^$PGVER main"; then
	pg_createcluster $PGVER main -p "$ECITY_DB_PORT" >/dev/null
fi
if ! pg_lsclusters -h | grep -q "^$PGVER main .* online"; then
	pg_ctlcluster $PGVER main start
fi

as_postgres() { su postgres -c "PGOPTIONS=-cclient_min_messages=warning psql -q -p $ECITY_DB_PORT -v ON_ERROR_STOP=1 $*"; }
if [ -z "$(as_postgres "-tAc \"select 1 from pg_roles where rolname='$ECITY_DB_USER'\"")" ]; then
	as_postgres "-c \"create role $ECITY_DB_USER login superuser password '$ECITY_DB_PASSWORD'\""
fi
if [ -z "$(as_postgres "-tAc \"select 1 from pg_database where datname='$ECITY_DB_NAME'\"")" ]; then
	as_postgres "-c \"create database $ECITY_DB_NAME owner $ECITY_DB_USER\""
fi
as_postgres "-d $ECITY_DB_NAME -c \"create extension if not exists postgis\""

exec "$@"

#!/usr/bin/env bash
# Loads schema.sql and the sample database into the database named by the ECITY_DB_* settings
# (dropping what its public schema held), then runs the command it is given.
set -euo pipefail
sql="$(cd "$(dirname "$0")/.." && pwd)/src/main/resources/sql"
PGPASSWORD="$ECITY_DB_PASSWORD" PGOPTIONS=-cclient_min_messages=warning psql -q -v ON_ERROR_STOP=1 \
	-h "$ECITY_DB_HOST" -p "$ECITY_DB_PORT" -U "$ECITY_DB_USER" -d "$ECITY_DB_NAME" \
	-c "drop schema if exists public cascade; create schema public; create extension postgis schema public" \
	-f "$sql/schema.sql" -f "$sql/sample.sql"
exec "$@"

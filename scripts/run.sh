#!/usr/bin/env bash
# Starts the database, then serves the war at http://localhost:8090/MCSCA/ in the foreground.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B -DskipTests package jetty:run-war

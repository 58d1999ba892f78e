#!/usr/bin/env bash
# Starts the database, then builds the war and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B verify

#!/usr/bin/env bash
# Starts 示範ERP系統: makes the four databases ready (.ci/db-setup.sh), compiles, runs MainFrame.
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/db-setup.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -cp "target/classes:$(cat target/cp.txt)" MainFrame "$@"

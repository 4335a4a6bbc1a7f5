#!/usr/bin/env bash
# Starts 示範ERP系統: makes the four databases ready (.ci/db-setup.sh), compiles, runs MainFrame.
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/db-setup.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/classes:$(cat target/cp.txt)"
# the report server's stand-in (stubs/reportserver) answers the program's report requests
java -cp "$cp" reportserver.ReportServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -cp "$cp" MainFrame "$@"

#!/usr/bin/env bash
# Starts the app on its Robolectric host: the backend, then the manifest's launcher activity, whose
# visible texts are printed and whose screen is written to target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/backend.sh start
trap 'stubs/backend.sh stop' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false

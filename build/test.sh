#!/usr/bin/env bash
# Builds the app and runs every test under Robolectric (SDK 35 needs a JDK of 21 or newer).
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=$(ls -d /usr/lib/jvm/temurin-2* 2>/dev/null | head -1 || true)
[ -n "$jdk" ] && export JAVA_HOME=$jdk
mvn -B --no-transfer-progress test "$@"

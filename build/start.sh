#!/usr/bin/env bash
# Starts the app in Robolectric as a device would (see src/test/java/.../main/StartApp.java):
# prints the texts on its screen and saves target/screenshot.png (the -Dbuild.dir folder if given).
# Extra Maven arguments are passed on, e.g. -o or -Dbuild.dir=...
set -euo pipefail
cd "$(dirname "$0")/.."
exec bash build/test.sh -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false -Dsurefire.useFile=false "$@"

#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the stand-in server of stubs/ running: builds if needed,
# opens the launcher activity, prints what is on the screen and, on x86_64, draws it to target/start-screen.png.
# Optional: SERVER_VERSION=2.4 bash start.sh makes the server's current app version newer (force-update dialog).
set -euo pipefail
cd "$(dirname "$0")"
bash build.sh
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -DstartArgs="-Drobolectric.graphicsMode=$mode -Dstart.serverVersion=${SERVER_VERSION:-}" 2>&1 \
  | grep -vE '^\[(INFO|WARNING)\]|^WARNING' || true

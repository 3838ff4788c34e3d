#!/usr/bin/env bash
# The start command: starts the stand-ins and runs the app under Robolectric from its launcher
# activity, logging in with the account given (default: the seeded parent parent01 / 123456).
# Pictures of the screens it reaches go to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.account="${1:-parent01}" -Dstart.password="${2:-123456}"
ls target/screens

#!/usr/bin/env bash
# Starts the program: the push stand-in in a network namespace of its own (needs root and
# iproute2), then the app in Robolectric from its launcher to the home screen, with the
# back-end stand-in (stubserver.StubServer) in-process on 127.0.0.1; prints the home screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile
cp=target/test-classes:$(ls ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar)
sh stubs/server/push-netns.sh down "$cp" >/dev/null 2>&1 || true
sh stubs/server/push-netns.sh up "$cp"
trap 'sh stubs/server/push-netns.sh down "$cp" >/dev/null 2>&1' EXIT
EPO_PUSH=10.231.7.2:12345 mvn -q surefire:test -Dtest=StartApp

#!/bin/bash
# Starts the app (TrainerUV under Robolectric) and drives it with SCRIPT, one step a line:
#   tap X Y | drag X1 Y1 X2 Y2 | key CODE | text STRING | fix LAT LON ALT SPEED | wait MS | shot NAME | files
#   | hr hxm|frwd|polar BPM | hr off
# Without SCRIPT it starts the app, lets it settle two seconds and saves target/run/dashboard.png.
# FRESH=1 empties /sdcard/Run.GPS first. Needs root (it creates /sdcard).
cd "$(dirname "$0")/.."
S=""; [ -n "$1" ] && S="$(readlink -f "$1")"
mkdir -p /sdcard
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Drun.script="$S" \
	-Drun.fresh=$([ -n "$FRESH" ] && echo true || echo false)

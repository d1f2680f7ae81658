#!/bin/bash
# The start command: builds the app, starts the back-end stand-in on loopback and launches the
# manifest's launcher activity under Robolectric, following the screens it opens. What the reached
# screen shows is left in target/start/ (NN-step.txt: class, id, text of each shown view; NN-step.png).
#
#   bash run.sh                                   start, dump the screen reached
#   bash run.sh 'click tab_me; wait 3'            then these user steps, one dump each
#   bash run.sh steps.txt                         the steps from a file, one a line
#
# Steps: click <view-id> [n] | tap <text> | longclick <view-id> [n] | longtap <text> | pull <view-id>
#        | type <view-id> <text> | back | wait <seconds> | restart | allow | deny | pick <file>
#        | contact <name> <number> | jobs | notification | ring | door-hangup | finger
#        (README: "Start the app"; a view with no id or text: click <class> [n], as its dump line says)
set -e
cd "$(dirname "$0")"
mvn -B -q ${MVN_OPTS:-} test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.steps="${1:-}" -DtrimStackTrace=false
echo "== target/start/"
ls -v target/start
for f in $(ls -v target/start/*.txt); do echo "== $f"; cat "$f"; done | tail -n 80

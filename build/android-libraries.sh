#!/usr/bin/env bash
# Joins the Android libraries (.aar) that Maven copied into target/aar to the build: each is
# unpacked beside itself, and its classes.jar and libs/*.jar go into target/classes, so that they
# are on every classpath.
set -euo pipefail
target=${1:-target}
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes"
  done
done
exit 0

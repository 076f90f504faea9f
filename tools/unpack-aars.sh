#!/usr/bin/env bash
# Maven puts no AAR on a class path: take each AAR's classes.jar that the build copied to
# target/aars and unpack its classes into target/classes, before compile.
set -euo pipefail
target=${1:-target}
mkdir -p "$target/classes" "$target/aar-jars"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  jarfile="$target/aar-jars/$name.jar"
  if [ ! -s "$jarfile" ]; then
    unzip -p "$aar" classes.jar > "$jarfile"
  fi
  unzip -q -o "$jarfile" -d "$target/classes" -x 'META-INF/*'
done

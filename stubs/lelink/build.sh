#!/bin/sh
# Builds the plain C stand-in for the native engine liblelink.so: build.sh OUTDIR
set -e
[ -n "$1" ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$1"
OUT=$(cd "$1" && pwd)
cd "$(dirname "$0")"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    lelink.c -o "$OUT/liblelink.so" -lpthread

#!/bin/sh
# Builds the stand-in for the app's native libaesutil (stubs/aesutil/aesutil.c, over OpenSSL's
# libcrypto) into <project root>/target/native/libaesutil.so for the machine this runs on.
# Usage: build.sh [project root]   (default: two folders up from this script)
# Prints nothing on success.
set -e

HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=${1:-$(cd "$HERE/../.." && pwd)}

if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi

OUT="$ROOT/target/native"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/libaesutil.so" "$HERE/aesutil.c" -lcrypto

#!/usr/bin/env bash
# Builds libudtjni.so (the JNI glue of com.cyvolio.udt.UDT over libudt) into the directory given.
set -euo pipefail
out=${1:?usage: build.sh OUTPUT_DIR}
src=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-}
if [ ! -f "$jdk/include/jni.h" ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
g++ -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libudtjni.so" "$src/udt_jni.cpp" -ludt -lpthread

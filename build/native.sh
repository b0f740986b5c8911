#!/usr/bin/env bash
# Run by Maven in generate-sources: builds the stand-in native libraries of stubs/native with gcc
# into target/native (librtmp.so over Debian's librtmp, libfilter.so), for the tests'
# java.library.path.
set -eu
cd "$(dirname "$0")/.."
out=target/native
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
flags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
gcc "${flags[@]}" -o "$out/librtmp.so" stubs/native/rtmp.c -l:librtmp.so.1 -lpthread
gcc "${flags[@]}" -o "$out/libfilter.so" stubs/native/filter.c

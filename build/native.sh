#!/usr/bin/env bash
# Build step (mvn generate-sources): the native libraries the app loads from java.library.path:
# the empty libraries that the ZBar stand-in loads.
# (The relay stand-in, stubs/relay, is compiled with the tests.)
set -euo pipefail
mkdir -p target/native
for lib in iconv zbarjni; do gcc -shared -fPIC -o target/native/lib$lib.so stubs/zbar/empty.c; done

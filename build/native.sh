#!/usr/bin/env bash
# Build step (mvn generate-sources): the native libraries the app loads from java.library.path:
# its own message codec (src/main/c) and the empty libraries that the ZBar stand-in loads.
# (The relay stand-in, stubs/relay, is compiled with the tests.)
set -euo pipefail
mkdir -p target/native
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o target/native/liboffhands.so src/main/c/offhands.c
for lib in iconv zbarjni; do gcc -shared -fPIC -o target/native/lib$lib.so stubs/zbar/empty.c; done

#!/usr/bin/env bash
# The start command (README): builds the app, starts the relay stand-in unless one already runs,
# then runs the app under Robolectric through the launcher until stopped.
#   [KNOCK_FEED_DIR=DIR] [KNOCK_UPDATE_DIR=DIR] bash build/start.sh [actions-file]
# KNOCK_FEED_DIR / KNOCK_UPDATE_DIR: the folders the relay's feed and update services serve.
set -euo pipefail
feed=${KNOCK_FEED_DIR:+$(realpath "$KNOCK_FEED_DIR")} update=${KNOCK_UPDATE_DIR:+$(realpath "$KNOCK_UPDATE_DIR")}
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath \
  -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
if ! ss -lun | grep -q '127.0.0.1:50000 '; then
  java -cp target/test-classes -Dknock.feed.dir="$feed" -Dknock.update.dir="$update" \
    knock.relay.KnockRelay > target/relay.log 2>&1 &
  echo "relay stand-in started (log: target/relay.log)"
fi
# The app asks the address service with 200 ms timeouts: wait until the relay answers quickly.
for i in $(seq 60); do
  curl -s -m 0.2 -d getip=0 --resolve www.stun-server.example:80:127.0.0.1 \
    http://www.stun-server.example/api/stun.php | grep -q '<result>' && break
  sleep 0.5
done
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout --add-opens java.base/java.io=ALL-UNNAMED \
  -Djava.library.path=target/native -Djdk.net.hosts.file=build/hosts \
  -Dknock.pref.InetCheck=127.0.0.1:80 \
  -Djavax.net.ssl.trustStore=target/tls/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  ru.ixbevex.Knock.host.KnockHost "$@"

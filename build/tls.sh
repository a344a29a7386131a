#!/usr/bin/env bash
# Build step (mvn generate-test-resources): the update stand-in's TLS key, never committed.
# A self-signed certificate for DNS:www.update-host.example in target/tls/knock.p12 (the relay's
# HttpsServer, stubs/relay UpdateService) and the same certificate alone in target/tls/trust.p12,
# which the tests (surefire argLine) and build/start.sh trust through -Djavax.net.ssl.trustStore.
# Password: changeit. Made once; delete target/tls to make a new one.
set -euo pipefail
dir=target/tls
[ -s $dir/knock.p12 ] && [ -s $dir/trust.p12 ] && exit 0
mkdir -p $dir
rm -f $dir/knock.p12 $dir/trust.p12 $dir/knock.crt
kt() { keytool "$@" -storetype PKCS12 -storepass changeit > $dir/keytool.log 2>&1 || { cat $dir/keytool.log; exit 1; }; }
kt -genkeypair -alias knock -keyalg RSA -keysize 2048 -validity 3650 -keypass changeit \
  -dname CN=www.update-host.example -ext SAN=dns:www.update-host.example -keystore $dir/knock.p12
kt -exportcert -rfc -alias knock -keystore $dir/knock.p12 -file $dir/knock.crt
kt -importcert -noprompt -alias knock -file $dir/knock.crt -keystore $dir/trust.p12

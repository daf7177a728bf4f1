#!/usr/bin/env bash
# For the stand-in update server (UpdateServer.kt): makes its certificate for app-updates.example,
# a trust store holding that certificate, and a hosts file naming app-updates.example for this
# machine. Surefire's argLine (pom.xml) hands the trust store and the hosts file to the test JVM.
set -euo pipefail
mkdir -p "$1"
cd "$1"
printf '127.0.0.1 localhost\n127.0.0.1 app-updates.example\n' > hosts
[ -f truststore.p12 ] && exit 0
rm -f server.p12 server.crt
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=app-updates.example -ext SAN=dns:app-updates.example \
  -keystore server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.crt
keytool -importcert -noprompt -alias server -file server.crt \
  -keystore truststore.p12 -storetype PKCS12 -storepass changeit

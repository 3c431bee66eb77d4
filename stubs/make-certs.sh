#!/bin/sh
# (Re)creates the stand-ins' TLS material for the test JVM:
#   target/stubs/server.p12      key + self-signed certificate of the stand-in servers (StandIns loads it),
#                                SANs = every host name in stubs/hosts (localhost included) + 127.0.0.1
#   target/stubs/truststore.p12  that certificate alone, given to the tests by -Djavax.net.ssl.trustStore
# Usage: make-certs.sh [java.home]   (run by Maven in generate-test-resources)
set -e
cd "$(dirname "$0")/.."
KEYTOOL=keytool
if [ -n "$1" ] && [ -x "$1/bin/keytool" ]; then KEYTOOL="$1/bin/keytool"; fi
OUT=target/stubs
PASS=unity-stubs
SAN=$(awk '/^[^#[:space:]]/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)ip:127.0.0.1
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/server.cer" "$OUT/truststore.p12"
"$KEYTOOL" -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Unity stand-ins" \
    -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
"$KEYTOOL" -exportcert -alias stand-ins -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.cer"
"$KEYTOOL" -importcert -noprompt -alias stand-ins -file "$OUT/server.cer" -keystore "$OUT/truststore.p12" \
    -storetype PKCS12 -storepass "$PASS"

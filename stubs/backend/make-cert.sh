#!/bin/sh
# Stands in for the certificates of the app's servers: makes, with the JDK's keytool, one
# self-signed certificate whose subjectAltName lists every host name of the hosts file beside this
# script (plus dns:localhost and ip:127.0.0.1), into
#   <dir>/backend-keystore.p12    key store of backend.BackendServer  (-Dbackend.keystore=...)
#   <dir>/backend-truststore.p12  trust store of the client JVM       (-Djavax.net.ssl.trustStore=...)
# Both are PKCS12 with the password below (also the server's default, BackendServer.KEYSTORE_PASSWORD;
# give -Djavax.net.ssl.trustStorePassword=gaadi-backend to the client JVM).
# Usage: make-cert.sh <dir>      (the build runs it into target/backend/)
# Nothing it makes is committed. It does nothing when both stores are newer than the hosts file.
set -eu

PASSWORD=gaadi-backend
ALIAS=backend

if [ $# -ne 1 ]; then
    echo "usage: $0 <output dir>" >&2
    exit 2
fi
OUT=$1
HERE=$(cd "$(dirname "$0")" && pwd)
HOSTS="$HERE/hosts"
KEYSTORE="$OUT/backend-keystore.p12"
TRUSTSTORE="$OUT/backend-truststore.p12"
CERT="$OUT/backend.crt"

if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ]; then
    KEYTOOL="$JAVA_HOME/bin/keytool"
else
    KEYTOOL=keytool
fi

if [ -f "$KEYSTORE" ] && [ -f "$TRUSTSTORE" ] \
        && [ "$KEYSTORE" -nt "$HOSTS" ] && [ "$KEYSTORE" -nt "$0" ] && [ "$TRUSTSTORE" -nt "$KEYSTORE" ]; then
    echo "make-cert.sh: $KEYSTORE and $TRUSTSTORE are up to date"
    exit 0
fi

# Every name after an address in the hosts file, without duplicates, as dns:<name>.
SAN=$(sed -e 's/#.*//' "$HOSTS" | awk '{ for (i = 2; i <= NF; i++) print $i }' | sort -u \
    | awk 'BEGIN { s = "" } $1 != "localhost" { s = s "dns:" $1 "," } END { printf "%s", s }')
SAN="${SAN}dns:localhost,ip:127.0.0.1"

mkdir -p "$OUT"
rm -f "$KEYSTORE" "$TRUSTSTORE" "$CERT"

"$KEYTOOL" -genkeypair -noprompt \
    -alias "$ALIAS" -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=backend.example, OU=Backend stand-in, O=Gaadi tests, C=IN" \
    -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASSWORD" -keypass "$PASSWORD"

"$KEYTOOL" -exportcert -noprompt -rfc \
    -alias "$ALIAS" -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASSWORD" -file "$CERT"

"$KEYTOOL" -importcert -noprompt \
    -alias "$ALIAS" -file "$CERT" \
    -storetype PKCS12 -keystore "$TRUSTSTORE" -storepass "$PASSWORD"

echo "make-cert.sh: wrote $KEYSTORE and $TRUSTSTORE (password $PASSWORD) for $SAN"

#!/usr/bin/env bash
# Network setting for the stand-in of the school's server: makes a self-signed key pair whose SAN lists
# every host name in stubs/server/hosts (server.p12, used by server.SchoolServer) and a truststore holding
# its certificate (truststore.p12, passed to the tests as javax.net.ssl.trustStore). Both use the password
# "changeit". Usage: bash stubs/server/tls.sh [outdir]  (default: target/standin-tls). Idempotent: does
# nothing while the key pair is newer than the hosts file.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/standin-tls}"
mkdir -p "$out"
hosts="$here/hosts"
[ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && [ "$out/server.p12" -nt "$hosts" ] && exit 0
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
san="ip:127.0.0.1$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')"
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in school server" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -noprompt -alias standin -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias standin -file "$out/server.crt" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit

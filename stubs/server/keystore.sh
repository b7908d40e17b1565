#!/bin/sh
# Makes the TLS key pair of the local stand-in for the school's API server (stubs/server), once:
# PKCS12, CN=localhost, SAN = every name in stubs/hosts and 127.0.0.1. The same file is the JVM
# trust store of the app's tests. Usage: keystore.sh <out.p12> <password>
set -e
[ $# -eq 2 ] || { echo "usage: $0 <out.p12> <password>" >&2; exit 2; }
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$(dirname "$0")/../hosts")ip:127.0.0.1
keytool -genkeypair -noprompt -keystore "$1" -storetype PKCS12 -storepass "$2" -keypass "$2" \
	-alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san"

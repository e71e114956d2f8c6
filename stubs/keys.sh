#!/bin/sh
# Makes the stand-in backend's self-signed key pair and the trust store the app's JVM is given.
# Usage: keys.sh DIR. Nothing here is committed; the build runs it into target/.
set -e
cd "$1"
[ -f server.p12 ] && [ -f trust.p12 ] && exit 0
rm -f server.p12 trust.p12 server.cer
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.storefront.example" \
	-ext "SAN=dns:www.storefront.example,dns:maps.googleapis.com,dns:api.cloudsightapi.com,dns:localhost,ip:127.0.0.1" \
	-keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore server.p12 -storepass changeit -file server.cer
keytool -importcert -noprompt -alias stub -file server.cer -keystore trust.p12 -storetype PKCS12 -storepass changeit

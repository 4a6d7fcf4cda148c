#!/usr/bin/env bash
# What the Android build tools would do before javac: unpacks the libraries' aars (their classes
# go to target/classes), makes R for the app and the libraries with Debian's aapt, and makes the
# TLS keystore that the server stand-in in stubs/ serves the four host names with.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
res=()
packages=()
for aar in "$t"/aars/*.aar; do
    d="${aar%.aar}"
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/pepiapp.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
[ -f "$t/stub-tls.p12" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.mobileapps.example -storetype PKCS12 -keystore "$t/stub-tls.p12" \
    -storepass stubpass -keypass stubpass \
    -ext SAN=dns:www.mobileapps.example,dns:www.content-host.example,dns:forms.example,dns:api.voucher-server.example

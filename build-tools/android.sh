#!/bin/bash
# Android part of the build, run by Maven in generate-sources: unpacks the aars that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, and runs
# Debian's aapt to make R (app and library packages) and the resource apks Robolectric reads:
# target/resources.ap_ from src/main/res, target/test-resources.ap_ with src/test/res laid over it
# (the test settings point the endpoints at the stand-in server on localhost).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" target/classes target/generated-sources/r
libres=()
packages=()
for aar in target/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  if [ ! -d "$out/$name" ]; then
    unzip -qo "$aar" -d "$out/$name"
  fi
  if [ -f "$out/$name/classes.jar" ]; then
    unzip -qo "$out/$name/classes.jar" -d target/classes
  fi
  if [ -d "$out/$name/res" ] && [ -n "$(ls -A "$out/$name/res")" ]; then
    libres+=(-S "$out/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${libres[@]}" --extra-packages "$extra" -I "$framework" -F target/resources.ap_
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/test/res -S src/main/res "${libres[@]}" -I "$framework" -F target/test-resources.ap_

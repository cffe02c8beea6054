#!/bin/bash
# Android part of the build, run by Maven in generate-sources: unpacks the aars that
# maven-dependency-plugin copied to target/aars and puts their classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes
for aar in target/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  if [ ! -d "$out/$name" ]; then
    unzip -qo "$aar" -d "$out/$name"
  fi
  if [ -f "$out/$name/classes.jar" ]; then
    unzip -qo "$out/$name/classes.jar" -d target/classes
  fi
done

#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the AARs on the class path
# (Maven puts no AAR there) and has Debian's aapt make R and the resource package that
# Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
# It writes a file in target/ only when it is missing or its content changed, so a build with
# nothing changed compiles nothing and classes a running stand-in loads stay in place.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/aar-res $T/generated-sources/r

extract() { # aar, destination of its classes
  local name tmp
  name=$(basename "$1" .aar)
  tmp=$T/aar-x/$name
  unzip -q -o -u "$1" -d "$tmp"
  if [ -f "$tmp/classes.jar" ]; then
    unzip -q -o -u "$tmp/classes.jar" -d "$2"
  fi
  if [ -d "$tmp/res" ] && [ -n "$3" ]; then
    cp -r -u -T "$tmp/res" "$T/aar-res/$name"
  fi
}

RES_ARGS=()
OUT=$(mktemp -d -p $T aapt.XXXX); mkdir -p $OUT/generated-sources/r
trap 'rm -rf "$OUT"' EXIT
for aar in $T/aar/main/*.aar; do
  case "$(basename "$aar")" in
    # libraries whose classes read their own R
    drag-sort-listview*|calligraphy*) extract "$aar" $T/classes res
      RES_ARGS+=(-S "$T/aar-res/$(basename "$aar" .aar)") ;;
    *) extract "$aar" $T/classes "" ;;
  esac
done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || extract "$aar" $T/test-classes ""
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package com.mellelin.emas \
  --extra-packages com.mobeta.android.dslv:uk.co.chrisjenx.calligraphy:io.github.inflationx.calligraphy3 \
  -J $OUT/generated-sources/r -F $OUT/resources.ap_
(cd $OUT && find . -type f) | while read -r f; do
  cmp -s "$OUT/$f" "$T/$f" || { mkdir -p "$(dirname "$T/$f")"; mv -f "$OUT/$f" "$T/$f"; }
done

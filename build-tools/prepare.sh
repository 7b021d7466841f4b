#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no aapt step: this unpacks the AARs that
# maven-dependency-plugin copied into target/aars, generates R with Debian's aapt for the app
# and every library that has resources, and writes the file Robolectric reads to find them.
set -euo pipefail
T=$1
BASE=$(cd "$T/.." && pwd)
X=$T/aars/x
mkdir -p "$X" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r"

unpack() { # $1 = folder of .aar files, $2 = class output
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ] # 11: the jar holds nothing else
    done
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/aar-test-classes"

# Resource folders: libraries that depend on others come first, so their values win.
res=() pkgs=()
for d in "$X"/*appcompat* "$X"/*recyclerview* $(ls -d "$X"/* | grep -v -e appcompat -e recyclerview -e support-compat) "$X"/*support-compat*; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --custom-package com.torbero.supplier --extra-packages "$extra" \
  -F "$T/resources.ap_"

cfg=$T/robolectric-config/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.torbero.supplier
PROPS

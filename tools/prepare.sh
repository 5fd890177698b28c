#!/bin/bash
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied into
# target/aars/{main,test}, puts their classes on the class path, and makes R.java and the
# resource APK (target/resources.ap_) with Debian's aapt.  usage: prepare.sh TARGET FRAMEWORK_RES
set -euo pipefail
T=$1 FW=$2
rm -rf "$T/aar" "$T/res-fixed" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in "$T"/aars/$scope/*.aar; do
    n=$(basename "$f" .aar)
    [ $scope = test ] && [ -e "$T/aars/main/$n.aar" ] && continue  # test scope copies main AARs too
    d=$T/aar/$scope/$n; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
  done
done
# aapt v1 rejects two things in current AARs: the <id name="x"/> shorthand and android:lStar
# (an API 31 attribute the Debian framework lacks), so each library's res is fixed on a copy.
args=() pkgs=()
for d in "$T"/aar/main/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  r=$T/res-fixed/$(basename "$d"); mkdir -p "$r"; cp -r "$d/res/." "$r"
  find "$r" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"[[:space:]]*\/>/d' -e 's# android:lStar="[^"]*"##g' {} +
  args+=(-S "$r")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes their res/ readable for Debian's aapt (v1), and builds R and resources.ap_.
# Called by the pom in generate-sources: android-res.sh BUILD_DIR BASE_DIR
set -eu
B=$1; BASE=$2
FW=/usr/share/android-framework-res/framework-res.apk
AARS=$B/aars; GEN=$B/generated-sources/aapt; IDS=$B/ids-res
rm -rf "$AARS" "$GEN" "$IDS" "$B/aapt-app"; mkdir -p "$AARS" "$GEN" "$IDS/values" "$B/android" "$B/classes" "$B/test-classes"
for f in "$B"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$f")"); d="$AARS/$(basename "$f" .aar)"
  mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  dest="$B/classes"; [ "$scope" = test ] && dest="$B/test-classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && unzip -qo "$j"); done
done
rm -rf "$B/aar-files"
# aapt v1 reads neither <id name=".."/> nor a format= on android: attrs inside declare-styleable
find "$AARS" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
# aapt v1 can't forward-reference @id/x: declare every @+id up front
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' "$BASE/src/main/res" "$AARS"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
  sed 's#.*#  <item type="id" name="&"/>#'; echo '</resources>'; } > "$IDS/values/ids.xml"
libs=(); pkgs=()
for d in "$AARS"/*; do
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [ -n "$p" ] && pkgs+=("$p")
done
M=$BASE/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M "$M" -I "$FW" -S "$BASE/src/main/res" "${libs[@]}" -S "$IDS" \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$B/android/resources.ap_"
# the app switches on R.id values: its own R gets final ids (same table, so the same numbers)
mkdir -p "$B/aapt-app"
aapt package -f -m --auto-add-overlay -M "$M" -I "$FW" -S "$BASE/src/main/res" "${libs[@]}" -S "$IDS" -J "$B/aapt-app"
cp "$B/aapt-app/com/renmerix/android/deliveryapp/R.java" "$GEN/com/renmerix/android/deliveryapp/R.java"
cp "$M" "$B/android/AndroidManifest.xml"

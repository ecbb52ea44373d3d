#!/usr/bin/env bash
# Unpacks each AAR of target/aars into target/classes, runs Debian's aapt over the app's res and every AAR's res,
# compiles the R classes into target/classes and writes the test_config.properties that Robolectric reads.
# Usage: build-res.sh <android-libs target dir> <app src/main dir>
set -euo pipefail
target=$(cd "$1" && pwd); main=$(cd "$2" && pwd)
out=$target/classes; work=$target/aar; gen=$target/generated-r; ids=$target/ids/values
rm -rf "$work" "$gen" "$target/ids"; mkdir -p "$out" "$work" "$gen" "$ids"
res=(); pkgs=()
for aar in "$target"/aars/*.aar; do
  d=$work/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 rejects <id name=".."/> and <attr format=".." name="android:x"/>, which newer AARs contain
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
# Some AARs reference @id/x before any @+id/x: declare every id name once, as the last (weakest) overlay.
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$main/res" "$work"/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" -S "$target/ids" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --custom-package com.velrotix.accounting --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The BuildConfig that an Android build generates beside R
mkdir -p "$gen/com/velrotix/accounting"
printf 'package com.velrotix.accounting;\npublic final class BuildConfig {\n  public static final boolean DEBUG = true;\n  public static final String APPLICATION_ID = "com.velrotix.accounting";\n}\n' \
  > "$gen/com/velrotix/accounting/BuildConfig.java"
find "$gen" -name '*.java' > "$target/r-files.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$out" @"$target/r-files.txt"
mkdir -p "$out/com/android/tools"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velrotix.accounting
PROPS

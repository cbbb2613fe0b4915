#!/usr/bin/env bash
# Android build step, run by Maven (antrun, generate-sources) from pom.xml: unpacks the AARs that
# Maven copied into target/aars and target/test-aars, puts their classes beside the app's, merges
# their assets with the app's, and runs Debian's aapt to make R (for the app and each library
# package), the resource APK and the config that Robolectric's binary resource mode reads.
set -euo pipefail
base=$1
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # AAR folder, classes folder; a test AAR that the app has too is unpacked once
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ "$1" = "$t/test-aars" ] && [ -e "$t/aars/$(basename "$aar")" ] && continue
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  return 0
}
unpack "$t/aars" "$t/aar-classes"
unpack "$t/test-aars" "$t/test-aar-classes"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$t/generated-sources/r"
cp -r "$t/aar-classes/." "$t/classes/"
cp -r "$t/test-aar-classes/." "$t/test-classes/"

res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/assets/"
target_sdk=$(sed -n 's/.*targetSdkVersion="\([0-9]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")

aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  --target-sdk-version "$target_sdk" -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" -A "$t/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The committed Manifest.java is the one compiled.
rm -f "$t/generated-sources/r/com/melnemex/flashcall/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.melnemex.flashcall
PROPS

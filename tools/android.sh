#!/usr/bin/env bash
# Android build step of an app module (run by Maven in generate-sources, argument: the module folder).
# Unpacks the aars that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, generates R for the app and every aar with Debian's aapt, and writes the
# test_config.properties that Robolectric's binary resources read.
set -euo pipefail
app=$1
t=$app/target
manifest=$app/src/main/AndroidManifest.xml
package=$(grep -o 'package="[^"]*"' "$manifest" | cut -d'"' -f2)
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$app/src/main/assets"

res=(-S "$app/src/main/res")
extra=()
for aar in "$t"/aars/*/*.aar; do
  dir=$(dirname "$aar")
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    extra+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
for aar in "$t"/test-aars/*/*.aar; do
  [ -f "$aar" ] && unzip -qo "$aar" classes.jar -d "$(dirname "$aar")"
done

extra_packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" -A "$app/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra_packages" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The committed Manifest.java stays; aapt writes a second one for the declared permission.
rm -f "$t/generated-sources/r/${package//.//}/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$app/src/main/res
android_merged_assets=$app/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$package
PROPS

#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every
# AAR dependency to target/aar/. It
#  1. unpacks each AAR to target/aars/<name>/ and its classes.jar + libs/*.jar into target/classes
#     (so javac and surefire see them: Maven puts no AAR on a class path);
#  2. runs aapt once over src/main/res + every AAR's res/, writing R.java for the app package and,
#     via --extra-packages, for every AAR package that has resources, plus target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 cannot read two things that newer AARs' values files (written by aapt2-era tools) hold:
#  <id name="x"/> (lifecycle 2.3, savedstate 1.1)    -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/> inside a declare-styleable (constraintlayout 2.0) -> no format
#  "@id/x" used in a layout before that layout's "@+id/x" (material 1.4 timepicker) -> "@+id/x"
find "$T/aars" -path '*/res/*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#"@id/#"@+id/#g' {} +
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

# Robolectric 4.18.1 reads only android_resource_apk (required), android_merged_manifest and
# android_custom_package (both optional: the manifest and package are read from the apk).
echo "android_resource_apk=$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

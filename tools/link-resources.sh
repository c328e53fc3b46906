#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes, res, manifest), then links
# src/main/res with their resources through Debian's aapt into R classes and target/resources.ap_,
# and tells Robolectric where that resource table and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
t="$PWD/target"
rm -rf "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=(com.zalrodor.provider.core com.zalrodor.provider.mpg)
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  # exit code 11: the AAR has no res folder
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" || [ $? -eq 11 ]
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/aar-classes"; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"

#!/bin/bash
# Android resources for a Maven + Robolectric build; run by exec-maven-plugin in generate-sources,
# after dependency:build-classpath listed every resolved AAR (compile+test, transitive) in target/aars.txt.
#  - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (so it is on compile + test class path)
#  - aapt: app res + all AAR res -> target/r-gen/**/R.java (app + library packages) and target/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/r-gen" && mkdir -p "$T/aars" "$T/r-gen" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=() n=0
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aars/$((n++))
  unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/r-gen" -F "$T/resources.ap_"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$T/resources.ap_" "android_custom_package=com.bcpdigital.app" \
  > "$T/test-classes/com/android/tools/test_config.properties"

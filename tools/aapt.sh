#!/usr/bin/env bash
# Unzips the aars (classes for javac and Robolectric, res/ for aapt), makes R for the app and each
# library package, the resource apk, and the test config Robolectric reads.
# Usage: tools/aapt.sh <aar dir> <R source dir> <classes dir> <test classes dir> <target dir>
set -e
aars=$1 gen=$2 classes=$3 testclasses=$4 target=$5
mkdir -p "$gen" "$classes" "$testclasses/com/android/tools"
res=() pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # the old support library (picasso, swipy) gives classes only
  case $pkg in android.support*|android.arch*|'') continue;; esac
  pkgs+=("$pkg")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=site.valsario
PROPS

#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into the class output, their res for aapt),
# then runs aapt to make R (the app's, the stand-ins' and each library's) and the resource APK.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$build/classes; gen=$build/generated-sources/r; ex=$build/aars-exploded
mkdir -p "$classes" "$gen" "$ex"
res=(-S "$root/src/main/res" -S "$root/stubs/res")
pkgs=com.nightonke.boommenu
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$ex/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$gen" -F "$build/resources.ap_"

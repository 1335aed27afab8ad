#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt) and generates R
# and the resource apk that Robolectric reads, with Debian's aapt.
set -e
trap 'rm -rf "$target/aar-files" "$target/aar-test-files"' EXIT
target=$1; framework=$2; base=$(cd "$(dirname "$0")" && pwd)
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/tmp"
res=(); pkgs=()
for aar in $(ls "$target"/aar-files/*.aar | sort); do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' || true; done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test-files/*.aar; do
  unzip -p "$aar" classes.jar > "$target/tmp/test-classes.jar"
  unzip -qo "$target/tmp/test-classes.jar" -d "$target/test-classes" -x 'META-INF/*' || true
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and target/resources.ap_ with aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() { # $1: aar, $2: classes folder
  local name dir
  name=$(basename "$1" .aar); dir="$t/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -le 1 ]; }
  done
  return 0
}
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  [ -e "$a" ] || continue
  unpack "$a" "$t/classes"
  d="$t/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$t"/test-aars/*.aar; do
  [ -e "$a" ] && unpack "$a" "$t/test-classes"
done
# R packages that the code imports besides the manifest's (those whose R.java the code holds stay out)
pkgs+=($(cat "$base/tools/r-packages.txt"))
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${assets[@]}" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
# aapt writes a Manifest class (the manifest's permissions) into every R package; the code holds its own
find "$t/generated-sources/r" -name Manifest.java -delete

#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks every AAR that Maven copied, puts its classes.jar
# and libs/*.jar into the build's classes, and links the app's resources (first, so they win) with
# the AARs' through Debian's aapt: R for the app and, with the same ids, for each library package,
# and the resource APK that Robolectric reads (named in the test resources' test_config.properties).
set -euo pipefail
aars=$1; framework=$2; out=$3; classes=$4
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$out/generated-sources/r"
args=(-S "$top/src/main/res")
pkgs=()
while IFS= read -r aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
  fi
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$aars" -name '*.aar' | sort)
[ -d "$top/src/main/assets" ] && args+=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

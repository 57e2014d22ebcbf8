#!/usr/bin/env bash
# Prepares the Android parts that Gradle would: unpacks the AARs onto the class paths, patches their
# resources for aapt 1, merges the manifests, runs aapt (R.java + resources.ap_) and writes each
# library's R class. Usage: android-prep.sh BASEDIR BUILDDIR [library resources to put first...]
set -euo pipefail
base=$1; build=$2; shift 2
and=$build/android
rm -rf "$and/aar" "$build/generated-sources/r"
mkdir -p "$and/aar" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

for scope in main test; do
  dest=$build/classes; [ $scope = test ] && dest=$build/test-classes
  for f in "$and/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$and/aar/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$dest"
    done
    echo "$d" >> "$and/aar-$scope.txt.tmp"
  done
done
mv "$and/aar-main.txt.tmp" "$and/aar-main.txt"; rm -f "$and/aar-test.txt.tmp"

# aapt 1 does not take some aapt2-era syntax of the libraries' resources.
for d in $(cat "$and/aar-main.txt"); do
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
    's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g' {} +
  find "$d/res" -name '*.xml' -path '*layout*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
done

python3 "$base/tools/merge-manifest.py" "$base/src/main/AndroidManifest.xml" "$and/AndroidManifest.xml" $(sed 's#$#/AndroidManifest.xml#' "$and/aar-main.txt")

res=(-S "$base/src/main/res")
for first in "$@"; do
  for d in $(grep "/$first-[0-9]" "$and/aar-main.txt"); do res+=(-S "$d/res"); done
done
for d in $(cat "$and/aar-main.txt"); do
  skip=0; for first in "$@"; do [[ $(basename "$d") == $first-[0-9]* ]] && skip=1; done
  [ $skip = 0 ] && [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M "$and/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$and/resources.ap_" --output-text-symbols "$and"

python3 "$base/tools/gen-lib-r.py" "$and/R.txt" "$build/generated-sources/r" $(cat "$and/aar-main.txt")

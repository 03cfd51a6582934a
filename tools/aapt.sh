#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aar, puts their classes into target/classes, packages the app's resources and assets with
# theirs into target/isams.apk using Debian's aapt, and compiles the R classes it writes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/classes" "$t/r"
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  if [ -d "$d/res" ]; then
    # Debian's aapt does not take <id name=.../>; the same item in its older form
    [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name=|<item type="id" name=|g' "$d/res/values/values.xml"
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$t/r" -F "$t/isams.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/r" -name R.java)

#!/usr/bin/env bash
# Unpacks the androidx AARs that maven-dependency-plugin copied to target/aar, then has
# Debian's aapt2 compile our res/ and theirs and link R.java and the resource table.
set -euo pipefail
framework=$1
cd target/aar
libs=() pkgs=()
for aar in *.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir "$d"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
    v=$d/res/values/values.xml
    if [ -f "$v" ]; then
      sed -i -E '/<attr name="android:lStar"\s*\/>/d' "$v"
    fi
  fi
  if [ -d "$d/res" ] && [ ! -f "$d/res.zip" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
  fi
  [ -f "$d/res.zip" ] && libs+=(-R "target/aar/$d/res.zip")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
cd ../..
rm -rf target/res.zip && aapt2 compile --dir src/main/res -o target/res.zip
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml "${libs[@]}" -R target/res.zip \
  --auto-add-overlay --java target/generated-sources/r --extra-packages "$extra" -o target/resources.ap_

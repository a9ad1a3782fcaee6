#!/usr/bin/env bash
# Unpacks the androidx AARs that maven-dependency-plugin copied to target/aar, then has
# Debian's aapt write R.java and the resource table from our res/ and theirs.
set -euo pipefail
framework=$1
cd target/aar
res=() pkgs=()
for aar in *.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir "$d"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
    v=$d/res/values/values.xml
    if [ -f "$v" ]; then
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\s*\/>/d' "$v"
    fi
  fi
  [ -d "$d/res" ] && res+=(-S "target/aar/$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
cd ../..
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" --auto-add-overlay --extra-packages "$extra" -F target/resources.ap_

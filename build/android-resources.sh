#!/usr/bin/env bash
# Unzips each AAR's classes onto the class path and makes R (and the resources apk Robolectric reads) with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aars-unpacked $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.zenvator.library:com.zenvator.doctor:com.zenvator.education:com.netease.nim.uikit
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aars-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# Assets: src/main/assets plus each database made from its SQL script in src/main/assets-src.
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
for sql in src/main/assets-src/*.sql; do
  python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1], encoding="utf-8").read())' \
    "$sql" "$T/assets/$(basename "$sql" .sql).db"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$pkgs"

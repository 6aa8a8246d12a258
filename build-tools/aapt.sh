#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar/{main,test}, puts their classes on the class paths and makes R and the resource apk
# with Debian's aapt. Maven itself cannot put an AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
res=() pkgs=()
for f in $t/aar/test/*.aar; do
    n=$(basename "$f" .aar); d=$t/aar/x/$n
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../test/$n.aar")
    out=$t/test-classes
    if [ -f "$t/aar/main/$n.aar" ]; then
        out=$t/classes
        [ -d "$d/res" ] && res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    fi
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "../aar/x/$n/classes.jar")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -0 mp3 -J $t/generated-sources/r -F $t/resources.ap_

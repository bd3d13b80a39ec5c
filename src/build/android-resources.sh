#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars, puts their classes into
# <target>/classes and links src/main/res with their resources through Debian's aapt, which writes
# R for the app's three packages and for each AAR that reads its own R.
set -euo pipefail
target=$1
framework=$2
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
packages=com.talviro.mobileclient:com.calronor.mobileclient
res=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir=$out/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/android-resources.ap_" \
    --extra-packages "$packages" -S src/main/res "${res[@]}"

#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (their classes into target/classes, or
# target/test-classes for the test-only ones) and makes R and the resource package with aapt.
# Maven runs it in generate-sources; the argument is the framework-res.apk to compile against.
set -e
out=$PWD/target
res=()
packages=()
for aar in "$out"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/unpacked/$name
    classes=$out/test-classes
    [ -f "$out/aar/main/$name.aar" ] && classes=$out/classes
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" "$classes"
        (cd "$dir" && jar xf "$aar")
        [ ! -f "$dir/classes.jar" ] || (cd "$classes" && jar xf "$dir/classes.jar")
    fi
    [ "$classes" = "$out/classes" ] || continue
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    [ ! -s "$dir/R.txt" ] || packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$1" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

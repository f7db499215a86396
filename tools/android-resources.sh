#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR, puts its classes on the main or
# test class path, and compiles the app's resources with those of the AARs into R with aapt.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1: folder of AAR files, $2: classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x "META-INF/*"; fi
        done
    done
}
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

resdirs=()
packages=()
for aar in "$target"/aar-files/main/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # androidx.core repeats the support library's attributes in other formats: its R is made
        # from the support library's resources of the same names.
        case "$dir" in *androidx.core.core-*) ;; *) resdirs+=(-S "$dir/res") ;; esac
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resdirs[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

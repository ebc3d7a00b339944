#!/bin/bash
# Run by Maven (antrun, generate-sources) after the AARs are copied to target/aar/{main,test}:
# puts each AAR's classes on the compile or test class path, then has aapt make R for the app
# and for the libraries whose code reads their own R, and the resource APK that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for scope in main test; do
    dest=$T/classes
    [ "$scope" = test ] && dest=$T/test-classes
    mkdir -p "$dest"
    for aar in "$T"/aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$dest"
        fi
    done
done

res_dirs=()
packages=()
for dir in "$T"/aar/main/*/; do
    [ -d "$dir/res" ] || continue
    res_dirs+=(-S "$dir/res")
    if [ -d "$dir/res/values" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
    > $T/test-classes/com/android/tools/test_config.properties

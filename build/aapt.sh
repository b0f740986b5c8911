#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR's classes.jar into target/classes, makes R for
# the app, its other R packages and each AAR's package with aapt, packs the resources into
# target/resources.ap_, writes Robolectric's test_config.properties, and makes the Java of the
# service interfaces in src/main/aidl with aidl.
set -eu
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" \
    "$target/generated-sources/aidl" "$target/aar-res"
res_args=()
packages="com.zenvator.library:com.zenvator.education:com.lecloud.skin"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -z "$pkg" ] || packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --custom-package com.zenvator.doctor \
    --extra-packages "$packages" -F "$target/resources.ap_"
here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$target/resources.ap_
android_custom_package=com.zenvator.doctor
EOF
aidl --lang=java -Isrc/main/aidl -o "$target/generated-sources/aidl" src/main/aidl/com/zenvator/im/IIMService.aidl

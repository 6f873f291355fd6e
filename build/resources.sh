#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (target/classes; the test runner's to target/test-classes),
# and runs aapt over the app's res and theirs: R for the app and each library, and the resources
# APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$base/classes" "$base/test-classes/com/android/tools" "$base/generated-sources/r" "$base/assets"

res_args=()
packages=com.google.android.gms.cover
for aar in "$base"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    dest=$base/classes
    case "$(basename "$dir")" in androidx.test.*) dest=$base/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$dest"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done

aapt package -f -m -J "$base/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --auto-add-overlay --extra-packages "$packages" \
    -I "$fw" -F "$base/resources.apk"

cat > "$base/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$base/resources.apk
android_merged_assets=$base/assets
android_custom_package=com.fast.charger.lite
PROPS

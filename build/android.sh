#!/usr/bin/env bash
# Run by Maven (initialize): unpacks the support library AARs that copy-dependencies put in
# target/aar, puts their classes on the class path, makes R with Debian's aapt for the app and the
# libraries, packs resources and assets into target/resources.ap_ and tells Robolectric where the
# app is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res=()
for aar in $(cd "$t/aar" && find . -name '*.aar' | sort); do
    dir="$t/aar-unpacked/$(echo "${aar#./}" | tr / _)"
    unzip -qo "$t/aar/$aar" -d "$dir"
    # androidx.test's AARs come with Robolectric and belong on the test class path only.
    case "$aar" in ./androidx/test/*) classes="$t/test-classes" ;; *) classes="$t/classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ml.danielcordero.dicty
PROPS

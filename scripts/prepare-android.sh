#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unzips the AARs that Maven copied, puts their classes on
# the class paths, generates the AIDL interfaces and, with aapt, R.java and the resource package
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-sources/aidl"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test parts are Robolectric's own: they belong to the tests only
    case "$name" in androidx.*) classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The compass reads the app's resources through an R of its own package
packages+=(com.obrerio.compass)

for file in $(grep -rl '^\s*\(oneway \)\?interface' src/main/aidl); do
    aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" "$file"
done

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/gpxlogger.ap_"

#!/usr/bin/env bash
# The two Android build steps Maven has no plugin for here.
#   android.sh unpack LIBS_TARGET  - each AAR in LIBS_TARGET/aars: its classes (and libs/*.jar) into
#                                    LIBS_TARGET/classes, its res/ into LIBS_TARGET/aar-res/NAME/res,
#                                    its package into LIBS_TARGET/aar-res/packages.txt
#   android.sh aapt APP_BASE LIBS_TARGET APP_TARGET - the app's res/ and the AARs' res/ through
#                                    Debian's aapt: R.java for each package, the resource apk and
#                                    Robolectric's test config
#   android.sh aidl APP_BASE APP_TARGET - the AIDL interfaces through Debian's aidl
set -euo pipefail

unpack() {
    local target=$1 work
    work=$(mktemp -d)
    rm -rf "$target/aar-res"
    mkdir -p "$target/classes" "$target/aar-res"
    : > "$target/aar-res/packages.txt"
    for aar in "$target"/aars/*.aar; do
        local name
        name=$(basename "$aar" .aar)
        rm -rf "$work/x" && mkdir -p "$work/x"
        unzip -q -o "$aar" -d "$work/x"
        for jar in "$work"/x/classes.jar "$work"/x/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        # The old support library (ARouter's ActivityCompat) repeats androidx's resources: its
        # classes only.
        case "$name" in support-*) continue ;; esac
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/x/AndroidManifest.xml" | head -n 1 >> "$target/aar-res/packages.txt"
        if [ -d "$work/x/res" ] && [ -n "$(ls -A "$work/x/res")" ]; then
            mv "$work/x/res" "$target/aar-res/$name"
            # Debian's aapt reads an older form of the values files.
            find "$target/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e '/<attr name="android:lStar"\s*\/>/d' \
                -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' \
                -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
            # aapt2 lets a layout name an id that no layout declares; Debian's aapt wants "@+id/".
            find "$target/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        fi
    done
    rm -rf "$work"
}

aapt_step() {
    local base=$1 libs=$2 target=$3 pkgs res_args=()
    local gen="$target/generated-sources/r" apk="$target/resources.ap_"
    rm -rf "$gen" && mkdir -p "$gen"
    for dir in "$libs"/aar-res/*/; do res_args+=(-S "$dir"); done
    [ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
    pkgs=$( (cat "$libs/aar-res/packages.txt"; cat "$base/build/r-packages.txt") | grep -v '^$' | sort -u | paste -sd: -)
    aapt package -f -m --auto-add-overlay --non-constant-id \
        -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J "$gen" --extra-packages "$pkgs" -F "$apk"
    local conf="$target/generated-test-resources/com/android/tools"
    mkdir -p "$conf"
    cat > "$conf/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
PROPS
}

# The AIDL interfaces under src/main/aidl (the files that declare one), through Debian's aidl, into APP_TARGET/generated-sources/aidl.
aidl_step() {
    local base=$1 out="$2/generated-sources/aidl"
    rm -rf "$out" && mkdir -p "$out"
    grep -rlE --include='*.aidl' '^(oneway )?interface' "$base/src/main/aidl" | while read -r f; do aidl "-I$base/src/main/aidl" "-o$out" "$f"; done
}

case "$1" in
    unpack) unpack "$2" ;;
    aapt) aapt_step "$2" "$3" "$4" ;;
    aidl) aidl_step "$2" "$3" ;;
esac

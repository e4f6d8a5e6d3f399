#!/bin/sh
# Run by Maven before compiling: unpacks each aar that Maven copied to target/aar, puts its classes
# beside the app's (androidx.test's, which Robolectric needs, beside the tests'), and makes R for
# the app and for each library with Debian's aapt, together with target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
res=""
packages=""
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
    case "$package" in
        androidx.test*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    mkdir -p "$classes"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $res \
    --extra-packages "${packages#:}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_

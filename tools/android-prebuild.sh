#!/usr/bin/env bash
# Android steps that plain Maven lacks: unpack the AARs copied by maven-dependency-plugin, compile and link
# the resources with Debian's aapt2 into R.java + resources.ap_ (aapt2 keeps the type ids that public.xml pins), write Robolectric's test_config.properties,
# and build the native library with gcc. Args: <basedir> <target dir> <java.home>
set -euo pipefail
shopt -s nullglob
base=$1; target=$2; jhome=$3
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt2 >/dev/null || [ ! -f "$framework" ]; then
    if [ "$(id -u)" = 0 ]; then
        mkdir -p "$target"
        (apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res) \
            >"$target/apt-install.log" 2>&1
    else
        echo "aapt2 (package aapt) and android-framework-res are needed: apt-get install aapt android-framework-res" >&2; exit 1
    fi
fi

unpack() { # zip dir
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jhome/bin/jar" xf "$1"); fi
}

res_dirs=(); packages=()
mkdir -p "$target/classes" "$target/test-classes"
for kind in main test; do
    out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
    for aar in "$target/aar/$kind"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$kind" = test ] && [ -f "$target/aar/main/$name.aar" ] && continue
        dir="$target/aar/$kind/$name"
        if [ ! -f "$dir.stamp" ] || [ "$aar" -nt "$dir.stamp" ]; then
            rm -rf "$dir"; unpack "$aar" "$dir"
            [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$out"
            for jar in "$dir"/libs/*.jar; do unpack "$jar" "$out"; done
            if [ -d "$dir/res" ]; then # fixes for Debian's aapt tools on the library's res
                find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
                find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
            fi
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                aapt2 compile --dir "$dir/res" -o "$dir.flat.zip"
            fi
            touch "$dir.stamp"
        fi
        if [ "$kind" = main ]; then
            [ -f "$dir.flat.zip" ] && res_dirs+=(-R "$dir.flat.zip")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

# R for the app, for app.ecwx (WeUserlistActivity reads R there) and for every library package;
# the libraries' res go in as overlays, the app's last so that it wins
packages+=(app.ecwx)
gen="$target/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -f "$target/app-res.flat.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/app-res.flat.zip"
aapt2 link -o "$target/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
    --java "$gen" --auto-add-overlay "${res_dirs[@]}" -R "$target/app-res.flat.zip" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" 2> >(grep -v ': warn: ' >&2)

mkdir -p "$target/test-classes/com/android/tools"
cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calsatro.wx
PROPS

mkdir -p "$target/native"
csrc=("$base"/src/main/c/*.c)
if [ ${#csrc[@]} -gt 0 ]; then
    gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libnative-lib.so" "${csrc[@]}"
fi
echo "android-prebuild: ${#res_dirs[@]} res args, ${#packages[@]} R packages"

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}: their classes go to target/classes
# (test AARs to target/test-classes), their resources are merged with src/main/res by aapt, which
# writes R for the app and each library package and the resources apk that Robolectric loads.
# aapt 1 rejects three aapt2-era constructs in library resources; the extracted copies are patched.
set -euo pipefail
framework_res="$1"
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"

unpack() {  # unpack <aar> <classes dir>
    local aar="$1" classes="$2" dir
    dir="$out/aar/x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    echo "$dir"
}

res_args=()
packages=()
for aar in "$out"/aar/main/*.aar; do
    dir=$(unpack "$aar" "$out/classes")
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$out"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$out/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" -J "$out/generated-sources/r" \
    --extra-packages "$extra" -F "$out/resources.ap_"

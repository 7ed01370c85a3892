#!/bin/sh
# Unpacks the AARs that Maven copied to $1/aars: their classes into the build output, their resources
# (rewritten for Debian's aapt 1) beside them; then has aapt write R and the resource package for Robolectric.
set -e
out=$1; framework=$2
rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=""; pkgs=""
for aar in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'res/*' AndroidManifest.xml 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' || true
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]+" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I "$framework" --extra-packages "${pkgs#:}:jp.brarilix.library:jp.co.lordania.sevenpayweb:jp.lorlevik.fluctsdk.fullscreenads:jp.quavalor.popinfo.sdk:jp.dalronex.android.ext.sdk" -J "$out/generated-sources/r" -F "$out/resources.ap_"

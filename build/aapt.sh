#!/usr/bin/env bash
# Build step (mvn generate-sources): unpacks the aars that Maven copied to target/aars, puts their
# classes.jar on the class path, makes R for the app and its libraries with Debian's aapt, and the
# resource table that Robolectric reads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res) pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar} n=$(basename "${a%.aar}")
  if [ "$a" -nt "$d/AndroidManifest.xml" ]; then
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    case $n in monitor|espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.ixbevex.Knock
PROPS

#!/bin/bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources), run after
# dependency:copy-dependencies has copied every AAR dependency, transitive ones too, into target/aar.
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes: javac and surefire see them;
#  2. aapt (v1) links src/main/res with every AAR's res/ against the API-29 framework-res.apk:
#     R.java for the app and for every library package -> target/generated-sources/r,
#     resources + manifest + assets -> target/app-resources.ap_ (Robolectric's binary resources);
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where those are.
# Needs: apt-get install aapt android-framework-res
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 refuses what AAPT2 accepts: a format on a framework attr in a declare-styleable,
    # and <id name=".."/> instead of <item type="id" name=".."/>
    sed -i -E -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' "$d"/res/values*/*.xml
    # ... and an @id/x used before the @+id/x that declares it (material's layouts)
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# the first -S wins: the app's res overrides the libraries'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FW" -J "$T/generated-sources/r" -F "$T/app-resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/app-resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.caldedex.meditation
PROPS

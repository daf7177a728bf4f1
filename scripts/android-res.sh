#!/usr/bin/env bash
# Maven's generate-sources step for the Android side of the build (run by exec-maven-plugin):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes, compiles src/main/res with theirs through Debian's aapt into
# target/resources.ap_ and the R sources into target/generated-sources/r, and writes the
# test_config.properties that points Robolectric at the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aar-classes" "$T/classes" "$T/generated-sources/r"

res_dirs=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither <id name=…/> nor a format given to an android: attr in a styleable
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done

# an R class is written for each package whose classes look one up, and for the utility library
packages=$( { grep -raoh '[a-z][a-z0-9_/]*/R\$' "$T/aar-classes" --include='*.class' || true; } \
  | sed -e 's#/R\$$##' -e 's#/#.#g' | sort -u | grep -vx 'android' || true)
cp -r "$T/aar-classes/." "$T/classes/"
extra=$(echo com.obrador.wanvetools $packages | tr ' ' ':')

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
# the checked-in com.obrador.dahome.R holds the same ids (res/values/public.xml pins them)
rm -f "$T/generated-sources/r/com/obrador/dahome/R.java"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obrador.dahome
PROPS

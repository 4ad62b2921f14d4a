#!/usr/bin/env bash
# Build step that Maven runs at generate-sources (pom.xml, exec-maven-plugin):
#  - unpacks each AAR that maven-dependency-plugin copied to target/aars and puts its classes in target/classes;
#  - compiles the AARs' and the app's resources with aapt2 and links them against Debian's framework-res.apk:
#    target/resources.apk with the assets, and the R classes of the app, of ibase.android.Proteus, com.valvotix.location and
#    of each AAR's package in target/generated-sources/r;
#  - writes com/android/tools/test_config.properties, the file Robolectric reads to find the manifest,
#    the resource apk (with the assets);
#  - fetches Apache Cordova's Android framework (npm package cordova-android) to target/cordova.
set -euo pipefail
cordova_version=$1
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar" "$t/flat" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

if [ ! -d "$t/cordova/framework/src" ]; then
  (cd "$t" && rm -rf package && npm pack --silent "cordova-android@$cordova_version" >/dev/null \
    && tar xzf "cordova-android-$cordova_version.tgz" && rm -rf cordova && mv package cordova)
fi

# framework-res.apk is API 29: attrs that newer AARs name are declared here with android-all's ids
if [ ! -f "$t/attrs/attrs.apk" ]; then
  mkdir -p "$t/attrs/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$t/attrs/AndroidManifest.xml"
  cat > "$t/attrs/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$t/attrs/AndroidManifest.xml" -S "$t/attrs/res" -F "$t/attrs/attrs.apk"
fi

packages=ibase.android.Proteus:com.valvotix.location
libs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$t/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
    libs+=(-R "$t/flat/$name.zip")
  fi
done

aapt2 compile --dir "$root/src/main/res" -o "$t/flat/app.zip"
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt2 link -I "$framework" -I "$t/attrs/attrs.apk" --manifest "$root/src/main/AndroidManifest.xml" \
  "${libs[@]}" -R "$t/flat/app.zip" -A "$root/src/main/assets" --auto-add-overlay \
  --java "$t/generated-sources/r" --extra-packages "$packages" -o "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=jaldaRen.android.BaseE12
PROPS

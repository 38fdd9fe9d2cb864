#!/usr/bin/env bash
# Called by maven-antrun in generate-sources with the manifest merger's class path as $1.
# Puts each AAR's classes on the class path (main-scope ones in target/classes, test-scope ones in
# target/test-classes), merges the libraries' manifests into the app's, and runs Debian's aapt to
# make R for the app and each library package and the resource package Robolectric reads.
set -euo pipefail
pkg=monster.cloud.guitarphotoeditor
t=$PWD/target
rm -rf "$t/aar" "$t/android" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/android" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() manifests=() packages=()
for scope in compile test; do
  [ "$scope" = compile ] && out=$t/classes || out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$scope" = compile ] || continue
    manifests+=("$d/AndroidManifest.xml")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
find "$t/classes" "$t/test-classes" -name module-info.class -delete
java -cp "$1" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${manifests[*]}")" --property PACKAGE=$pkg --remove-tools-declarations \
  --lenientUsesSdkInManifestHandling true --out "$t/android/AndroidManifest.xml"
mkdir -p "$t/android/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/android/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --custom-package $pkg \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/android/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/android/AndroidManifest.xml
android_merged_assets=$t/android/assets
android_resource_apk=$t/android/resources.ap_
android_custom_package=$pkg
PROPS

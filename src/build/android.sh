#!/bin/bash
# Maven runs this in generate-sources (pom.xml). It unpacks the AARs that copy-dependencies put in
# target/aar/<scope>: their classes go to target/classes (test scope: target/test-classes). Debian's
# aapt then compiles the app's res with the AARs' res into target/app.ap_, with the assets and
# cordova.js from the npm package cordova-android, writes R, and Robolectric is pointed at it all.
set -e
t=$PWD/target
rm -rf "$t/aars" "$t/assets"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
cp -r src/main/assets "$t/assets"
res=() packages=()
for aar in "$t"/aar/*/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  classes=$t/classes
  [[ $aar == */test/* ]] && classes=$t/test-classes
  (cd "$classes" && jar xf "$d/classes.jar")
  [[ $aar == */test/* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  # support-compat's res repeats androidx.core's; its R is made from those.
  if [[ -d $d/res && $aar != */support-compat-* ]]; then
    sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$d"/res/values/*.xml
    res+=(-S "$d/res")
  fi
done
[ -f "$t/cordova-android-10.1.1.tgz" ] || (cd "$t" && npm pack -q cordova-android@10.1.1 >/dev/null)
tar -xzOf "$t/cordova-android-10.1.1.tgz" package/templates/project/assets/www/cordova.js > "$t/assets/www/cordova.js"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=cn.garlanor.fcdapp
END

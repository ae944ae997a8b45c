#!/usr/bin/env bash
# Build step (called by pom.xml in target/): AAR classes into classes/, R into gen/, resources into app.ap_,
# and Robolectric's test_config.properties. Args: project dir, framework-res.apk to link against.
set -euo pipefail
base=$1 framework=$2
mkdir -p classes gen assets test-classes/com/android/tools
for file in aar/*.aar; do
  dir=${file%.aar}
  unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || [ $? = 11 ]
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
done
libres=() packages=com.talmetix.ips.beacon.bluetoothlegatt
for dir in aar/*/; do
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    libres+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libres[@]}" \
  -I "$framework" -J gen --extra-packages "$packages" -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/app.ap_
android_custom_package=com.talmetix.ips.beacon
PROPS

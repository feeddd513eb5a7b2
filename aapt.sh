#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside them) and runs aapt:
# R.java for the app and each library, and the resource package that Robolectric loads.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  # the old support library repeats androidx.core's attributes: its classes are enough
  case $pkg in android.support.*) continue;; esac
  PKGS+=($pkg)
  if [ -d $d/res ]; then
    RES+=(-S $d/res)
    # aapt reads <item type="id"> where the AAR writes <id>; lStar is newer than its framework
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[^/]*\/>/<item type="id" name="\1"\/>/g' -e '/android:lStar/d' {} +
  fi
done
for aar in $T/aar-test/*.aar; do unzip -p $aar classes.jar > $T/x.jar && unzip -qo $T/x.jar -d $T/test-classes -x 'META-INF/*'; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nordavex
P

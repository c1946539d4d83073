#!/bin/sh
# Unpacks the AARs' classes into target/classes and links all resources with aapt into R.java and resources.ap_.
set -e
T=target
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
SARGS=""
PKGS=""
for aar in $T/aar/*.aar; do
  n=$(basename $aar .aar)
  rm -rf $T/aar-res/$n; mkdir -p $T/aar-res/$n
  unzip -q -o $aar 'res/*' -d $T/aar-res/$n 2>/dev/null || true
  unzip -q -o -p $aar classes.jar > $T/aar-res/$n.jar
  PKGS="$PKGS:$(unzip -p $aar AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)"
  (cd $T/classes && unzip -q -o ../aar-res/$n.jar -x 'META-INF/*')
  if [ -d $T/aar-res/$n/res ]; then
    grep -rl '<id name=' $T/aar-res/$n/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g'
    SARGS="$SARGS -S $T/aar-res/$n/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $SARGS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "${PKGS#:}"
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$P/$T/resources.ap_
android_custom_package=com.talbeza.android.sh_onepiece
EOP

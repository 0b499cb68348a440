#!/usr/bin/env bash
# Links the AARs' and the app's resources with aapt: R classes and resources.ap_ for Robolectric.
set -e
cd target; rm -rf aarx gen; mkdir -p aarx gen classes/com/android/tools
for a in dependency/*.aar; do
  d=aarx/$(basename $a); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res+=" -S $d/res" && find $d/res -path '*/values*.xml' -exec sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|' {} +
  [ -s $d/R.txt ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
m=$(realpath ../src/main/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay -M $m -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  -J gen -F resources.ap_ --extra-packages ${pkgs#:}
javac -d classes $(find gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $m $PWD/resources.ap_ > classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs' classes into target/classes, makes R
# with Debian's aapt from the manifest and the libraries' res, and writes the config Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target; S=(); P=()
mkdir -p $T/aar-x $T/classes $T/gen $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  # exit 11: a classes.jar that holds only META-INF/MANIFEST.MF
  [ ! -f $d/classes.jar ] || unzip -qqo $d/classes.jar -x META-INF/MANIFEST.MF -d $T/classes || [ $? = 11 ]
  if [ -d $d/res ]; then
    # Debian's aapt knows neither android:lStar (API 31) nor <id name="x"/>.
    find $d/res -name '*.xml' -exec sed -i '/android:lStar/d; s/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    S+=(-S $d/res)
  fi
  [ ! -s $d/R.txt ] || P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages $(IFS=:; echo "${P[*]}") -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.x2.browser\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

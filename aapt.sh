# The resource step, run from the pom (initialize phase), as a Gradle build would do it: fetches
# Capacitor's Android library from npm, unpacks the AARs that Maven copied to target/aars (their
# classes go to target/classes, since Maven puts no AAR on a class path), and has Debian's aapt build
# the resource APK and the libraries' R classes. The committed R classes of com.zennelio.dotb2b and
# androidx.coordinatorlayout are left out of generation; res/values/public.xml keeps their ids.
set -e
t=$(pwd)/target
[ -d $t/capacitor ] || (cd $t && npm pack -q @capacitor/android@4.8.2 && tar xzf capacitor-android-4.8.2.tgz && mv package/capacitor .)
res="-S src/main/res -S $t/capacitor/src/main/res"
packages=com.getcapacitor.android
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename $aar .aar)
  rm -rf $d && mkdir -p $d && unzip -qo $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do [ ! -f $jar ] || unzip -qo $jar -d $t/classes; done
  [ -d $d/res ] || continue
  # aapt v1 does not know aapt2's <id name="x"/> shorthand.
  find $d/res -path '*/values*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  res="$res -S $d/res"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ $package = androidx.coordinatorlayout ] || packages=$packages:$package
done
rm -rf $t/assets $t/r && mkdir -p $t/assets $t/r $t/test-classes/com/android/tools
cp -r $t/capacitor/src/main/assets/. src/main/assets/. $t/assets/
aapt package -f --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml $res -A $t/assets -m \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r --extra-packages $packages
rm -rf $t/r/com/zennelio
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zennelio.dotb2b\n' \
  "$(pwd)/src/main/AndroidManifest.xml" "$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties

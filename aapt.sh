#!/usr/bin/env bash
# Run by the build before compiling: AAR classes to target/classes, resources packaged by aapt,
# the libraries' R classes (the app keeps its R.java), and where Robolectric finds the resources.
set -e
t=target
rm -rf $t/aars $t/gen && mkdir -p $t/aars $t/classes $t/gen $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/dependency/*.aar; do
  d=$t/aars/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  # aapt refuses <id name="..."/>; the <item type="id"> form means the same.
  grep -rlZ '<id ' $d/res | xargs -0r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
  res+=(-S $d/res) pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/gen/com/zaldavo/shuiyinxiangji/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.zaldavo.shuiyinxiangji \
  > $t/test-classes/com/android/tools/test_config.properties

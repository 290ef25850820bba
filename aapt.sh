#!/bin/bash
# Recursos Android con el aapt de Debian (Maven lo llama en generate-sources):
# abre las AAR, compila res y assets en target/app.apk, escribe el R de cada librería
# y el test_config.properties que Robolectric lee.
set -e
C=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/aar-x target/assets target/r
mkdir -p target/classes/com/android/tools target/aar-x target/assets target/r
S=; P=com.getcapacitor.android
for a in target/aar/*.aar; do
  d=target/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    # aapt v1 no conoce <id name> ni el atributo android:lStar (API 31)
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
cp -r $C/assets/. src/main/assets/. target/assets/
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res -S $C/res $S -A target/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/app.apk -J target/r --extra-packages $P
rm target/r/com/lanmelor/app/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lanmelor.app\n' \
  "$PWD/target/app.apk" "$PWD/src/main/AndroidManifest.xml" > target/classes/com/android/tools/test_config.properties

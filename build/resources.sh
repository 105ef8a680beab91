#!/bin/bash
# Unpacks the AAR libraries that Maven copied to target/aars, puts their classes on the class
# path (target/classes, test-only ones in target/test-classes) and compiles the app's resources
# with theirs in one aapt run, which writes R for the app and for every library package.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  out=$T/classes
  case $n in androidx.test.*) out=$T/test-classes ;; esac
  # androidx versionedparcelable 1.1.0 holds the same classes, newer.
  case $n in
    com.android.support.versionedparcelable-*) ;;
    *) for j in "$d"/classes.jar "$d"/libs/*.jar; do
         if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi  # 11: only META-INF
       done ;;
  esac
  # androidx core and coordinatorlayout define the same enum attributes, which aapt 1 refuses twice.
  case $n in
    com.android.support.support-compat-*|com.android.support.coordinatorlayout-*) ;;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.alnonix.eZRecharger
PROPS

#!/bin/sh
# Unpacks the AAR libraries that Maven copied into target/aar-files: their classes go on the class
# path (target/classes), their res/ joins the app's in one aapt run, which writes R for the app and
# for each library package, and the resource file that Robolectric reads.
set -e
base=$1
target=$base/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res="-S $base/src/main/res"
packages=""
for f in "$target"/aar-files/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "${packages#:}"

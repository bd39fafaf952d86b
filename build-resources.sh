#!/bin/bash
# Run by Maven in target/: unpacks each AAR that the dependency plugin copied to aar/, unpacks its
# classes.jar into classes/ where javac and the tests see it, and has Debian's aapt compile the
# app's resources with those of the libraries into R sources and resources.apk, which Robolectric
# loads through com/android/tools/test_config.properties.
set -e
app=$(dirname "$(readlink -f "$0")")/src/main
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=()
packages=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  if [ -f "$dir/classes.jar" ]; then (cd classes && jar xf "../$dir/classes.jar"); fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
  -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" -A "$app/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$PWD/resources.apk" "$app/AndroidManifest.xml" "$app/assets" \
  > test-classes/com/android/tools/test_config.properties

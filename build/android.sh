#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the classes of the unpacked AARs on the
# class paths, makes R (ids stay constants) and the resource apk with Debian's aapt, and writes
# the file through which Robolectric reads the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
unzip -qo $T/aars/apklib/wishlist-*.apklib 'src/com/github/kevinsawicki/wishlist/ViewFinder.java' -d $T/aars/apklib
mkdir -p $T/generated-sources/wishlist/com/github/kevinsawicki/wishlist
cp -u $T/aars/apklib/src/com/github/kevinsawicki/wishlist/ViewFinder.java $T/generated-sources/wishlist/com/github/kevinsawicki/wishlist/
for file in $T/aars/main/*.aar $T/aars/test/*.aar; do
	[ -d "${file%.aar}" ] || unzip -qo "$file" -d "${file%.aar}"
done
for aar in $T/aars/main/*/; do
	unzip -qo "$aar/classes.jar" -d $T/classes
	for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
		res+=(-S "$aar/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
	fi
done
for aar in $T/aars/test/*/; do
	[ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	"${res[@]}" -A src/main/assets --extra-packages "$extra" \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/teacher.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/teacher.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.peldenix.teacher
PROPS

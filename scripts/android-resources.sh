#!/usr/bin/env bash
# Does what the Android build tools would: puts the classes of each unpacked AAR (target/aar, target/aar-test)
# on the class path (the output folders), and runs Debian's aapt over the app's and the AARs' resources, making
# R.java for the app and each library and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
unpack_classes() { # $1 = folder of AAR files, $2 = output folder
	mkdir -p "$2"
	for a in "$1"/*.aar; do
		d=${a%.aar}/
		[ -d "$d" ] || unzip -qo "$a" -d "$d"
		for j in "$d"classes.jar "$d"libs/*.jar; do
			[ -f "$j" ] && unzip -qo "$j" -d "$2"
		done
	done
	return 0
}
unpack_classes $T/aar $T/classes
unpack_classes $T/aar-test $T/aar-test-classes
res_args=() packages=()
for d in $T/aar/*/; do
	if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
		res_args+=(-S "$d"res)
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
	fi
done
rm -rf "$GEN" && mkdir -p "$GEN"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-A src/main/assets -I $FRAMEWORK -J "$GEN" --extra-packages "$extra" -F $T/app.ap_
# The program has a pl.evderex.player.Manifest of its own; aapt's would clash with it.
rm -f "$GEN"/pl/evderex/player/Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=pl.evderex.player
PROPS

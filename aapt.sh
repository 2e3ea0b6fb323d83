#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt
# from the app's and the AARs' resources. Called by the build: aapt.sh AAR_DIR CLASSES_DIR TARGET_DIR
set -e
aars=$1; classes=$2; target=$3
res=""; pkgs=""
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$classes" ; fi
  # AndroidX (under play-services) repeats the support library's resources: its classes only
  case $(basename "$d") in androidx.*) continue;; esac
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the app holds its own smart.cabs.Manifest
rm -f "$target/generated-sources/r/smart/cabs/Manifest.java"

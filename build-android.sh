#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts each AAR's classes on the class path, makes R with Debian's aapt from src/main/res and
# the AARs' resources, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
out=target/android
classes=target/classes
test_classes=target/test-classes
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/res" "$out/assets" "$classes" "$test_classes/com/android/tools" target/generated-sources/aapt

main_aars=$(tr ':' '\n' < "$out/aar-main.txt" | sort -u)
test_aars=$(tr ':' '\n' < "$out/aar-test.txt" | sort -u)

unpack() { # aar, destination of its jars
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" 2>/dev/null
  done
  echo "$tmp"
}

res_args=()
packages=()
for aar in $main_aars; do
  [ -f "$aar" ] || continue
  tmp=$(unpack "$aar" "$classes")
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$tmp/AndroidManifest.xml")
  if [ -n "$(ls -A "$tmp/res" 2>/dev/null)" ] || [ -s "$tmp/R.txt" ]; then
    if [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
    if [ -d "$tmp/res" ]; then
      rm -rf "$out/res/$pkg"; cp -r "$tmp/res" "$out/res/$pkg"
      find "$out/res/$pkg" -name '*.xml' -exec perl -pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
        s/\s*android:lStar="[^"]*"//g;' {} +
      res_args+=(-S "$out/res/$pkg")
    fi
  fi
  rm -rf "$tmp"
done
for aar in $test_aars; do
  case " $main_aars " in *" $aar "*) continue;; esac
  [ -f "$aar" ] || continue
  rm -rf "$(unpack "$aar" "$test_classes")"
done
chmod -R u+rwX "$classes" "$test_classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" -S src/main/res "${res_args[@]}" -A "$out/assets" \
  -J target/generated-sources/aapt --extra-packages "$extra" -F "$out/resources.ap_"

root=$(pwd)
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$out/assets
android_resource_apk=$root/$out/resources.ap_
android_custom_package=com.calretra.proxy
EOF

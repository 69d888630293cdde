#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks each AAR, puts its classes on the class path
# (target/classes), links the app's resources with those of every AAR through Debian's aapt, and
# writes the config that tells Robolectric where the linked resources are.
# Arguments: the AARs in class path order (separated by ':'), framework-res.apk.
set -euo pipefail
aars=$1 framework=$2
target=$PWD/target
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res_args=() packages=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  dir=$target/aars/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obrirex.messagedirect
EOF

#!/usr/bin/env bash
# Build step before the compilers (run by Maven in generate-sources):
#  - copies src/main/java, less the files named in build/left-out.txt, to target/src; with
#    preview=true (-Dpreview=true) the copy's BuildConfig.IS_PREVIEW is true: the preview deployment;
#  - unpacks each AAR's classes into target/classes and its res/ for aapt;
#  - links the resources with aapt into target/resources.ap_ and R.java;
#  - writes the config Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
left_out=${2:-build/left-out.txt}
preview=${3:-false}
root=$(pwd)

rm -rf "$target/src"
mkdir -p "$target/src" "$target/classes" "$target/test-classes/com/android/tools"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
{ grep -v '^\s*#' "$left_out" || true; } | sed '/^\s*$/d' | sort > "$target/left-out.sorted"
comm -23 "$target/all-sources.txt" "$target/left-out.sorted" | (cd src/main/java && xargs -r cp --parents -t "$target/src")
sed -i "s/IS_PREVIEW = false;/IS_PREVIEW = $preview;/" "$target/src/fi/selbenix/maggio/library/standalone/BuildConfig.java"

aars=$target/aar-unpacked
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; fi
    # aapt 1 rejects <id name="x"/> in values
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

extra=$(IFS=:; echo "${packages[*]}"):fi.selbenix.common:fi.selbenix.editions:fi.selbenix.maggio.library.standalone
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.ctinsider.newsapp
PROPS

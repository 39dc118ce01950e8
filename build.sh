#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths (Maven does not),
# links the resources with Debian's aapt into R and target/resources.ap_, and tells Robolectric
# where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
# target/aars-*.txt hold ':'-separated paths with no trailing newline; test also lists the main ones.
IFS=: read -r -a main < <(cat "$t/aars-main.txt"; echo)
IFS=: read -r -a all < <(cat "$t/aars-test.txt"; echo)
for aar in "${all[@]}"; do
  [ -n "$aar" ] || continue
  d=$t/aars/$(basename "$aar" .aar)
  out=$t/test-classes
  for m in "${main[@]}"; do [ "$m" = "$aar" ] && out=$t/classes; done
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    chmod -R a+rX "$d" "$out"
  fi
  [ "$out" = "$t/classes" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$d/R.txt" ] && [ "$pkg" != androidx.core ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obvaria.sbt_integration
PROPS

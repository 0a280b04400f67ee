#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  bash src/build/aapt.sh <project.build.directory>
# Needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res).
# Input: the AARs that maven-dependency-plugin copied to target/aar/main (compile/runtime) and target/aar/test.
#  1. main AARs: classes.jar (+ libs/*.jar) -> target/classes, so javac and surefire see them
#     test AARs (androidx.test:monitor, ...): classes -> target/robolectric (a surefire additionalClasspathElement)
#  2. aapt compiles the app's res together with every AAR's res: R.java for the app and, with the same ids,
#     for each library package whose R the library classes use -> target/generated-sources/r,
#     and the binary resources -> target/resources.ap_
#  3. target/robolectric/com/android/tools/test_config.properties tells Robolectric where they are
set -euo pipefail
BASE=$(cd "$(dirname "$0")/../.." && pwd)
T=${1:-$BASE/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
EXP=$T/aar/exploded
ROBO=$T/robolectric

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "aapt or $FRAMEWORK missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# unzip is much faster; the JDK's jar is the fallback
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

rm -rf "$EXP" "$GEN" "$ROBO"
mkdir -p "$GEN" "$ROBO/com/android/tools" "$T/classes"

resargs=() ; pkgs=()
for aar in "$T"/aar/main/*.aar; do
  d=$EXP/$(basename "$aar" .aar)
  x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$d/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=$EXP/test-$(basename "$aar" .aar)
  x "$aar" "$d"
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$ROBO"
done
rm -rf "$ROBO/META-INF"

# R classes the library code refers to (AARs ship no R.class; AGP would generate one per library)
used=$(grep -rhoaE '[A-Za-z0-9_/$]+/R\$' "$EXP" --include='*.class' | sed 's#/R\$$##; s#^L##' | tr / . | sort -u)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | { grep -Fx -e "$used" || true; } | paste -sd: -)

for d in "$EXP"/*/classes; do [ -d "$d" ] && cp -r "$d"/. "$T/classes/"; done
rm -rf "$T/classes/META-INF"

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${resargs[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$T/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$ROBO/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=com.obnedor.android.almurrayportal
PROPS

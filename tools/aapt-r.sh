#!/usr/bin/env bash
# Android steps Maven can't do itself. Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin has copied every aar-typed dependency into <build>/aars/.
#  1. unpacks each AAR into <build>/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#     <build>/classes, so kotlinc, javac and surefire all see the classes;
#  2. runs Debian's aapt over the library's res/ (src/main/res) + every AAR's res/ and writes
#     <build>/generated-sources/r/**/R.java (library package + every AAR package) and
#     <build>/resources.ap_ (binary resources, loaded by Robolectric);
#  3. writes <build>/test-classes/com/android/tools/test_config.properties for Robolectric.
# usage: aapt-r.sh <project-basedir> <build-dir> <android-all.jar>
set -euo pipefail
base=$1
build=$2
android_jar=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip javap; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip exits 11 when an -x pattern matches nothing: not an error here
uz() { unzip -qqo "$@" 2>/dev/null || [ $? -eq 11 ]; }
manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }

classes=$build/classes
gen=$build/generated-sources/r
rm -rf "$build/aar" "$gen"
mkdir -p "$classes" "$gen" "$build/test-classes/com/android/tools"

main=$base/src/main
res_dirs=("$main/res")
pkgs=()
missing=
fix_r=()
for aar in "$build"/aars/*.aar; do
  d=$build/aar/$(basename "$aar" .aar)
  mkdir -p "$d"
  uz "$aar" -d "$d" -x 'aidl/*' 'jni/*' 'annotations.zip' 'lint.jar'
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then uz "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' '*module-info.class'; fi
  done
  # an R class only for AARs that have symbols (non-empty R.txt; no R.txt: any res file)
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  if [ -n "$pkg" ] && { [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; }; }; then
    pkgs+=("$pkg")
  fi
  if [ -d "$d/res" ]; then res_dirs+=("$d/res"); fi
done
aar_res=("${res_dirs[@]:1}")

if [ ${#aar_res[@]} -gt 0 ]; then
  # aapt (v1) knows <item type="id" name="x"/> but not the <id name="x"/> of newer AARs
  { grep -rlE --include='*.xml' '<id name=' "${aar_res[@]}" || true; } |
    xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

  # Debian's framework-res.apk is API 29. AAR <declare-styleable>s that name a newer framework
  # attr (androidx.core: android:lStar, API 31) stop aapt. Name an unused API-29 attr there
  # instead, then give R.java the real name and id (from android-all's android.R$attr).
  fw=$(aapt dump resources "$framework" 2>/dev/null |
       sed -n 's/.*spec resource 0x\(0101[0-9a-f]*\) android:attr\/\([A-Za-z0-9_]*\):.*/\1 \2/p' | sort -r)
  missing=$({ grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "${aar_res[@]}" || true; } |
            sed 's/.*android://; s/"$//' | sort -u | comm -23 - <(awk '{print $2}' <<<"$fw" | sort -u))
  if [ -n "$missing" ]; then
    # only <declare-styleable> entries can be patched; a newer attr set in a layout or style can't
    for m in $missing; do
      if grep -rqE "android:$m=|<item name=\"android:$m\"" "${aar_res[@]}"; then
        echo "aapt-r: an AAR sets android:$m, which Debian's API-29 framework-res lacks" >&2; exit 1
      fi
    done
    ids=$(javap -constants -cp "$android_jar" 'android.R$attr' |
          sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p')
    # newest first, paired with the highest-numbered API-29 attrs that no resource uses
    mapfile -t newer < <(for m in $missing; do
      id=$(awk -v n="$m" '$1==n {print $2}' <<<"$ids")
      [ -n "$id" ] || { echo "aapt-r: android:$m is not in $android_jar" >&2; exit 1; }
      printf '%08x %s\n' "$id" "$m"; done | sort -r)
    i=0
    while read -r phex pname; do
      [ $i -lt ${#newer[@]} ] || break
      if grep -rqE "android:$pname\b" "${res_dirs[@]}"; then continue; fi
      read -r mhex mname <<<"${newer[$i]}"
      { grep -rlE "<attr name=\"android:$mname\"" "${aar_res[@]}" || true; } |
        xargs -r sed -i "s#<attr name=\"android:$mname\"#<attr name=\"android:$pname\"#g"
      fix_r+=(-e "s/_android_${pname}\\b/_android_${mname}/g" -e "s/0x${phex}\\b/0x${mhex}/g")
      i=$((i + 1))
    done <<<"$fw"
  fi
fi

own=$(manifest_package "$main/AndroidManifest.xml")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$own" | sort -u | paste -sd: -)
res_args=()
for r in "${res_dirs[@]}"; do res_args+=(-S "$r"); done

# Robolectric takes the manifest from resources.ap_. aapt v1 merges no AAR manifests: what
# merging would add is in src/test/application-extras.xml, spliced in before </application>.
test_manifest=$main/AndroidManifest.xml
if [ -f "$base/src/test/application-extras.xml" ]; then
  test_manifest=$build/test-manifest/AndroidManifest.xml
  mkdir -p "$(dirname "$test_manifest")"
  sed -e "/<\/application>/e cat $base/src/test/application-extras.xml" "$main/AndroidManifest.xml" > "$test_manifest"
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$test_manifest" \
  "${res_args[@]}" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" \
  -F "$build/resources.ap_"

if [ ${#fix_r[@]} -gt 0 ]; then
  find "$gen" -name R.java -exec sed -i "${fix_r[@]}" {} +
fi

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$test_manifest
android_resource_apk=$build/resources.ap_
android_custom_package=$own
PROPS
echo "aapt-r: $(ls "$build"/aars/*.aar 2>/dev/null | wc -l) AARs, R for $own + $(tr ':' '\n' <<<"$extra" | grep -c .) packages${missing:+, newer framework attrs patched: $(echo $missing)}"

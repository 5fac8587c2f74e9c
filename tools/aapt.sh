#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin runs it in generate-sources).
#
# Input : target/aar-classpath.txt  (':'-separated AAR files in ~/.m2, written by
#                                     maven-dependency-plugin:build-classpath -DincludeTypes=aar)
#         src/main/AndroidManifest.xml, src/main/res, [src/main/assets]
# Output: target/classes/**            classes of every AAR (classes.jar + libs/*.jar), so that
#                                      javac and surefire see them (Maven puts no AAR on a class path)
#         target/generated-sources/aapt/**/R.java   R of the app package, of each extra package and
#                                      of every AAR package that has resources (all with the same ids)
#         target/app.ap_               resource APK that Robolectric loads (test_config.properties)
#         target/generated-sources/aapt/com/obnolio/xiaoxuntong/AppResources.java   R under the group
#                                      names the code uses (IdRes2, StringRes2, LayoutRes, ...)
#
# Needs aapt (v1) + framework-res of API 29: apt-get install -y aapt android-framework-res ; and unzip.
# Usage: aapt.sh <basedir> <extra:packages:colon:separated> [teacher|parent]
#   parent lays src/main/res-parent over src/main/res (the version_type string MSApplication.isTeacher() reads)
set -euo pipefail
basedir=$1
extra_pkgs=${2:-}
role=${3:-teacher}
target=$basedir/target
aar_list=$target/aar-classpath.txt
exploded=$target/aars
gen=$target/generated-sources/aapt
classes=$target/classes
apk=$target/app.ap_
stamp=$classes/.aapt-stamp
aapt=${AAPT:-aapt}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$aapt" >/dev/null || { echo "aapt.sh: '$aapt' not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "aapt.sh: $fw not found (apt-get install -y android-framework-res)" >&2; exit 1; }

inputs=("$basedir/src/main/AndroidManifest.xml" "$basedir/src/main/res" "$basedir/src/main/res-parent" "$aar_list" "${BASH_SOURCE[0]}")
[ -d "$basedir/src/main/assets" ] && inputs+=("$basedir/src/main/assets")
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$role" ] && [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" -print -quit)" ]; then
  echo "aapt.sh: R.java and app.ap_ are up to date"
  exit 0
fi

# AAR set changed (version bump): drop target/classes so no class of an old AAR lingers (javac recompiles)
if [ -f "$target/aar-classpath.last" ] && ! cmp -s "$aar_list" "$target/aar-classpath.last"; then
  rm -rf "$classes"
fi
mkdir -p "$classes"
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen"
res_args=()
[ "$role" = parent ] && res_args+=(-S "$basedir/src/main/res-parent")
res_args+=(-S "$basedir/src/main/res")   # first -S wins: app resources override AAR resources
pkgs=$extra_pkgs
IFS=: read -r -a aars < <(tr -d "\n" < "$aar_list") || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$(dirname "$aar")")   # artifactId-version
  d=$exploded/$name
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  case $aar in */com/android/support/*) continue ;; esac   # classes only: the old support library's attrs clash with AndroidX's
  # aapt2-era syntax that aapt v1 rejects:
  #   <id name="x"/>                         -> <item type="id" name="x"/>
  #   <attr format=".." name="android:x"/>   -> <attr name="android:x"/>  (in declare-styleable)
  #   <attr name="android:lStar"/>           -> dropped (API 31; R field aliased below)
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs=${pkgs:+$pkgs:}$p
done
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" ${pkgs:+--extra-packages "$pkgs"} -F "$apk"

# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar on API 31+:
# point it at the app-namespace twin lStar (same meaning; android:lStar can't be compiled against API 29).
for r in $(grep -rl 'ColorStateListItem_lStar' "$gen" || true); do
  grep -q 'ColorStateListItem_android_lStar' "$r" || sed -i -E \
    's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar *= *([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done
# AppResources: the app's R under the group names the code uses; compile-time constants (switch cases use them)
python3 - "$gen/com/obnolio/xiaoxuntong/R.java" "$gen/com/obnolio/xiaoxuntong/AppResources.java" <<'PY'
import re, sys
src = open(sys.argv[1]).read()
groups = {"id": ["IdRes2", "IdRes", "id"], "string": ["StringRes2", "StringRes", "string", "stringRes"],
          "layout": ["LayoutRes", "LayoutRes2", "layout"], "drawable": ["DrawableRes2", "DrawableRes"],
          "color": ["ColorRes2", "ColorRes"], "dimen": ["DimenRes"], "style": ["StyleRes", "StyleRes2"],
          "styleable": ["Styleable"], "array": ["ArrayRes", "ArrayRes2", "array"], "raw": ["RawRes"], "anim": ["anim"]}
out = ["// Generated by tools/aapt.sh from R: do not edit.", "package com.obnolio.xiaoxuntong;", "",
       "public final class AppResources {"]
for m in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", src, re.S):
    rtype, body = m.group(1), m.group(2)
    fields = re.findall(r"public static final (int(?:\[\])?) (\w+)\s*=", body)
    for g in groups.get(rtype, []):
        out.append("    public static final class %s {" % g)
        out += ["        public static final %s %s = R.%s.%s;" % (t, n, rtype, n) for t, n in fields]
        out.append("    }")
out.append("}")
open(sys.argv[2], "w").write("\n".join(out) + "\n")
PY
cp "$aar_list" "$target/aar-classpath.last"
echo "$role" > "$stamp"

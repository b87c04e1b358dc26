#!/usr/bin/env bash
# aar-prep.sh TARGET_DIR APP_PACKAGE MIN_SDK TARGET_SDK [EXTRA_PACKAGES p1:p2]  (run by exec-maven-plugin in generate-sources,
#                                                         cwd = project dir)
# Needs (apt): unzip, aapt, android-framework-res (/usr/share/android-framework-res/framework-res.apk).
#  1. unzips every target/aars/*.aar (put there by maven-dependency-plugin:copy-dependencies)
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes  -> kotlinc, javac, surefire see them
#  3. target/aapt/AndroidManifest.xml = app manifest, ${applicationId} replaced, + package= and
#     <uses-sdk> if missing (AGP 8 takes both from Gradle; without it Robolectric sees no targetSdk)
#  4. one aapt (v1) run over app res + every AAR's res (R also for the EXTRA_PACKAGES) (patched where aapt v1 rejects aapt2-era res):
#     app R.java, R.txt, target/aapt/resources.ap_ (resources.arsc + binary manifest + assets)
#  5. each AAR's own R class: names from its R.txt, ids from the app's R.txt
#  6. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=$1; PKG=$2; MIN_SDK=$3; TARGET_SDK=$4; EXTRA=${5:-}; BASE=$(pwd)
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar; GEN=$T/generated-sources/r; OUT=$T/aapt
mkdir -p "$X" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

# aapt v1 rejects some aapt2-era res: <id name=".."/> in values, format= on an android: attr in a
# declare-styleable, and forward references "@id/x" (aapt v1 wants "@+id/x")
fix_res() {
  # folders for API 31+ name framework res that aapt's framework (API 29) lacks: the lower folders serve
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[1-9]|[4-9][0-9])' \
    -exec rm -rf {} +
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  # <macro name="n">v</macro> (aapt2 only): every @macro/n becomes v, the macros go
  local m; m=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$1" \
    | sed -E -e 's#&#\\\\&#g' -e 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' || true)
  if [ -n "$m" ]; then
    grep -rlE '@macro/|<macro ' --include='*.xml' "$1" | xargs -r sed -i -E -e "$m" -e '/<macro name=/d'
  fi
}

# --- 1+2: unpack the AARs that are new or changed ------------------------------------------
changed=0
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  if [ -f "$d/.stamp" ] && [ "$d/.stamp" -nt "$aar" ]; then continue; fi
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; changed=1
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then fix_res "$d/res"; fi
  touch "$d/.stamp"
done

# --- 3: manifest ----------------------------------------------------------------------------
MAN=$OUT/AndroidManifest.xml
if [ ! -f "$MAN" ] || [ "$BASE/src/main/AndroidManifest.xml" -nt "$MAN" ] || \
   [ "$(cat "$OUT/args" 2>/dev/null)" != "$*" ]; then
  echo "$*" > "$OUT/args"
  # the manifest merger's part: elements marked tools:node="remove" go
  sed -e "s/\${applicationId}/$PKG/g" -e '/<meta-data/{:a;/\/>/!{N;ba};/tools:node="remove"/d}' \
    "$BASE/src/main/AndroidManifest.xml" > "$MAN"
  nocomments=$(sed -e '/<!--/,/-->/d' "$MAN")
  grep -q 'package="' <<< "$nocomments" || sed -i "0,/<manifest\\b/s//<manifest package=\"$PKG\"/" "$MAN"
  grep -q '<uses-sdk' <<< "$nocomments" || sed -i "0,/<application\\b/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" \
android:targetSdkVersion=\"$TARGET_SDK\" \/>\n    <application/" "$MAN"
  changed=1
fi

# --- 4+5: resources (only when the AARs, the manifest, res/ or assets/ changed) --------------
if [ $changed = 1 ] || [ ! -f "$OUT/resources.ap_" ] || [ -n "$(find "$BASE/src/main/res" \
     "$BASE/src/main/assets" -newer "$OUT/resources.ap_" 2>/dev/null | head -1)" ]; then
  rm -rf "$OUT/app-res"; cp -r "$BASE/src/main/res" "$OUT/app-res"; fix_res "$OUT/app-res"
  # ExoPlayer 2's UI res declares the same attrs as media3-ui's in other formats: media3's serve both
  res=("$OUT/app-res"); for d in "$X"/*/; do
    case $d in */com.google.android.exoplayer.exoplayer-ui/) continue ;; esac
    if [ -d "$d/res" ]; then res+=("${d}res"); fi
  done

  # android: attrs newer than aapt's framework (API 29), e.g. android:lStar (31): in a
  # declare-styleable they become a local attr android_X (same R field: ColorStateListItem_android_lStar),
  # a style <item> setting one is dropped.
  [ -s "$OUT/fw-attrs.txt" ] || aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' \
    | sed 's#android:attr/##' | sort -u > "$OUT/fw-attrs.txt"
  { grep -rhoE '(attr|item) name="android:[A-Za-z0-9_]+"' --include='*.xml' "${res[@]}" || true; } \
    | sed -E 's/.*android:([^"]+)"/\1/' | sort -u | comm -23 - "$OUT/fw-attrs.txt" | while read -r a; do
    echo "aar-prep: android:$a is newer than aapt's framework-res: patched" >&2
    grep -rlE "name=\"android:$a\"" --include='*.xml' "${res[@]}" | xargs -r sed -i -E \
      -e "s#<attr name=\"android:$a\"[^>]*/>#<attr name=\"android_$a\" format=\"float|integer|reference|color|dimension|boolean|string\"/>#g" \
      -e "/<item name=\"android:$a\"/d"
  done

  args=(); for r in "${res[@]}"; do args+=(-S "$r"); done
  assets=(); if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
  rm -rf "$GEN"; mkdir -p "$GEN"
  extra=(); if [ -n "$EXTRA" ]; then extra=(--extra-packages "$EXTRA"); fi
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MAN" -I "$FW" "${extra[@]}" \
    "${args[@]}" "${assets[@]}" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

  # one R class per AAR package, holding that AAR's own names (its R.txt) with the final ids
  for d in "$X"/*/; do
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$d/R.txt" ] && [ "$p" != "$PKG" ]; then printf '%s\t%s\n' "$p" "$d/R.txt"; fi
  done | sort -u | awk -F'\t' -v gen="$GEN" -v app="$OUT/R.txt" '
    BEGIN { while ((getline l < app) > 0) { split(l, f, " "); v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
              val[f[2] " " f[3]] = v } }
    { files[$1] = files[$1] " " $2 }
    END {
      for (p in files) {
        n = split(files[p], fs, " "); delete seen; delete body
        for (i = 1; i <= n; i++) while ((getline l < fs[i]) > 0) {
          split(l, f, " "); k = f[2] " " f[3]
          if (k in seen) continue; seen[k] = 1
          t = (f[1] == "int[]") ? "int[]" : "int"
          if (k in val) v = val[k]; else { v = (t == "int") ? "0" : "{ }"; missing++ }
          body[f[2]] = body[f[2]] "    public static " (t == "int" ? "final " : "") t " " f[3] " = " v ";\n"
        }
        dir = gen "/" p; gsub(/\./, "/", dir); system("mkdir -p " dir); out = dir "/R.java"
        print "package " p ";\n\npublic final class R {" > out
        for (ty in body) print "  public static final class " ty " {\n" body[ty] "  }" > out
        print "}" > out; close(out)
      }
      if (missing) print "aar-prep: " missing " names in AAR R.txt files have no resource (stale R.txt lines): set to 0" > "/dev/stderr"
    }'
fi

# --- 6: Robolectric (binary resources) reads the app's resources from the .ap_ named here ----
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAN
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF

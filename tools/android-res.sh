#!/usr/bin/env bash
# Generates R.java (app + every AAR package) and the binary resource apk for Robolectric
# with Debian's aapt. Called by maven-antrun-plugin in generate-sources; run from the project dir.
set -euo pipefail
T=${1:-target}
# R_MODE=lib (default): aapt writes the app R only; tools/rgen.py writes each library R from its own R.txt.
# R_MODE=full: aapt --extra-packages writes a full R (every symbol) for every package, as the first spike did.
R_MODE=${2:-lib}
FW=/usr/share/android-framework-res/framework-res.apk
W=$T/android-res
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W/libres" "$T/generated-sources/r"
# unpack each AAR into its own directory (target/aars/<file>/, target/aars-test/<file>/)
for kind in "" "-test"; do
  rm -rf "$T/aars$kind"; mkdir -p "$T/aars$kind"
  for f in "$T"/aar-files$kind/*.aar; do
    [ -e "$f" ] || continue
    python3 -m zipfile -e "$f" "$T/aars$kind/$(basename "$f" .aar)"
  done
done
# android: attributes known to this framework-res.apk
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x01010[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$W/known-attrs.txt"
S_ARGS=(-S src/main/res)
PKGS=()
for d in $(ls -d "$T"/aars/*/ "$T"/aars-test/*/ 2>/dev/null | sort); do
  name=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    python3 tools/resfilter.py "$W/known-attrs.txt" "$d/res" "$W/libres/$name"
    S_ARGS+=(-S "$W/libres/$name")
  fi
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v "^$APP_PKG\$" | paste -sd: -)
# merged manifest (app + library activities/meta-data): Robolectric parses the binary one in the apk
python3 tools/mergemanifest.py src/main/AndroidManifest.xml "$W/AndroidManifest.xml" "$T"/aars/* "$T"/aars-test/*
EXTRA_ARGS=()
if [ "$R_MODE" = full ]; then EXTRA_ARGS=(--extra-packages "$EXTRA"); fi
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 23 --target-sdk-version 35 \
  -M "$W/AndroidManifest.xml" -I "$FW" \
  "${S_ARGS[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -J "$T/generated-sources/r" "${EXTRA_ARGS[@]}" \
  --output-text-symbols "$W" \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
if [ "$R_MODE" != full ]; then
  python3 tools/rgen.py "$W/R.txt" "$T/generated-sources/r" "$APP_PKG" "$T"/aars/*/ "$T"/aars-test/*/
fi

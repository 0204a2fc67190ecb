#!/usr/bin/env bash
# generate-sources: AAR classes -> target/classes; R.java (app + AAR packages) -> target/generated-sources/r;
# resource apk -> target/resources.ap_ (for Robolectric). Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }   # unzip $1 into $2 with the JDK's jar
rm -rf "$T/generated-sources/r"; mkdir -p "$T/classes" "$T/generated-sources/r"
res_args=(-S src/main/res); pkgs=(com.aldelin.appcloud.sdk.voip)
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; x "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt2-era syntax Debian's aapt v1 rejects: <id name=".."/> -> <item type="id" name=".."/>;
    # format="..." on <attr name="android:..."> inside a declare-styleable ("already defined") -> dropped
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's{<id\s+name=}{<item type="id" name=}g; s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g; s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then   # R class only for AARs that have resources
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"

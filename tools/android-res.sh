#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aar (and target/aar-test), puts their classes on the compile and test class paths, and runs
# Debian's aapt to make the app's R.java and the resources apk that Robolectric loads.
set -euo pipefail
base="$1"
t="$base/target"
pkg=com.ralvaro.limerr
x="$t/aar-x"
trap 'rm -rf "$t/aar" "$t/aar-test"' EXIT
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1 = folder of copied AARs, $2 = class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# aapt v1 does not read some aapt2-isms of library resources
res=()
for r in "$x"/*/res; do
  [ -n "$(ls -A "$r")" ] || continue
  find "$r" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]*" name="android:([^"]*)"\s*/>#<attr name="android:\1"/>#g' {} +
  find "$r" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res+=(-S "$r")
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# Library code reads its own package's R: each gets an R whose nested classes extend the app's.
appr="$t/generated-sources/r/${pkg//.//}/R.java"
sed -i 's/public static final class/public static class/' "$appr"
kinds=$(grep -oE 'public static class [a-z_]+' "$appr" | awk '{print $4}')
for m in "$x"/*/AndroidManifest.xml; do
  p=$(grep -oE 'package="[^"]+"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$pkg" ] || continue
  f="$t/generated-sources/r/${p//.//}/R.java"
  [ -e "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  { echo "package $p; public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $pkg.R.$k {}"; done
    echo "}"; } > "$f"
done

#!/usr/bin/env bash
# Build step that Android's Gradle plugin would do, for Maven with no Android SDK: unpacks the AARs
# that Maven copied into <build>/aars, puts their classes on the class path (<build>/classes),
# compiles the app's and the libraries' resources with Debian's aapt into <build>/resources.ap_,
# writes the libraries' R classes into <build>/generated-sources/r, and tells Robolectric where the
# manifest and the resources are. Usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
project=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk
aar=$build/aar
gen=$build/generated-sources/r

rm -rf "$aar" "$gen" "$build/lstar"
mkdir -p "$aar" "$gen" "$build/classes" "$build/test-classes/com/android/tools"

for file in "$build"/aars/*.aar; do
    name=$(basename "$file" .aar)
    unzip -qo "$file" -d "$aar/$name"
    # Newer platform folders name framework resources that API 29's framework-res lacks.
    find "$aar/$name" -maxdepth 2 -type d -regex '.*-v\(3[1-9]\)' -exec rm -rf {} +
done

# aapt v1 reads an older resource syntax than these AARs are written in.
find "$aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name=/<item type="id" name=/g;
    s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    my %f; s/<dimen name="([^"]*)">(-?[0-9.]+%)<\/dimen>/$f{$1}=1; "<item name=\"$1\" type=\"fraction\">$2<\/item>"/ge;
    s/\@dimen\/([A-Za-z0-9_]+)/exists $f{$1} ? "\@fraction\/$1" : "\@dimen\/$1"/ge'
find "$aar" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e '
    s/\@id\//\@+id\//g;
    s/android\.support\.v7\.widget\.AppCompat/androidx.appcompat.widget.AppCompat/g;
    s/android\.support\.v7\.widget\./androidx.recyclerview.widget./g'

# API 29's framework-res has no android:lStar (0x01010647, API 31): a second -I supplies it.
mkdir -p "$build/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$build/lstar/AndroidManifest.xml"
cat > "$build/lstar/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$build/lstar/AndroidManifest.xml" -S "$build/lstar/res" -F "$build/lstar/lstar.apk"

resources=()
packages=()
for dir in "$aar"/*/; do
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" \
    -S "$project/src/main/res" "${resources[@]}" \
    -I "$framework" -I "$build/lstar/lstar.apk" \
    --extra-packages "$extra" -J "$gen" -F "$build/resources.ap_" 2> >(grep -v 'ResourceType W' >&2)
# The app keeps its own R (src/main/java), whose ids res/values/public.xml pins.
rm -f "$gen/com/fenletia/folderlock/R.java"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.fenletia.folderlock
PROPS

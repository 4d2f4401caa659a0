#!/usr/bin/env bash
# Joins the Android libraries (.aar) that Maven copied into target/aar to the build: one still on
# the old support library (android.arch) is jetified first (build/Jetify.java), then each is
# unpacked beside itself, and its classes.jar and libs/*.jar go into target/classes, so that they
# are on every classpath. Then Debian's aapt compiles the app's resources merged with the
# libraries': it writes R for the app (and admoblib) into the sources, each library's R is written
# from its R.txt with the app's ids, and aapt packs the resources that Robolectric reads through
# com/android/tools/test_config.properties.
#   build/android-libraries.sh TARGET_DIR SOURCES_DIR
set -euo pipefail
target=$(realpath "${1:-target}")
sources=${2:-$target/generated-sources/included}
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if grep -aq 'android/arch/' <(unzip -p "$dir/classes.jar"); then
    java -cp "$target/jetifier/*" build/Jetify.java "$aar" "$dir.jetified"
    rm -rf "$dir" && unzip -qo "$dir.jetified" -d "$dir"
  fi
  # aapt2 syntax that aapt reads otherwise: <id name=".."/>, a format on a framework attribute,
  # an id of a layout used before the view that declares it.
  if [[ -d $dir/res ]]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes"
  done
done

res=(-S src/main/res)
for dir in "$target"/aar/*/; do
  [[ -s $dir/R.txt && -d $dir/res ]] && res+=(-S "$dir/res")
done
# The framework resources of Debian's aapt (API 29) have no microphone service type.
sed 's/"microphone|/"/' src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
mkdir -p "$sources"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages su.telmetro.admoblib -J "$sources" -F "$target/resources.ap_" \
  --output-text-symbols "$target"

# Each library's R holds the symbols of its own R.txt, with the ids of the app's.
for dir in "$target"/aar/*/; do
  [[ -s $dir/R.txt ]] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  mkdir -p "$sources/${package//.//}"
  awk -v package="$package" '
    NR == FNR { wanted[$2 " " $3] = 1; next }
    ($2 " " $3) in wanted {
      value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      fields[$2] = fields[$2] "    public static " $1 " " $3 " = " value ";\n"
    }
    END {
      print "package " package ";\n\npublic final class R {"
      for (type in fields) print "  public static final class " type " {\n" fields[type] "  }"
      print "}"
    }' "$dir/R.txt" "$target/R.txt" > "$sources/${package//.//}/R.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=dradavex.whistlephonefinder
PROPERTIES

#!/usr/bin/env bash
# Run by Maven: unpacks the classes of what aars.txt lists into target/classes (test ones into
# target/test-classes), and builds the R classes and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target/aar
mkdir -p $T target/classes target/test-classes/com/android/tools target/generated-sources/r
if [ ! -f $T/done ]; then
  rm -f $T/list $T/res
  while read -r scope group version names; do
    [ "$scope" = main ] || [ "$scope" = test ] || continue
    for a in $names; do
      t=aar
      [[ $a != *.jar ]] || t=jar a=${a%.jar}
      deps+="<dependency><groupId>$group</groupId><artifactId>$a</artifactId><version>$version</version><type>$t</type>
        <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
      echo "$scope $group.$a-$version.$t" >> $T/list
    done
  done < aars.txt
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > $T/pom.xml
  mvn -B -q -f $T/pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=files
  while read -r scope name; do
    [ "$scope" = main ] && out=target/classes || out=target/test-classes
    d=$T/x/${name%.aar}
    case $name in
      *.jar) unzip -qo $T/files/$name -d $out -x module-info.class 'META-INF/versions/*' ;;
      *) mkdir -p $d
         unzip -qo $T/files/$name -d $d
         [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $out ;;
    esac
    if [ "$scope" = main ] && [ -d $d/res ]; then
      { grep -rl -e '<id name=' -e 'name="android:lStar"' $d/res || true; } | xargs -r sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g'
      echo "$d" >> $T/res
    fi
  done < $T/list
  touch $T/done
fi
args=() pkgs=()
while read -r d; do
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < $T/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java stays in src/main/java, its ids pinned by res/values/public.xml.
rm -f target/generated-sources/r/com/jalrotro/app/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties

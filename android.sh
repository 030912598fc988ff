#!/usr/bin/env bash
# Puts the androidx libraries on the class path and makes R, for pom.xml's `initialize` phase.
# Maven can't resolve androidx POMs transitively, so each artifact is named here and fetched alone.
# Usage: bash android.sh <local Maven repository>
set -euo pipefail
repo=$1 t=$PWD/target
rm -rf $t/lib $t/aar $t/gen; mkdir -p $t/classes $t/test-classes $t/gen $t/aar
while read -r scope type coord; do
  IFS=: read -r g a v <<<"$coord"
  items+="<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><outputDirectory>$t/lib/$scope</outputDirectory></artifactItem>"
done <<'LIST'
main aar androidx.activity:activity:1.9.3
main aar androidx.activity:activity-ktx:1.9.3
main aar androidx.activity:activity-compose:1.9.3
main aar androidx.annotation:annotation-experimental:1.4.1
main aar androidx.core:core:1.13.1
main aar androidx.core:core-ktx:1.13.1
main aar androidx.arch.core:core-runtime:2.2.0
main aar androidx.autofill:autofill:1.0.0
main aar androidx.customview:customview-poolingcontainer:1.0.0
main aar androidx.emoji2:emoji2:1.3.0
main aar androidx.graphics:graphics-path:1.0.1
main aar androidx.interpolator:interpolator:1.0.0
main aar androidx.profileinstaller:profileinstaller:1.3.1
main aar androidx.startup:startup-runtime:1.1.1
main aar androidx.tracing:tracing:1.0.0
main aar androidx.versionedparcelable:versionedparcelable:1.1.1
main aar androidx.savedstate:savedstate:1.2.1
main aar androidx.savedstate:savedstate-ktx:1.2.1
main aar androidx.compose.runtime:runtime-android:1.7.6
main aar androidx.compose.runtime:runtime-saveable-android:1.7.6
main aar androidx.compose.ui:ui-android:1.7.6
main aar androidx.compose.ui:ui-geometry-android:1.7.6
main aar androidx.compose.ui:ui-graphics-android:1.7.6
main aar androidx.compose.ui:ui-text-android:1.7.6
main aar androidx.compose.ui:ui-unit-android:1.7.6
main aar androidx.compose.ui:ui-util-android:1.7.6
main aar androidx.compose.animation:animation-android:1.7.6
main aar androidx.compose.animation:animation-core-android:1.7.6
main aar androidx.compose.foundation:foundation-android:1.7.6
main aar androidx.compose.foundation:foundation-layout-android:1.7.6
main aar androidx.compose.material:material-icons-core-android:1.7.6
main aar androidx.compose.material:material-ripple-android:1.7.6
main aar androidx.compose.material3:material3-android:1.3.1
main aar androidx.lifecycle:lifecycle-runtime-android:2.8.7
main aar androidx.lifecycle:lifecycle-runtime-ktx-android:2.8.7
main aar androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7
main aar androidx.lifecycle:lifecycle-viewmodel-android:2.8.7
main aar androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7
main aar androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7
main aar androidx.lifecycle:lifecycle-livedata-core:2.8.7
main aar androidx.lifecycle:lifecycle-process:2.8.7
main aar androidx.room:room-runtime:2.6.1
main aar androidx.room:room-ktx:2.6.1
main aar androidx.sqlite:sqlite:2.4.0
main aar androidx.sqlite:sqlite-framework:2.4.0
main jar androidx.annotation:annotation-jvm:1.8.1
main jar androidx.collection:collection-jvm:1.4.4
main jar androidx.arch.core:core-common:2.2.0
main jar androidx.concurrent:concurrent-futures:1.1.0
main jar androidx.lifecycle:lifecycle-common-jvm:2.8.7
main jar androidx.room:room-common:2.6.1
main jar com.google.guava:listenablefuture:1.0
main jar org.jetbrains.kotlin:kotlin-compose-compiler-plugin:2.0.21
test aar androidx.compose.ui:ui-test-android:1.7.6
test aar androidx.compose.ui:ui-test-junit4-android:1.7.6
test aar androidx.test:core:1.5.0
test aar androidx.test:monitor:1.8.0
test aar androidx.test:runner:1.5.0
test aar androidx.test:annotation:1.0.1
test aar androidx.test.espresso:espresso-core:3.5.0
test aar androidx.test.espresso:espresso-idling-resource:3.7.0
test aar androidx.test.ext:junit:1.1.5
test aar androidx.test.services:storage:1.4.2
LIST
cat > $t/fetch.xml <<XML
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version>
<configuration><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
XML
mvn -q -f $t/fetch.xml dependency:copy -Dmaven.repo.local="$repo"
mv $t/lib/main/kotlin-compose-compiler-plugin-*.jar $t/compose-compiler.jar
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for f in $t/lib/$scope/*; do
    case $f in *.jar) unzip -qo "$f" -d $out; continue;; esac
    d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path "*/values*" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /<attr name="android:lStar"\/>/d' {} +
      res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
  rm -rf $out/module-info.class $out/META-INF/versions
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -F $t/res.ap_ -m -J $t/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.familylog\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/res.ap_" > $t/test-classes/com/android/tools/test_config.properties

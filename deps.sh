# Unpacks the AndroidX libraries into target/classes; aapt makes R and the resource APK.
set -e
mkdir -p target/g target/classes/com/android/tools
cd target
A="androidx.compose.{ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4},runtime:runtime{,-saveable},foundation:foundation{,-layout},animation:animation{,-core},material:material-{ripple,icons-core,icons-extended}}-android:1.7.6
androidx.compose.material3:material3-android:1.3.2
androidx.activity:activity{,-compose}:1.9.3
androidx.lifecycle:lifecycle-{{runtime,viewmodel,runtime-compose}-android,viewmodel-savedstate,common-jvm:2.8.3:jar}:2.8.3
androidx.savedstate:savedstate:1.2.1
androidx.core:core{,-ktx}:1.13.1
androidx.arch.core:core-{runtime,common:2.2.0:jar}:2.2.0
androidx.customview:customview-poolingcontainer:1.0.0
androidx.emoji2:emoji2:1.3.0
androidx.test:{core:1.7.0,monitor:1.8.0}
androidx.test.ext:junit:1.3.0
androidx.test.espresso:espresso-{core,idling-resource}:3.7.0
androidx.tracing:tracing:1.1.0
androidx.collection:collection-jvm:1.4.4:jar
org.jetbrains.kotlin:kotlin-stdlib:2.1.0:jar
org.jetbrains.kotlinx:kotlinx-coroutines-{core-jvm,android,test-jvm}:1.8.1:jar
org.hamcrest:hamcrest-library:1.3:jar"
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><configuration><artifactItems>'
for a in $(eval echo $A); do set -- ${a//:/ }; echo "<artifactItem><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version><type>${4-aar}</type></artifactItem>"; done
echo '</artifactItems></configuration></plugin></plugins></build></project>'; } >p.xml
mvn -q -f p.xml dependency:copy -DoutputDirectory=l
for f in l/*.aar; do unzip -qo $f -d ${f%.*}; done
for f in l/*.jar l/*/classes.jar; do unzip -qo $f -d classes; done
sed -i 's/<id /<item type="id" /;/android:lStar/d' l/*/res/values/*.xml
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' l/*/res) -I /usr/share/android-framework-res/framework-res.apk -J g -F r.apk --extra-packages $(grep -ho 'package="[^"]*' l/*/AndroidManifest.xml | cut -c10- | paste -sd:)
javac -d classes $(find g -type f)
echo android_resource_apk=$PWD/r.apk >classes/com/android/tools/test_config.properties

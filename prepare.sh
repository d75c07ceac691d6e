# Unzips the AARs, puts their classes on the class path (test-scope ones on the test class path)
# and runs aapt: R for the app and each AAR with resources, and the resource APK Robolectric loads.
set -e
mkdir -p target/classes target/test-classes target/generated-sources/r
res=""; pk=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  out=target/classes; case $a in *monitor*) out=target/test-classes;; esac
  [ -f $d/classes.jar ] && (cd $out && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages ${pk#:} -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_

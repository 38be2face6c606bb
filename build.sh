#!/usr/bin/env bash
# Prepares what Maven alone can't: fetches the pinned libraries of libs.txt (AARs and JARs), unpacks the AARs,
# runs Debian's aapt over src/main/res plus the libraries' res/ (R for the app and every library package) and
# installs all library classes as one jar (com.ralmemex.dep:android-libs:1.0). Output lives in .gen/ (not target/).
set -euo pipefail
cd "$(dirname "$0")"
G=.gen
FW=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $G/libs.done ] || [ libs.txt -nt $G/libs.done ]; then
  rm -rf $G/dl $G/aar $G/classes && mkdir -p $G/dl $G/aar $G/classes
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < libs.txt
    echo '</dependencies></project>'; } > $G/fetch-pom.xml
  mvn -q -f $G/fetch-pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$PWD/$G/dl"
  for f in $G/dl/*; do
    n=$(basename "${f%.*}")
    case "$f" in
      *.jar) cp "$f" $G/classes/ ;;
      *.aar) d=$G/aar/$n; mkdir -p $d; unzip -qo "$f" -d $d
             [ -f $d/classes.jar ] && cp $d/classes.jar $G/classes/$n.jar
             for j in $d/libs/*.jar; do [ -f "$j" ] && cp "$j" $G/classes/$n-$(basename "$j"); done; true ;;
    esac
  done
  # aapt v1 accepts the library resources after three text fixes
  find $G/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g'
  find $G/aar -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 sed -i 's#"@id/#"@+id/#g'
  # one jar of all library classes: first copy of an entry wins; no signatures, manifests or module-info
  python3 - $G/classes $G/android-libs.jar <<'PY'
import sys, os, zipfile, re
seen = set()
with zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as out:
    for j in sorted(os.listdir(sys.argv[1])):
        with zipfile.ZipFile(os.path.join(sys.argv[1], j)) as z:
            for e in z.infolist():
                n = e.filename
                if n in seen or n.endswith("/") or re.match(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA|EC))$", n) or n.endswith("module-info.class"):
                    continue
                seen.add(n); out.writestr(e, z.read(n))
PY
  mvn -q install:install-file -Dfile=$G/android-libs.jar -DgroupId=com.ralmemex.dep -DartifactId=android-libs -Dversion=1.0 -Dpackaging=jar
  touch $G/libs.done
fi
# R for the app and each library package, and the resource package Robolectric loads
pkgs=$(for m in $G/aar/*/AndroidManifest.xml; do if [ -d "$(dirname $m)/res" ]; then sed -nE 's/.*package="([^"]*)".*/\1/p' $m | head -1; fi; done | sort -u | paste -sd: -)
res=$(for d in $G/aar/*/res; do echo -n " -S $d"; done)
assets=$(for d in $G/aar/*/assets; do echo -n " -A $d"; done)   # libphonenumber's metadata (CountryCodePicker)
rm -rf $G/r && mkdir -p $G/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  --extra-packages "$pkgs" -I $FW -J $G/r -F $G/resources.ap_

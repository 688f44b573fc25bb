#!/usr/bin/env bash
# Puts the classes of the AARs in aars.txt on the class path; aapt makes R and the resources apk.
set -e
mkdir -p target/aar target/classes target/r
res=(); packages=()
while IFS=: read -r group artifact version; do
  aar=~/.m2/repository/${group//.//}/$artifact/$version/$artifact-$version.aar
  [ -f $aar ] || mvn -q dependency:get -Dtransitive=false -Dartifact=$group:$artifact:$version:aar
  dir=target/aar/$group.$artifact
  if [ ! -d $dir ]; then
    mkdir $dir && unzip -q $aar -d $dir && unzip -qo $dir/classes.jar -d target/classes
    find $dir -path '*/res/values*/*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id /<item type="id" /g' {} +
  fi
  [ ! -d $dir/res ] || res+=(-S $dir/res)
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
done < aars.txt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${packages[*]}") \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)

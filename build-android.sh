#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the classes of the AARs that the dependency plugin copied
# (main ones into target/classes, test ones into target/test-classes), then lets Debian's aapt make R.java
# and target/resources.ap_ from src/main/res and the libraries' res. $1 is the framework-res.apk to link against.
set -e
t=target
res=()
pkgs=()
for scope in main test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    mkdir -p $dest
    for aar in $t/aar/$scope/*.aar; do
        dir=$t/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        unzip -qo "$dir/classes.jar" -d $dest -x 'META-INF/*' || [ $? = 11 ] # 11: an empty jar
        if [ $scope = main ] && [ -f "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            pkgs+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

#!/usr/bin/env bash
# Build step (generate-sources): unzips the AARs' classes onto the class path, makes R and the
# resource apk with Debian's aapt, and makes the stand-in server's certificate and host file.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=(); packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    if [ $scope = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets -I "$framework" \
  -J $t/generated-sources/r -F $t/resources.ap_

# The hosts the app calls, served by stubs/server on this machine.
hosts="www.council.example www.council-portal.example uploads.media-host.example nominatim.openstreetmap.org"
echo "127.0.0.1 localhost $hosts" > $t/stub-hosts
if [ ! -f $t/stub-server.jks ]; then
  keytool -genkeypair -keystore $t/stub-server.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -validity 3650 -dname CN=stub-server \
    -ext "SAN=$(echo $hosts | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" 2>/dev/null
fi

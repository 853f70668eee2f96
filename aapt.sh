#!/usr/bin/env bash
# Run by the pom in generate-sources. Unpacks the AAR libraries that Maven copied to target/aar: their classes go
# into target/classes, and aapt makes R.java for the app, each library package and the project's own R packages,
# and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=() pkgs=(com.lanvitor.android.sdk.auction com.lanvitor.android.sdk.wallet com.lanvitor.sysmsglib com.lanvitor.sharelibrary com.lanvitor.takephoto
  com.lanvitor.android.webview)
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d target/classes
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_

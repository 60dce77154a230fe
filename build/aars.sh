#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (main ones into target/classes, test-only ones into
# target/test-classes), then has aapt make R and target/resources.apk from the app's res and theirs.
set -euo pipefail
target=$1 app=$2 framework=$3
cd "$target"
mkdir -p tmp classes test-classes generated-sources/r aar-unpacked
res=() packages=()
for kind in main test; do
  for aar in $(find "aars/$kind" -name '*.aar' | sort); do
    dir=aar-unpacked/$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -d "$dir" ] && continue
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    dest=classes; [ "$kind" = test ] && dest=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    [ "$kind" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects <id name="..."/> in values files.
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m -I "$framework" -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J generated-sources/r -F resources.apk

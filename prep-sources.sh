#!/usr/bin/env bash
# prep-sources.sh TARGET_DIR: copies src/main/java less the paths listed in excluded-sources.txt
# (a path a line, relative to src/main/java; '#' starts a comment) to TARGET_DIR/src-main.
set -euo pipefail
T=$1; rm -rf "$T/src-main"; mkdir -p "$T"; cp -r src/main/java "$T/src-main"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' excluded-sources.txt | while read -r p; do
  rm -rf "${T:?}/src-main/$p"
done

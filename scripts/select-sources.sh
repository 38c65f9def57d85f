#!/usr/bin/env bash
# The include list: copies the source files named in scripts/sources.txt (paths under src/main/java,
# one per line, '#' starts a comment) to <dest>, which the default build compiles.
# mvn -Pwhole-tree compiles src/main/java itself instead (every file, every remaining error).
set -euo pipefail
BASEDIR=$1
DEST=$2
rm -rf "$DEST"
mkdir -p "$DEST"
n=0
while read -r f; do
  f=${f%%#*}; f=${f//[[:space:]]/}
  [ -n "$f" ] || continue
  mkdir -p "$DEST/$(dirname "$f")"
  cp "$BASEDIR/src/main/java/$f" "$DEST/$f"
  n=$((n + 1))
done < "$BASEDIR/scripts/sources.txt"
echo "select-sources: $n files in the build"

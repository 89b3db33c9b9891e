#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) before aar-res.sh. Copies src/main/java into
# target/src-main, the source root that kotlinc and javac compile, leaving out the first commit's files that do not
# compile yet (the pom's unbuilt.sources list, paths relative to src/main/java).
# Usage: build-sources.sh <basedir> <build dir> "<unbuilt paths, whitespace-separated>"
set -euo pipefail
base=$1 out=$2 unbuilt=${3:-}
rm -rf "$out/src-main"
mkdir -p "$out"
cp -r "$base/src/main/java" "$out/src-main"
for f in $unbuilt; do rm -f "$out/src-main/$f"; done

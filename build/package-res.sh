#!/usr/bin/env bash
# Packages the manifest, res/ and assets/ with aapt into target/resources.ap_ and fails when an id
# that aapt assigned differs from the one in src/main/java/com/kf/main/R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/aapt-r
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
	-I "$1" -F target/resources.ap_ -J target/aapt-r
ids() { grep -o 'class [a-z_]* \|int [A-Za-z0-9_]*=0x[0-9a-f]*' "$1" \
	| awk '/^class/{c=$2; next} {sub(/^int /, ""); print c "." $0}' | sort; }
test -s target/aapt-r/R.java
bad=$(comm -23 <(ids target/aapt-r/R.java) <(ids src/main/java/com/kf/main/R.java))
if [ -n "$bad" ]; then
	echo "aapt assigned ids that differ from R.java:"; echo "$bad"; exit 1
fi

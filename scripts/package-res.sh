#!/usr/bin/env bash
# Packs src/main/AndroidManifest.xml and src/main/res/ into target/resources.ap_ with Debian's aapt.
# Each resource gets the id the committed R.java holds: public.xml and ids.xml are generated from
# com/torrelia/mj/kindergarten/R.java for the names res/ defines, into target/res-ids/values/.
# Usage: package-res.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
res=src/main/res
out=target/res-ids/values
mkdir -p "$out"
# Names res/ defines: "type name" per line, from file names and from values files.
defined=$( {
	for f in "$res"/*/*; do
		dir=$(basename "$(dirname "$f")"); type=${dir%%-*}; name=$(basename "$f"); name=${name%%.*}
		[ "$type" = values ] || echo "$type $name"
	done
	cat "$res"/values*/*.xml 2>/dev/null | grep -oE '<(string|color|dimen|style|string-array|integer-array|array|item type="[a-z]+") name="[^"]+"' |
		sed -E 's/<item type="([a-z]+)"/<\1/; s/<(string|integer)-array/<array/; s/<([a-z]+) name="([^"]+)"/\1 \2/'
} | sort -u)
r=src/main/java/com/torrelia/mj/kindergarten/R.java
awk -v defined="$defined" '
	BEGIN { n = split(defined, d, "\n"); for (i = 1; i <= n; i++) have[d[i]] = 1
		print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" > "'"$out"'/public.xml"
		print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" > "'"$out"'/ids.xml" }
	/static final class/ { type = $5 }
	/static final int/ { name = $5; id = $7; sub(/;/, "", id)
		if (type == "id" && !have["id " name]) { print "\t<item type=\"id\" name=\"" name "\"/>" > "'"$out"'/ids.xml"; have["id " name] = 1 }
		if (have[type " " name]) print "\t<public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>" > "'"$out"'/public.xml" }
	END { print "</resources>" > "'"$out"'/public.xml"; print "</resources>" > "'"$out"'/ids.xml" }
' "$r"
aapt package -f -M src/main/AndroidManifest.xml -S "$res" -S target/res-ids --auto-add-overlay \
	-I "$framework" -F target/resources.ap_

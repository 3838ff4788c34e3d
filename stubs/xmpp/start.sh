#!/usr/bin/env bash
# Starts the XMPP server stand-in (Debian's prosody) with its data under target/prosody and
# registers the seeded accounts (stubs/server/seed/*.json) with the password the app logs in with, on
# localhost for its XMPP chat and on the Hyphenate client's host (888888, as UserLoginTask logs in there),
# and puts the seeded rosters (friends and their labels, stubs/xmpp/roster/<account>.dat) in place.
# Does nothing when it already answers on 127.0.0.1:5222.
set -euo pipefail
top=$(cd "$(dirname "$0")/../.." && pwd)
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
data="$top/target/prosody"
mkdir -p "$data/certs"
sed "s|DATA|$data|g" "$top/stubs/xmpp/prosody.cfg.lua" > "$data/prosody.cfg.lua"
hyphenate=$(sed -n 's/^hyphenate\.domain=//p' "$top/src/main/assets/settings.properties")
for account in $(cat "$top"/stubs/server/seed/*.json | grep -o '"Account": "[^"]*"' | cut -d'"' -f4); do
  prosodyctl --config "$data/prosody.cfg.lua" register "$account" localhost IM_LOGIN_PASSWORD_PLACEHOLDER
  prosodyctl --config "$data/prosody.cfg.lua" register "$account" "$hyphenate" 888888
done
mkdir -p "$data/localhost/roster"
cp "$top"/stubs/xmpp/roster/*.dat "$data/localhost/roster/"
prosody --config "$data/prosody.cfg.lua" -D
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start; see $data/prosody.log" >&2
exit 1

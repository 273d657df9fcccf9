#!/usr/bin/env bash
# Stand-in XMPP server for the app's chat jobs: starts Debian's prosody with
# stubs/prosody/prosody.cfg.lua on 127.0.0.1:5222 (no systemd), data/pid/log under
# target/prosody (or $PROSODY_DIR), and creates the accounts the runs need.
# Usage: stubs/prosody/start.sh [stop]
set -eu
cd "$(dirname "$0")/../.."
export PROSODY_DIR="${PROSODY_DIR:-$PWD/target/prosody}"
export PROSODY_PORT="${PROSODY_PORT:-5222}"
CFG="$PROSODY_DIR/prosody.cfg.lua"
ctl() { prosodyctl --config "$CFG" "$@"; }
stop() {
	if [ -f "$PROSODY_DIR/prosody.pid" ]; then
		kill "$(cat "$PROSODY_DIR/prosody.pid")" 2>/dev/null || true
		rm -f "$PROSODY_DIR/prosody.pid"
	fi
}
if [ "${1:-}" = stop ]; then
	stop
	exit 0
fi
mkdir -p "$PROSODY_DIR/data" "$PROSODY_DIR/certs"
stop
sed -e "s#@DIR@#$PROSODY_DIR#g" -e "s#@MODULES@#$PWD/stubs/prosody/modules#g" -e "s#@PORT@#$PROSODY_PORT#g" stubs/prosody/prosody.cfg.lua > "$CFG"
prosody --config "$CFG" -D >>"$PROSODY_DIR/prosody.out" 2>&1
# Accounts for the runs: "user host [password]" lines of stubs/prosody/accounts
while read -r user host pass; do
	case "$user" in ''|\#*) continue ;; esac
	[ -n "$pass" ] || pass=$(head -c 12 /dev/urandom | od -An -tx1 | tr -d ' \n')
	ctl register "$user" "$host" "$pass" >/dev/null 2>&1 || echo "could not register $user@$host" >&2
done < stubs/prosody/accounts
for i in $(seq 1 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/"$PROSODY_PORT") 2>/dev/null; then
		echo "prosody up on 127.0.0.1:$PROSODY_PORT (data in $PROSODY_DIR)"
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not start; see $PROSODY_DIR/prosody.err" >&2
exit 1

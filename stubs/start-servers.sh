#!/usr/bin/env bash
# Starts the local stand-ins for the servers the app reads, for runs and tests on this machine:
#   parse-server 9 (npm, stubs/parse) on http://127.0.0.1:1337/parse, backed by Debian's PostgreSQL,
#     seeded from stubs/parse/seed (classes the app queries, images as Parse files);
#   the feed stand-in (stubs/feeds/server.js) on http://127.0.0.1:8089: news RSS, games JSON, weather API.
# Installs what is missing (postgresql and curl with apt-get, node modules with npm ci), starts each
# server in the background unless it already answers, waits until it answers and seeds Parse anew
# (stubs/parse/seed.js says why). Stop them with stubs/stop-servers.sh. Logs and pids: stubs/.run/.
# The app is pointed at them with -Dixtelix.localServers=true or ServerConfig.useLocalServers().
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/.run
mkdir -p "$run/parse"

as_postgres() {
    if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$1"; else sudo -u postgres sh -c "$1"; fi
}

wait_for() { # name url
    for _ in $(seq 1 120); do
        curl -sf -o /dev/null "$2" && return 0
        sleep 0.5
    done
    echo "$1 did not answer at $2; see $run/" >&2
    exit 1
}

# Tools
missing=()
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v curl >/dev/null || missing+=(curl)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
command -v node >/dev/null || { echo "node (20.19+ or 22.13+) is needed for parse-server 9" >&2; exit 1; }

# PostgreSQL: the first cluster, started if down (a flag tells stop-servers.sh to stop it again)
read -r pg_version pg_cluster pg_status < <(pg_lsclusters -h | awk '{print $1, $2, $4; exit}') || true
if [ -z "${pg_version:-}" ]; then
    pg_version=$(ls /usr/lib/postgresql | sort -n | tail -1); pg_cluster=main; pg_status=down
    pg_createcluster "$pg_version" main
fi
if [ "$pg_status" != online ]; then
    pg_ctlcluster "$pg_version" "$pg_cluster" start
    echo "$pg_version $pg_cluster" > "$run/postgres.started"
fi
as_postgres "psql -tAc \"select 1 from pg_roles where rolname='ixtelix'\"" | grep -q 1 \
    || as_postgres "psql -qc \"create user ixtelix with password 'ixtelix'\""
as_postgres "psql -tAc \"select 1 from pg_database where datname='ixtelix'\"" | grep -q 1 \
    || as_postgres "createdb -O ixtelix ixtelix"

# parse-server (its files adapter keeps uploaded files in the working directory, stubs/.run/parse)
[ -d "$here/parse/node_modules/parse-server" ] || (cd "$here/parse" && npm ci --no-audit --no-fund)
if ! curl -sf -o /dev/null http://127.0.0.1:1337/parse/health; then
    (cd "$run/parse" && exec setsid nohup node "$here/parse/node_modules/parse-server/bin/parse-server" \
        "$here/parse/config.json" > "$run/parse-server.log" 2>&1) &
    echo $! > "$run/parse-server.pid"
fi
wait_for parse-server http://127.0.0.1:1337/parse/health
node "$here/parse/seed.js"

# feed stand-in
if ! curl -sf -o /dev/null "http://127.0.0.1:8089/news?output=rss"; then
    (exec setsid nohup node "$here/feeds/server.js" 8089 > "$run/feeds.log" 2>&1) &
    echo $! > "$run/feeds.pid"
fi
wait_for feeds "http://127.0.0.1:8089/news?output=rss"
echo "servers up: parse http://127.0.0.1:1337/parse/  feeds http://127.0.0.1:8089/"

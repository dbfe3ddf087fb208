#!/usr/bin/env bash
# Stops the local stand-in servers that stubs/start-servers.sh started (by the pids it wrote to
# stubs/.run/), and PostgreSQL only if that script had to start it. Servers it did not start are
# left running. The database and its seeded rows are kept for the next start.
here=$(cd "$(dirname "$0")" && pwd)
run=$here/.run
for name in feeds parse-server; do
    pidfile=$run/$name.pid
    [ -f "$pidfile" ] || continue
    pid=$(cat "$pidfile")
    if kill "$pid" 2>/dev/null; then
        for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
        echo "stopped $name ($pid)"
    fi
    rm -f "$pidfile"
done
if [ -f "$run/postgres.started" ]; then
    read -r pg_version pg_cluster < "$run/postgres.started"
    pg_ctlcluster "$pg_version" "$pg_cluster" stop && echo "stopped postgresql $pg_version/$pg_cluster"
    rm -f "$run/postgres.started"
fi
exit 0

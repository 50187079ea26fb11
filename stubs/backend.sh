#!/usr/bin/env bash
# Starts or stops the stand-in backend: PostgreSQL 15 with PostGIS on a free port of 127.0.0.1 and
# parse-server on 127.0.0.1:1337, the address the app's res/values/settings.xml names.
# Usage: stubs/backend.sh start | stop
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${BACKEND_DIR:-/tmp/fieldsales-backend}
pgbin=/usr/lib/postgresql/15/bin
as_pg() { runuser -u postgres -- "$@"; }

start() {
    mkdir -p "$run" && chmod 755 "$run"
    if [ ! -f "$run/pgdata/PG_VERSION" ]; then
        mkdir -p "$run/pgdata" && chown postgres "$run/pgdata"
        as_pg "$pgbin/initdb" -D "$run/pgdata" -A trust -U postgres >"$run/initdb.log"
    fi
    local pgport
    pgport=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
    as_pg "$pgbin/pg_ctl" -D "$run/pgdata" -l "$run/pgdata/postgres.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p $pgport -k /tmp" start >/dev/null
    as_pg psql -h 127.0.0.1 -p "$pgport" -U postgres -qc 'CREATE EXTENSION IF NOT EXISTS postgis' >/dev/null
    (cd "$here/parse-server" && { [ -d node_modules ] || npm ci --no-audit --no-fund >"$run/npm.log" 2>&1; })
    # the files adapter keeps files under ./files and parse-server its logs under ./logs: both in $run
    (cd "$run" && DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/postgres" \
        exec nohup node "$here/parse-server/index.js" >"$run/parse-server.log" 2>&1 & echo $! >"$run/parse-server.pid")
    for _ in $(seq 1 120); do
        grep -q 'parse-server ready' "$run/parse-server.log" && { echo "backend up on http://127.0.0.1:${PARSE_PORT:-1337}/parse"; return 0; }
        kill -0 "$(cat "$run/parse-server.pid")" 2>/dev/null || break
        sleep 1
    done
    cat "$run/parse-server.log" >&2
    echo "backend failed to start" >&2
    return 1
}

stop() {
    [ -f "$run/parse-server.pid" ] && kill "$(cat "$run/parse-server.pid")" 2>/dev/null || true
    rm -f "$run/parse-server.pid"
    [ -f "$run/pgdata/PG_VERSION" ] && as_pg "$pgbin/pg_ctl" -D "$run/pgdata" -m fast stop >/dev/null 2>&1 || true
}

case "${1:-}" in
    start) stop; start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

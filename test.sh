#!/usr/bin/env bash
# Builds the project and runs its tests, starting the services that the tests need:
# a private MariaDB (loopback port 13306, lower_case_table_names=1) loaded with
# src/main/resources/schema.sql, for the settings in src/main/resources/db.properties;
# a mosquitto MQTT broker on 127.0.0.1:11883; an Xvfb display for the clipboard that the picture
# converters use. The SMTP servers run inside the tests (GreenMail).
set -e
cd "$(dirname "$0")"
run=$(mktemp -d /tmp/caldabex-test.XXXXXX)
pids=()
cleanup() {
	for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done
	wait 2>/dev/null || true
	rm -rf "$run"
}
trap cleanup EXIT

# MariaDB
mariadb-install-db --no-defaults --datadir="$run/db" --user=root --auth-root-authentication-method=normal \
	--lower-case-table-names=1 > "$run/db-install.log" 2>&1
mariadbd --no-defaults --datadir="$run/db" --user=root --bind-address=127.0.0.1 --port=13306 \
	--socket="$run/db.sock" --lower-case-table-names=1 --skip-log-bin --skip-name-resolve > "$run/db.log" 2>&1 &
pids+=($!)
for i in $(seq 60); do
	mariadb-admin --no-defaults -uroot --socket="$run/db.sock" ping > /dev/null 2>&1 && break
	sleep 1
done
mariadb --no-defaults -uroot --socket="$run/db.sock" <<SQL
CREATE DATABASE caldabex CHARACTER SET utf8mb4;
CREATE USER 'caldabex'@'%' IDENTIFIED BY 'caldabex';
GRANT ALL ON caldabex.* TO 'caldabex'@'%';
SQL
mariadb --no-defaults -uroot --socket="$run/db.sock" caldabex < src/main/resources/schema.sql

# MQTT broker
mosquitto -p 11883 > "$run/mqtt.log" 2>&1 &
pids+=($!)

# display: Xvfb picks a free display number and writes it out
Xvfb -displayfd 3 -nolisten tcp 3> "$run/display" > "$run/xvfb.log" 2>&1 &
pids+=($!)
for i in $(seq 100); do
	[ -s "$run/display" ] && break
	sleep 0.1
done
export DISPLAY=":$(cat "$run/display")"

mvn -B test

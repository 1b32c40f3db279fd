#!/usr/bin/env bash
# Start script: makes the linked pty pair with socat, starts the device stand-in on
# /tmp/modbusmaster-tty1 and ModbusMaster on /tmp/modbusmaster-tty0 (the port in
# ModbusMaster.props), and ends socat and the stand-in when the program ends.
# "address=value" lines typed here set a register of the stand-in.
# Run from anywhere: bash stubs/start.sh
set -e
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] || mvn -q -B -DskipTests package
CP="target/classes:$(cat target/classpath.txt)"
socat pty,raw,echo=0,link=/tmp/modbusmaster-tty0 pty,raw,echo=0,link=/tmp/modbusmaster-tty1 &
SOCAT=$!
trap 'kill $DEVICE $SOCAT 2>/dev/null' EXIT
for i in $(seq 50); do [ -e /tmp/modbusmaster-tty1 ] && break; sleep 0.1; done
exec 3<&0
java -cp "$CP" devicestandin.DeviceStandIn /tmp/modbusmaster-tty1 stubs/device-registers.txt <&3 &
DEVICE=$!
java -cp "$CP" modbusmaster.ModbusMasterApp "$@"

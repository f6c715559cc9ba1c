#!/bin/sh
# Stand-in for the utility's UDP push server, run in a network namespace of its own: the app's
# UDPService binds locally the same port number it sends to (12345), so on one machine the server
# cannot share the host's addresses. Needs root and iproute2.
#   push-netns.sh up [classpath]   namespace "epopush", veth 10.231.7.1 (host) <-> 10.231.7.2 (namespace),
#                                  stubserver.PushServer on 10.231.7.2: UDP 12345, control HTTP 12346
#   push-netns.sh down             stops the server and removes the namespace and the veth pair
# The classpath defaults to target/test-classes plus the gson jar from the local Maven repository.
# Then run the app with -Depo.push=10.231.7.2:12345 and push with
#   curl 'http://10.231.7.2:12346/push?text=...'   (registered clients: http://10.231.7.2:12346/clients)
set -e
NS=epopush HOST_IF=epopush0 NS_IF=epopush1 HOST_IP=10.231.7.1 NS_IP=10.231.7.2
ROOT=$(cd "$(dirname "$0")/../.." && pwd)

case "$1" in
up)
	CP=$2
	if [ -z "$CP" ]; then
		GSON=$(ls "$HOME"/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar)
		CP="$ROOT/target/test-classes:$GSON"
	fi
	ip netns add $NS
	ip link add $HOST_IF type veth peer name $NS_IF
	ip link set $NS_IF netns $NS
	ip addr add $HOST_IP/24 dev $HOST_IF
	ip link set $HOST_IF up
	ip netns exec $NS ip link set lo up
	ip netns exec $NS ip addr add $NS_IP/24 dev $NS_IF
	ip netns exec $NS ip link set $NS_IF up
	: > "${TMPDIR:-/tmp}/epopush.log"
	ip netns exec $NS java -cp "$CP" stubserver.PushServer $NS_IP 12345 12346 > "${TMPDIR:-/tmp}/epopush.log" 2>&1 &
	for i in 1 2 3 4 5 6 7 8 9 10; do
		grep -q "Stand-in push server" "${TMPDIR:-/tmp}/epopush.log" 2>/dev/null && break
		sleep 1
	done
	cat "${TMPDIR:-/tmp}/epopush.log"
	;;
down)
	for pid in $(ip netns pids $NS 2>/dev/null); do kill "$pid"; done
	ip netns del $NS 2>/dev/null || true
	ip link del $HOST_IF 2>/dev/null || true
	;;
*)
	echo "usage: $0 up [classpath] | down" >&2
	exit 2
	;;
esac

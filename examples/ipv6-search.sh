#!/bin/sh
# Runs the IPv6 printer search only inside a private network namespace, never on the real network
# (the search sends on every usable interface). The namespace has lo and a veth pair: wlan0, where
# the searcher listens, and printer0, the stand-in printer's end. Both ends are usable, so the
# request goes out on both and the printer answers each copy it hears: one printer, several replies.
# Needs root and iproute2.
#   examples/ipv6-search.sh example   the example against the stand-in printer (after mvn -o test-compile)
#   examples/ipv6-search.sh it        the IPv6SearchIT test, offline (the namespace has no network)
set -e
cd "$(dirname "$0")/.."
[ -n "$IPV6_SEARCH_NS" ] || exec env IPV6_SEARCH_NS=1 unshare --net sh "$0" "$@"
ip link set lo up
# No duplicate address detection: the link-local addresses are usable at once.
echo 0 > /proc/sys/net/ipv6/conf/default/accept_dad
ip link add wlan0 type veth peer name printer0
ip link set wlan0 up
ip link set printer0 up
sleep 1
case "$1" in
example)
    cp=target/classes:target/test-classes
    java -cp $cp com.bixolon.commonlib.connectivity.searcher.stub.IPv6PrinterResponder ff02::114 9201 9200 printer0 &
    trap "kill $!" EXIT
    sleep 2  # the printer has joined the group before the request goes out
    java -cp $cp com.bixolon.commonlib.connectivity.searcher.example.IPv6SearchExample ff02::114 9200 9201 2000 ;;
it)
    mvn -q -o test -Dtest=IPv6SearchIT ;;
*)
    echo "usage: $0 example|it" >&2; exit 2 ;;
esac

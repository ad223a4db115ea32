#!/bin/sh
# Runs the XMPP server of the older push service (Debian's prosody) in the foreground on
# 127.0.0.1:$XMPP_PORT (default 5222), its data, a self-signed certificate and a trust store
# holding it (truststore.jks, for the app's capsule.xmpp.truststore) in $XMPP_DIR (default target/xmpp).
XMPP_PORT=${XMPP_PORT:-5222}
XMPP_DIR=${XMPP_DIR:-target/xmpp}
mkdir -p "$XMPP_DIR" && XMPP_DIR=$(cd "$XMPP_DIR" && pwd) || exit 1
[ -f "$XMPP_DIR/cert.pem" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 \
    -keyout "$XMPP_DIR/key.pem" -out "$XMPP_DIR/cert.pem" 2>/dev/null || exit 1
[ -f "$XMPP_DIR/truststore.jks" ] || keytool -importcert -noprompt -alias xmpp -file "$XMPP_DIR/cert.pem" \
    -keystore "$XMPP_DIR/truststore.jks" -storepass changeit >/dev/null || exit 1
export XMPP_PORT XMPP_DIR
exec prosody --config "$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua" -F

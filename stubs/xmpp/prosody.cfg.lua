-- The XMPP server of the older push service on this machine: Debian's prosody, started by prosody.sh.
-- Port and data folder come from the environment (XMPP_PORT, XMPP_DIR); TLS with the self-signed
-- certificate that prosody.sh makes; PLAIN login over it (Smack 3.2.1 has no SCRAM); accounts may
-- be created in-band.
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }
data_path = ENV_XMPP_DIR
log = { info = ENV_XMPP_DIR .. "/prosody.log" }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "register" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
allow_registration = true
ssl = { key = ENV_XMPP_DIR .. "/key.pem", certificate = ENV_XMPP_DIR .. "/cert.pem" }

VirtualHost "127.0.0.1"

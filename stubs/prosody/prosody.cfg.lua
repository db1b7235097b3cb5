-- Config of Debian's prosody, the XMPP server the app's XMPPServices signs in to (stubs/prosody/start runs it).
run_as_root = true
-- @DIR@: target/prosody of the project root, filled in by stubs/prosody/start
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "legacyauth", "register", "presence", "message", "iq", "disco", "ping" }
modules_disabled = { "s2s", "offline" }
log = { info = "@DIR@/prosody.log" }
VirtualHost "gmail.com"

-- XMPP server stand-in for the app's chat layer: Debian's prosody on loopback, password
-- authentication (SCRAM-SHA-1 or plain) without TLS, MUC and pubsub components, vcard and ping; a virtual host of its own for the
-- accounts of the Hyphenate chat client's stand-in. start.sh fills in DATA (a folder under target/) and starts it.
run_as_root = true
pidfile = "DATA/prosody.pid"
data_path = "DATA"
log = { info = "DATA/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "disco", "vcard", "ping", "presence", "message", "iq", "posix" }
modules_disabled = { "s2s", "tls" }

VirtualHost "localhost"
Component "conference.localhost" "muc"
    -- a class room is made by whoever enters it first; the others may enter at once
    muc_room_locking = false
Component "pubsub.localhost" "pubsub"

-- the Hyphenate chat client's accounts (hyphenate.domain in the app's settings file)
VirtualHost "hyphenate.localhost"

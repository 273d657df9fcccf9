-- Stand-in XMPP server for the app's chat jobs: Debian's prosody on 127.0.0.1 only, serving the
-- domains the app's JIDs name. The service the app logs in to is "xmpp.example"
-- (org.ralvoto.messages.xmpp.RalvotoXMPPHostInfo); its group rooms live on chatroom.xmpp.example and
-- its pubsub nodes on pubsub.xmpp.example (Smack's PubSubManager). The other hosts are the domains
-- of other JIDs written in the code, so messages to them stay on this server.
-- Started by stubs/prosody/start.sh, which writes this file to $PROSODY_DIR with @DIR@ and @PORT@
-- (and @MODULES@) filled in and keeps data, pid and log there.

plugin_paths = { "@MODULES@" }
run_as_root = true
prosody_user = "root"
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@/certs"
log = { info = "@DIR@/prosody.log"; error = "@DIR@/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
component_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = {
	"disco"; "roster"; "saslauth"; "register"; "vcard_legacy"; "pep"; "private";
	"blocklist"; "ping"; "time"; "version"; "offline"; "carbons"; "posix"; "muc_created_status";
}
modules_disabled = { "tls"; "s2s"; "dialback"; "limits"; "smacks" }

authentication = "internal_hashed"
-- Loopback only and no certificate: the app's Smack 4.0 client logs in with PLAIN over the
-- plain stream (it would use STARTTLS if offered).
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- New accounts come from the maker's stand-in service (register_v3) and from start.sh.
allow_registration = true
min_seconds_between_registrations = 0
-- Rooms are open as soon as the first member joins, and anyone may make one.
muc_room_locking = false
restrict_room_creation = false

VirtualHost "xmpp.example"

-- Other names the code writes for the users' host: their users are those of xmpp.example.
VirtualHost "xmpp.chat.example"
	modules_enabled = { "alias_of" }
	alias_of = "xmpp.example"
VirtualHost "xmpp.host.example"
	modules_enabled = { "alias_of" }
	alias_of = "xmpp.example"
VirtualHost "im.server.example"
	modules_enabled = { "alias_of" }
	alias_of = "xmpp.example"
VirtualHost "xmpp.chatservice.example"
	modules_enabled = { "alias_of" }
	alias_of = "xmpp.example"
VirtualHost "xmpp.messenger.example"
	modules_enabled = { "alias_of" }
	alias_of = "xmpp.example"

-- Hosts of the service and admin accounts the code writes to (stubs/prosody/accounts).
VirtualHost "chat.example"
VirtualHost "server.example"
VirtualHost "messages.example"
VirtualHost "service.example"

Component "chatroom.xmpp.example" "muc"
	modules_enabled = { "muc_mam"; "muc_roomconfig_fields"; "muc_default_rooms" }
	-- The global communities of the Communities tab (CloudSettingItemClickListener,
	-- AutoJoinAccActivity), held for every user: made at start (mod_muc_default_rooms.lua).
	muc_default_rooms = {
		["en-sys-z-999-00-00000000"] = { name = "Global community"; description = "Chat in English with people everywhere" };
		["zh-sys-z-999-00-00000000"] = { name = "Chinese community"; description = "Chat in Chinese with people everywhere" };
	}
Component "chatroom.xmpp.chat.example" "muc"
Component "chatroom.messaging.example" "muc"
Component "rooms.im.server.example" "muc"
Component "chatroom.xmpp.ralvoto.mobi" "muc"
Component "chatroom.xmpp.vendor.example" "muc"
Component "pubsub.xmpp.example" "pubsub"
	modules_enabled = { "pubsub_open_create" }

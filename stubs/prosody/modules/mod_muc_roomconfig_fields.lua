-- Part of the stand-in XMPP server (stubs/prosody): XEP-0045's room configuration fields
-- muc#roomconfig_passwordprotectedroom and muc#roomconfig_maxusers, which prosody 0.12's room form
-- lacks and the app's room form sets (RalvotoXMPPService.buildConfigForm). A room is protected
-- while it has a password, and an answer of false takes its password away; a room with a
-- maximum lets no one join once it holds that many occupants.
local st = require "util.stanza";
local iterators = require "util.iterators";

module:hook("muc-config-form", function(event)
	table.insert(event.form, {
		name = "muc#roomconfig_passwordprotectedroom";
		type = "boolean";
		label = "Password protected";
		value = event.room:get_password() ~= nil;
	});
	table.insert(event.form, {
		name = "muc#roomconfig_maxusers";
		type = "list-single";
		label = "Maximum number of occupants";
		value = tostring(event.room._data.max_users or "none");
	});
end, 90-1);

module:hook("muc-config-submitted", function(event)
	if event.fields["muc#roomconfig_passwordprotectedroom"] == false then
		event.fields["muc#roomconfig_roomsecret"] = nil;
		if event.room:set_password(nil) then
			event.status_codes["104"] = true;
		end
	end
	local max_users = event.fields["muc#roomconfig_maxusers"];
	if max_users ~= nil then
		event.room._data.max_users = tonumber(max_users);
	end
end);

module:hook("muc-occupant-pre-join", function(event)
	local room = event.room;
	local max_users = room._data.max_users;
	if max_users and iterators.count(room:each_occupant()) >= max_users then
		event.origin.send(st.error_reply(event.stanza, "cancel", "service-unavailable", nil, room.jid));
		return true;
	end
end, -10);

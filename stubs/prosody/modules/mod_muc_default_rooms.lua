-- Part of the stand-in XMPP server (stubs/prosody): the rooms that the maker's server holds for
-- every user (option muc_default_rooms of the room host: node = { name = ..., description = ... }),
-- made when prosody starts if they are missing; they are public and persistent, so they stay when
-- empty and are not remade over what their members changed.
local mod_muc = module:depends("muc");

for node, config in pairs(module:get_option("muc_default_rooms", {})) do
	local jid = node .. "@" .. module.host;
	if not mod_muc.get_room_from_jid(jid) then
		local room = mod_muc.create_room(jid);
		room:set_name(config.name);
		room:set_description(config.description);
		room:set_public(true);
		room:set_persistent(true);
		room:save(true);
		module:log("info", "made the room %s", jid);
	end
end

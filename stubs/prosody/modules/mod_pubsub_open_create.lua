-- Part of the stand-in XMPP server (stubs/prosody): lets each user of this server make pubsub
-- nodes, as the app makes its own node on pubsub.xmpp.example. Rights on existing nodes stay as
-- each node's affiliations give them.
local pubsub = module:depends("pubsub");

local function open_create(service)
	local get_affiliation = service.config.get_affiliation;
	service.config.get_affiliation = function (jid, node, action)
		if action == "create" then
			return "owner";
		end
		return get_affiliation(jid, node, action);
	end
end

open_create(pubsub.service);

-- Part of the stand-in XMPP server (stubs/prosody): a host on which this module is loaded is one
-- more name the app's code writes for the service host ("alias_of"); what is sent to its users
-- goes to the same users on the service host, and their answers to a query come back under the
-- name that was asked (the asker matches answers by that name).
local jid = require "util.jid";

local target = module:get_option_string("alias_of");
local asked = {};

local function forward(event)
	local stanza = event.stanza;
	local node, _, resource = jid.split(stanza.attr.to);
	if not node or not target then
		return;
	end
	local real = jid.join(node, target, resource);
	if stanza.name == "iq" and (stanza.attr.type == "get" or stanza.attr.type == "set") and stanza.attr.id then
		asked[stanza.attr.id] = { name = stanza.attr.to, real = real, from = stanza.attr.from };
	end
	stanza.attr.to = real;
	module:send(stanza, event.origin);
	return true;
end

for _, kind in ipairs({ "message", "presence", "iq" }) do
	module:hook(kind .. "/bare", forward, 1000);
	module:hook(kind .. "/full", forward, 1000);
end

if target then
	local function answer(event)
		local stanza = event.stanza;
		local q = asked[stanza.attr.id];
		if q and (stanza.attr.type == "result" or stanza.attr.type == "error")
				and stanza.attr.from == q.real and stanza.attr.to == q.from then
			asked[stanza.attr.id] = nil;
			stanza.attr.from = q.name;
		end
	end
	-- the service host may start after this one: hook its events once they exist
	local function watch()
		module:context(target):hook("pre-iq/full", answer, 1000);
		module:context(target):hook("pre-iq/bare", answer, 1000);
	end
	if prosody.hosts[target] then
		watch();
	else
		module:hook_global("host-activated", function(host)
			if host == target then
				watch();
			end
		end);
	end
end

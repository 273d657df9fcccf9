-- Part of the stand-in XMPP server (stubs/prosody): a host on which this module is loaded is one
-- more name the app's code writes for the service host ("alias_of"); what is sent to its users
-- goes to the same users on the service host.
local jid = require "util.jid";

local target = module:get_option_string("alias_of");

local function forward(event)
	local stanza = event.stanza;
	local node, _, resource = jid.split(stanza.attr.to);
	if not node or not target then
		return;
	end
	stanza.attr.to = jid.join(node, target, resource);
	module:send(stanza, event.origin);
	return true;
end

for _, kind in ipairs({ "message", "presence", "iq" }) do
	module:hook(kind .. "/bare", forward, 1000);
	module:hook(kind .. "/full", forward, 1000);
end

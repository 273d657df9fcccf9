-- Part of the stand-in XMPP server (stubs/prosody): the app's Smack 4.0 keeps only the last status
-- code of a room presence, so the code 201 (room created) is moved behind the others (110).
module:hook("presence/full", function (event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x and x:get_child_with_attr("status", nil, "code", "201") then
		x:maptags(function (tag)
			if tag.name == "status" and tag.attr.code == "201" then
				return nil;
			end
			return tag;
		end);
		x:tag("status", { code = "201" }):up();
	end
end, 1000);

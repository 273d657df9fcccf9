// Part of the stand-in web services (StandInServer): the translator the app's TranslatorService
// calls. datamarket.accesscontrol.windows.net/v2/OAuth2-13 hands out access tokens (10 minutes);
// api.microsofttranslator.com/v2/Http.svc/Translate takes a valid token and translates word by
// word with the stored word lists files/translator/<from>-<to>.properties (unknown words stay).
package org.ralvoto.standin;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralvoto.standin.StandInServer.Json;
import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class Translator {

    private static final long LIFETIME = 600;
    private static final Map TOKENS = Collections.synchronizedMap(new HashMap());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");

    private Translator() {
    }

    static Response handle(Request req) {
        if (req.path.endsWith("/OAuth2-13")) {
            if (!"client_credentials".equals(req.param("grant_type")) || req.param("client_id") == null) {
                return Response.of(400, "{\"error\":\"invalid_request\"}");
            }
            byte[] b = new byte[24];
            RANDOM.nextBytes(b);
            String token = StandInServer.hex(b);
            TOKENS.put(token, Long.valueOf(System.currentTimeMillis() + LIFETIME * 1000));
            return Response.json(new Json().put("access_token", token).put("token_type", "http://schemas.xmlsoap.org/ws/2009/11/swt-token-profile-1.0")
                    .put("expires_in", String.valueOf(LIFETIME)).put("scope", req.param("scope")));
        }
        if (req.path.endsWith("/Translate")) {
            String auth = req.exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Long until = token == null ? null : (Long) TOKENS.get(token);
            if (until == null || until.longValue() < System.currentTimeMillis()) {
                return Response.of(400, "access token missing or expired");
            }
            String text = req.param("text");
            String from = req.param("from");
            String to = req.param("to");
            if (text == null || from == null || to == null) {
                return Response.of(400, "text, from and to are needed");
            }
            Properties words = StandInServer.load(new File(new File(Catalogue.files(), "translator"), from + "-" + to + ".properties"));
            StringBuffer out = new StringBuffer();
            Matcher m = WORD.matcher(text);
            while (m.find()) {
                String w = m.group();
                String t = words.getProperty(w.toLowerCase());
                m.appendReplacement(out, Matcher.quoteReplacement(t != null ? t : w));
            }
            m.appendTail(out);
            Response r = Response.text("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                    + StandInServer.esc(out.toString()) + "</string>");
            r.type = "application/xml; charset=utf-8";
            return r;
        }
        return Response.of(404, "no such call");
    }
}

package org.ralvoto.messages.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coins of a user as the profile service returns them (a JSON object): the status of the
 * answer and the bought, gifted and earned coins. A missing count reads "0".
 */
public class CoinsInfo {

    private String status;
    private String boughtCoins = "0";
    private String giftedCoins = "0";
    private String earnedCoins = "0";

    public CoinsInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            status = json.optString("status", null);
            boughtCoins = json.optString("bought_coins", "0");
            giftedCoins = json.optString("gifted_coins", "0");
            earnedCoins = json.optString("earned_coins", "0");
        } catch (JSONException e) {
            status = "error";
        }
    }

    public String getStatus() {
        return status;
    }

    public String getBoughtCoins() {
        return boughtCoins;
    }

    public String getGiftedCoins() {
        return giftedCoins;
    }

    public String getEarnedCoins() {
        return earnedCoins;
    }
}

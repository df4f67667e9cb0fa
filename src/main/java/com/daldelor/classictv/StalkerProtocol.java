package com.daldelor.classictv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

/** Calls of the portal (middleware) protocol. */
public class StalkerProtocol {

    /** The set-top box serial number a portal expects for a MAC: the first 13 hex digits of its MD5. */
    public static String generateSerial(String mac) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(mac.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, md5)).substring(0, 13);
    }

    /** Asks the portal for its series categories; Constants.hasTvSeries tells whether it has any. */
    public static void testTvSeriesCategory(String mac, String host, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/portal.php?type=series&action=get_categories&JsHttpRequest=1-xml").openConnection();
        c.setRequestProperty("Cookie", "mac=" + mac);
        c.setRequestProperty("Authorization", "Bearer " + auth);
        try (InputStream in = c.getInputStream()) {
            JSONArray categories = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONArray("js");
            Constants.hasTvSeries = categories != null && categories.length() > 0;
        }
    }
}

/*
 * Holds app-wide settings as public static fields that other code reads and, for the non-final
 * ones, may reassign at run time. These cover server addresses, request paths, service endpoints,
 * login values, mode flags, the history size and the remote-control key codes.
 */
package com.daldelor.classictv;

import android.view.KeyEvent;

/**
 * Values shared by every screen. The server addresses point at this machine, where the
 * stand-in servers of stubs/ listen; the login sets the panel fields at run time.
 */
public class Constants {

    // IPTV panel; the login sets these
    public static String ServerName = "http://127.0.0.1:8090/";
    public static String ServerUserName = "";
    public static String ServerPassword = "";
    public static String baseM3uLink = "";
    public static String timeZoneIs = "";

    /**
     * These are paths rather than full addresses, and all four name the same player_api.php.
     */
    public static String loginOrgURL = "player_api.php";
    public static String playerApiURL = "player_api.php";
    public static String vodInfoURL = "player_api.php";
    public static String seriesCatDataURL = "player_api.php";

    public static String UserAgent = "ClassicTV";

    // the maker's backend
    public static String baseUrl = "http://127.0.0.1:8090/backend/";
    /**
     * Ends in a query parameter, so the version is appended to it; timezoneURL and weatherURL are
     * likewise left open for their query values.
     */
    public static String updateUrl = "update.php?version=";
    public static String scrollingInfoUrl = "info.php";
    public static String sendUserInfoURL = "userinfo.php";
    public static String fastApkUrl = "http://127.0.0.1:8090/apk/speedtest.apk";
    public static String getYoutubeApk = "http://127.0.0.1:8090/apk/youtube.apk";

    // public IP, geo, weather and time-zone services
    public static String fetchPublicIpFromFirstSource = "http://127.0.0.1:8090/ip";
    public static String fetchPublicIpFromSecondSource = "http://127.0.0.1:8090/ip2";
    public static String fetchLogLatUrl = "http://127.0.0.1:8090/geo/";
    public static String weatherURL = "http://127.0.0.1:8090/weather?";
    public static String timezoneURL = "http://127.0.0.1:8090/timezone?location=";
    public static String APPID = "";
    public static String GoogleAPIKey = "";
    /**
     * Both stay null until something sets them, so readers must expect null.
     */
    public static String latitude = null;
    public static String longitude = null;

    public static String softwareVersion = "";
    public static String parentPasswordIs = "";

    public static final int STALKER = 1;
    public static int checkStalkerOrM3U = 0;
    public static int stalkerProtocolStatus = -1;
    public static boolean checkServerAdded = false;
    public static boolean hasTvSeries = false;

    /**
     * Row cap for each history table; PlayerFavHistoryMoviesDB removes its oldest row once a table
     * reaches it.
     */
    public static int historyLimit = 20;
    public static String newPlayerDatabaseFile = "newplayer.db";

    /**
     * Remote-control keys: the info key, the red key and the blue key.
     */
    public static final int infoCode = KeyEvent.KEYCODE_INFO;
    public static final int favoriteCode = KeyEvent.KEYCODE_PROG_RED;
    public static final int blueCode = KeyEvent.KEYCODE_PROG_BLUE;
}

package com.bravira.footballtransfer.utils;

/**
 * App-wide settings: the ad unit ids, and the base addresses of the news-feed site and of the
 * full-text feed service, each of which a system property of the same name can point elsewhere.
 */
public class Defi {
    public static final String qc_banner = "ca-app-pub-3940256099942544/6300978111";
    public static final String qc_full = "ca-app-pub-3940256099942544/1033173712";

    public static final String newsSite = System.getProperty("newsSite", "https://www.newsnow.co.uk");
    public static final String fullTextService = System.getProperty("fullTextService", "https://ftr.fivefilters.org");
}

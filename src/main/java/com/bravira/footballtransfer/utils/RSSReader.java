package com.bravira.footballtransfer.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the RSS answer of the full-text feed service. parsingComplete stays true while parsing
 * runs and turns false once it is done; getContent then gives the HTML of the item's description.
 */
public class RSSReader {
    private final String rss;
    private String content = "";
    public volatile boolean parsingComplete = true;

    public RSSReader(String rss) {
        this.rss = rss;
    }

    public String getContent() {
        return content;
    }

    public void parseRSS() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(rss));
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    inItem = true;
                } else if (event == XmlPullParser.START_TAG && inItem && "description".equals(parser.getName())) {
                    content = parser.nextText();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parsingComplete = false;
        }
    }
}

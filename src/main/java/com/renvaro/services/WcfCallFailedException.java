/*
 * An exception that carries raw response data and turns its message into readable text when that
 * data is HTML.
 */
package com.renvaro.services;

import org.jsoup.Jsoup;

public class WcfCallFailedException extends Exception {

    public WcfCallFailedException(String responseData) {
        super(responseData);
    }

    @Override
    public String getMessage() {
        // Text between <body> and </body> is parsed as a fragment, or the whole page if only
        // <html> appears. If anything fails, including a null message, the message is returned
        // unaltered.
        String msg = super.getMessage();
        try {
            int start = msg.toLowerCase().indexOf("<body>");
            int end = msg.toLowerCase().indexOf("</body>");
            if (start >= 0 && end >= 0) {
                start += "<body>".length();
                msg = Jsoup.parseBodyFragment(msg.substring(start, end)).text();
            } else if (msg.toLowerCase().contains("<html>")) {
                msg = Jsoup.parse(msg).text();
            }
        } catch (Exception e) {
            // fall back to the raw message
        }
        return msg;
    }
}

package com.renvaro.services;

import html.HtmlText;

public class WcfCallFailedException extends Exception {

    public WcfCallFailedException(String responseData) {
        super(responseData);
    }

    /**
     * Turns an HTML error page into plain text: the body content if both body tags are found,
     * otherwise the whole document if an html tag is present. Tag matching ignores case.
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        try {
            int start = msg.toLowerCase().indexOf("<body>");
            int end = msg.toLowerCase().indexOf("</body>");
            if (start >= 0 && end >= 0) {
                start += "<body>".length();
                msg = HtmlText.fromBody(msg.substring(start, end)).toPlainText();
            } else if (msg.toLowerCase().contains("<html>")) {
                msg = HtmlText.fromDocument(msg).toPlainText();
            }
        } catch (Exception e) {
            // fall back to the raw message
        }
        return msg;
    }
}

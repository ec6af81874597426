/*
 * Plain holder for one comment's text and its date, both kept as strings and handed back unchanged
 * to the comments list.
 */
package com.garnovan.cootel.adapters;

public class Comment {
    private String text;
    private String date;

    public String getText() {
        return text;
    }

    public void setText(String comment) {
        this.text = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * Plain holder for one comment on a post: the comment text, the commenter's name, a date string
 * and a URL that GaryGramCommentRecycler loads as the commenter's image, each read and written
 * through a getter and setter with no checks.
 */
package com.obnedor.android.almurrayportal.main.garygram;

public class GaryGramComment {
    private String comment;
    private String commenterurl;
    private String date;
    private String commenterName;


    public String getComment() {
        return comment;
    }

    public String getCommenterurl() {
        return commenterurl;
    }

    public String getDate() {
        return date;
    }
    public String getCommenterName(){
        return commenterName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommenterurl(String commenterurl) {
        this.commenterurl = commenterurl;
    }

    public void setDate(String date) {
        this.date = date;
    }
    public void setCommenterName(String commenterName){
        this.commenterName=commenterName;
    }
}

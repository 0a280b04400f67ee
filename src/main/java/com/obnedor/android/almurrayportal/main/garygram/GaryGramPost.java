package com.obnedor.android.almurrayportal.main.garygram;

/**
 * One feed/<postNum> record. The fields carry the names of the keys UploadGaryGram writes, so
 * Comments and Likes keep their capitals; the counts are boxed so the adapter can print them.
 */
public class GaryGramPost {
    private Integer Comments;
    private Integer Likes;
    private String desc;
    private Integer postNum;
    private String postURL;
    private String posterName;
    private String posterUID;
    private String posterURL;
    private String team;
    private String type; // "Image" or "Video"

    public Integer getComments() {
        return Comments;
    }

    public Integer getLikes() {
        return Likes;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getPostNum() {
        return postNum;
    }

    public String getPostURL() {
        return postURL;
    }

    public String getPosterName() {
        return posterName;
    }

    public String getPosterUID() {
        return posterUID;
    }

    public String getPosterURL() {
        return posterURL;
    }

    public String getTeam() {
        return team;
    }

    public String getType() {
        return type;
    }
}

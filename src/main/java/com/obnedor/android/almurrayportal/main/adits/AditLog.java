/*
 * Holds one photo or video post as private fields, each with a setter and a getter and no other
 * logic. AditRecycler reads one per list row to decide visibility and the preview. Its aditNum is
 * the child key under "aditlog" that the full view, delete and report actions use.
 */
package com.obnedor.android.almurrayportal.main.adits;

public class AditLog {
    private String postURL; // The photo or video posted
    private String posterName;
    private String posterID;
    /**
     * Checked against the user's team to hide other teams' posts.
     */
    private String team;
    /**
     * Boxed, so it may be null; AditRecycler subtracts it from the current time, which unboxes it
     * and throws on null.
     */
    private Long timestamp; // Time of the post in milliseconds
    private int aditNum; // Number of the record
    private String posterUID; // UID of the poster
    private int views; // Views of the aditlog
    private String postCaption; // Caption of the post
    /**
     * Compared with "Video" and "Image"; in the list, any value other than "Video" previews
     * postURL.
     */
    private String type; // Type of the post
    private String thumbnail; // The video thumbnail

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTeam(String team) {
        this.team = team;
    }
    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }
    public void setPosterUID(String posterUID) {
        this.posterUID = posterUID;
    }
    public void setAditNum(int aditNum) {
        this.aditNum = aditNum;
    }
    public void setViews(int views) {
        this.views = views;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }
    public void setPosterID(String posterID) {
        this.posterID = posterID;
    }
    public void setPostCaption(String postCaption) {
        this.postCaption = postCaption;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTeam(){return team;}
    public String getPosterUID() {
        return posterUID;
    }
    public String getPosterName() {
        return posterName;
    }
    public String getType() {
        return type;
    }
    public int getAditNum() {
        return aditNum;
    }
    public int getViews() {
        return views;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getPostCaption() {
        return postCaption;
    }

    public String getPosterID() {
        return posterID;
    }

    public String getPostURL() {
        return postURL;
    }
}

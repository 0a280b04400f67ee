/*
 * Holds one user record with name, Sendbird id, team, uid and image URL; it is the item type
 * createChatAdapter binds as a row.
 */
package com.obnedor.android.almurrayportal.groupchannel;

public class createChatUser {
    private String fullName;
    private String sendbird;
    private String team;
    private String uid;
    private String urlToImage;

    /**
     * Kept empty so the class can be built with no arguments, as snapshot mapping such as
     * Firebase's requires.
     */
    public createChatUser() {
        //EMPTY CONSTRUCTOR
    }

    public String getUid() {
        return uid;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String x) {
        team = x;
    }


    public String getFullName() {
        return fullName;
    }

    public String getSendbird() {
        return sendbird;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSendbird(String sendbird) {
        this.sendbird = sendbird;
    }

    public void setUrlToImage(String urlToImage) {
        this.urlToImage = urlToImage;
    }
}

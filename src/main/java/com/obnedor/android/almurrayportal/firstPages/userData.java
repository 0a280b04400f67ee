package com.obnedor.android.almurrayportal.firstPages;

/**
 * The signed-in user's own record from users/<uid>. The fields are static, so every new
 * userData() answers for the same user; sign-in fills them once.
 */
public class userData {
    private static String fullName;
    private static String id;
    private static boolean otherTeams;
    private static String sendbird;
    private static String team;
    private static String uid;
    private static String urlToImage;

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    /**
     * True if the user may see other teams' posts, logs, polls and users.
     */
    public boolean getOtherTeams() {
        return otherTeams;
    }

    public String getSendbird() {
        return sendbird;
    }

    public String getTeam() {
        return team;
    }

    public String getUid() {
        return uid;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public void setFullName(String fullName) {
        userData.fullName = fullName;
    }

    public void setId(String id) {
        userData.id = id;
    }

    public void setOtherTeams(boolean otherTeams) {
        userData.otherTeams = otherTeams;
    }

    public void setSendbird(String sendbird) {
        userData.sendbird = sendbird;
    }

    public void setTeam(String team) {
        userData.team = team;
    }

    public void setUid(String uid) {
        userData.uid = uid;
    }

    public void setUrlToImage(String urlToImage) {
        userData.urlToImage = urlToImage;
    }
}

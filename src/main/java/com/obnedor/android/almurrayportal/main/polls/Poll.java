/*
 * Holds one two-option poll as a plain bean with no logic of its own. PollRecycler reads every
 * field through the getters to fill a card, and UploadPoll writes the same data as keys under a
 * poll node, with the vote counts starting at zero.
 */
package com.obnedor.android.almurrayportal.main.polls;

public class Poll {
    /**
     * The poll's number. PollRecycler uses its string form as the child key under "poll" when it
     * reads votes, votes, resets or deletes.
     */
    private int pollNum;
    /**
     * The vote transactions raise this by one together with vote1Votes or vote2Votes, and a reset
     * zeroes all three together, so in the flows shown it equals the sum of the two option counts.
     */
    private int totalVotes;
    private String posterId;
    /**
     * PollRecycler compares this with the signed-in user's uid to choose between the owner options
     * and the report option.
     */
    private String posterUID;
    private String posterName;
    private String posterURL;
    private String Question;
    private String vote1;
    private String vote2;
    private int vote1Votes;
    private int vote2Votes;
    /**
     * PollRecycler compares this with the user's team to decide whether the card is hidden.
     */
    private String team;

    public String getTeam(){
        return team;
    }
    public int getPollNum() {
        return pollNum;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public int getVote1Votes() {
        return vote1Votes;
    }

    public int getVote2Votes() {
        return vote2Votes;
    }

    public String getPosterId() {
        return posterId;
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

    public String getQuestion() {
        return Question;
    }

    public String getVote1() {
        return vote1;
    }

    public String getVote2() {
        return vote2;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setPollNum(int pollNum) {
        this.pollNum = pollNum;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public void setPosterUID(String posterUID) {
        this.posterUID = posterUID;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public void setPosterURL(String posterURL) {
        this.posterURL = posterURL;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public void setVote1(String vote1) {
        this.vote1 = vote1;
    }

    public void setVote1Votes(int vote1Votes) {
        this.vote1Votes = vote1Votes;
    }

    public void setVote2(String vote2) {
        this.vote2 = vote2;
    }

    public void setVote2Votes(int vote2Votes) {
        this.vote2Votes = vote2Votes;
    }
}

/*
 * Carries the vote, team member, device id, salt and secret for one MVP vote.
 */
package pl.com.tt.msport.ws.model;

public class MvpVoteUpload {

    public long voteId;

    public long teamMemberId;

    public String deviceId;

    public String salt;

    public String secret;
}

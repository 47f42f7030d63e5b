/*
 * Holds a voting result received from the web service. Each VotingResult constant supplies,
 * through getMsgResId, the string resource to show the user.
 */
package pl.com.tt.msport.ws.model;

import pl.com.tt.msport.khsanok.R;

/**
 * Voting result object received from WS Service
 */
public class VotingResponse {

    /**
     * Responses provided from WS service
     */
    public static enum VotingResult {
        SUCCESS {
            @Override
            public int getMsgResId() {
                return R.string.mvp_voted;
            }
        },
        VOTE_EXPIRED {
            @Override
            public int getMsgResId() {
                return R.string.mvp_voting_expired;
            }
        },
        /**
         * Uses the same message as SUCCESS, so the user sees the same text whether the vote was
         * just cast or was already recorded.
         */
        ALREADY_VOTED {
            @Override
            public int getMsgResId() {
                return R.string.mvp_voted;
            }
        },
        /**
         * Uses the mvp_vote_for_player string rather than a dedicated error message.
         */
        UNKNOWN_ERROR {
            @Override
            public int getMsgResId() {
                return R.string.mvp_vote_for_player;
            }
        };

        public abstract int getMsgResId();
    }

    public VotingResult votingResult;
}

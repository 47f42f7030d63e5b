/*
 * Carries one image vote with username, salt and secret, set once by the constructor; there are no
 * getters or setters.
 */
package pl.com.tt.msport.ws.model;

public class ImageVoteUpload {

    private long imageId;
    private String username;
    private String salt;
    private String secret;

    public ImageVoteUpload(long imageId, String username, String salt, String secret) {
        this.imageId = imageId;
        this.username = username;
        this.salt = salt;
        this.secret = secret;
    }
}

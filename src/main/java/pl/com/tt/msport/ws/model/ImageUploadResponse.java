/*
 * Upload result for an image: the server's image id and an outcome whose enum constant carries the
 * string resource for the message to show.
 */
package pl.com.tt.msport.ws.model;

import pl.com.tt.msport.khsanok.R;

public class ImageUploadResponse {

    /**
     * Each outcome keeps a string resource id, returned by getMessageResId, so callers can show a
     * message without a switch.
     */
    public enum Result {
        SUCCESS(R.string.success_image_uploaded), FAILED(R.string.failure_image_uploaded);

        Result(int messageResId) {
            this.messageResId = messageResId;
        }

        public int getMessageResId() {
            return messageResId;
        }

        private int messageResId;
    }

    public int imageId;
    public Result uploadResult;
}

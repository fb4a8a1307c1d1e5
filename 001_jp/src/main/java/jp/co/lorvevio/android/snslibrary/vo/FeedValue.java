package jp.co.lorvevio.android.snslibrary.vo;

/** A post: its message and, optionally, the picture's path. */
public class FeedValue {

    private final String mMessage;

    /**
     * Null when the post has no picture; unlike the message, it is set after construction.
     */
    private String mImageUrl;

    public FeedValue(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}

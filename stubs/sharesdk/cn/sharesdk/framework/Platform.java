/*
 * Stand-in for the ShareSDK library (cn.sharesdk), which is not available. Only the members the
 * app calls exist. There is no WeChat here: share() answers later, on the main thread, through
 * the listener's onError.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * A platform to share to. The listener is read when the answer is delivered, so it may be set
 * after share().
 */
public abstract class Platform {
    public static final int SHARE_IMAGE = 2;

    /** The action code the answer of share() carries. */
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * params is ignored and onComplete or onCancel never come, unlike ShareSDK, which sends the
     * content to WeChat.
     */
    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, ACTION_SHARE,
                            new UnsupportedOperationException(name + " is not available"));
                }
            }
        });
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}

/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (not served): the link
 * card to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's class, this stub has no getters and no ShareContent parent, so nothing can read
 * back the four values it keeps.
 */
public final class ShareLinkContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

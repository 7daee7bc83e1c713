/*
 * Stand-in for the Twitter Kit tweet composer (com.twitter.sdk.android.tweetcomposer.TweetComposer), which is not served.
 * The builder hands the tweet text to whatever app on the device shares plain text.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {

        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}

// Stand-in for Google Play Core, which no registry here serves: it answers as a phone without the store.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    /** Without the store, every review flow request completes at once, not successful. */
    public static ReviewManager create(Context context) {
        return () -> new Task<>(null);
    }
}

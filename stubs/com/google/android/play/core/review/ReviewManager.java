// Stand-in for Google Play Core, which no registry here serves: it answers as a phone without the store.
package com.google.android.play.core.review;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();
}

// Stand-in for Google Play Core, which no registry here serves: it answers as a phone without the store.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

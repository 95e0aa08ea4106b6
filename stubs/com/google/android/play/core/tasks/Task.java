// Stand-in for Google Play Core, which no registry here serves: it answers as a phone without the store.
package com.google.android.play.core.tasks;

/** A task that is already complete: successful when it holds a result. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}

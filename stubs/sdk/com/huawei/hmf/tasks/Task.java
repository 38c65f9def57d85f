// Stand-in for the Huawei HMF tasks API (part of the HMS SDK), which no registry here serves;
// only the members the app calls. The stand-in services finish their work before they hand a
// task out, so a task is always complete: a listener added to it runs at once, on the caller's
// thread (which also lets the callers run unchanged under Robolectric).
package com.huawei.hmf.tasks;

/** The outcome of a service call: either a result or the exception it failed with. */
public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <TResult> Task<TResult> forException(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("a failed task needs its exception");
        }
        return new Task<>(null, exception);
    }

    /** Runs the listener with the result if the task succeeded; returns this task for chaining. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** Runs the listener with the exception if the task failed; returns this task for chaining. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}

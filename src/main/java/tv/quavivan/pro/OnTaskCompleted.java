/*
 * The callback for CheckInternetAvailability, which receives the task's result and the flag the
 * task was created with.
 */
package tv.quavivan.pro;

public interface OnTaskCompleted {
    void onResult(Boolean result, Boolean available);
}

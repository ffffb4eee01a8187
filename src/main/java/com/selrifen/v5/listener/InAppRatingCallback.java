package com.selrifen.v5.listener;

/**
 * Told when the in-app review flow has finished.
 */
public interface InAppRatingCallback {
    void onRatingSuccess();
}

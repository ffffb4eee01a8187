package com.selrifen.v5.listener;

/**
 * Told when the page in an SDK webview asks to enter or leave full screen.
 */
public interface WebviewCallback {
    void onClickFullscreen(Boolean isFullscreen);
}

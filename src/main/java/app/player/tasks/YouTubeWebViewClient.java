/*
 * WebView client that logs load errors with their code and description, and returns true from
 * shouldOverrideUrlLoading, which keeps the WebView from loading any page it is sent to by
 * navigation.
 */
package app.player.tasks;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class YouTubeWebViewClient extends WebViewClient {
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log.w("TorneDexPlayer", "YouTube WebView error: " + errorCode + " - " + description);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return true;
    }
}

package events;

import androidx.webkit.WebViewCompat;

/**
 * Receives the messages that portal pages post to the EcitesApp object.
 */
public interface ValueListener extends WebViewCompat.WebMessageListener {
}

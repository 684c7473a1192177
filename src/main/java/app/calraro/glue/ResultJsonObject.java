/*
 * An empty JSONObject subclass; MainActivityCallbacks builds the speech end message for the page
 * with it.
 */
package app.calraro.glue;

import org.json.JSONObject;

public final class ResultJsonObject extends JSONObject {
}

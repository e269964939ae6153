/*
 * Listener for Volley_Adapter: notify200 and notify204 carry the request tag, raw reply and
 * message, and notifyError carries the failure.
 */
package valtevik.remocars.Util.Volley;

import com.android.volley.VolleyError;

public interface Volley_Result {
    public void notify200(String requestType, String response, String message);
    public void notify204(String requestType, String response, String message);
    public void notifyError(String requestType, VolleyError error);
}

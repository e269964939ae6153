package valtevik.remocars.Util.Volley;

import com.android.volley.VolleyError;

public interface Volley_Result {
    /**
     * The third argument holds the server's "message" on the network path, despite its name.
     */
    public void notify200(String requestType, String response, String url);
    public void notify204(String requestType, String response, String url);
    public void notifyError(String requestType, VolleyError error);
}

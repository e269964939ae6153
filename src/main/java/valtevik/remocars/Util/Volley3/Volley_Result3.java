/*
 * Callbacks Volley_Adapter3 calls after parsing: notify200 with rows, notify204 for other codes or
 * parse failures, and notifyError for transport errors.
 */
package valtevik.remocars.Util.Volley3;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public interface Volley_Result3 {
    public void notify200(String requestType, String response, String message, ArrayList mAttributesList);

    public void notify204(String requestType, String response, String message);

    public void notifyError(String requestType, VolleyError error);
}

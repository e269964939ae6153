/*
 * Listener for Volley_Adapter2. Its notify200 also receives the parsed rows as an untyped
 * ArrayList of RecycleViewAdapter2 objects.
 */
package valtevik.remocars.Util.Volley2;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public interface Volley_Result2 {
    public void notify200(String requestType, String response, String message, ArrayList LIST);
    public void notify204(String requestType, String response, String message);
    public void notifyError(String requestType, VolleyError error);

}

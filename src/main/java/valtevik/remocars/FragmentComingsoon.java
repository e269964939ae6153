/*
 * Fragment that inflates the coming-soon layout and holds a Volley request helper. LoadDataUpdate
 * posts an empty JSON object under the "CEKCARS" tag to the cek_cars endpoint through
 * Volley_Adapter. notify200 walks the reply's "data" array and reads each element's "url"; the 204
 * and error callbacks do nothing.
 */
package valtevik.remocars;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentComingsoon extends Fragment {
    View view;
     String  P_name,P_userid;
     ProgressDialog pDialog;
    Volley_Adapter mVolleyService;
    private  String TAG_REQUEST = "CEKCARS";
    Volley_Result mResultCallback = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState){

        view  = inflater.inflate(R.layout.fragment_coming_soon, container, false);
        return view;
    }
    /**
     * The empty map serialises to "{}". The callback is built before the adapter because the
     * adapter takes it at construction, and getActivity() needs the fragment to be attached.
     */
    private void LoadDataUpdate() {
        Map<String, String> data = new HashMap<>();

        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, getActivity());
        mVolleyService.volley_send(TAG_REQUEST,jsonPost, "https://carsapp.example/API_CARS/cek_cars.php");

    }
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response,String message)  {
                JSONObject json = null;
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    // Parsing comes before the tag check; bad JSON only prints a trace.
                    json = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {

                        JSONArray jsonMainNode = json.getJSONArray("data");
                        // Each element must have a "url" key, or JSONException stops the loop.
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject ar = jsonMainNode.getJSONObject(i);
                            final String url = ar.getString("url");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void notify204(String requestType, String response,String message) {
                if (requestType.equals(TAG_REQUEST)) {
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {

            }
        };
    }
}

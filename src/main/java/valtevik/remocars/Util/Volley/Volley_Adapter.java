/*
 * Sends form-encoded POST requests and turns the server's JSON reply into calls on a Volley_Result
 * listener. volley_send posts the data string and the base URL as form fields on one static queue,
 * and on reply the "success" code picks notify200 or notify204. Network failures are retried by
 * resending the same arguments, counted on the adapter instance. volley_DB skips the network and
 * hands stored text straight to notify200.
 */
package valtevik.remocars.Util.Volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import valtevik.remocars.Util.SERVER_URI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Volley_Adapter {

    Context mContext;
    Volley_Result mResultCallback = null;
    public String responsejson;
    /**
     * Attempt counter for volley_send: raised before each resend and put back to 1 after a reply
     * or after giving up. It lives on the instance, so two requests in flight on one adapter share
     * it.
     */
    int numreq = 1;
    /** One queue for every adapter, so its worker threads are started once. */
    static RequestQueue requestQueue;
    /**
     * Copies of the latest call's arguments.
     */
    String URLP;
    String REQP;
    String DATAP;

    public Volley_Adapter(Volley_Result resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * No parsing here: the stored text is passed on as is, and the url argument goes into the
     * message slot of notify200.
     */
    public void volley_DB(String requestType, String response_db, String url) {
        Log.w("URL", url);
        Log.w("response_db", response_db);
        Log.w("requestType", requestType);
        if (mResultCallback != null)
            mResultCallback.notify200(requestType, response_db, url);
    }

    public void volley_send(final String requestType, final String Data_Post, final String url) {

        Log.w("URL", url);

        URLP = url;
        REQP = requestType;
        DATAP = Data_Post;


        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_URI.server(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.w("RESPONSE", response);

                        numreq = 1;
                        if (mResultCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // A missing "success" or "message" key throws, and the catch below
                                // reports it through notifyError.
                                String success   = json.getString("success");
                                String message   = json.getString("message");

                                // org.json coerces a numeric 200 to the string "200", so both a
                                // quoted and an unquoted code match.
                                if(success.equals("200")){
                                    mResultCallback.notify200(requestType, response, message);
                                }else if(success.equals("204")){
                                    mResultCallback.notify204(requestType, response, message);
                                }else{
                                    // Any other code, such as 500, also goes to notify204, with a
                                    // fixed message in place of the server's.
                                    mResultCallback.notify204(requestType, response, "ERROR 404 #INVALIDCODE");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mResultCallback.notifyError(requestType, new ParseError(e));
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Resend the last request until more than five attempts have failed
                if(numreq>5){
                    numreq = 1;
                    if (mResultCallback != null) {
                        mResultCallback.notifyError(requestType, error);
                    }
                    Log.w("reload", String.valueOf(numreq));
                }else {
                    numreq=numreq+1;
                    // Trace: the first failure sees 1, sets 2 and resends, and failures at 2
                    // through 5 do the same. The sixth attempt then fails with the counter at 6
                    // and the error is reported, six attempts in all.
                    volley_send(requestType, Data_Post, url);
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("data", Data_Post);
                params.put("url_base", SERVER_URI.URL_BASE);

                return params;
            }
        };

        int socketTimeout = 10000;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        // Volley itself makes zero retries, so each attempt waits at most 10 seconds and retrying
        // is left to the error listener above. Six timed-out attempts take about a minute before
        // notifyError.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Requests to one URL differ by their body, so the shared queue must neither hold one back
        // behind another nor answer it from another's cached reply.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


}

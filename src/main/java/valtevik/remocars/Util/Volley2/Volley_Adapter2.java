/*
 * Posts form-encoded requests with device fields added, and turns a successful JSON reply into a
 * list of ten-field RecycleViewAdapter2 rows for a Volley_Result2 listener. volley_send and
 * volley_DB parse the same reply shape, one from the network and one from text already stored, and
 * both refill the single LIST field before notify200. HANDLER_INSERT_DB stores a reply under its
 * request tag through DBAdapter, replacing any earlier one. Unlike Volley_Adapter there is no
 * resend: one failed attempt reaches notifyError.
 */
package valtevik.remocars.Util.Volley2;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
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

import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.SERVER_URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Volley_Adapter2 {

    Context mContext;
    Volley_Result2 mResultCallback = null;
    String URLP;
    String REQP;
    String DATAP;
    public String responsejson;
    public String host;
    DBAdapter db;
    Cursor cek_login_state;

    int numreq = 1;
    /** One queue for every adapter, so its worker threads are started once. */
    static RequestQueue requestQueue;
    /**
     * Reused for every reply: it is cleared and refilled before each notify200, and the same
     * object is passed each time. A listener that keeps it sees its contents replaced by the next
     * successful parse.
     */
    private List<RecycleViewAdapter2> LIST   = new ArrayList<>();
    private RecycleViewAdapter2 viewv;

    public Volley_Adapter2(Volley_Result2 resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Parses stored text with the same rules as volley_send, but here a JSONException is only
     * printed, so a malformed or incomplete entry produces no callback at all.
     */
    public void volley_DB(String TAG_REQUEST, String response, String URL) {

        Log.w("URL", URL);
        Log.w("RESPONSE_FROM_DB", TAG_REQUEST);

        if (mResultCallback != null) {
            try {
                JSONObject json = new JSONObject(response);
                String success       = json.getString("success");
                String message       = json.getString("message");

                if(success.equals("200")){

                    LIST.clear();

                    JSONArray data = json.getJSONArray("data");

                    // Every element must carry all of data1 to data10. One missing key throws,
                    // ends the loop and skips notify200, leaving LIST partly filled. An empty
                    // "data" array yields an empty list.
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject ar = data.getJSONObject(i);

                        String data1 = ar.getString("data1");
                        String data2 = ar.getString("data2");
                        String data3 = ar.getString("data3");
                        String data4 = ar.getString("data4");
                        String data5 = ar.getString("data5");
                        String data6 = ar.getString("data6");
                        String data7 = ar.getString("data7");
                        String data8 = ar.getString("data8");
                        String data9 = ar.getString("data9");
                        String data10 = ar.getString("data10");

                        viewv = new RecycleViewAdapter2(data1, data2, data3, data4, data5, data6, data7, data8, data9, data10);

                        LIST.add(viewv);

                    }

                    // LIST is created as an ArrayList, so this cast always succeeds.
                    mResultCallback.notify200(TAG_REQUEST, response, message, (ArrayList<RecycleViewAdapter2>) LIST);
                }else if(success.equals("204")){
                    mResultCallback.notify204(TAG_REQUEST, response, message);
                }else{
                    mResultCallback.notify204(TAG_REQUEST, response, "ERROR 404 #INVALIDCODE");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upsert keyed by request tag: an existing row is updated, otherwise a new one is inserted,
     * both with 1 as the first argument. The database is opened and closed on each call.
     */
    public void HANDLER_INSERT_DB(String TAG_REQUEST, String response) {

        db = new DBAdapter(mContext);

        db.open();
        Cursor cek_response  = db.selectresponse(TAG_REQUEST);

        // moveToFirst is true only when the lookup returned at least one row.
        if (cek_response.moveToFirst()) {
            Log.w("DB_STATE UPDATE", TAG_REQUEST);
            db.updateresponse(1,TAG_REQUEST,response);
        }else{
            Log.w("DB_STATE INSERT", TAG_REQUEST);
            db.insertresponse(1,TAG_REQUEST,response);
        }
        // The cursor is closed before the database it reads from.
        cek_response.close();
        db.close();

    }

    /**
     * Same request flow as Volley_Adapter.volley_send, minus the stored URLP, REQP and DATAP
     * copies and minus the attempt counter.
     */
    public void volley_send(final String requestType, final String Data_Post, final String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_URI.server(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.w("URL", url);
                        Log.w("RESPONSE "+requestType, response);

                        if (mResultCallback != null) {

                            try {
                                JSONObject json = new JSONObject(response);
                                String success       = json.getString("success");
                                String message       = json.getString("message");

                                // As in Volley_Adapter, codes other than "200" and "204" go to
                                // notify204 with a fixed message. Only "200" parses the data
                                // array.
                                if(success.equals("200")){

                                    LIST.clear();

                                    JSONArray data = json.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject ar = data.getJSONObject(i);

                                        String data1 = ar.getString("data1");
                                        String data2 = ar.getString("data2");
                                        String data3 = ar.getString("data3");
                                        String data4 = ar.getString("data4");
                                        String data5 = ar.getString("data5");
                                        String data6 = ar.getString("data6");
                                        String data7 = ar.getString("data7");
                                        String data8 = ar.getString("data8");
                                        String data9 = ar.getString("data9");
                                        String data10 = ar.getString("data10");

                                        viewv = new RecycleViewAdapter2(data1, data2, data3, data4, data5, data6, data7, data8, data9, data10);

                                        LIST.add(viewv);

                                    }

                                    mResultCallback.notify200(requestType, response, message, (ArrayList<RecycleViewAdapter2>) LIST);
                                }else if(success.equals("204")){
                                    mResultCallback.notify204(requestType, response, message);
                                }else{
                                    mResultCallback.notify204(requestType, response, "ERROR 404 #INVALIDCODE");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike volley_DB, a parse failure here, including a row missing
                                // one of its ten keys, is reported to the listener.
                                mResultCallback.notifyError(requestType, new ParseError(e));
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No resend: the retry policy below allows zero retries, so the first timeout or
                // network error ends the request.
                if (mResultCallback != null) {
                    mResultCallback.notifyError(requestType, error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                //Recuperando parâmetros do dispositivo
                String manufacturer = Build.MANUFACTURER;
                String model        = Build.MODEL;
                String serial       = Build.SERIAL;

                // These are constants, not read from the installed package, so every request
                // reports versionCode -1.
                int versionCodeint  = -1;
                String versionName  = "";

                params.put("data", Data_Post);
                // This is the fixed URL_BASE, not passed through server(), so it keeps its host
                // under a redirect.
                params.put("url_base", SERVER_URI.URL_BASE);

                params.put("manufacturer", manufacturer);
                params.put("model", model);
                params.put("serial", serial);
                params.put("versionName", versionName);
                params.put("versionCode", String.valueOf(versionCodeint));

                return params;
            }
        };

        int socketTimeout = 10000;
        // This static queue is separate from Volley_Adapter's, so the two classes run their own
        // worker threads. Using the application context keeps the queue from holding an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Requests to one URL differ by their body, so the shared queue must neither hold one back
        // behind another nor answer it from another's cached reply.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}

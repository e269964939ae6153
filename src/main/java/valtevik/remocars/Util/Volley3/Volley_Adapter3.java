/*
 * Sends POST requests through a shared Volley queue and turns JSON replies shaped as response,
 * message and data into lists of RecycleViewAdapter3 rows for a Volley_Result3 callback.
 * volley_send posts form fields, can first store the raw reply per request tag through
 * HANDLER_INSERT_DB, then parses it. volley_DB runs the same parse on a reply string already in
 * hand, with no network call. A response code of 200 goes to notify200 with the rows, and any
 * other code or a JSON failure goes to notify204. Transport failures go to notifyError. Both
 * parsers fill the same LIST and viewv fields.
 */
package valtevik.remocars.Util.Volley3;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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

public class Volley_Adapter3 {

    Volley_Result3 mResultCallback = null;
    Context mContext;

    DBAdapter db;
    /** One queue for every adapter, so its worker threads are started once. */
    static RequestQueue requestQueue;
    private RecycleViewAdapter3 viewv;
    private List<RecycleViewAdapter3> LIST = new ArrayList<>();

    /**
     * The callback may be null. volley_send then still sends and stores the reply but skips
     * parsing and error reporting, and volley_DB only shows a toast.
     */
    public Volley_Adapter3(Volley_Result3 resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }
    public void volley_DB(final String requestType,String response_db,String url){
        if (mResultCallback != null) {
            try {
                JSONObject json = new JSONObject(response_db);

                // getString throws when a key is absent, so a reply missing any of response,
                // message or data goes to the catch below as a JSON error.
                String success = json.getString("response");
                String message = json.getString("message");
                String cek_data = json.getString("data");
                if(success.equals("200")){
                    // When "data" is the empty string, notify200 receives an empty LIST.
                    if (cek_data.equals("")){
                        LIST.clear();

                    }else{
                        LIST.clear();
                        // A non-empty "data" that is not an array makes getJSONArray throw, which
                        // ends in the catch and notify204.
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject ar = data.getJSONObject(i);
                            // Every element needs all ten keys. One missing key aborts the whole
                            // parse, so notify200 is not called and rows already added stay in
                            // LIST until the next clear.
                            String data1= ar.getString("data1");
                            String data2= ar.getString("data2");
                            String data3= ar.getString("data3");
                            String data4= ar.getString("data4");
                            String data5= ar.getString("data5");
                            String data6= ar.getString("data6");
                            String data7= ar.getString("data7");
                            String data8= ar.getString("data8");
                            String data9= ar.getString("data9");
                            String data10= ar.getString("data10");

                            viewv = new RecycleViewAdapter3(data1,data2,data3,data4,data5,data6,data7,data8,data9,data10);

                            LIST.add(viewv);

                        }
                    }
                    // The cast holds because LIST is created as an ArrayList. The same list object
                    // is handed over on every call and cleared by the next parse, so a caller that
                    // keeps rows across calls must copy them.
                    mResultCallback.notify200(requestType,response_db,message,(ArrayList<RecycleViewAdapter3>)LIST);

                }else{
                    if(success.equals("204")){
                        mResultCallback.notify204(requestType,response_db,message);
                    }else{
                        // Codes other than 200 and 204 are also reported through notify204, with
                        // fixed text in place of the server's message.
                        mResultCallback.notify204(requestType,response_db,"ERROR 404 #INVALIDCODE");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mResultCallback.notify204(requestType,response_db,"ERROR JSON REQUEST DB");

            }
        } else {
            Toast.makeText(mContext,"Empty Result Volley",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps one row per TAG_REQUEST: an existing row is updated, a new tag is inserted.
     */
    public  void HANDLER_INSERT_DB(String TAG_REQUEST,String response){
        // A new DBAdapter is opened and closed within each call, so no connection outlives the
        // method.
        db = new DBAdapter(mContext);
        db.open();
        // moveToFirst is false when the cursor has no row, which is how an unseen tag is detected.
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            Log.w("DB_STATE UPDATE",TAG_REQUEST);
            db.updateresponse(1,TAG_REQUEST,response);
        } else{
            Log.w("DB_STATE INSERT",TAG_REQUEST);
            db.insertresponse(1,TAG_REQUEST,response);
        }
        cek_response.close();
        db.close();
    }

    /**
     * Only queues the request and returns. The listeners below run later, on the main thread,
     * where Volley delivers results.
     */
    public void volley_send(final String requestType, final String Data_Post, final String url, final Boolean dbstate){

        Log.w("URL",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_URI.server(url),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply is stored before the null-callback check and before parsing, so it
                // is kept even when it later fails to parse.
                if(dbstate==true){
                    HANDLER_INSERT_DB(requestType,response);}
                Log.w(" "+requestType+" :",response);
                if (mResultCallback != null) {
                    try {
                        JSONObject json = new JSONObject(response);

                        String success = json.getString("response");
                        String message = json.getString("message");
                        String cek_data = json.getString("data");
                        if(success.equals("200")){
                            if (cek_data.equals("")){
                                LIST.clear();
                            }else{
                                LIST.clear();
                                JSONArray data = json.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {

                                    JSONObject ar = data.getJSONObject(i);
                                    String data1= ar.getString("data1");
                                    String data2= ar.getString("data2");
                                    String data3= ar.getString("data3");
                                    String data4= ar.getString("data4");
                                    String data5= ar.getString("data5");
                                    String data6= ar.getString("data6");
                                    String data7= ar.getString("data7");
                                    String data8= ar.getString("data8");
                                    String data9= ar.getString("data9");
                                    String data10= ar.getString("data10");

                                    viewv = new RecycleViewAdapter3(data1,data2,data3,data4,data5,data6,data7,data8,data9,data10);

                                    LIST.add(viewv);

                                }
                            }
                            mResultCallback.notify200(requestType,response,message,(ArrayList<RecycleViewAdapter3>)LIST);
                        }else{
                            if(success.equals("204")){
                                mResultCallback.notify204(requestType,response,message);
                            }else{
                                // Unlike volley_DB, this path shows the server's message to the
                                // user and passes it on unchanged.
                                Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                mResultCallback.notify204(requestType,response,message);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks a required key, is reported as
                        // a 204 with this fixed message.
                        mResultCallback.notify204(requestType,response,"ERROR JSON REQUEST");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and missing connections are not logged
                if (error instanceof TimeoutError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                    Log.e("VOLLEYERROR","AuthFailureError");

                } else if (error instanceof ServerError) {
                    Log.e("VOLLEYERROR","ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e("VOLLEYERROR","NetworkError");
                } else if (error instanceof ParseError) {
                    Log.e("VOLLEYERROR","ParseError");
                }
                // Every error type, including the unlogged timeouts, reaches notifyError.
                if (mResultCallback != null)
                    mResultCallback.notifyError(requestType, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String serial = android.os.Build.SERIAL;
                String versionName = "";
                int versionCodeint= -1;
                params.put("data",Data_Post);
                params.put("url_base", "https://api.example/cars/");
                params.put("manufacturer", manufacturer);
                params.put("API_KEY", "YOUR_API_KEY");
                params.put("model",model);
                params.put("serial",serial);
                params.put("versionName",versionName);
                params.put("versionCode",String.valueOf(versionCodeint));
                return params;
            }
        };
        // Created on first use from the application context, so the static queue does not keep an
        // Activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        int socketTimeout = 20000;
        // Zero retries with a backoff factor of 1.0 means one attempt with a 20000 ms timeout.
        // When it expires, onErrorResponse receives a TimeoutError.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Requests to one URL differ by their body, so the shared queue must neither hold one back
        // behind another nor answer it from another's cached reply.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}

/*
 * Shows the HTML content of one FAQ entry, chosen by the id_faq extra, in a WebView. Loaddata
 * first hands any cached response for this entry's tag to volley_DB and then posts id_faq to the
 * server. Responses on that tag are written back to the local response table under the same tag.
 * Failures stop the swipe spinner and open a retry dialog whose "Coba Lagi" button runs Loaddata
 * again.
 */
package valtevik.remocars;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.RecycleViewAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailFaq extends AppCompatActivity {
    private static RecyclerView recyclerView;
    /**
     * onCreate appends id_faq to this value, so id_faq "7" gives "DETAIL_FAQ7". The result is both
     * the tag the callbacks match on and the cache key, which keeps entries apart.
     */
    private String TAG_REQUEST = "DETAIL_FAQ";
    Volley_Adapter mVolleyService;
    Volley_Result mResultCallback = null;
    AdapterFaq mAdapter;
    LinearLayout blank;
    private RecycleViewAdapter viewv;
    private List<RecycleViewAdapter> LIST = new ArrayList<RecycleViewAdapter>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Dialog settingsDialog;
    private String refresh;
    String P_userid,P_name,id_faq;
    Bundle bundle;
    /**
     * This instance is used only by the callbacks. Loaddata opens its own local DBAdapter, so the
     * two never share an open state.
     */
    DBAdapter db = new DBAdapter(this);
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_faq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView = (WebView) findViewById(R.id.webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);



        // The starting intent must carry extras with id_faq; the value feeds both the request body
        // and the tag.
        Bundle b = getIntent().getExtras();
        id_faq = b.getString("id_faq");
        TAG_REQUEST = TAG_REQUEST + id_faq;

        Loaddata();
    }

    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType,String response, String message) {
                Log.d(TAG_REQUEST, requestType+response);
                try{
                    // Responses for any other tag are ignored, and the spinner keeps running for
                    // them.
                    if(requestType.equals(TAG_REQUEST)) {
                        // If "content" is missing, the catch below stops the spinner and offers
                        // to try again.
                        JSONObject jObj = new JSONObject(response);
                        String content = jObj.getString("content");

                        //untuk html web
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);


                        hidepDialog();

                        // The cache row is keyed by the tag, which carries id_faq.
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        // Upsert: if a row already exists for this tag it is updated, otherwise a
                        // new row is inserted, so each FAQ entry keeps at most one cached response
                        // written by this code.
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE",TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);
                        }else{
                            Log.w("DB_STATE INSERT",TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);
                        }
                        Log.w("TYPE_SUCCESS",TAG_REQUEST);
                        cek_response.close();
                        db.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hidepDialog();
                    dialogsuccess("Tidak Dapat Terhubung Dengan Server ..","Coba Lagi","Tutup","1");
                }
            }

            @Override
            public void notify204(String requestType,String response, String message) {
                // A 204 is cached the same way and stops the spinner, but the WebView is left as
                // it was.
                if(requestType.equals(TAG_REQUEST)){
                    db.open();
                    Cursor cek_response = db.selectresponse(TAG_REQUEST);
                    if (cek_response.moveToFirst()) {
                        Log.w("DB_STATE UPDATE",TAG_REQUEST);
                        db.updateresponse(1, TAG_REQUEST, response);
                    }else{
                        Log.w("DB_STATE INSERT",TAG_REQUEST);
                        db.insertresponse(1, TAG_REQUEST, response);
                    }
                    Log.w("TYPE_SUCCESS",TAG_REQUEST);
                    cek_response.close();
                    db.close();

                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                // Uses code "1" so the dialog's "Coba Lagi" button calls Loaddata again.
                hidepDialog();

                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..","Coba Lagi","Tutup","1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Starts the spinner and reads user row 1, taking the name from column 2 and the id from
     * column 0. It then rebuilds the callback and adapter, replays any cached response, and sends
     * the live request. Both the cache replay and the live request use the same tag and URL.
     */
    private void Loaddata(){
        showpDialog();
        DBAdapter db = new DBAdapter(this);
        db.open();

        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();

        // The callback must exist before the adapter, because the adapter's constructor receives
        // it; each retry builds a fresh pair.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);

        // The cached body is handed over before the network request, so a stored copy can be shown
        // while the live call is still pending.
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB",response_db);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://carsite.example/app/API_CARS/load_faq_detail.php");
        }
        cek_response.close();
        db.close();

        //posting
        Map<String, String> data = new HashMap<>();
        // For id_faq "7" the body becomes {"id_faq":"7"}.
        data.put("id_faq", id_faq);
        JSONObject jsonData = new JSONObject(data);

        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://carsite.example/app/API_CARS/load_faq_detail.php");
    }

    /**
     * The swipe layout's refresh indicator stands in for a progress dialog.
     */
    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Code "1", the only code this file passes, dismisses the dialog and reloads; any other code
     * only dismisses.
     */
    public void dialog_postive(String code){
        if(code.equals("1")){
            settingsDialog.dismiss();
            Loaddata();
        }else{
            settingsDialog.dismiss();
        }
    }

    public void dialog_negative(String code){
        if(code.equals("1")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }

    /**
     * A negative label equal to the string "null" hides the close button; callers here pass
     * "Tutup", so it stays visible. Any exception while building or showing the dialog is
     * swallowed, and in that case the user sees no dialog.
     */
    public void dialogsuccess(String message,String positive,String negative,final String code) {
        try {
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.dialog_informasi, null);

            settingsDialog.setContentView(promptsView);
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);

            final TextView tv = (TextView) settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

            if(negative.equals("null")){
                negativebtn.setVisibility(View.GONE);
            }

            tv.setText(message);
            positivebtn.setText(positive);
            negativebtn.setText(negative);

            positivebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog_postive(code);
                }
            });
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog_negative(code);
                }
            });
        }catch (Exception e1){

        }
    }

    /**
     * Wraps the context with Calligraphy so that views inflated in this activity get its font
     * handling.
     */
    @Override
    protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }
}

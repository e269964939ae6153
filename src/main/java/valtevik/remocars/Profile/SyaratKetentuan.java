/*
 * Shows terms content from a server page inside a WebView, using a swipe-to-refresh spinner as the
 * loading indicator. Loaddata passes any reply stored earlier for this request type to
 * Volley_Adapter.volley_DB, then posts an empty JSON object to the same address with volley_send.
 * Both calls go through one adapter bound to the Volley_Result built in initVolleyCallback. A 200
 * reply is rendered, and its raw body is saved in the local database under the request tag,
 * replacing any earlier copy. Network errors open a dialog whose retry button runs Loaddata again.
 */
package valtevik.remocars.Profile;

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

import valtevik.remocars.AdapterFaq;
import valtevik.remocars.R;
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

public class SyaratKetentuan extends AppCompatActivity {

    AdapterFaq mAdapter;
    private String refresh;

    private static RecyclerView recyclerView;
    private RecycleViewAdapter viewv;
    private List<RecycleViewAdapter> LIST = new ArrayList<>();
    Volley_Adapter mVolleyService;
    Volley_Result mResultCallback = null;
    String id_faq,P_name,P_userid;
    LinearLayout blank;
    Bundle bundle;
    /**
     * Target for the rendered content; only notify200 writes to it.
     */
    WebView webView;
    /*loading*/
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Latest dialog from dialogsuccess; both dialog button handlers dismiss this one.
     */
    Dialog settingsDialog;
    /**
     * Request type for the terms call, and also the key under which its raw reply is stored in the
     * local database.
     */
    private String TAG_REQUEST = "DETAIL_SYARAT";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syarat_ketentuan);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = (WebView)findViewById(R.id.webView);

        // The toolbar's up arrow just finishes this activity, returning to whichever screen opened
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);
        // Pulling down reruns the whole load: the stored reply is passed on again and a fresh
        // request is sent.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loaddata();
            }
        });
        // The first load runs as soon as the views are bound.
        Loaddata();

    }

    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                // Logs the type and the raw body together.
                Log.d(TAG_REQUEST,requestType+response);
                try {
                    if(requestType.equals(TAG_REQUEST)){
                        JSONObject js = new JSONObject(response);
                        // A reply without a "content" key throws here. In that case the spinner
                        // stops and nothing is stored.
                        String content = js.getString("content");

                        // Wraps the server HTML in a minimal page with a small body font. content
                        // is inserted as-is, so its own markup is rendered, and characters such as
                        // '%' and '#' are shown as written.
                        String pish="<html><head><style type=\"text/css\"> body {font-size: small;}</style></head><body>";
                        String pas="</body></html>";
                        String myHtmlString = pish+content+pas;
                        webView.loadDataWithBaseURL(null,myHtmlString,"text/html","utf-8",null);

                        // The spinner stops once the page is handed to the WebView; the reply is
                        // stored afterwards.
                        hidepDialog();
                        // Keeps one stored row per request tag: update when a row for TAG_REQUEST
                        // already exists, insert otherwise. The cursor and the database are closed
                        // here because this callback opens them itself.
                        db.open();
                        Cursor cek_response =  db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE",TAG_REQUEST);
                            db.updateresponse(1,TAG_REQUEST,response);
                        } else {
                            Log.w("DB_STATE INSERT",TAG_REQUEST);
                            db.insertresponse(1,TAG_REQUEST,response);
                        }
                        cek_response.close();
                        db.close();
                        Log.w("TYPE_SUCCESS",TAG_REQUEST);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hidepDialog();
                }

            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // A 204 reply is stored the same way as a 200 but is not rendered, so the WebView
                // keeps whatever it showed before; the stored body is whatever the adapter passed
                // as response.
                if(requestType.equals(TAG_REQUEST)){
                    db.open();
                    Cursor cek_response =  db.selectresponse(TAG_REQUEST);
                    if (cek_response.moveToFirst()) {
                        Log.w("DB_STATE UPDATE",TAG_REQUEST);
                        db.updateresponse(1,TAG_REQUEST,response);
                    } else {
                        Log.w("DB_STATE INSERT",TAG_REQUEST);
                        db.insertresponse(1,TAG_REQUEST,response);
                    }
                    cek_response.close();
                    db.close();
                    Log.w("TYPE_SUCCESS",TAG_REQUEST);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Failures show a dialog with retry and close buttons; code "1" makes the retry
                // button call Loaddata again.
                hidepDialog();
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..","Coba Lagi","Tutup","1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST,"Volley JSON postThat didn't work!");
            }
        };
    }

    private void Loaddata(){
        // The spinner starts before anything else and is stopped only by a callback.
        showpDialog();
        // A local adapter is opened here, separate from the db field that the callbacks open; each
        // one is closed by the code that opened it.
        DBAdapter db = new DBAdapter(SyaratKetentuan.this);
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        // When user row 1 exists, its columns 2 and 0 are kept in P_name and P_userid.
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid= dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        // The callback is rebuilt on each load, and the adapter is created after it because it
        // takes mResultCallback when constructed.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, SyaratKetentuan.this);


        // If a reply was stored earlier, its first column is passed to volley_DB with the same
        // address before the network request goes out.
        Cursor cek_response =  db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB",response_db);
            mVolleyService.volley_DB(TAG_REQUEST,response_db,"https://carhire.example/app/API_CARS/load_syarat.php");
        }
        cek_response.close();
        db.close();

        // No parameters are sent: an empty map becomes the body "{}".
        Map<String, String> data = new HashMap<String, String>();

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST,jsonPost,"https://carhire.example/app/API_CARS/load_syarat.php");
    }

    public void showpDialog() {
        // Loading is shown with the swipe layout's own spinner rather than a dialog.
        mSwipeRefreshLayout .setRefreshing(true);

    }

    public void hidepDialog() {
        mSwipeRefreshLayout .setRefreshing(false);

    }

    public void dialog_postive(String code){
        // Code "1" comes only from the error dialog, so its positive button closes the dialog and
        // then retries the load.
        if(code.equals("1")){
            settingsDialog.dismiss();
            Loaddata();
        }else{
            settingsDialog.dismiss();
        }
    }
    public void dialog_negative(String code){
        // Both branches just close the dialog.
        if(code.equals("1")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }
    /*=================================== dialog success ==============================*/
    public void dialogsuccess(String message, String positive, String negative,String code){
        // Builds a dialog from dialog_informasi that cannot be dismissed by the back key or an
        // outside touch. The literal "null" as negative hides the negative button, and each button
        // forwards code to its handler. Exceptions are swallowed, so a failure here shows nothing.
        try {
            settingsDialog = new Dialog(SyaratKetentuan.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(SyaratKetentuan.this);
            settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            //Button
            TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
            if(negative.equals("null")){
                negativebtn.setVisibility(View.GONE);
            }
            //Text List
            textView.setText(message);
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

        }catch (Exception e1){}
    }

    /**
     * Used by the callbacks; created with the activity object, before onCreate runs.
     */
    DBAdapter db = new DBAdapter(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so its fonts apply to views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

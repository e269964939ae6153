/*
 * Shows the detail text of one requirement, picked by the "id_persyaratan" intent extra, inside a
 * WebView. onCreate appends that id to TAG_REQUEST and calls Loaddata. Loaddata starts the swipe
 * spinner, reads user row 1, builds the Volley callback and adapter, hands any cached response for
 * the tag to volley_DB, then posts the id to the detail endpoint. notify200 wraps the JSON
 * "content" field in an HTML page, loads it and stores the raw response under the tag, while
 * notify204 only stores it. Network or parse failures show a dialog whose "Coba Lagi" button calls
 * Loaddata again.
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

public class DetailPersyaratan extends AppCompatActivity {
    String id_persyaratan;
    String  P_name,P_userid;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout blank;
    Bundle bundle;
    /**
     * Holds the most recently built dialog; dialog_postive and dialog_negative dismiss whatever
     * this points to.
     */
    Dialog settingsDialog;
    Volley_Adapter mVolleyService;
    AdapterFaq mAdapter;
    /**
     * Base request tag; onCreate appends the id, so id "7" gives "DETAIL_PERSYARATAN7". The same
     * string filters callback results and keys the cached response, giving each requirement its
     * own cache row.
     */
    private String TAG_REQUEST = "DETAIL_PERSYARATAN";
    Volley_Result mResultCallback = null;
    private static RecyclerView recyclerView;
    private RecycleViewAdapter viewv;
    private String refresh;
    private List<RecycleViewAdapter> LIST = new ArrayList<RecycleViewAdapter>();
    /**
     * Used by the callbacks to store responses; Loaddata opens its own local DBAdapter instead.
     */
    DBAdapter db = new DBAdapter(this);
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_persyaratan);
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
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and the chained getString would then throw.
        id_persyaratan = getIntent().getExtras().getString("id_persyaratan");
        TAG_REQUEST = TAG_REQUEST + id_persyaratan;
        // Runs only after the tag has its id appended, so the cache lookup and the request in
        // Loaddata both use the per-requirement tag.
        Loaddata();

    }
    /**
     * Rebuilt on every Loaddata call before the Volley_Adapter is created, because the adapter
     * receives the mResultCallback reference at construction and would otherwise get null.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response,String message)  {
                JSONObject json = null;
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    // Responses under any other tag are ignored. The response must be a JSON
                    // object with a "content" string. Otherwise the catch below stops the spinner
                    // and offers to try again.
                    if (requestType.equals(TAG_REQUEST)) {
                        json = new JSONObject(response);
                        String model = json.getString("content");

                        // The content is embedded in a minimal page with a small body font:
                        // content "<p>KTP</p>" becomes the head with the style rule, then
                        // "<body><p>KTP</p></body></html>".
                        String pish = "<html><head><style type=\"text/css\"> body {font-size: small;}</style></head><body>";
                        String pas = "</body></html>";
                        String myHtmlString = pish + model+pas;
                        // Loaded as UTF-8 HTML with no base URL.
                        webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
                        
                        hidepDialog();

                        // cache the latest response for offline display
                        db.open();
                        // Updates the row when one exists for this tag and inserts otherwise, so
                        // each tag keeps a single row holding its newest response.
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE",TAG_REQUEST);
                            db.updateresponse(1,TAG_REQUEST,response);
                        }else {
                            Log.w("DB_STATE INSERT",TAG_REQUEST);
                            db.insertresponse(1,TAG_REQUEST,response);
                        }
                        Log.w("TYPE_SUCCESS",TAG_REQUEST);
                        cek_response.close();
                        db.close();



                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hidepDialog();
                    dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Coba Lagi", "Tutup", "1");
                }

            }
            @Override
            public void notify204(String requestType, String response,String message) {
                if (requestType.equals(TAG_REQUEST)) {
                    db.open();
                    Cursor cek_response = db.selectresponse(TAG_REQUEST);
                    if (cek_response.moveToFirst()) {
                        Log.w("DB_STATE UPDATE",TAG_REQUEST);
                        db.updateresponse(1,TAG_REQUEST,response);
                    }else {
                        Log.w("DB_STATE INSERT",TAG_REQUEST);
                        db.insertresponse(1,TAG_REQUEST,response);
                    }
                    Log.w("TYPE_SUCCESS",TAG_REQUEST);
                    cek_response.close();
                    db.close();
                    hidepDialog();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Coba Lagi", "Tutup", "1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }
    /**
     * showpDialog runs first so the spinner covers both the cache replay and the network request.
     * Columns 2 and 0 of user row 1 go into P_name and P_userid, though the body posted here
     * carries only the requirement id.
     */
    private void Loaddata() {
        showpDialog();
        DBAdapter db = new DBAdapter(this);
        db.open();

        Cursor cek_login_state = db.selectUser(1);
        if(cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        // show the cached response first, then request a fresh one
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB",response_db);
            mVolleyService.volley_DB(TAG_REQUEST,response_db,"https://carsapp.example/API_CARS/load_persyaratan_detail.php");
        }
        cek_response.close();
        db.close();
        // For id "7" the posted body is {"id_persyaratan":"7"}. It is sent under the same tag so
        // the callbacks accept its reply.
        Map<String, String> data = new HashMap<>();
        data.put("id_persyaratan", id_persyaratan);
        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://carsapp.example/API_CARS/load_persyaratan_detail.php");
    }
    /**
     * The SwipeRefreshLayout spinner doubles as the loading indicator; no refresh listener is set
     * in this activity.
     */
    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Code "1", used by the connection-error dialog, dismisses and reloads; any other code only
     * dismisses.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
            Loaddata();
        }else{
            settingsDialog.dismiss();
        }

    }
    /**
     * Both branches only dismiss, so the negative button never reloads.
     */
    public void dialog_negative(String code){
        if (code.equals("1")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }
    /**
     * Builds a dialog from dialog_informasi that back and outside taps can't close, so one of its
     * buttons must close it. Passing the literal string "null" as the negative label hides that
     * button. Any exception while building is caught and ignored, and then no dialog appears.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {

        try{
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to come before setContentView; Android rejects window feature
            // requests once content has been added.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(this);
            settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);

            final TextView textView = (TextView)settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView)settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView)settingsDialog.findViewById(R.id.negative);
            if (negative.equals("null")){
                negativebtn.setVisibility(View.GONE);
            }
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
        }catch (Exception e1){

        }

    }
    /**
     * Wraps the base context with Calligraphy so views inflated by this activity get its font
     * handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

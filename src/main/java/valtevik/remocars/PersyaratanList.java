/*
 * Shows a pull-to-refresh list of items for the signed-in user, built from a JSON response, and
 * opens a detail screen when a row is tapped. onCreate wires the toolbar, list and swipe gesture,
 * then calls Loaddata. Loaddata reads the user id from the local database, rebuilds the Volley
 * callback and service, hands any stored response to volley_DB, and then posts {"id_sales":
 * P_userid} with volley_send. The callback turns a 200 reply's "data" array into LIST, shows the
 * blank view on 204, stores the raw reply by TAG_REQUEST in both cases, and on error offers a
 * dialog that can rerun Loaddata.
 */
package valtevik.remocars;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.RecyclerTouchListener;
import valtevik.remocars.Util.Volley.RecycleViewAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersyaratanList extends AppCompatActivity {
    private static RecyclerView recyclerView;
    AdapterFaq mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Dialog settingsDialog;
    Bundle bundle;
    private String refresh;
    String P_name, P_userid;
    Volley_Adapter mVolleyService;
    private String TAG_REQUEST = "LIST_PERSYARATAN";
    Volley_Result mResultCallback = null;
    private RecycleViewAdapter viewv;
    /**
     * Row models shared by the click listener and AdapterFaq, so a tap position indexes the same
     * entry the list shows.
     */
    private List<RecycleViewAdapter> LIST = new ArrayList<>();
    /**
     * Field-level adapter used by the Volley callbacks to store replies; Loaddata opens its own
     * local DBAdapter instead.
     */
    DBAdapter db = new DBAdapter(this);
    LinearLayout blank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persyaratan_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);
        blank = (LinearLayout) findViewById(R.id.blank);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The catch drops any failure here, for example a position past the end of LIST if
                // the list was cleared by a refresh before the tap arrived.
                try {
                    RecycleViewAdapter data = LIST.get(position);
                    Intent panggil_class = new Intent(PersyaratanList.this, DetailPersyaratan.class);
                    // The row's first field is passed on as the id the detail screen opens with.
                    panggil_class.putExtra("id_persyaratan", data.get_Data1());
                    startActivity(panggil_class);
                } catch (Exception e) {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // "0" marks the first load, so showpDialog turns the refresh indicator on once and then
        // flips this to "1".
        refresh = "0";
        LIST.clear();

        // A swipe runs the same load path as the first start, so a refresh always queries the user
        // again and rebuilds the callback and service.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loaddata();
            }
        });
        Loaddata();
    }

    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG_REQUEST, requestType + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {
                        // Clearing first makes each successful reply replace the rows instead of
                        // appending to them.
                        LIST.clear();
                        recyclerView.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);
                        JSONArray data = json.getJSONArray("data");
                        // Each element must carry every field read below; a missing key throws
                        // JSONException, which stops the loop and skips the adapter, the cache
                        // write and hidepDialog.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ar = data.getJSONObject(i);
                            String data1 = ar.getString("data1");
                            String data2 = ar.getString("data2");
                            String data3 = ar.getString("data3");
                            String data4 = ar.getString("data4");
                            String data5 = ar.getString("data5");
                            String data6 = ar.getString("data6");
                            String data7 = ar.getString("data6");
                            String data8 = ar.getString("data6");
                            viewv = new RecycleViewAdapter(data1, data2, data3, data4, data5, data6, data7, data8);
                            LIST.add(viewv);
                        }

                        // A new AdapterFaq is set on every reply rather than notifying the old
                        // one, so the list always shows the LIST just built.
                        mAdapter = new AdapterFaq(LIST, PersyaratanList.this);
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                        db.open();
                        // Upsert of the stored reply: the update branch runs when a row for
                        // TAG_REQUEST exists, otherwise one is inserted, so repeated loads keep
                        // one stored reply per tag.
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE", TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);
                        } else {
                            Log.w("DB_STATE INSERT", TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);
                        }
                        Log.w("TYPE_SUCCESS", TAG_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An empty-result reply still replaces the stored one, and the list is swapped for the
            // blank view.
            @Override
            public void notify204(String requestType, String response, String message) {
                if (requestType.equals(TAG_REQUEST)) {
                    db.open();
                    Cursor cek_response = db.selectresponse(TAG_REQUEST);
                    if (cek_response.moveToFirst()) {
                        Log.w("DB_STATE UPDATE", TAG_REQUEST);
                        db.updateresponse(1, TAG_REQUEST, response);
                    } else {
                        Log.w("DB_STATE INSERT", TAG_REQUEST);
                        db.insertresponse(1, TAG_REQUEST, response);
                    }
                    Log.w("TYPE_SUCCESS", TAG_REQUEST);
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // Code "1" sends the positive button to dialog_postive, which dismisses the dialog
                // and calls Loaddata again.
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Coba Lagi", "Tutup", "1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Refresh-indicator handling comes first, so on later calls the old rows are cleared before
     * any reply arrives.
     */
    private void Loaddata() {
        showpDialog();
        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        // Column 0 of user row 1 becomes the id sent to the server and column 2 the name; when no
        // row exists both keep their previous values, which are null on the first load.
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
        }
        // The callback and service are rebuilt on each call, so mVolleyService always reports to
        // the current mResultCallback.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        // Show the cached response first, then request fresh data
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB", response_db);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://api.example/API_CARS/load_persyaratan.php");
        }
        // The map becomes a one-key JSON body such as {"id_sales":"17"} when the stored user id is
        // "17".
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_sales", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://api.example/API_CARS/load_persyaratan.php");
    }

    /**
     * Only the first call sets the indicator; a swipe shows it by itself, and later calls clear
     * LIST instead. Trace: onCreate sets "0", Loaddata turns the indicator on and sets "1", the
     * next swipe reaches the else branch.
     */
    public void showpDialog() {
        if (refresh.equals("0")) {
            mSwipeRefreshLayout.setRefreshing(true);
            refresh = "1";
        } else {
            LIST.clear();
        }

    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Code "1" is the retry path used by the connection-error dialog: dismiss, then load again;
     * any other code only dismisses.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
            Loaddata();
        } else {
            settingsDialog.dismiss();

        }
    }

    public void dialog_negative(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
        } else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Builds a non-cancelable dialog from dialog_informasi, so only its buttons close it; the code
     * is passed on to whichever button is pressed. Any exception while building it is ignored and
     * no dialog appears.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {
        try {
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window feature has to be requested before setContentView adds content, which is
            // why this line comes before the inflate.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.dialog_informasi, null);
            settingsDialog.setContentView(promptsView);

            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

            // Passing the text "null" as the negative label hides that button, leaving a
            // single-button dialog.
            if (negative.equals("null")) {
                negativebtn.setVisibility(View.GONE);
            }
            textView.setText(message);
            positivebtn.setText(positive);
            negativebtn.setText(negative);
            positivebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog_postive(code);
                }
            });
            negativebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog_negative(code);
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Wrapping the base context with Calligraphy lets the fonts it is set up with apply to views
     * inflated by this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}

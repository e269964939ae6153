/*
 * Shows the agent list for the stored user in a RecyclerView with pull-to-refresh. Loaddata reads
 * the user id from the local DBAdapter and hands any cached response for the LIST_AGENT tag to
 * Volley_Adapter. It then posts the id as JSON to the server. The Volley_Result callbacks refill
 * the shared LIST, attach a new AdapterAgent, store the raw response as the new cache, and switch
 * between the list and the blank view. On a network error, a dialog offers a retry that calls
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

public class AgentList extends AppCompatActivity {
    AdapterAgent mAdapter;
    String P_userid, P_name;
    private static RecyclerView recyclerView;
    LinearLayout blank;
    private RecycleViewAdapter viewv;
    /**
     * Labels both the request and its cached response row; the callbacks act only on results whose
     * requestType equals this tag.
     */
    private String TAG_REQUEST = "LIST_AGENT";
    Volley_Adapter mVolleyService;
    Volley_Result mResultCallback = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Bundle bundle;
    /**
     * The same list instance is handed to every new AdapterAgent, so clearing or refilling it
     * changes what the adapter shows.
     */
    private List<RecycleViewAdapter> LIST = new ArrayList<>();
    Dialog settingsDialog;
    /**
     * Used by the callbacks for caching; Loaddata opens its own local DBAdapter instead.
     */
    DBAdapter db = new DBAdapter(this);

    /**
     * Is "0" until the first showpDialog call and "1" after it; showpDialog uses it to decide
     * between starting the spinner and clearing LIST.
     */
    private String refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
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
        // Row clicks and long clicks are registered, but both handlers are empty.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Must be "0" before the first Loaddata so that showpDialog turns the refresh spinner on
        // for the initial load.
        refresh = "0";
        LIST.clear();
        // A pull gesture calls Loaddata; the swipe layout already shows its own spinner, and
        // because refresh is "1" by then, showpDialog only clears LIST.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loaddata();
            }
        });
        Loaddata();
    }

    /**
     * Must run before the Volley_Adapter is built in Loaddata, because that adapter receives
     * mResultCallback, which is null until this method assigns it.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    // Any JSONException from here on is caught below and only printed, so the
                    // steps after the failing line, including hidepDialog and caching, do not run.
                    JSONObject json = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {
                        // Cleared first so that a cached replay followed by the fresh server
                        // response does not produce duplicate rows.
                        LIST.clear();
                        recyclerView.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ar = data.getJSONObject(i);
                            // Every element must hold these keys as values getString can read, or
                            // a JSONException ends the loop.
                            String data1 = ar.getString("data1");
                            String data2 = ar.getString("data2");
                            String data3 = ar.getString("data3");
                            String data4 = ar.getString("data4");
                            String data5 = ar.getString("data5");
                            String data6 = ar.getString("data6");
                            String data7 = ar.getString("data6");
                            String data8 = ar.getString("data6");
                            viewv = new RecycleViewAdapter(data1, data2, data3, data4,data5, data6, data7, data8);
                            LIST.add(viewv);
                        }
                        // A new adapter is attached on each success rather than notifying the old
                        // one, which also covers a list emptied by showpDialog.
                        mAdapter = new AdapterAgent(LIST, AgentList.this);
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                        // Caches the raw body under the tag with id 1: if selectresponse finds a
                        // row it is updated, otherwise one is inserted, so only the first success
                        // inserts.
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
                        cek_response.close();
                        db.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // An empty result is cached the same way as a success, and the blank view then
                // replaces the list.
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
                    cek_response.close();
                    db.close();
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Stops the spinner and shows a dialog with code "1": its positive button reloads
                // through dialog_postive, and its negative button only closes it.
                hidepDialog();
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Coba Lagi", "Tutup", "1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Order matters here: the user id must be read before the JSON body is built, and
     * initVolleyCallback must run before the Volley_Adapter is created.
     */
    private void Loaddata() {
        showpDialog();
        // A local DBAdapter, opened and closed within this method and separate from the db field
        // used by the callbacks.
        DBAdapter db = new DBAdapter(this);
        db.open();

        // Row 1 is the stored user: column 0 gives the id sent as id_sales, and column 2 gives the
        // name. If there is no row, P_userid keeps its previous value, which is null on the first
        // load.
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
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
        // If a cached response exists, its first column is passed to volley_DB with the same tag
        // and URL, before the live request is sent.
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB", response_db);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://rental-api.example/app/API_CARS/account/load_agent.php");
        }
        cek_response.close();
        db.close();

        // For example, with P_userid "42" the posted body is {"id_sales":"42"}.
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_sales", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental-api.example/app/API_CARS/account/load_agent.php");
    }


    /**
     * On the first call (refresh "0"), turns the spinner on and sets refresh to "1"; later calls
     * leave the spinner to the swipe gesture and clear LIST instead, so the next success rebuilds
     * the list from scratch.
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
        // Called from all three callbacks to stop the spinner once a result arrives.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void dialog_postive(String code) {
        // Code "1" is the retry code set by notifyError: the dialog closes and Loaddata runs
        // again; any other code only closes the dialog.
        if (code.equals("1")) {
            settingsDialog.dismiss();
            // tombol positive diklik
            Loaddata();
        } else {
            settingsDialog.dismiss();
        }
    }

    public void dialog_negative(String code) {
        // Both branches only dismiss the dialog, so the code does not change the outcome.
        if (code.equals("1")) {
            settingsDialog.dismiss();
            // tombol negative
        } else {
            settingsDialog.dismiss();
        }
    }


    /**
     * Builds an untitled dialog from dialog_informasi that cannot be cancelled by back or by
     * touching outside, so the user must press a button. Passing the string "null" as negative
     * hides the second button. The code is captured and given to dialog_postive or dialog_negative
     * on click.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {
        try {
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature must come before setContentView, because Android throws if a window
            // feature is requested after content has been added.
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
            if (negative.equals("null")) {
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
        } catch (Exception e1) {

        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

/*
 * Shows the signed-in user's token list from the server, with a locally cached copy and
 * pull-to-refresh. onCreate wires the views and calls Loaddata, which reads the user id from local
 * user row 1, hands any cached response for this tag to volley_DB, and then posts the id through
 * volley_send. Replies arrive at the Volley_Result built by initVolleyCallback: a 200 rebuilds
 * LIST, sets a new AdapterToken and saves the raw reply to the cache table, a 204 shows the empty
 * view, and an error opens a retry dialog. showpDialog and these callbacks share the refresh flag,
 * LIST and mAdapter.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import valtevik.remocars.R;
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

public class List_Token extends AppCompatActivity {
    /**
     * Every request is sent with this tag, and each callback checks for it. It is also the key for
     * selectresponse, updateresponse and insertresponse, so a new value starts with no cached row.
     */
    private String TAG_REQUEST = "LIST_TOKEN";
    Volley_Result mResultCallback = null;
    private List<RecycleViewAdapter> LIST = new ArrayList<>();
    /**
     * Being static, this is shared by all instances of the activity, and each onCreate points it
     * at the current layout's view.
     */
    private static RecyclerView recyclerView;
    private RecycleViewAdapter viewv;
    AdapterToken mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Used only for the cache write in notify200. Loaddata opens a local DBAdapter of its own.
     */
    DBAdapter db = new DBAdapter(this);
    Volley_Adapter mVolleyService;
    EditText kecepatan, tanggalkejadian, waktukejadian, lokasikejadian, keterangan;
    LinearLayout blank;
    Bundle bundle;
    String P_name, P_userid;
    /**
     * Holds "0" or "1" and is read by showpDialog to choose between showing the spinner and
     * clearing the list.
     */
    private String refresh;
    Dialog settingsDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__token);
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
            public void onClick(View view, final int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Starting at "0" means the first showpDialog call, made by the Loaddata below, turns the
        // spinner on.
        refresh = "0";
        LIST.clear();
        // A swipe reloads through Loaddata. By then refresh is "1", so showpDialog clears the
        // list, and the swipe gesture itself shows the indicator.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Loaddata();
                    }
                }
        );
        Loaddata();
    }

    /**
     * A new callback object is built on every load. Loaddata calls this before creating the
     * Volley_Adapter, so each request carries a fresh callback bound to this activity's views.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only replies with this screen's tag are applied. Any other tag is parsed and
                    // then ignored.
                    if (requestType.equals(TAG_REQUEST)) {
                        // Each 200 replaces the rows instead of adding to them. For example, a
                        // second reply with 3 items leaves 3 rows, not 6.
                        LIST.clear();
                        recyclerView.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);
                        JSONArray ja = json.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject ar = ja.getJSONObject(i);
                            // Each item needs all eight keys, data1 to data8. If one is missing, a
                            // JSONException skips the rest, so the spinner stays on and nothing is
                            // cached.
                            String data1 = ar.getString("data1");
                            String data2 = ar.getString("data2");
                            String data3 = ar.getString("data3");
                            String data4 = ar.getString("data4");
                            String data5 = ar.getString("data5");
                            String data6 = ar.getString("data6");
                            String data7 = ar.getString("data7");
                            String data8 = ar.getString("data8");
                            viewv = new RecycleViewAdapter(data1, data2, data3, data4, data5, data6, data7, data8);
                            LIST.add(viewv);
                        }
                        // A new adapter is built for each reply and wraps the shared LIST.
                        mAdapter = new AdapterToken(LIST, List_Token.this);
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                        // Upserts the raw reply: the row for this tag is updated if it exists,
                        // otherwise a new one is inserted.
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE", TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);
                        } else {
                            Log.w("DB_STATE INSERT", TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);
                        }
                        cek_response.close();
                        db.close();
                        Log.w("TYPE_SUCCESS", TAG_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response,String message) {
                // A 204 for this tag means there are no items, so the list is hidden and the blank
                // placeholder is shown.
                if (requestType.equals(TAG_REQUEST)) {
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // Code "1" makes "Coba Lagi" run Loaddata again through dialog_postive. "Tutup"
                // only closes the dialog.
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Coba Lagi", "Tutup", "1");
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Any cached reply is passed on before the server request is sent, and both use the same tag
     * and endpoint.
     */
    private void Loaddata() {
        showpDialog();
        DBAdapter db;
        db = new DBAdapter(this);
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        // If user row 1 does not exist, P_userid keeps whatever it held before, and it is still
        // sent as id_sales.
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            // Column 2 is read as the name and column 0 as the user id, following selectUser's
            // column order.
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            // show the cached response first, then refresh from the server
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB", response_db);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://backend.example/api/account/load_token.php");
        }
        cek_response.close();
        db.close();
        // The body holds one field, for example {"id_sales":"12"}.
        Map<String, String> data = new HashMap<>();
        data.put("id_sales", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://backend.example/api/account/load_token.php");
    }

    /**
     * The refresh flag starts at "0", so only the first call turns the spinner on and then flips
     * the flag to "1". Later calls only clear LIST and tell the adapter, if one is set.
     */
    public void showpDialog() {
        if (refresh.equals("0")) {
            mSwipeRefreshLayout.setRefreshing(true);
            refresh = "1";
        } else {
            LIST.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Stops the indicator, whether showpDialog or a swipe started it.
     */
    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * With code "1" (the connection-error dialog), the positive button closes the dialog and
     * retries the load. Any other code only closes it.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
            Loaddata();
        } else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Both branches only close the current dialog.
     */
    public void dialog_negative(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
        } else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Shows a modal dialog_informasi with the message and two buttons that report back with code.
     * Passing the string "null" as negative hides the second button. Any exception while building
     * it is swallowed, and no dialog appears.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {
        try {
            // Each call replaces settingsDialog, so the button handlers only ever close the most
            // recent dialog.
            settingsDialog = new Dialog(List_Token.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Android requires requestFeature to run before setContentView, so this call has to
            // stay above the inflate.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(this);
            settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            final TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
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
        } catch (Exception halm) {

        }
    }
}

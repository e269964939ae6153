/*
 * Shows the owner's wallet balance and a note from the server, and lets the user pick one of four
 * fixed withdrawal amounts. onCreate binds the spinner through ButterKnife, fills two parallel
 * lists of amount ids and labels, records a seconds timestamp, creates the Volley callback and
 * service, and calls Loaddata. Loaddata posts {"id_cars_owner": P_userid} under TAG_REQUEST; a 200
 * reply fills the balance and note, keeps the numeric balance in saldoclean and stores the raw
 * reply, while a 204 reply is only stored. cairkan posts under TAG_REQUEST2, and its replies end
 * in a dialog or a toast. The button opens WalletTopup with the selected amount id and closes this
 * screen.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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

public class WalletCairkan extends AppCompatActivity {
    private static RecyclerView recyclerView;
    AdapterWallet mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    DBAdapter db;
    Dialog settingsDialog;
    Bundle bundle;
    private String refresh;
    String P_name, P_userid;
    Volley_Adapter mVolleyService;
    /**
     * The two tags keep the balance load and the withdrawal request apart in the shared callback;
     * each branch there checks one of them.
     */
    private String TAG_REQUEST = "PENCAIRAN";
    private String TAG_REQUEST2 = "REQUEST";
    Volley_Result mResultCallback = null;
    private RecycleViewAdapter viewv;
    private List<RecycleViewAdapter> LIST = new ArrayList<>();
    LinearLayout blank;
    TextView saldo, note, cairkan;
    /**
     * Filled by ButterKnife.bind in onCreate through WalletCairkan_ViewBinding, so it is null
     * until that call runs.
     */
    @BindView(R.id.SPnominal)
    Spinner SPnominal;
    /**
     * nominal_ar holds the id and nominal_name_ar the label for the same index; the spinner shows
     * labels and the listener maps the position back to an id.
     */
    ArrayList<String> nominal_ar = new ArrayList<>();
    ArrayList<String> nominal_name_ar = new ArrayList<>();

    String nominal, ts;
    /**
     * Numeric balance parsed from the "saldoclean" field of the balance reply.
     */
    int saldoclean;
    int minimum_withdraw;
    int maximum_withdraw;
    int get_dana;
    String get_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_cairkan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before SPnominal is used, since the binding is what assigns the spinner field.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One adapter is reused by Loaddata and the callbacks, each opening it before use.
        db = new DBAdapter(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);

        saldo = (TextView) findViewById(R.id.saldo);
        note = (TextView) findViewById(R.id.note);
        Button cairkanbtn = (Button) findViewById(R.id.cairkanbtn);
        // Four entries are added in step: position 0 is id "1" with "Rp 50,000" up to position 3,
        // id "4" with "Rp 200,000".
        nominal_ar.add("1");
        nominal_name_ar.add("Rp 50,000");
        nominal_ar.add("2");
        nominal_name_ar.add("Rp 100,000");
        nominal_ar.add("3");
        nominal_name_ar.add("Rp 150,000");
        nominal_ar.add("4");
        nominal_name_ar.add("Rp 200,000");
        // Seconds since the epoch, taken once when the screen is created and sent unchanged as
        // "timestamp" by every cairkan call.
        Long tsLong = System.currentTimeMillis() / 1000;
        ts = tsLong.toString();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        cairkanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(WalletCairkan.this, WalletTopup.class);
                // nominal holds the id last reported by the spinner listener, such as "3" for the
                // "Rp 150,000" row.
                panggil_class.putExtra("id_nominal", nominal);
                startActivity(panggil_class);
                finish();
            }
        });
        ArrayAdapter<String> adapter_data2 = new ArrayAdapter<>(WalletCairkan.this, android.R.layout.simple_spinner_dropdown_item, nominal_name_ar);
        SPnominal.setAdapter(adapter_data2);
        SPnominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,

                                       int position, long arg3) {
                // The position indexes nominal_ar because both lists were filled in the same
                // order; picking position 1 stores "2".
                nominal = nominal_ar.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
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
                        String saldop = json.getString("saldo");
                        // The field must hold a plain integer string, for example "150000", for
                        // parseInt to succeed.
                        saldoclean = Integer.parseInt(json.getString("saldoclean"));
                        String info = json.getString("info");
                        saldo.setText(saldop);
                        note.setText(info);
                        hidepDialog();
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        // Upsert of the stored reply: update when a row for the tag exists, insert
                        // otherwise, so the cache keeps one reply per tag.
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE", TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);
                        } else {
                            Log.w("DB_STATE INSERT", TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);
                        }
                        Log.w("TYPE_SUCCESS", TAG_REQUEST);
                        // Closing the cursor and the database here matches the open at the start
                        // of this branch.
                        cek_response.close();
                        db.close();
                    }

                    // This second check is separate from the first; since the tags differ, a reply
                    // matches at most one branch.
                    if (requestType.equals(TAG_REQUEST2)) {
                        hidepDialog();
                        // Code "0" makes the Close button dismiss the dialog and finish this
                        // screen, and "null" hides the second button.
                        dialogsuccess(message, "Close", "null", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // An empty balance reply is still stored but leaves the balance and note text
                // unchanged.
                if (requestType.equals(TAG_REQUEST)) {
                    hidepDialog();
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

                if (requestType.equals(TAG_REQUEST2)) {
                    hidepDialog();
                    // A 204 reply to the withdrawal request is shown as a short toast with the
                    // server's message.
                    Toast.makeText(WalletCairkan.this, message,
                            Toast.LENGTH_SHORT).show();
                    Log.w("TYPE_SUCCESS", TAG_REQUEST2);
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Both request types share one error path: the indicator is stopped and a toast is
                // shown, with no retry.
                hidepDialog();
                Toast.makeText(WalletCairkan.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    private void Loaddata() {
        showpDialog();
        // The database is opened only to read user row 1 and is closed again before the request;
        // column 0 becomes the id sent and column 2 the name.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        db.close();

        // The body becomes a one-key JSON object such as {"id_cars_owner":"17"}.
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_cars_owner", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental.api.example/api/load_topup");
    }

    /**
     * Sends the user id, get_password and the timestamp from onCreate to the withdrawal endpoint
     * under TAG_REQUEST2, whose replies the callback handles in its second branches.
     */
    private void cairkan() {
        showpDialog();
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("id_sales", P_userid);
        data.put("get_password", get_password);
        data.put("timestamp", ts);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST2, jsonPost, "https://api.example/API_CARS/saldo/pencairan_request.php");
    }

    /**
     * The try makes any exception from the refresh layout be ignored, so turning the indicator on
     * never stops the caller.
     */
    public void showpDialog() {
        try {
            mSwipeRefreshLayout.setRefreshing(true);

        } catch (Exception e) {

        }
    }

    public void hidepDialog() {
        try {
            mSwipeRefreshLayout.setRefreshing(false);

        } catch (Exception e) {

        }

    }

    /**
     * Code "1" dismisses and reloads the balance; any other code dismisses and finishes the
     * screen, which is the path the withdrawal success dialog takes.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
            Loaddata();
        } else {
            settingsDialog.dismiss();
            finish();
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
     * Builds a non-cancelable dialog from dialog_informasi so only its buttons close it; a
     * negative label of "null" hides the second button, and any exception while building leaves no
     * dialog.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {
        try {
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window feature is requested before setContentView adds content, as Android
            // needs.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}

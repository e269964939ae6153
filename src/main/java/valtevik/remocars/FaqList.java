/*
 * Lists FAQ entries in a RecyclerView and opens DetailFaq for a tapped entry, passing that entry's
 * data1 value as "id_faq". onCreate wires the list, the tap handler and pull-to-refresh, then
 * calls Loaddata. Loaddata reads user row 1, builds the Volley callback and adapter, hands any
 * cached "LIST_FAQ" response to volley_DB, and posts the user id as "id_sales" to the FAQ
 * endpoint. notify200 rebuilds LIST from the JSON "data" array, sets a new AdapterFaq and stores
 * the response; notify204 stores it and swaps the list for the blank placeholder. The refresh flag
 * makes only the first load start the spinner from code.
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

public class FaqList extends AppCompatActivity {
    String  P_name,P_userid;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout blank;
    Bundle bundle;
    Dialog settingsDialog;
    Volley_Adapter mVolleyService;
    AdapterFaq mAdapter;
    /**
     * Fixed tag, so one cache row is shared whichever user is logged in.
     */
    private String TAG_REQUEST = "LIST_FAQ";
    Volley_Result mResultCallback = null;
    private static RecyclerView recyclerView;
    private RecycleViewAdapter viewv;
    /**
     * "0" until the first showpDialog call, "1" afterwards.
     */
    private String refresh;
    /**
     * Row models backing the adapter; the tap handler indexes this list by adapter position, so it
     * has to match what the adapter shows.
     */
    private List<RecycleViewAdapter> LIST = new ArrayList<RecycleViewAdapter>();
    DBAdapter db = new DBAdapter(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);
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
        // A tap looks up the row at the tapped position. If the lookup or the launch throws, the
        // exception is swallowed and nothing opens.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    final RecycleViewAdapter data = LIST.get(position);
                    Intent panggil_class = new Intent(FaqList .this, DetailFaq.class);
                    panggil_class.putExtra("id_faq", data.get_Data1());
                    startActivity(panggil_class);
                }catch (Exception e){

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Reset before the first Loaddata so that call's showpDialog turns the spinner on.
        refresh = "0";
        LIST.clear();
        // Pull-to-refresh reruns the whole load, cache replay included; the layout shows its own
        // spinner during the pull.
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
            public void notify200(String requestType, String response,String message)  {
                JSONObject json = null;
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    // Parsing happens before the tag check, and the catch only prints the trace,
                    // so malformed JSON leaves the list and the spinner as they were.
                    json = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {
                        // Cleared before refilling because cached and fresh responses both arrive
                        // here; without it the rows would appear twice.
                        LIST.clear();
                        recyclerView.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);
                        JSONArray jsonMainNode = json.getJSONArray("data");
                        // Each element must hold string keys data1 to data6. A missing key throws
                        // JSONException, which ends the parse at that element; rows added so far
                        // aren't shown because the adapter hasn't been set yet.
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject ar = jsonMainNode.getJSONObject(i);
                            final String data1 = ar.getString("data1");
                            final String data2 = ar.getString("data2");
                            final String data3 = ar.getString("data3");
                            final String data4 = ar.getString("data4");
                            final String data5 = ar.getString("data5");
                            final String data6 = ar.getString("data6");
                            final String data7 = ar.getString("data6");
                            final String data8 = ar.getString("data6");

                            viewv = new RecycleViewAdapter(data1,data2,data3,data4,data5,data6,data7,data8);
                            LIST.add(viewv);
                        }

                        // Each success sets a new adapter over the same LIST instance.
                        mAdapter = new AdapterFaq(LIST,FaqList.this);
                        recyclerView.setAdapter(mAdapter);

                        hidepDialog();

                        // cache the latest response for offline display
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


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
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
     * Runs spinner, user lookup, callback and adapter setup, cache replay and network post, in
     * that order. If user row 1 doesn't exist, P_userid keeps its previous value, which is null on
     * the first load.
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
            mVolleyService.volley_DB(TAG_REQUEST,response_db,"https://carsapp.example/API_CARS/load_faq.php");
        }
        cek_response.close();
        db.close();
        // For user id "12" the body is {"id_sales":"12"}.
        Map<String, String> data = new HashMap<>();
        data.put("id_sales", P_userid);
        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://carsapp.example/API_CARS/load_faq.php");
    }
    /**
     * The first call turns the spinner on and flips refresh to "1". Later calls, from
     * pull-to-refresh or the retry button, clear LIST instead and leave the spinner alone, so a
     * retry from the dialog gets no spinner from code.
     */
    public void showpDialog() {
        if (refresh.equals("0")) {
            mSwipeRefreshLayout.setRefreshing(true);
            refresh = "1";
        }else{
            LIST.clear();
        }

    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Code "1", used by the connection-error dialog, dismisses and reloads; other codes only
     * dismiss.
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
     * Both branches just dismiss, so the negative button never reloads.
     */
    public void dialog_negative(String code){
        if (code.equals("1")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }
    /**
     * Builds a dialog from dialog_informasi that back and outside taps can't close. A negative
     * label equal to the string "null" hides that button. Build errors are caught and ignored, so
     * no dialog appears.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {

        try{
            settingsDialog = new Dialog(this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Must come before setContentView; Android refuses window feature requests after
            // content is added.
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
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

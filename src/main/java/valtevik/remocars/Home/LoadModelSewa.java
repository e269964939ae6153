/*
 * Lists rental models and returns the tapped one's id and name to the activity that started it.
 * Unlike the brand-specific model list, it uses one fixed tag for caching and reply matching and
 * sends an empty JSON body. LoadList passes any stored response to volley_DB and then sends the
 * live request. The callback from initVolleyCallback refills the list from notify200 and hides it
 * on notify204, stopping the spinner when the reply matches the tag. It always stops the spinner
 * and shows a toast on notifyError.
 */
package valtevik.remocars.Home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;

import valtevik.remocars.Adapter.AdapterMerekMobil;
import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.RecyclerTouchListener;
import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;
import valtevik.remocars.Util.Volley2.Volley_Adapter2;
import valtevik.remocars.Util.Volley2.Volley_Result2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoadModelSewa extends AppCompatActivity {

    DBAdapter db;
    private RecyclerView recyclerView;
    Volley_Adapter2 mVolleyService;
    ArrayList LIST_VIEW, LIST_VIEW2;

    /**
     * Fixed tag shared by the cache lookup, HANDLER_INSERT_DB and the reply check, so this screen
     * keeps one cached list regardless of how it was launched.
     */
    String TAG_REQUEST = "LOAD_MODEL_SEWA";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    Volley_Result2 mResultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_transimisi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow finishes without setResult, so the caller receives RESULT_CANCELED.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        db = new DBAdapter(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshswipe);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(LoadModelSewa.this,
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // return the chosen rental model to the caller
                try {
                    // The tapped adapter position indexes LIST_VIEW2; a tap before the list has
                    // loaded throws inside the try and is ignored.
                    RecycleViewAdapter2 data = (RecycleViewAdapter2)LIST_VIEW2.get(position);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id_model_sewa", data.get_Data1());
                    returnIntent.putExtra("model_sewa", data.get_Data2());
                    // Only id_model_sewa and model_sewa are returned, and finish hands them to the
                    // activity that started this one for a result.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }catch (Exception e){

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LoadList();
                    }
                }
        );

        // The first load runs once the views are ready, and pull-to-refresh repeats it.
        LoadList();

    }


    /**
     * Builds a new callback for each load; the success and no-content branches act only for
     * LOAD_MODEL_SEWA replies.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result2() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                Log.d(TAG_REQUEST, requestType+response);

                try {
                    if (requestType.equals(TAG_REQUEST)){

                        // The response goes to HANDLER_INSERT_DB under the tag that LoadList later
                        // reads back with selectresponse.
                        mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);
                        LIST_VIEW2 = LIST;
                        // show the new list in the adapter
                        recyclerView.setVisibility(View.VISIBLE);
                        AdapterMerekMobil mAdapter = new AdapterMerekMobil(LIST_VIEW2, LoadModelSewa.this);
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                if (requestType.equals(TAG_REQUEST)){
                    mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);

                    // An empty reply hides the list and stops the spinner; no blank-list view
                    // exists on this screen.
                    recyclerView.setVisibility(View.GONE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // The try keeps a failure to show the toast from escaping the callback.
                try {
                    Toast.makeText(LoadModelSewa.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                }catch (Exception e){}

                Log.d(TAG_REQUEST, "Volley requester " +requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * initVolleyCallback must run before Volley_Adapter2 is built, so the service gets the fresh
     * callback. The cached response is passed to volley_DB before the live request, and the cursor
     * is closed before the database.
     */
    private void LoadList() {
        showpDialog();
        db.open();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter2(mResultCallback, LoadModelSewa.this);

        /* --------- Cek SQLITE ----------*/
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            mVolleyService.volley_DB(TAG_REQUEST, response_db,
                    "https://cars.example/API_CARS/mobil/load_model_sewa.json");
        }
        cek_response.close();

        // kirim request ke server
        Map<String, String> data = new HashMap<String, String>();

        // The map has no entries, so it serializes to {} and the request carries an empty JSON
        // object.
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://cars.example/API_CARS/mobil/load_model_sewa.json");

        db.close();

    }

    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Wraps the base context with Calligraphy, so its font settings apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}

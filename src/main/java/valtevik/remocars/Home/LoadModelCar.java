/*
 * Lists the car models of one brand and hands the tapped model back to the activity that started
 * it. The brand id from the launching intent is sent to the server and also appended to the cache
 * tag, so each brand's cached list is kept apart. LoadList passes a stored response under that tag
 * to volley_DB and then sends a JSON request. The callback built by initVolleyCallback fills the
 * list on success, hides it on an empty reply and shows a toast on error.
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

public class LoadModelCar extends AppCompatActivity {

    DBAdapter db;
    private RecyclerView recyclerView;
    Volley_Adapter2 mVolleyService;
    ArrayList LIST_VIEW, LIST_VIEW2;

    String id_merek;
    String merek;
    /**
     * Base of the per-brand tag; onCreate appends id_merek, so an id_merek of "5" gives the tag
     * LOAD_MODEL5.
     */
    String TAG_REQUEST_PARRENT = "LOAD_MODEL";
    /**
     * Set once in onCreate and used as the cache key, the request type and the log tag; it must be
     * set before the first LoadList.
     */
    String TAG_REQUEST;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    Volley_Result2 mResultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_model_car);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras are read from the launching intent, so a launcher must supply them; merek is
        // passed back unchanged together with the chosen model.
        id_merek= getIntent().getExtras().getString("id_merek");
        merek = getIntent().getExtras().getString("merek");
        TAG_REQUEST = TAG_REQUEST_PARRENT + id_merek;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Finishing here without setResult leaves the caller with RESULT_CANCELED.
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

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(LoadModelCar.this,
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // return the chosen model to the caller
                try {
                    // LIST_VIEW2 is indexed by the tapped adapter position; a tap before any list
                    // has loaded throws inside the try and is ignored.
                    RecycleViewAdapter2 data = (RecycleViewAdapter2)LIST_VIEW2.get(position);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id_model", data.get_Data1());
                    returnIntent.putExtra("model", data.get_Data2());
                    returnIntent.putExtra("merek", merek);
                    // RESULT_OK with id_model, model and merek goes to the activity that started
                    // this one for a result, and finish returns control there.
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

        // The first load starts as soon as the views are set up, and pull-to-refresh repeats it.
        LoadList();

    }


    /**
     * Replies are matched against the per-brand TAG_REQUEST, so a reply carrying another type is
     * ignored, except that notifyError always reacts.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result2() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                Log.d(TAG_REQUEST, requestType+response);

                try {
                    if (requestType.equals(TAG_REQUEST)){

                        // The response goes to HANDLER_INSERT_DB under the tag that LoadList later
                        // reads with selectresponse.
                        mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);
                        LIST_VIEW2 = LIST;
                        // show the new list in the adapter
                        recyclerView.setVisibility(View.VISIBLE);
                        AdapterMerekMobil mAdapter = new AdapterMerekMobil(LIST_VIEW2, LoadModelCar.this);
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

                    // An empty reply hides the list and stops the spinner; this screen has no
                    // separate blank-list view.
                    recyclerView.setVisibility(View.GONE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // The try keeps a failure to show the toast from escaping the callback.
                try {
                    Toast.makeText(LoadModelCar.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                }catch (Exception e){}

                Log.d(TAG_REQUEST, "Volley requester " +requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * initVolleyCallback must run before Volley_Adapter2 is created, so the service gets the
     * current callback. The cached response for this brand is passed to volley_DB before the live
     * request is sent, and the cursor is closed before the database.
     */
    private void LoadList() {
        showpDialog();
        db.open();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter2(mResultCallback, LoadModelCar.this);

        /* --------- Cek SQLITE ----------*/
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://cars.example/API_CARS/mobil/load_model.php");
        }
        cek_response.close();

        // kirim request ke server
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_merek", id_merek);

        // When id_merek is "5", the posted body is {"id_merek":"5"}.
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://cars.example/API_CARS/mobil/load_model.php");

        db.close();

    }

    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Wraps the base context with Calligraphy, so its font settings apply to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}

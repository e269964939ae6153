/*
 * Runs the first step of a two-step car pick: it lists brand rows, and a tap opens LoadModelCar
 * with the row's get_Data1 and get_Data2 values as "id_merek" and "merek". When that activity
 * returns RESULT_OK for request code 11, onActivityResult reads id_model, model and merek, joins
 * merek and model into one label, and finishes with "id_model" and "type" for the caller. LoadList
 * handles loading the same way as the other pickers, in order: spinner on, new callback and
 * Volley_Adapter2, stored response replayed via volley_DB, then an empty JSON post. notify200
 * fills LIST_VIEW2, which the tap handler indexes.
 */
package valtevik.remocars.Home;

import android.app.Activity;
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

public class LoadTypeCar extends AppCompatActivity {
    /**
     * Key used for the stored-response lookup, HANDLER_INSERT_DB, and the requestType filters in
     * notify200 and notify204.
     */
    String TAG_REQUEST = "LOAD_MEREK";
    /**
     * LIST_VIEW2 stays null until notify200 delivers rows; taps index into it.
     */
    ArrayList LIST_VIEW, LIST_VIEW2;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created anew by initVolleyCallback on every LoadList.
     */
    Volley_Result2 mResultCallback = null;
    Volley_Adapter2 mVolleyService;
    DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_type_car);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Navigating up finishes without a result, so the caller receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        db = new DBAdapter(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshswipe);

        //RECYCLER VIEW
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The RecyclerView's size does not change with its contents, which allows some layout
        // passes to be skipped.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A tap with LIST_VIEW2 still null, or on a bad position, throws inside
                        // the try and is silently ignored.
                        try {
                            RecycleViewAdapter2 data = (RecycleViewAdapter2) LIST_VIEW2.get(position);
                            // Unlike the other pickers, a tap does not finish this screen; the
                            // pick continues in LoadModelCar and comes back through
                            // onActivityResult.
                            Intent panggil_class = new Intent(LoadTypeCar.this, LoadModelCar.class);
                            panggil_class.putExtra("id_merek", data.get_Data1());
                            panggil_class.putExtra("merek", data.get_Data2());
                            // Request code 11 must match the check in onActivityResult, or the
                            // returned model is ignored.
                            startActivityForResult(panggil_class, 11);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each pull reloads the list through a fresh callback and mVolleyService.
                        LoadList();
                    }
                }
        );
        LoadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for code 11 is forwarded; a cancelled model pick returns the user to
        // this brand list.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            String id_model_result = data.getStringExtra("id_model");
            String model_result = data.getStringExtra("model");
			// merek is read from the returned intent, not from the extra this activity sent, so
			// the label uses whatever value came back.
			String merek_result = data.getStringExtra("merek");
			// For example, merek "X" with model "Y" gives type "X - Y"; a missing extra appears as
			// "null" in the text.
			String data_set = merek_result+" - "+model_result;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("id_model",id_model_result);
            returnIntent.putExtra("type",data_set);
            setResult(Activity.RESULT_OK,returnIntent);
            // Finishing right after setResult passes the model choice straight through to whoever
            // opened this screen.
            finish();
        }
    }

    /**
     * The callback methods look up mVolleyService and recyclerView when they run, so after a
     * refresh they use the newest adapter.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result2() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    // Other request types fall through with the list and spinner untouched.
                    if (requestType.equals(TAG_REQUEST)) {
                        // The response goes to HANDLER_INSERT_DB under TAG_REQUEST, the key
                        // LoadList later passes to db.selectresponse.
                        mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);
                        // The tap handler relies on this saved list to turn a position into a
                        // brand row.
                        LIST_VIEW2 = LIST;
                        recyclerView.setVisibility(View.VISIBLE);
                        // A fresh adapter is built for each delivered list.
                        AdapterMerekMobil mAdapter = new AdapterMerekMobil(LIST_VIEW2, LoadTypeCar.this);
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                if (requestType.equals(TAG_REQUEST)) {
                    mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);
                    // The list is hidden instead of emptied, and LIST_VIEW2 keeps its earlier
                    // rows.
                    recyclerView.setVisibility(View.GONE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Runs for every request type, whereas both success callbacks first check
                // requestType.
                hidepDialog();
                try{
					Toast.makeText(LoadTypeCar.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
				} catch (Exception x) {
                    //dilarang melakukan aksi disini
                }                
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Call order matters: the Volley_Adapter2 constructor takes mResultCallback's current value,
     * so initVolleyCallback has to run first, or the adapter gets null or the previous callback.
     */
    private void LoadList() {

        //progress dialog on
        showpDialog();

        // Opened for the stored-response query and closed once both requests have been issued.
        db.open();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter2(mResultCallback, LoadTypeCar.this);
        //GET RESPONSE IN DATABASE
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        // No stored row means moveToFirst is false and nothing is replayed; otherwise column 0 of
        // the first row is passed to volley_DB.
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://api.carsapp.example/API_CARS/mobil/load_merek.php");
        }
        // The cursor is closed before the database.
        cek_response.close();
        //AKHIR DATABASE

		Map<String, String> data = new HashMap<>();
		// An empty map serialises to "{}", so no parameters are posted.
		JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();
        // The network request is made on every load, stored response or not.
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://api.carsapp.example/API_CARS/mobil/load_merek.php");

        db.close();

    }


    public void showpDialog() {
        // The refresh spinner of the swipe layout is the only loading indicator.
        mSwipeRefreshLayout.setRefreshing(true);
    }


    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets its configured fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

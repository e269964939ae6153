/*
 * Displays a wallet screen: its balance, note and row list come from a backend load request, and
 * the user can pick one of four top-up amounts and post a top-up request. onCreateView wires the
 * spinner, the result callback, the Volley_Adapter and the views, then calls Loaddata. Loaddata
 * reads the user id from the local DBAdapter, hands any cached load response to volley_DB and
 * posts the live request. Every reply goes to the callback from initVolleyCallback, which branches
 * on the request type. Loaddata needs db and mVolleyService set first.
 */
package valtevik.remocars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class FragmentWallet extends Fragment {

    /**
     * Root view of the layout; notify204 and notifyError take their Toast context from it.
     */
    View view;
    DBAdapter db;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Serves both as the request type of the balance load and as the key the raw load response is
     * cached under in the local database.
     */
    private String TAG_REQUEST = "LIST_TRANSAKSI";
    /**
     * Created only by Topup, so it stays null until the first top-up; every dismiss path checks
     * for null first.
     */
    ProgressDialog mProgressDialog;
    Volley_Adapter mVolleyService;
    /**
     * Replaced on each initVolleyCallback call, and a Volley_Adapter must be built afterwards to
     * use the new instance.
     */
    Volley_Result mResultCallback = null;
    private RecycleViewAdapter viewv;
    /**
     * Reused across loads: the load branch clears it and refills it with one entry per row before
     * a new adapter is set.
     */
    private List<RecycleViewAdapter> LIST=new ArrayList<>();
    /**
     * Static, so the field is shared by every instance of this fragment and holds whichever view
     * onCreateView found last.
     */
    private static RecyclerView recyclerView;
    AdapterWallet mAdapter;
    /**
     * P_userid is column 0 of user row 1 and keeps its previous value, null at first, when that
     * row is missing.
     */
    String P_userid,P_name;
    Bundle bundle;
    TextView saldo,TVnote;
    Dialog settingsDialog;
    LinearLayout blank;
    EditText keterangan,kecepatan,lokasikejadian,tanggalkejadian,waktukejadian;
    Button cairkan;
    /**
     * Id of the chosen amount, taken from nominal_ar; it is only set when the spinner reports a
     * selection.
     */
    String nominal;
    /**
     * Parallel to nominal_name_ar: the spinner shows labels from that list, and the same index
     * here gives the id that is sent.
     */
    ArrayList<String> nominal_ar = new ArrayList<String>();
    ArrayList<String> nominal_name_ar = new ArrayList<String>();

    private String refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {

        view = inflater.inflate(R.layout.fragment_wallet,container,false);
        db = new DBAdapter(getActivity());

        //ambil nilai TOKEN
        SharedPreferences prefs = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Only whether a token is stored gets logged; the value goes no further in this class.
        String regId = prefs.getString("regId", null);
        Log.d("TOKEN", regId == null ? "none" : "received");

        // Each id is added together with its label so that both lists share an index, e.g. index 1
        // pairs "2" with "Rp 100,000".
        nominal_ar.add("1");
        nominal_name_ar.add("Rp 50,000");
        nominal_ar.add("2");
        nominal_name_ar.add("Rp 100,000");
        nominal_ar.add("3");
        nominal_name_ar.add("Rp 150,000");
        nominal_ar.add("4");
        nominal_name_ar.add("Rp 200,000");

        Spinner SPnominal = (Spinner)view.findViewById(R.id.SPnominal);

        ArrayAdapter<String> adapter_data2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,nominal_name_ar);
        SPnominal.setAdapter(adapter_data2);

        SPnominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position to the id, e.g. position 2 gives "3" for "Rp 150,000";
                // onNothingSelected leaves the last value in place.
                nominal  = nominal_ar.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The callback must exist before the adapter is built, because Volley_Adapter takes it in
        // its constructor.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, getActivity());
        mSwipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.refreshswipe);

        blank = (LinearLayout)view.findViewById(R.id.blank);
        saldo = (TextView)view.findViewById(R.id.saldo);
        TVnote = (TextView)view.findViewById(R.id.TVnote);

        cairkan = (Button)view.findViewById(R.id.cairkan);
        cairkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation cannot be cancelled from outside its buttons; "Ya" starts Topup
                // and "Tidak" just closes it.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Lakukan Topup ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Topup();

                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        recyclerView =(RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both handlers are empty, so tapping or long-pressing a row has no effect.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),recyclerView,new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        refresh = "0";
        LIST.clear();
        // A swipe reruns Loaddata, which turns the indicator on; hidepDialog in the callbacks
        // turns it off again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loaddata();
            }
        });
        // onResume also calls Loaddata, so showing the screen sends the load request from both
        // places.
        Loaddata();
        return view;
    }

    /**
     * Shows an indeterminate progress dialog, builds {"id_nominal", "user_id", "ts"} and posts it
     * as "REQUEST_TOPUP"; the dialog closes in the top-up branch of notify200 or through
     * hidepDialog.
     */
    public void Topup() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();

        // Integer division gives whole seconds, e.g. 5999 ms becomes "5".
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();

        // If user row 1 is missing, P_userid keeps whatever Loaddata or an earlier call left
        // there.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()){
            P_userid = db.selectUser(1).getString(0);
        }
        db.close();

        Map<String, String> data = new HashMap<>();
        data.put("id_nominal", nominal);
        data.put("user_id", P_userid);
        data.put("ts", ts);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // A new callback and adapter replace the ones from onCreateView; both branch on request
        // type, so later load replies are still handled.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback,getActivity());
        mVolleyService.volley_send("REQUEST_TOPUP",jsonPost,"https://backend.example/api/request_topup");

    }

    /**
     * Builds the handler for every request this fragment sends: notify200 and notify204 branch on
     * requestType, while notifyError treats all types alike.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG_REQUEST, requestType+response);

                try {
                    // Both branches need a JSON object body; anything else goes to the catch below
                    // and neither branch runs.
                    JSONObject json = new JSONObject(response);

                    if (requestType.equals("REQUEST_TOPUP")) {
                        try{
                            // Exceptions while building this dialog are swallowed, and the
                            // progress dialog is still dismissed after the try.
                            settingsDialog = new Dialog(getActivity());
                            settingsDialog.setCanceledOnTouchOutside(false);
                            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // Android requires requestFeature before setContentView, so this call
                            // must stay above the content being set.
                            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater li = LayoutInflater.from(getActivity());
                            settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
                            settingsDialog.show();
                            // Set after show so the back key cannot close the dialog; only the
                            // positive button dismisses it, and it reloads the data.
                            settingsDialog.setCancelable(false);
                            settingsDialog.setCanceledOnTouchOutside(false);
                            TextView main_content = (TextView) settingsDialog.findViewById(R.id.main_content);
                            TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
                            TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
                            negativebtn.setVisibility(View.GONE);
                            main_content.setText(message);

                            positivebtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    settingsDialog.dismiss();
                                    Loaddata();
                                }
                            });

                        }catch (Exception e){

                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                    }

                    // Expects "data", "saldo" and "note"; a missing key throws after the list has
                    // been cleared but before the adapter is replaced or the cache written.
                    if (requestType.equals(TAG_REQUEST)) {

                        LIST.clear();
                        recyclerView.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);

                        JSONArray data = json.getJSONArray("data");
                        String saldop = json.getString("saldo");
                        String note = json.getString("note");

                        saldo.setText(saldop);
                        TVnote.setText(note);

                        // Each element must hold data1 to data8; getString throws on a missing key
                        // and turns numbers into text, and the eight values go to
                        // RecycleViewAdapter in that order.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ar = data.getJSONObject(i);

                            String data1 = ar.getString("data1");
                            String data2 = ar.getString("data2");
                            String data3 = ar.getString("data3");
                            String data4 = ar.getString("data4");
                            String data5 = ar.getString("data5");
                            String data6 = ar.getString("data6");
                            String data7 = ar.getString("data7");
                            String data8 = ar.getString("data8");

                            viewv = new RecycleViewAdapter(data1,data2,data3,data4,data5,data6,data7,data8);

                            LIST.add(viewv);
                        }
                        mAdapter = new AdapterWallet(LIST,getActivity());
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                        // Inserts the raw body on the first load and updates it afterwards, so the
                        // next Loaddata can replay it.
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()){
                            Log.w("DB_STATE UPDATE",TAG_REQUEST);
                            db.updateresponse(1,TAG_REQUEST,response);
                        }else {
                            Log.w("DB_STATE INSERT",TAG_REQUEST);
                            db.insertresponse(1,TAG_REQUEST,response);
                        }
                        Log.w("TYPE_SUCCESS",TAG_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response,String message) {
                // A top-up answered with 204 shows the server message as a toast rather than the
                // information dialog.
                if (requestType.equals("REQUEST_TOPUP")) {
                    hidepDialog();
                    Toast.makeText(view.getContext(),message,Toast.LENGTH_SHORT).show();
                }
                // The list is swapped for the blank view, but saldo and note keep their last text;
                // the body is still cached like a 200 reply.
                if (requestType.equals(TAG_REQUEST)) {
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                    hidepDialog();
                    db.open();
                    Cursor cek_response = db.selectresponse(TAG_REQUEST);
                    if (cek_response.moveToFirst()){
                        Log.w("DB_STATE UPDATE",TAG_REQUEST);
                        db.updateresponse(1,TAG_REQUEST,response);
                    }else {
                        Log.w("DB_STATE INSERT",TAG_REQUEST);
                        db.insertresponse(1,TAG_REQUEST,response);
                    }
                    Log.w("TYPE_SUCCESS",TAG_REQUEST);
                    }
                }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Used for every request type. The swipe indicator and the top-up dialog stop.
                // The view's context still serves after the user has left this tab.
                hidepDialog();
                Toast.makeText(view.getContext(),"Can't connect to server",Toast.LENGTH_SHORT).show();
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON post" + "That didn't work!");
                }
        };
    }

    /**
     * Starts the swipe indicator, reads user row 1 (column 2 into P_name, column 0 into P_userid),
     * then posts {"id_cars_owner": P_userid} under TAG_REQUEST.
     */
    private void Loaddata(){
        showpDialog();

        db.open();

        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()){
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
        }
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        // A cached body from an earlier load goes to volley_DB before the network request is sent.
        if (cek_response.moveToFirst()){
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB",response_db);
            mVolleyService.volley_DB(TAG_REQUEST,response_db,"https://backend.example/api/load_saldo");
        }

        Map<String, String> data = new HashMap<>();
        data.put("id_cars_owner", P_userid);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        mVolleyService.volley_send(TAG_REQUEST,jsonPost,"https://backend.example/api/load_saldo");
    }

    /**
     * Only the swipe indicator is turned on; any exception, such as a null layout before
     * onCreateView, is ignored.
     */
    public void showpDialog() {
        try {
            mSwipeRefreshLayout.setRefreshing(true);
        }catch (Exception e){

        }
    }

    /**
     * Also closes the top-up progress dialog, so a refused or failed top-up does not leave it up.
     */
    public void hidepDialog() {
        try {
            // Both steps share one try, so an exception in dismiss also skips stopping the swipe
            // indicator.
            if (mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){

        }
    }


    /**
     * Code "1" dismisses and reloads, and any other code only dismisses; a null code throws,
     * because equals is called on it.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")){
            settingsDialog.dismiss();
            Loaddata();
        }else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Both branches only dismiss, so the result is the same for every non-null code.
     */
    public void dialog_negative(String code) {
        if (code.equals("1")){
            settingsDialog.dismiss();
        }else {
            settingsDialog.dismiss();
        }
    }


    /**
     * Shows the dialog_informasi layout with the caller's texts; a code of "1" on the positive
     * button reloads the data, as dialog_postive shows.
     */
    public void dialogsuccess(String message,String positive,String negative,String code) {
        try {

            settingsDialog = new Dialog(getActivity());
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(getActivity());
            settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

            // Only the literal text "null" hides the button; a null reference throws here, after
            // show, and the catch leaves the dialog without texts or listeners.
            if (negative.equals("null")){
                negativebtn.setVisibility(View.GONE);
            }

            textView.setText(message);
            positivebtn.setText(positive);
            negativebtn.setText(negative);

            positivebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners capture code, which works because the parameter is never
                    // reassigned.
                    dialog_postive(code);
                }
            });
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_negative(code);
                }
            });

        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        // Each resume, such as coming back from another screen, reloads the balance and list.
        super.onResume();
        Loaddata();
    }
}

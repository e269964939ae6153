/*
 * Lets the user confirm a wallet top-up. On creation it reads the ids passed in, wires a date
 * picker and the submit button, then calls LoadBank, whose response fills the bank spinner, sets
 * nominalunik and shows the nominal name. Submit checks the date and bank fields, asks for
 * confirmation, then Topup posts the form together with state kept in fields: P_userid from the
 * local database, id_bank from the spinner and nominalunik from the load. Both requests share one
 * callback from initVolleyCallback, which tells them apart by request tag. The submit therefore
 * depends on the load having finished.
 */
package valtevik.remocars;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTopup extends AppCompatActivity {
    String id_rental_saldo,id_nominal,id_bank;
    DBAdapter db;
    /**
     * Seconds since the epoch, taken once in onCreate and sent with the submit.
     */
    String ts;
    @BindView(R.id.ETnominal) TextView ETnominal;
    @BindView(R.id.SPtujuan) Spinner SPtujuan;
    @BindView(R.id.TVtanggal) TextView TVtanggal;
    @BindView(R.id.BTsubmit) Button BTsubmit;
    @BindView(R.id.ETbank) EditText ETbank;
    @BindView(R.id.ETrek) EditText ETrek;
    @BindView(R.id.ETusername) EditText ETusername;
    /**
     * Set from the bank-load response and sent with the submit; stays null until that load
     * succeeds.
     */
    String nominalunik;
    ProgressDialog pDialog;
    String P_userid;
    private String TAG = "Login";
    Volley_Adapter mVolleyService;
    /**
     * Tag that routes the confirmation submit's response in the shared callback.
     */
    private String TAG_REQUEST = "LOADBANK";
    Volley_Result mResultCallback = null;
    /**
     * Tag that routes the bank-load response in the shared callback.
     */
    private String TAG_REQUEST2 = "LOAD_BANK";
    /**
     * Parallel lists filled in the same loop, so index i in each describes the same bank row; the
     * spinner position indexes into them.
     */
    ArrayList<String> id_arrbank = new ArrayList<String>();
    ArrayList<String> bank_arrinfo = new ArrayList<String>();
    ArrayList<String> bank_arrnama = new ArrayList<String>();
    String nominal;
    ArrayList<String> nominal_ar = new ArrayList<String>();
    ArrayList<String> nominal_name_ar = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binding must follow setContentView so that the annotated views exist in the layout.
        ButterKnife.bind(this);
        // The action bar exists here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        db = new DBAdapter(this);
        // Integer division drops the milliseconds, so 5500 ms becomes 5.
        Long tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();

        // The launching intent carries "id_rental_saldo" (a top-up row) or "id_nominal" (a nominal
        // picked in WalletCairkan); both are read once here and sent with the load and the submit.
        id_rental_saldo = this.getIntent().getExtras().getString("id_rental_saldo");
        id_nominal = this.getIntent().getExtras().getString("id_nominal");

        // Today's year, month and day set the picker's starting date.
        Calendar mcurrentDate = Calendar.getInstance();
        final int mYear = mcurrentDate.get(Calendar.YEAR);
        final int mMonth = mcurrentDate.get(Calendar.MONTH);
        final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        TVtanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TVtanggal.clearFocus();
                DatePickerDialog mDatePicker = new DatePickerDialog(WalletTopup.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // date is shown as yyyy-MM-dd
                        selectedmonth = selectedmonth + 1;
                        String mnfull = "0"+selectedmonth;
                        String mn = "";
                        if(selectedmonth < 10){ mn = "0"+selectedmonth;}else{ mn = "" + selectedmonth;}
                        String day = "";
                        if(selectedday < 10){ day = "0"+selectedday;}else{ day = "" + selectedday;}
                        String settanggal = selectedyear + "-" + mn + "-" + day;
                        TVtanggal.setText(settanggal);
                        // Removes the error the submit check puts on this field once a date is
                        // picked.
                        TVtanggal.setError(null);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Pilih Tanggal Transfer");
                mDatePicker.show();
            }
        });

        // Loading at creation fills the spinner, id_bank and nominalunik before the user can
        // submit.
        LoadBank();

        BTsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ETusername.getText().toString();
                String bank = ETbank.getText().toString();
                String rek = ETrek.getText().toString();
                // Only the date and the bank name are checked, date first; an empty account number
                // or username still reaches the dialog.
                if(TVtanggal.getText().toString().equals("")){
                    TVtanggal.setError("Field masih kosong !");
                    Toast.makeText(WalletTopup.this,"Tanggal belum di set",Toast.LENGTH_SHORT).show();
                }else if(bank.equals("")){
                    ETbank.setError("Field masih kosong !");
                    // Touch focus is enabled so that requestFocus can move the cursor to the empty
                    // field.
                    ETbank.setFocusableInTouchMode(true);
                    ETbank.requestFocus();
                }else{
                    // The dialog cannot be dismissed by tapping outside it; Topup runs only from
                    // the positive button.
                    new android.app.AlertDialog.Builder(WalletTopup.this)
                            .setMessage("Konfirmasi Sekarang ?")
                            .setCancelable(false)
                            .setPositiveButton("Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Topup();
                                        }
                                    })
                            .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Posts the confirmation and leaves the progress dialog open until a callback hides it. The
     * user id comes from the first column of local user row 1.
     */
    public void Topup() {
        //getting user id
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        // With no row, P_userid keeps the value LoadBank set, or null.
        if (cek_login_state.moveToFirst()) {
            P_userid = cek_login_state.getString(0);
        }
        cek_login_state.close();
        db.close();
        showpDialog();
        String username = ETusername.getText().toString();
        String bank = ETbank.getText().toString();
        String rek = ETrek.getText().toString();
        String tanggal = TVtanggal.getText().toString();
        Map<String, String> data = new HashMap<>();
        data.put("username", username);
        data.put("bank", bank);
        data.put("rekening", rek);
        data.put("tanggal", tanggal);
        data.put("ts",ts);
        // nominalunik and id_bank come from the bank load and the spinner, so they are null if
        // that load has not completed.
        data.put("nominalunik", nominalunik);
        data.put("id_nominal", id_nominal);
        data.put("user_id", P_userid);
        data.put("id_bank", id_bank);
        data.put("id_rental_saldo", id_rental_saldo);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        // A fresh callback and adapter are built for each request; the tag passed to volley_send
        // picks the branch in the callback.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, WalletTopup.this);
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental.carsapp.example/api/konfirmasi");
    }

    /**
     * Shows progress, reads the user id the same way Topup does, and requests the bank list and
     * nominal for the ids from the intent.
     */
    public void LoadBank() {
        showpDialog();
        //getting user id
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            P_userid = cek_login_state.getString(0);
        }
        cek_login_state.close();
        db.close();

        Map<String, String> data = new HashMap<>();
        data.put("user_id", P_userid);
        data.put("id_nominal", id_nominal);
        data.put("id_rental_saldo", id_rental_saldo);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, WalletTopup.this);
        mVolleyService.volley_send(TAG_REQUEST2, jsonPost, "https://carsapp.example/app/API_CARS/account/load_bank.php");
    }

    /**
     * Builds the single listener both requests use. Each of notify200, notify204 and notifyError
     * hides the progress dialog, then acts according to requestType.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG, requestType + response);
                try {
                    if (requestType.equals(TAG_REQUEST)) {
                        // The response is parsed before the dialog is hidden, so a JSONException
                        // here leaves the dialog up and the activity open.
                        JSONObject json = new JSONObject(response);
                        hidepDialog();
                        Toast.makeText(WalletTopup.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if (requestType.equals(TAG_REQUEST2)) {
                        // For the load, the dialog is hidden before parsing, so a malformed
                        // response still clears it but leaves the spinner empty.
                        hidepDialog();
                        JSONObject json = new JSONObject(response);
                        // Both "data" and "data2" arrays must be present; if either is missing,
                        // getJSONArray throws and the spinner is not set up.
                        JSONArray datajson = json.getJSONArray("data");
                        JSONArray datajson2 = json.getJSONArray("data2");
                        for (int i = 0; i < datajson.length(); i++) {
                            JSONObject ar = datajson.getJSONObject(i);
                            id_arrbank.add(ar.getString("id_bank"));
                            bank_arrinfo.add(ar.getString("nama_bank"));
                            bank_arrnama.add(ar.getString("nama_rekening"));
                        }
                        nominalunik = json.getString("nominalunik");
                        String nominal_name = json.getString("nominal_name");
                        ETnominal.setText(nominal_name);
                        // The spinner shows the bank_arrinfo entries, so each position lines up
                        // with the same index in id_arrbank.
                        ArrayAdapter<String> adapter_data = new ArrayAdapter<String>(WalletTopup.this, android.R.layout.simple_spinner_dropdown_item, bank_arrinfo);
                        SPtujuan.setAdapter(adapter_data);
                        SPtujuan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long rowId) {
                                // A Spinner also reports its initial selection, so id_bank
                                // normally holds the first bank without any user action.
                                id_bank = id_arrbank.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // On this outcome the submit shows the server message but does not finish, so the
                // user can try again.
                if (requestType.equals(TAG_REQUEST)) {
                    hidepDialog();
                    Toast.makeText(WalletTopup.this, message, Toast.LENGTH_SHORT).show();
                }
                if (requestType.equals(TAG_REQUEST2)) {
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any request error gets the same handling, whichever tag it carries.
                hidepDialog();
                Toast.makeText(WalletTopup.this, "Cant Connect To Server", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON post" + "That didn't work!");
            }
        };
    }

    public void showpDialog() {
        // Each call makes a new dialog and replaces the field, so hidepDialog dismisses only the
        // most recent one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    public void hidepDialog() {
        // Needs showpDialog to have run first, because pDialog is only set there.
        pDialog.dismiss();
    }
}

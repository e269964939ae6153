/*
 * Runs a sign-up screen. If the local database already holds user row 1, it jumps straight to the
 * dashboard. Otherwise it wires a form whose register button checks the inputs and, once the
 * agreement box is ticked, posts them with device details as JSON through Volley_Adapter. The
 * reply comes back through the Volley_Result built in initVolleyCallback, which dismisses the
 * progress dialog opened before sending and shows an information dialog through dialogsuccess. The
 * code given to that dialog decides what its button does: "1" after a 200 reply closes the
 * activity, while "0" after a 204 or a network error only closes the dialog, so the form can be
 * edited and sent again.
 */
package valtevik.remocars.Profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import valtevik.remocars.Dashboard;
import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Register2 extends AppCompatActivity {
    /**
     * Log tag used by every Log call in this class; TAG_REQUEST below is what routes replies.
     */
    private String TAG = "Login";
    /**
     * Request type sent with the registration call; the callback compares the incoming requestType
     * against it to tell which reply it is handling.
     */
    private String TAG_REQUEST = "REGISTER2";
    /**
     * Recreated by every showpDialog call; hidepDialog dismisses whichever instance was stored
     * last.
     */
    ProgressDialog pDialog;
    Volley_Adapter mVolleyService;
    /**
     * Assigned by initVolleyCallback, which Login calls just before building Volley_Adapter, so
     * the adapter is never handed this initial null.
     */
    Volley_Result mResultCallback = null;
    EditText name,telp,password1,password2,email,username,alamat,alias;
    CheckBox aggree;
    ArrayList<String> kategoryid_1 = new ArrayList<String>();
    ArrayList<String> kategoryname_1 = new ArrayList<String>();
    ArrayList<String> data_kota_1 = new ArrayList<String>();
    ArrayList<String> kategoryid_2 = new ArrayList<String>();
    ArrayList<String> kategoryname_2 = new ArrayList<String>();
    String id_provinsi,id_kota,data_kota;
    /**
     * Second request type checked in notify204; a reply carrying it only dismisses the progress
     * dialog.
     */
    private String TAG_REQUEST2 = "KATEGORY";
    /**
     * Holds the latest dialog from dialogsuccess so that dialog_postive can dismiss it.
     */
    Dialog settingsDialog;
    TextView syaratketentuan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        // The db field is created with the activity object, before onCreate runs, so it can be
        // opened here. Any row returned for user 1 counts as a stored login.
        db.open();
        cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            // Nothing returns after finish(), so the view setup below still runs; the activity
            // closes once onCreate completes.
            Intent direct_class = new Intent(Register2.this, Dashboard.class);
            startActivity(direct_class);
            finish();
        }

        name = (EditText) findViewById(R.id.name);
        telp = (EditText) findViewById(R.id.telp);
        email = (EditText) findViewById(R.id.email);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        username = (EditText) findViewById(R.id.username);
        alamat = (EditText) findViewById(R.id.alamat);
        alias = (EditText) findViewById(R.id.alias);
        aggree = (CheckBox) findViewById(R.id.aggree);
        syaratketentuan = (TextView) findViewById(R.id.syaratketentuan);

        // Opens the terms screen on top of this one; the form keeps its input because this
        // activity is not finished.
        syaratketentuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(Register2.this,SyaratKetentuan.class);
                startActivity(panggil_class);
            }
        });

        Button regsiter = (Button) findViewById(R.id.regsiter);
        regsiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time for the checks only; Login reads the fields again
                // itself rather than receiving these strings.
                String param_password1 = password1.getText().toString();
                String param_password2 = password2.getText().toString();
                String param_name = name.getText().toString();
                String param_telp = telp.getText().toString();
                String param_alias = alias.getText().toString();
                String param_email = email.getText().toString();
                String param_alamat = alamat.getText().toString();
                // Only the first empty field in the order name, email, password1, password2 gets
                // the error and focus, and then password2 must match password1. telp, alias and
                // alamat are not checked. A value of only spaces is not empty and passes.
                if(param_name.equals("")){
                    name.setError("Field masih kosong !");
                    name.setFocusableInTouchMode(true);
                    name.requestFocus();
                }else if(param_email.equals("")){
                    email.setError("Field masih kosong !");
                    email.setFocusableInTouchMode(true);
                    email.requestFocus();
                }else if(param_password1.equals("")){
                    password1.setError("Field masih kosong !");
                    password1.setFocusableInTouchMode(true);
                    password1.requestFocus();
                }else if(param_password2.equals("")){
                    password2.setError("Field masih kosong !");
                    password2.setFocusableInTouchMode(true);
                    password2.requestFocus();
                }else if(!param_password1.equals(param_password2)){
                    password2.setError("Password Tidak Sama !");
                    password2.setFocusableInTouchMode(true);
                    password2.requestFocus();
                }else{
                    // The request is sent only when every checked field is filled, the passwords
                    // match and the checkbox is ticked.
                    if(aggree.isChecked()){
                          Login();
                    }else {
                        Toast.makeText(Register2.this,"Anda belum menyetujui kebijakan privasi",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }




    /**
     * Sends the registration request. Despite its name, it posts password1, telp, name and email
     * plus device and app details as one JSON object, then hands the object to a new
     * Volley_Adapter bound to the callback built just before. The progress dialog is shown first
     * and is dismissed only by one of the callback methods.
     */
    public void Login(){
        showpDialog();

        String param_password1 = password1.getText().toString();
        String param_name = name.getText().toString();
        String param_password2 = password2.getText().toString();
        String param_email = email.getText().toString();

        // The map is turned into a JSON object, so each key carries one value and a later put with
        // the same key would replace the earlier one.
        Map<String, String> data = new HashMap<String, String>();
        // Post parameters
        data.put("password", param_password1);
        data.put("telp", telp.getText().toString());
        data.put("name", param_name);
        data.put("email", param_email);

        // Device details sent with the form: maker, model, hardware serial and the ANDROID_ID
        // value read through the content resolver.
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // App version name and code are fixed here rather than read from the package; versionCode
        // goes out as the string form of the int, so 8 becomes "8".
        String versionName = "V1.2.6";
        int versionCodeint = 8;
        String versionCode = String.valueOf(versionCodeint);
        String regId = null;
        // The push token is read from the "ah_firebase" preferences under "regId"; it is null when
        // nothing was saved there, and it is put in the map as it is.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);

        // Logs only whether the token exists, not its value.
        Log.e(TAG, "Firebase reg id: " + (regId != null ? "present" : "null"));
        data.put("manufacturer", manufacturer);
        data.put("model", model);
        data.put("serial", serial);
        data.put("deviceId", deviceId);
        data.put("versionName", versionName);
        data.put("versionCode", versionCode);
        data.put("token_firebase", regId);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        // The callback has to exist before the adapter is constructed, because the adapter
        // receives mResultCallback in its constructor.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, Register2.this);
        mVolleyService.volley_send(TAG_REQUEST,jsonPost,"https://rental.carhire.example/api/cars-register");

    }
    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                // Logs the request type followed directly by the raw body.
                Log.d(TAG,requestType+response);
                try {
                    if(requestType.equals(TAG_REQUEST)){
                        // The body must parse as a JSON object. If it does not, the exception is
                        // logged, the progress dialog is dismissed and no message is shown.
                        JSONObject json1 = new JSONObject(response);
                        // json1 is not read further. The dialog gets code "1", so pressing Close
                        // finishes this activity, and its text is the message passed in by the
                        // adapter rather than anything from the body.
                        hidepDialog();
                        dialogsuccess(message,"Close","null","1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hidepDialog();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // A 204 for the registration shows the adapter's message with code "0", so Close
                // only dismisses the dialog and the form stays open for another try.
                if(requestType.equals(TAG_REQUEST)){
                    hidepDialog();
                    dialogsuccess(message,"Close","null","0");
                }if(requestType.equals(TAG_REQUEST2)){
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failure, whatever the request type, dismisses the spinner and shows the
                // fixed connection message with code "0", which keeps the form open.
                hidepDialog();
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..","Close","null","0");
                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG,"Volley JSON postThat didn't work!");
            }
        };
    }

    public void showpDialog() {
        // A new dialog is built on each call; because it is cancelable, the back key can dismiss
        // it.
        pDialog = new ProgressDialog(Register2.this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

    }

    public void hidepDialog() {
        // Dismisses the dialog from the last showpDialog call, so showpDialog must have run first;
        // Login does this before any request is sent.
        pDialog.dismiss();
    }


    /*=================================== dialog success ==============================*/
    public void dialogsuccess(String message, String positive, String negative,String code){
        // Builds a borderless dialog on a transparent background from dialog_informasi. It cannot
        // be dismissed by touch or by the back key, so the user must press a button. Passing the
        // literal string "null" as negative hides that button, and code is forwarded to
        // dialog_postive or dialog_negative on click. Any exception while building it is caught
        // and ignored, and then no dialog appears.
        try {
            settingsDialog = new Dialog(Register2.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to come before setContentView on the next line; the window
            // rejects feature requests once content is set.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            //Button
            TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
            if(negative.equals("null")){
                negativebtn.setVisibility(View.GONE);
            }
            //Text List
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

    public void dialog_postive(String code){
        // Code "1" marks a completed registration, so the activity closes after the dialog; any
        // other code only removes the dialog.
        if(code.equals("1")){
            settingsDialog.dismiss();
            finish();
        }else{
            settingsDialog.dismiss();
        }
    }
    public void dialog_negative(String code){

    }


    /**
     * Result of the stored-login query in onCreate; it is declared here next to db but is used
     * only there.
     */
    Cursor cek_login_state;
    /**
     * Created with the activity object, so it is ready before onCreate runs.
     */
    DBAdapter db = new DBAdapter(this);
}

/*
 * Submits an old password and a new one typed twice for the signed-in user. The button handler
 * checks the three fields, then Login reads the user id from the local database and posts all four
 * values as JSON. Login builds the callback and the Volley adapter again on every submit, just
 * before sending. The server's message is shown as a toast, and a successful reply also closes the
 * activity. A progress dialog covers the request from the send until any callback fires.
 */
package valtevik.remocars.Profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GantiPassword extends AppCompatActivity {

    EditText oldpassword,password1, password2;
    String P_userid;

    private String TAG = "Login";
    /**
     * Matched by notify200 and notify204, so replies are only acted on when they carry this tag.
     */
    private String TAG_REQUEST = "R_LOGIN";
    Volley_Result mResultCallback = null;
    Volley_Adapter mVolleyService;
    /**
     * Constructed with the activity during field initialisation, and opened only inside Login.
     */
    DBAdapter db = new DBAdapter(this);
    ProgressDialog pDialog;

    RelativeLayout submit;

    Button Submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganti_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow simply finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldpassword = (EditText)findViewById(R.id.oldpassword);
        password1 = (EditText)findViewById(R.id.password1);
        password2 = (EditText)findViewById(R.id.password2);

        Submit = (Button) findViewById(R.id.BTkirim);

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String old_p = oldpassword.getText().toString();
                String p1_p = password1.getText().toString();
                String p2_p = password2.getText().toString();

                // Checks run in order and only the first failing field is flagged: old "a", new
                // "x" and confirm "y" pass the empty checks and put the mismatch error on
                // password2. Text of only spaces counts as filled.
                if (old_p.equals("")) {
                    oldpassword.setError("Field masih kosong !");
                    oldpassword.setFocusableInTouchMode(true);
                    oldpassword.requestFocus();
                } else if (p1_p.equals("")) {
                    password1.setError("Field masih kosong !");
                    password1.setFocusableInTouchMode(true);
                    password1.requestFocus();
                } else if (!p1_p.equals(p2_p)) {
                    password2.setError("Password Tidak Sama !");
                    password2.setFocusableInTouchMode(true);
                    password2.requestFocus();
                } else {

                    Login();

                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void Login(){

        showpDialog();

        // Login reads the fields again instead of taking them from the click handler, so it
        // assumes the checks there have already passed.
        String old_p = oldpassword.getText().toString();
        String p1_p = password1.getText().toString();
        String p2_p = password2.getText().toString();

        // The user id comes from column 0 of the stored user row; with no row, P_userid keeps its
        // earlier value, which is null the first time.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_userid =dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        db.close();

        // For old "a", new "x" twice and user 17 the body holds old=a, password1=x, password2=x
        // and user_id=17, with key order set by the HashMap.
        Map<String, String> data = new HashMap<String, String>();
        data.put("old", old_p);
        data.put("password1", p1_p);
        data.put("password2", p2_p);
        data.put("user_id", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // Called before the adapter is built, because the adapter receives mResultCallback when it
        // is constructed.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback,this);
        mVolleyService.volley_send(TAG_REQUEST,jsonPost, "https://carhire.example/app/API_CARS/account/ganti_password.php");

    }

    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {

            @Override
            public void notify200(String requestType,String response, String message) {
                Log.d(TAG, requestType+""+response);

                // The dialog closes before parsing, so a body that is not JSON only prints a stack
                // trace, with no toast and no finish.
                hidepDialog();

                try {
                    // Parsing only checks that the body is JSON; the toast text comes from the
                    // message argument.
                    JSONObject json = new JSONObject(response);

                    if (requestType.equals(TAG_REQUEST)) {

                        Toast.makeText(GantiPassword.this, message , Toast.LENGTH_SHORT).show();
                        finish();

                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {

                hidepDialog();

                // On a 204 reply the server's message is shown and the form stays open for another
                // try.
                if (requestType.equals(TAG_REQUEST)){
                    Toast.makeText(GantiPassword.this, message , Toast.LENGTH_SHORT).show();


                }

            }

            @Override
            public void notifyError(String requestType,VolleyError error) {

                hidepDialog();

                Toast.makeText(GantiPassword.this, "Can't Connect To Server" , Toast.LENGTH_SHORT).show();
                Log.d(TAG,"Volley requester "+requestType);
                Log.d(TAG,"Volley JSON postThat didn't work!");

            }

        };
    }

    public void showpDialog()
    {
        //ProgressDialog
        pDialog =  new ProgressDialog(GantiPassword.this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * No null check here: every callback that calls this follows a Login, which always calls
     * showpDialog first.
     */
    public void hidepDialog()
    {
        //HIDE PROGRESSDIALOG

        pDialog.dismiss();
    }
}

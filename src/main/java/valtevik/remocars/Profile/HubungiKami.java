/*
 * Sends a message from the signed-in user. The button checks that the judul and pesan fields are
 * filled, then Login reads the user id from the local database and posts the two texts with the id
 * as JSON. A successful reply shows the server's message, clears both fields and puts focus back
 * on judul so another message can be written. A 204 reply shows the message and keeps the text.
 * The callback and the Volley adapter are rebuilt on every send, and a progress dialog covers the
 * request.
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

public class HubungiKami extends AppCompatActivity {

    EditText judul,pesan;
    String P_userid;

    private String TAG = "Login";
    /**
     * Matched by notify200 and notify204; only replies sent with this tag are acted on.
     */
    private String TAG_REQUEST = "R_LOGIN";
    Volley_Result mResultCallback = null;
    Volley_Adapter mVolleyService;
    /**
     * Constructed with the activity during field initialisation, and opened only inside Login.
     */
    DBAdapter db = new DBAdapter(this);
    ProgressDialog pDialog;

    Button submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hubungi_kami);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        judul = (EditText)findViewById(R.id.judul);
        pesan = (EditText)findViewById(R.id.pesan);

        submit = (Button) findViewById(R.id.BTkirim);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String param_judul = judul.getText().toString();
                String param_pesan = pesan.getText().toString();

                // judul is checked first, so when both fields are empty only judul gets the error;
                // text of only spaces counts as filled.
                if (param_judul.equals("")) {
                    judul.setError("Field masih kosong !");
                    judul.setFocusableInTouchMode(true);
                    judul.requestFocus();
                } else if (param_pesan.equals("")) {
                    pesan.setError("Field masih kosong !");
                    pesan.setFocusableInTouchMode(true);
                    pesan.requestFocus();
                } else {

                    Login();

                }
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void Login(){

        showpDialog();

        String param_judul = judul.getText().toString();
        String param_pesan = pesan.getText().toString();

        // The user id comes from column 0 of a fresh selectUser cursor; with no stored row,
        // P_userid keeps its earlier value, null at first.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            P_userid =db.selectUser(1).getString(0);
        }
        db.close();

        // For judul "Hi", pesan "Help" and user 17 the body holds judul=Hi, pesan=Help and
        // user_id=17, with key order set by the HashMap.
        Map<String, String> data = new HashMap<String, String>();
        data.put("judul", param_judul);
        data.put("pesan", param_pesan);
        data.put("user_id", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // The callback is built before the adapter, which receives it at construction.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback,this);
        mVolleyService.volley_send(TAG_REQUEST,jsonPost, "https://api.carhire.example/api/cars-hubungi");

    }

    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {

            @Override
            public void notify200(String requestType,String response, String message) {
                Log.d(TAG, requestType+""+response);

                try {
                    // Parsing only checks that the body is JSON; if it is not, the exception is
                    // printed, the dialog stays up and can be closed with Back.
                    JSONObject json = new JSONObject(response);

                    if (requestType.equals(TAG_REQUEST)) {

                        Toast.makeText(HubungiKami.this, message , Toast.LENGTH_SHORT).show();
                        hidepDialog();

                        // Focus returns to judul before both fields are cleared, so the form is
                        // ready for a new message.
                        judul.setFocusableInTouchMode(true);
                        judul.requestFocus();

                        judul.setText("");
                        pesan.setText("");

                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {

                // On a 204 reply the dialog closes and the server's message is shown, while the
                // typed text stays for another try.
                hidepDialog();

                if (requestType.equals(TAG_REQUEST)){
                    Toast.makeText(HubungiKami.this, message , Toast.LENGTH_SHORT).show();


                }

            }

            @Override
            public void notifyError(String requestType,VolleyError error) {

                hidepDialog();

                Toast.makeText(HubungiKami.this, "Can't Connect To Server" , Toast.LENGTH_SHORT).show();
                Log.d(TAG,"Volley requester "+requestType);
                Log.d(TAG,"Volley JSON postThat didn't work!");

            }

        };
    }

    public void showpDialog()
    {
        //ProgressDialog
        pDialog =  new ProgressDialog(HubungiKami.this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * No null check here: each callback follows a Login, which always calls showpDialog first.
     */
    public void hidepDialog()
    {
        //HIDE PROGRESSDIALOG

        pDialog.dismiss();
    }
}

/*
 * Screen that takes an email address, sends it to the server as a one-field JSON body through
 * Volley_Adapter, and reports the answer in a toast. The submit button checks that the field is
 * not empty before Login() runs. Login() shows a progress dialog, builds the JSON, rebuilds the
 * Volley_Result callback and sends the request tagged with TAG_REQUEST. Every callback branch
 * first dismisses the dialog. A matching 200 reply shows the server message and closes the
 * activity, a 204 only shows the message, and an error shows a fixed connection toast.
 */
package valtevik.remocars.Profile;

import android.app.ProgressDialog;
import android.content.Context;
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

public class LupaPassword extends AppCompatActivity {

    EditText email;
    Button submit;

    Volley_Adapter mVolleyService;
    ProgressDialog pDialog;

    private String TAG = "Login";
    /**
     * Tag passed to volley_send and checked in the callbacks, so only replies to this screen's
     * request trigger the toast and finish().
     */
    private String TAG_REQUEST = "R_LOGIN";

    Volley_Result mResultCallback = null;

    DBAdapter db = new DBAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        email = (EditText)findViewById(R.id.email);
        submit = (Button)findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a value of just spaces passes and is
                // sent unchanged.
                if (email.getText().toString().equals("")) {
                    email.setError("Field masih kosong !");
                    email.setFocusableInTouchMode(true);
                    email.requestFocus();
                }else {
                    Login();
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void Login() {

        showpDialog();

        String param_email = email.getText().toString();

        Map<String, String> data = new HashMap<String, String>();
        data.put("email", param_email);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // The callback must exist before the adapter is built, because the adapter receives
        // mResultCallback at construction; with these two lines swapped it would be handed null.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://carsapi.example/app/API_CARS/account/lupa_password.php");
    }

    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG, requestType + response);
                hidepDialog();
                // The response must parse as JSON to reach the toast; a non-JSON body goes to the
                // catch and the screen stays open.
                try {
                    JSONObject json = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {

                        Toast.makeText(LupaPassword.this, message, Toast.LENGTH_SHORT).show();

                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {

                hidepDialog();

                if (requestType.equals(TAG_REQUEST)) {
                    Toast.makeText(LupaPassword.this, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                hidepDialog();

                Toast.makeText(LupaPassword.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON postThat didn't work!");

            }
        };
    }

    /**
     * Creates a fresh dialog on every call and keeps only the latest in pDialog, which is the one
     * hidepDialog dismisses; it is cancelable, so back can close it before a reply arrives.
     */
    public void showpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Only valid after showpDialog, because pDialog is null until then.
     */
    public void hidepDialog() {
        pDialog.dismiss();
    }

}

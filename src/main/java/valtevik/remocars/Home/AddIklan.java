/*
 * Sends four rental prices for one car as a JSON body through Volley_Adapter, with a progress
 * dialog open while the request runs. Simpan builds the body and a fresh callback, then starts the
 * request. Each of the three callbacks dismisses the dialog. A 200 reply to this request toasts
 * the server's message and closes the screen, a 204 toasts the message and keeps the form, and a
 * failure toasts a fixed connection message.
 */
package valtevik.remocars.Home;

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
import valtevik.remocars.Util.SERVER_URI;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Advert form for the car in the "id_mobil" extra. It posts the four rental prices and closes once
 * the server accepts them.
 */
public class AddIklan extends AppCompatActivity {

    EditText ETprice1, ETprice2, ETprice3, ETprice4;
    Button BTsimpan;
    String id_mobil;

    private String TAG = "AddIklan";
    /**
     * Sent with the request and compared in notify200 and notify204, so only replies to this
     * request toast the message or close the screen.
     */
    private String TAG_REQUEST = "PUBLISH_MOBIL";
    Volley_Result mResultCallback = null;
    Volley_Adapter mVolleyService;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iklan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        id_mobil = getIntent().getStringExtra("id_mobil");

        ETprice1 = (EditText) findViewById(R.id.ETprice1);
        ETprice2 = (EditText) findViewById(R.id.ETprice2);
        ETprice3 = (EditText) findViewById(R.id.ETprice3);
        ETprice4 = (EditText) findViewById(R.id.ETprice4);

        BTsimpan = (Button) findViewById(R.id.BTsimpan);

        BTsimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Simpan();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The body keys are id_mobil and price1 to price4, the prices as typed.
     */
    public void Simpan() {

        // The dialog is opened before the request starts, so whichever callback fires can dismiss
        // it.
        showpDialog();

        Map<String, String> data = new HashMap<String, String>();
        data.put("id_mobil", id_mobil);
        data.put("price1", ETprice1.getText().toString());
        data.put("price2", ETprice2.getText().toString());
        data.put("price3", ETprice3.getText().toString());
        data.put("price4", ETprice4.getText().toString());
        // Each value is the field's text as a string, so an empty field is sent as an empty string
        // under its key rather than left out.
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // The callback must exist before Volley_Adapter is built, because it is passed to that
        // constructor.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, SERVER_URI.URL_PUBLISH_MOBIL);

    }

    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {

            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG, requestType + "" + response);

                hidepDialog();

                // hidepDialog has already run; the tag check only decides whether to toast and
                // close.
                if (requestType.equals(TAG_REQUEST)) {
                    Toast.makeText(AddIklan.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // The typed prices are kept so the user can correct them and save again.
            @Override
            public void notify204(String requestType, String response, String message) {

                hidepDialog();

                if (requestType.equals(TAG_REQUEST)) {
                    Toast.makeText(AddIklan.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                hidepDialog();

                // Every failure gives the same fixed text; the VolleyError itself is not shown,
                // and only the request tag goes to the log.
                Toast.makeText(AddIklan.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Volley requester " + requestType);
            }

        };
    }

    public void showpDialog()
    {
        //ProgressDialog
        pDialog = new ProgressDialog(AddIklan.this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        // Cancelable, so Back can close the wait; the request is not cancelled with it and its
        // callback still runs.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Dismisses the dialog made by the latest showpDialog call.
     */
    public void hidepDialog()
    {
        //HIDE PROGRESSDIALOG

        pDialog.dismiss();
    }
}

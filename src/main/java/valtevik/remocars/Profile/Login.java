/*
 * Signs a user in against the server, stores the returned account in the local user table, and
 * opens Dashboard. onCreate goes straight to Dashboard when user row 1 already exists. Otherwise
 * the login button checks both fields and calls Login, which posts the credentials along with
 * device details and the saved push token. Login, Resend and LoadDataUpdate each rebuild the
 * Volley_Result callback and a Volley_Adapter and send under their own tag, and the callback
 * branches on that tag. Replies drive the shared progress dialog and settingsDialog through
 * dialogsuccess, dialogupdate and the button handlers, whose string codes choose the action.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import valtevik.remocars.Dashboard;
import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Login extends AppCompatActivity {
    EditText password, username;
    TextView register, lupa;
    Volley_Adapter mVolleyService;
    Dialog settingsDialog;
    /**
     * Set from the update-check reply. dialogupdate and dialog_postive1 read them later.
     */
    String urlupdate, type_update;
    Cursor cek_login_state;
    /**
     * Holds the value from the last item of the login reply. It decides whether Dashboard gets
     * "new" or "old".
     */
    String state;
    ProgressDialog pDialog;
    /**
     * TAG is used only for logging. The other three tag the login, update-check and resend
     * requests, and the callback's requestType is compared against them.
     */
    private String TAG = "Login", TAG_REQUEST = "R_LOGIN", TAG_REQUEST2 = "R_CEK_UPDATE", TAG_REQUEST3 = "RESEND";
    Volley_Result mResultCallback = null;
    DBAdapter db = new DBAdapter(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        db.open();
        // Row id 1 is the single local account. If it exists, the user is sent to Dashboard as
        // "old" without seeing the form.
        cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Intent direct_class = new Intent(Login.this, Dashboard.class);
            direct_class.putExtra("state", "old");
            startActivity(direct_class);
            finish();
        }
        // finish() does not return from onCreate, so the views below are still set up before the
        // activity closes.
        cek_login_state.close();
        db.close();
        password = (EditText) findViewById(R.id.password);
        username = (EditText) findViewById(R.id.username);
        register = (TextView) findViewById(R.id.register);
        lupa = (TextView) findViewById(R.id.lupa);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(Login.this, Register2.class);
                startActivity(panggil_class);
            }
        });
        lupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(Login.this, LupaPassword.class);
                startActivity(panggil_class);
            }
        });
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param_username = username.getText().toString();
                String param_password = password.getText().toString();
                // Fields are checked in order and only one error shows at a time. With both fields
                // empty, only username is flagged.
                if (param_username.equals("")) {
                    username.setError("Field masih kosong !");
                    username.setFocusableInTouchMode(true);
                    username.requestFocus();
                } else if (param_password.equals("")) {
                    password.setError("Field masih kosong !");
                    password.setFocusableInTouchMode(true);
                    password.requestFocus();
                } else {
                    Login();
                }
            }
        });
    }

    /**
     * Posts device details and the hard-coded version to the update-check endpoint under
     * TAG_REQUEST2. The reply is shown by dialogupdate.
     */
    private void LoadDataUpdate() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same literal version pair appears in Login, so the two must be kept equal.
        String versionName = "V1.2.6";
        int versionCodeint = 8;
        String versionCode = String.valueOf(versionCodeint);

        Map<String, String> data = new HashMap<>();
        data.put("manufacturer", manufacturer);
        data.put("model", model);
        data.put("serial", serial);
        data.put("deviceId", deviceId);
        data.put("versionName", versionName);
        data.put("versionCode", versionCode);

        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        mVolleyService.volley_send(TAG_REQUEST2, jsonPost, "https://rental.example/api/owner-cek-update");
    }

    /**
     * Re-reads both fields, because the click handler's checks work on their own copies.
     */
    public void Login() {
        showpDialog();
        String param_username = username.getText().toString();
        String param_password = password.getText().toString();
        Map<String, String> data = new HashMap<>();
        data.put("username", param_username);
        data.put("password", param_password);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionName = "V1.2.6";
        int versionCodeint = 8;
        String versionCode = String.valueOf(versionCodeint);
        // Comes from the "ah_firebase" preferences and is null if no token has been stored there.
        // The log records only whether it is set.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + (regId != null ? "set" : "null"));
        data.put("manufacturer", manufacturer);
        data.put("model", model);
        data.put("serial", serial);
        data.put("deviceId", deviceId);
        data.put("versionName", versionName);
        data.put("versionCode", versionCode);
        data.put("token_firebase", regId);

        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://backend.example/api/account/login.php");
    }

    /**
     * Sends only the username. The reply is handled under TAG_REQUEST3.
     */
    public void Resend() {
        showpDialog();
        String param_username = username.getText().toString();
        password.getText().toString();
        Map<String, String> data = new HashMap<>();
        data.put("username", param_username);
        JSONObject jsonData = new JSONObject(data);
        final String jsonPost = jsonData.toString();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);
        mVolleyService.volley_send(TAG_REQUEST3, jsonPost, "https://rental.example/api/cars-resend-verification");
    }

    /**
     * Replaces mResultCallback each time, so it must run before the matching Volley_Adapter is
     * built.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response,String message) {
                Log.d(TAG, requestType + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Every item in data is written as user row 1. With several items, state and
                    // the stored row reflect the last one processed.
                    if (requestType.equals(TAG_REQUEST)) {
                        String id_cars_owner, nama, hp, email, alamat, tgl_trial_ended;
                        JSONArray dataarray = json.getJSONArray("data");
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            id_cars_owner = data.getString("id_cars_owner");
                            nama = data.getString("nama");
                            state = data.getString("state");
                            hp = data.getString("no_telp");
                            email = data.getString("email");
                            alamat = data.getString("alamat");
                            tgl_trial_ended = data.getString("valid_date");
                            db.open();
                            db.insertuser(1, id_cars_owner, hp, nama, email, tgl_trial_ended, alamat, "1");
                            db.close();
                        }
                        hidepDialog();
                        // For example, state "0" opens Dashboard with extra "new", and "2" opens
                        // it with "old". In both cases the login screen is then closed.
                        if (state.equals("0")) {
                            Intent class_direct = new Intent(Login.this, Dashboard.class);
                            class_direct.putExtra("state", "new");
                            startActivity(class_direct);
                            finish();
                        } else {
                            Intent class_direct = new Intent(Login.this, Dashboard.class);
                            class_direct.putExtra("state", "old");
                            startActivity(class_direct);
                            finish();
                        }
                    }
                    // Uses the url and type of the last item. type is passed as dialogupdate's
                    // negative argument with code "1".
                    if (requestType.equals(TAG_REQUEST2)) {
                        JSONArray dataarray = json.getJSONArray("data");
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            urlupdate = data.getString("url");
                            type_update = data.getString("type");
                        }
                        dialogupdate(message, "Perbarui", type_update, "1");
                    }
                    // A successful resend shows the server message with only a Close button.
                    if (requestType.equals(TAG_REQUEST3)) {
                        hidepDialog();
                        dialogsuccess(message, "Close", "null", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the login flow has its progress dialog closed on a parse failure.
                    if (requestType.equals(TAG_REQUEST)) {
                        hidepDialog();
                    }
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                // Every 204 hides the progress dialog first, whatever the tag.
                hidepDialog();
                if (requestType.equals(TAG_REQUEST)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String type = json.getString("type");
                        // type "1" adds a "Kirim Ulang Link" button with code "3", which calls
                        // Resend through dialog_negative. Other types get a Close-only dialog.
                        if (type.equals("1")) {
                            dialogsuccess(message, "Close", "Kirim Ulang Link", "3");
                        } else {
                            dialogsuccess(message, "Close", "null", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (requestType.equals(TAG_REQUEST3)) {
                    dialogsuccess(message, "Close", "null", "0");
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // All failures get the same Close-only message.
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Close", "null", "0");
                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Shows the update prompt. If negative is the string "null", the second button closes the
     * activity; otherwise it calls dialog_negative1. That button is always labelled "Tutup". The
     * positive button opens urlupdate and leaves the dialog open.
     */
    public void dialogupdate(String message, String positive, String negative, final String code) {
        settingsDialog = new Dialog(Login.this);
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(this);
        settingsDialog.setContentView(li.inflate(R.layout.dialog_informasi, null));
        settingsDialog.show();
        settingsDialog.setCancelable(false);
        settingsDialog.setCanceledOnTouchOutside(false);
        final TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
        final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
        final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
        if (negative.equals("null")) {
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        } else {
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog_negative1(code);
                }
            });
        }
        textView.setText(message);
        positivebtn.setText(positive);
        negativebtn.setText("Tutup");
        positivebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_postive1(code);
            }
        });
    }

    /**
     * A new ProgressDialog is built on every call, and the back key can cancel it.
     */
    public void showpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Closes the most recent dialog from showpDialog, so showpDialog must have run before this.
     */
    public void hidepDialog() {
        pDialog.dismiss();
    }

    /**
     * Behaves like the update dialog's layout, except that the second button is hidden for "null"
     * and both buttons report code to dialog_postive and dialog_negative. Exceptions are
     * swallowed.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code) {
        try {
            settingsDialog = new Dialog(Login.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            final TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);
            if (negative.equals("null")) {
                negativebtn.setVisibility(View.GONE);
            }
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
        } catch (Exception halm) {

        }
    }

    /**
     * Every code just closes the dialog.
     */
    public void dialog_postive(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
        } else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Only code "3" acts: it closes the dialog and resends the verification link. For other codes
     * the button does nothing, and callers using "0" pass "null", which hides it.
     */
    public void dialog_negative(String code) {
        if (code.equals("3")) {
            settingsDialog.dismiss();
            Resend();
        }
    }

    /**
     * Code "1" opens urlupdate in a viewer without closing the dialog, so the prompt is still
     * there when the user comes back. Any other code closes it.
     */
    public void dialog_postive1(String code) {
        if (code.equals("1")) {
            Uri uri = Uri.parse(urlupdate); // missing 'http://' will cause crashed
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (code.equals("2")) {
            settingsDialog.dismiss();
        } else {
            settingsDialog.dismiss();
        }
    }

    /**
     * Every branch only closes the dialog.
     */
    public void dialog_negative1(String code) {
        if (code.equals("1")) {
            settingsDialog.dismiss();
        } else if (code.equals("2")) {
            settingsDialog.dismiss();
        } else {
            settingsDialog.dismiss();
        }
    }
}

/*
 * Base activity that gives every subclass shared helpers: a lazily built progress dialog, toasts
 * for Volley errors, reads of the locally stored user row through DBAdapter, screen measurements,
 * and a request runner around Volley_Adapter3. Each DB helper opens and closes db itself, so
 * callers need no surrounding open call. Subclasses assign mResultCallback before calling
 * VolleyRunner, because the adapter is rebuilt from that field on every call. The dialog is hidden
 * in onStop, and the base context is wrapped for Calligraphy in attachBaseContext.
 */
package valtevik.remocars.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import valtevik.remocars.Util.Volley3.Volley_Adapter3;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    Context context;
    ProgressDialog mProgressDialog;
    /**
     * Read once when the activity object is constructed, so a token issued later does not update
     * this field.
     */
    public String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    public DBAdapter db = new DBAdapter(this);
    /**
     * VolleyRunner reads this when it is called, so a later assignment does not reach a request
     * already started.
     */
    public Volley_Result3 mResultCallback = null;
    public Volley_Adapter3 mVolleyService;


    /**
     * Because NoConnectionError extends NetworkError in Volley, the first branch catches it before
     * the NetworkError test, so it shows no toast. Timeouts show nothing either, and a VolleyError
     * of any type not listed passes every branch silently.
     */
    public void ShowVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(this, "ERROR 505", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(this, "ERROR 505", Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(this, "PARSE ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is built only on the first call and reused afterwards. It cannot be cancelled by
     * the user, so it stays until hideProgressDialog or onStop dismisses it.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns column 0 of selectUser's projection, which is userid, for the row with id 1, or null
     * when that row is absent.
     */
    public String GET_ID_USER() {
        String DB_READ_USER_ID = null;
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            DB_READ_USER_ID = cek_login_state.getString(0);
        }
        cek_login_state.close();
        db.close();
        return DB_READ_USER_ID;
    }

    /**
     * Reads column 1 of selectUser's projection, which is username. Returns null when the row with
     * id 1 is absent.
     */
    public String GET_LOGIN_PREFIX() {
        String DB_READ_USER_ID = null;
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            DB_READ_USER_ID = cek_login_state.getString(1);
        }
        cek_login_state.close();
        db.close();
        return DB_READ_USER_ID;
    }


    /**
     * True exactly when the user table holds a row with id 1.
     */
    public Boolean CEK_LOGIN() {
        Boolean CEK;
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            CEK = true;
        } else {
            CEK = false;
        }
        cek_login_state.close();
        db.close();
        return CEK;
    }


    /**
     * Diagonal in inches from pixel counts and physical dpi. For example, 1080 px at 400 xdpi
     * gives 2.7 and 1920 px at 400 ydpi gives 4.8, so the result is sqrt(7.29 + 23.04), about
     * 5.51.
     */
    public Double GET_SCREEN() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        Double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void log_w(String message) {
        Log.w("WARM", message);
    }

    /**
     * Starts the given activity with no extras and keeps this one on the back stack.
     */
    public void intent(Class act) {
        Intent i = new Intent(this, act);
        startActivity(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * Height in pixels as reported by Display.getSize, returned as a decimal string.
     */
    public String getHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return String.valueOf(height);
    }

    /**
     * When dbstate is true, a response stored under Request is passed to volley_DB first.
     * volley_send then runs in every case; with no stored row, or with dbstate false, only
     * volley_send runs.
     */
    public void VolleyRunner(String Request, String jsonPost, String Url, Boolean dbstate) {
        mVolleyService = new Volley_Adapter3(mResultCallback, this);
        if (dbstate) {

            db.open();
            Cursor cek_response = db.selectresponse(Request);
            if (cek_response.moveToFirst()) {
                String response_db = cek_response.getString(0);
                mVolleyService.volley_DB(Request, response_db, Url);
            }
            db.close();
        }
        mVolleyService.volley_send(Request, jsonPost, Url, dbstate);
    }


    /**
     * Writes each map entry as a JSON string property, so a map of name to a becomes {"name":"a"}.
     */
    public String ConvertObject(Map<String, String> data) {
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        return jsonPost;
    }

    /**
     * Returns the fixed string "8" on every call.
     */
    public String GET_VERCODE() {
        String versionCode = "";
        int versionCodeint = 8;
        versionCode = String.valueOf(versionCodeint);
        return versionCode;
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}

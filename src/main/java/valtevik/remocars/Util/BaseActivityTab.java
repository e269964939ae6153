/*
 * Repeats the helper set of the activity base class for tab screens built on the support-library
 * Fragment. getActivity() supplies the context, so toasts, dialogs, display reads and VolleyRunner
 * need an attached fragment. db is never assigned here and must be set by a subclass before any of
 * the database helpers run. The progress dialog is created lazily and hidden in onStop.
 */
package valtevik.remocars.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.support.v4.app.Fragment;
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

public class BaseActivityTab extends Fragment {

    ProgressDialog mProgressDialog;
    Context context;
    /**
     * Computed once per fragment instance at construction time.
     */
    public String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    /**
     * Must be assigned outside this class before GET_ID_USER, GET_LOGIN_PREFIX, CEK_LOGIN or a
     * VolleyRunner call with dbstate true.
     */
    public DBAdapter db;
    public Volley_Result3 mResultCallback = null;
    public Volley_Adapter3 mVolleyService;


    /**
     * In Volley, NoConnectionError extends NetworkError, so the first branch takes it and nothing
     * is shown. TimeoutError is silent too, and any other subtype matches no branch.
     */
    public void ShowVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getActivity(), "ERROR 505", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(getActivity(), "ERROR 505", Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(getActivity(), "PARSE ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lazily created against the host activity and kept in the field. A second call reuses the
     * same dialog rather than stacking a new one.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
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
     * userid from the row with id 1, or null when there is no such row.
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
     * Returns the username column, index 1 of the selectUser projection, or null when the row with
     * id 1 is missing.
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
     * Treats the existence of a user row with id 1 as true.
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
     * Each side in inches is pixels divided by the physical dpi of that axis, and the result is
     * the hypotenuse of the two sides.
     */
    public Double GET_SCREEN() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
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
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void log_w(String message) {
        Log.w("WARM", message);
    }

    public void intent(Class act) {
        Intent i = new Intent(getActivity(), act);
        startActivity(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    public String getHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return String.valueOf(height);
    }

    /**
     * Ordering: a stored response found under Request with dbstate true is handed to volley_DB,
     * and only after that does volley_send start.
     */
    public void VolleyRunner(String Request, String jsonPost, String Url, Boolean dbstate) {
        mVolleyService = new Volley_Adapter3(mResultCallback, getActivity());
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
     * Each entry becomes a JSON string property, e.g. {a=1} serializes to {"a":"1"}.
     */
    public String ConvertObject(Map<String, String> data) {
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        return jsonPost;
    }


}

/*
 * Provides the same helper set as the activity base class for screens built on the framework
 * android.app.Fragment, with getActivity() standing in for the context. This class never assigns
 * db, so a subclass sets it before calling GET_ID_USER, GET_LOGIN_PREFIX, CEK_LOGIN or
 * VolleyRunner with dbstate true. The helpers that call getActivity() need the fragment to be
 * attached to an activity. The progress dialog is created on first use and dismissed in onStop.
 */
package valtevik.remocars.Util;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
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

public class BaseActivityFragment extends Fragment {

    ProgressDialog mProgressDialog;
    Context context;
    /**
     * Evaluated once at fragment construction; later token changes are not reflected here.
     */
    public String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    /**
     * Left null by this class; every database helper below dereferences it.
     */
    public DBAdapter db;
    public Volley_Result3 mResultCallback = null;
    public Volley_Adapter3 mVolleyService;


    /**
     * NoConnectionError is a Volley subclass of NetworkError, so the first branch takes it and no
     * toast is shown. Timeouts are also silent, and unlisted error types reach no branch.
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
     * Created once, bound to the host activity, and reused; setCancelable(false) keeps it up until
     * it is dismissed in code.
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
     * Reads userid, column 0 of the selectUser projection, from the row with id 1. Returns null if
     * that row does not exist.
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
     * Column 1 of the selectUser projection is username, so that value is returned; null if the
     * row with id 1 is absent.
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
     * Returns true only when a user row with id 1 exists, and false otherwise.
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
     * For example, 720 px at 320 xdpi is 2.25 in and 1280 px at 320 ydpi is 4.0 in, so the
     * diagonal is sqrt(5.0625 + 16) ≈ 4.59 in.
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

    /**
     * Builds the intent from the host activity and launches it through the fragment with no
     * extras.
     */
    public void intent(Class act) {
        Intent i = new Intent(getActivity(), act);
        startActivity(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * Pixel height from the host activity's default display, as a string.
     */
    public String getHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return String.valueOf(height);
    }

    /**
     * The adapter is rebuilt with the current mResultCallback on every call. With dbstate true, a
     * stored response for Request goes to volley_DB before volley_send, which always runs.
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
     * Serializes the map as a flat JSON object whose values are strings.
     */
    public String ConvertObject(Map<String, String> data) {
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        return jsonPost;
    }


}

/*
 * Lets a logged-in user submit proof of a payment: on creation it loads a bank list and an amount
 * from the server and fills a spinner, and tapping the image lets the user pick a picture that is
 * scaled, compressed and Base64-encoded. On submit it posts the form fields, the chosen bank id,
 * the server's clean amount, a timestamp and the local user's id as JSON through Volley_Adapter.
 * Both requests share one Volley_Result callback that branches on the request tag, closes the
 * progress dialog and opens an information dialog. The dialog's code decides whether its button
 * closes the activity.
 */
package valtevik.remocars.Profile;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActiveAccount extends AppCompatActivity{
    EditText email,alamat,password2,password1,username,telp,token,nama_rekening,nama_bank,nomor_rekening,name;
    ProgressDialog pDialog;
    Volley_Adapter mVolleyService ;
    /**
     * TAG_REQUEST tags the submit request and TAG_REQUEST2 the bank-list load; the shared callback
     * compares the returned request type against these to choose a branch.
     */
    private String TAG = "Login";
    private String TAG_REQUEST = "LOADBANK";
    Dialog settingsDialog;
    Volley_Result mResultCallback = null;
    private String TAG_REQUEST2 = "LOAD_BANK";
    TextView nominal;
    ImageView bukti;
    /**
     * bitmap_0_get holds the Base64 proof image and stays empty until an image is encoded, which
     * the submit button checks. nominalclean and id_bank are set only by the bank-list response
     * and the spinner selection.
     */
    String bitmap_0_get = "", id_kota, id_provinsi, id_bank,data_kota,ts,nominalp,nominalclean;
    int PICK_IMAGE_REQUEST = 111;
    /**
     * id_arrbank is filled in the same loop and order as bank_arrinfo, so a spinner position
     * indexes both lists alike.
     */
    ArrayList<String> id_arrbank = new ArrayList<String>();
    TextView register;
    String P_name,P_userid;
    Cursor cek_login_state;
    DBAdapter db;
    ArrayList<String> bank_arrinfo = new ArrayList<String>();
    ArrayList<String> bank_arrnama = new ArrayList<String>();
    ArrayList<String> bank_arrimg = new ArrayList<String>();
    Bitmap bitmap_logo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActiveAccount.this.finish();
            }
        });
        db = new DBAdapter(this);
        nama_rekening = (EditText)findViewById(R.id.nama_rekening);
        nomor_rekening = (EditText)findViewById(R.id.nomor_rekening);
        nama_bank = (EditText)findViewById(R.id.nama_bank);
        nominal = (TextView) findViewById(R.id.nominal);
        bukti = (ImageView)findViewById(R.id.bukti);
        // Seconds since the epoch, taken once here, so every submit from this screen instance
        // sends the same timestamp.
        Long tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();
        bukti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when read permission is already granted; otherwise this
                // tap just requests it with request code 1 and opens nothing.
                if (ActivityCompat.checkSelfPermission(ActiveAccount.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActiveAccount.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }else {
                    Intent intent_0 = new Intent();
                    intent_0.setType("image/*");
                    intent_0.setAction(Intent.ACTION_PICK);
                    // The picked image comes back in onActivityResult under PICK_IMAGE_REQUEST.
                    startActivityForResult(Intent.createChooser(intent_0, "Select Image"), PICK_IMAGE_REQUEST);
                }
            }
        });
        RelativeLayout submit = (RelativeLayout)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string means no image has been encoded yet, so the request is not sent.
                if (bitmap_0_get.equals("")){
                    Toast.makeText(ActiveAccount.this, "Bukti Pembayaran Wajib Disertakan", Toast.LENGTH_SHORT).show();
                } else {
                    SubmitPembayaran();
                }
            }
        });
        // Started during creation so the amount and the bank choices are loaded before the user
        // can submit.
        LoadBank();
    }
    /**
     * Reads the form, looks up the stored user and posts everything as one JSON body; the reply
     * arrives in the TAG_REQUEST branch of the callback.
     */
    public void SubmitPembayaran() {
        showpDialog();
        final String param_nama_rekening =  nama_rekening.getText().toString();
        final String param_nama_bank =  nama_bank.getText().toString();
        final String param_nomor_rekening =  nomor_rekening.getText().toString();
        db.open();
        // Reads local user row 1, taking the id from column 0 and the name from column 2. The
        // database is closed again before the request is built.
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        db.close();
        Map<String, String> data = new HashMap<String, String>();
        data.put("nama_rekening", param_nama_rekening);
        data.put("nomor_rekening", param_nomor_rekening);
        data.put("nama_bank", param_nama_bank);
        data.put("id_bank", id_bank);
        data.put("nominal", nominalclean);
        data.put("timestamp", ts);
        data.put("id", P_userid);
        if(bitmap_0_get!=null){
            data.put("bukti", bitmap_0_get);
        }
        // The map becomes a flat JSON object of string values, and its text is the request body.
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        // The callback is rebuilt before each request so the new Volley_Adapter is handed a
        // current Volley_Result instance.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, ActiveAccount.this);
        mVolleyService.volley_send(TAG_REQUEST,jsonPost,  "https://app.example/API_CARS/account/bukti_transfer.php");
    }
    /**
     * Sends an empty JSON object "{}" as the body; the response fills the amount label and the
     * bank spinner.
     */
    public void LoadBank() {
        showpDialog();
        Map<String, String> data = new HashMap<String, String>();
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, ActiveAccount.this);
        mVolleyService.volley_send(TAG_REQUEST2,jsonPost,  "https://app.example/API_CARS/account/load_bank.php");
    }
    /**
     * Builds the single callback used by both requests. Each notify method branches on the request
     * type, so the same object serves submit and load.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType,String response, String pesan)  {
                Log.d(TAG, requestType+response);
                try{
                    // The submit reply must parse as JSON before the success dialog opens; code
                    // "1" makes the dialog's button also close the activity.
                    if (requestType.equals(TAG_REQUEST)){
                        JSONObject json = new JSONObject(response);
                        hidepDialog();
                        dialogsuccess(pesan,"Close","null","1");
                    }
                    // The load reply must carry "nominal" for display, "nominalclean" for the
                    // submit body, and a "data" array whose objects have id_bank, nama_bank and
                    // nama_rekening.
                    if (requestType.equals(TAG_REQUEST2)){
                        hidepDialog();
                        JSONObject json = new JSONObject(response);
                        JSONArray datajson = json.getJSONArray("data");
                        nominalp = json.getString("nominal");
                        nominalclean = json.getString("nominalclean");
                        nominal.setText(nominalp);
                        // The lists are appended to and not cleared, so each entry in "data" adds
                        // one spinner position.
                        for (int i= 0 ; i<datajson.length();i++){
                            JSONObject ar = datajson.getJSONObject(i);
                            id_arrbank.add(ar.getString("id_bank"));
                            bank_arrinfo.add(ar.getString("nama_bank"));
                            bank_arrnama.add(ar.getString("nama_rekening"));
                        }
                        // The spinner shows bank_arrinfo, the nama_bank values, with the stock
                        // dropdown layout.
                        Spinner mySpinner = (Spinner) findViewById(R.id.bank);
                        ArrayAdapter<String> adapter_data = new ArrayAdapter<String>(ActiveAccount.this,
                                android.R.layout.simple_spinner_dropdown_item, bank_arrinfo);
                        mySpinner.setAdapter(adapter_data);
                        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The selected position maps to the bank id in the parallel list;
                                // for example, position 2 takes the third id_bank from the
                                // response.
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
            public void notify204(String requestType, String response, String pesan) {
                // A 204 reply to the submit shows the server message with code "0", so the button
                // only closes the dialog.
                if (requestType.equals(TAG_REQUEST)){
                    hidepDialog();
                    dialogsuccess(pesan,"Close","null","0");
                }
                if (requestType.equals(TAG_REQUEST2)){
                    hidepDialog();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error)
            {
                // A failure of either request closes the progress dialog and shows the same
                // connection message with code "0".
                hidepDialog();
                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..","Close","null","0");
                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON post" + "That didn't work!");
            }
        };
    }
    public void showpDialog() {
        // Each call builds a new dialog and replaces pDialog, so hidepDialog dismisses only the
        // most recently shown one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

    }

    public void hidepDialog() {
        pDialog.dismiss();
    }
    /**
     * Shows a one-message dialog. Passing "null" as the negative label hides the second button,
     * and code is handed to both button handlers; any exception while building it is swallowed.
     */
    public void dialogsuccess(String isi, String positive, String negative, final String code){
        try {
            settingsDialog = new Dialog(ActiveAccount.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // The no-title feature has to be requested before setContentView, which would
            // otherwise throw.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            TextView text = (TextView) settingsDialog.findViewById(R.id.main_content);
            TextView positivee = (TextView) settingsDialog.findViewById(R.id.positive);
            TextView negativee = (TextView) settingsDialog.findViewById(R.id.negative);

            if (negative.equals("null")){
                negativee.setVisibility(View.GONE);
            }
            text.setText(isi);
            positivee.setText(positive);
            negativee.setText(negative);
            positivee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_postive(code);
                }
            });
            negativee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_negative(code);
                }
            });
        }catch (Exception e){

        }

    }
    /**
     * Code "1" dismisses the dialog and finishes the activity; any other code only dismisses.
     */
    public void dialog_postive(String code){
        if (code.equals("1")){
            settingsDialog.dismiss();
            finish();
        }
        else {
            settingsDialog.dismiss();
        }

    }
    /**
     * Does nothing; every call to dialogsuccess shown here passes "null", so the negative button
     * is hidden.
     */
    public void dialog_negative(String data){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream imageStream ;
        Bitmap cameraBmp ;
        Bitmap bitmapfixrotate;

        if(requestCode==PICK_IMAGE_REQUEST && resultCode==RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri filePath = data.getData();
                try {
                    // The full-size decode is the source for any rotation below.
                    bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    //orientation
                    String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                    Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                    // Stays -1 when the query gives no row, so no rotation case matches.
                    int orientation = -1;
                    if (cur != null && cur.moveToFirst()) {
                        orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                    }
                    imageStream = getContentResolver().openInputStream(filePath);
                    // A second, unrotated decode, kept as is when the orientation is not 90, 180
                    // or 270.
                    bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    switch (orientation) {
                        case 90:
                            bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                            break;
                        case 180:
                            bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                            break;
                        case 270:
                            bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                            break;
                    }
                    // Scales so the shorter side is 400 and crops the centre; a 1200x800 image
                    // becomes 600x400 and is then cut to 400x400.
                    cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 400, 400);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 50 has no effect on the output.
                    cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                    byte[] imageBytes = baos.toByteArray();
                    // Base64.DEFAULT wraps lines every 76 characters, so the encoded text contains
                    // newlines.
                    bitmap_0_get = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    bukti.setImageBitmap(cameraBmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 1) {
            if (resultCode== RESULT_OK) {
                String result=data.getStringExtra("code");
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

/*
 * Screen for viewing and editing the logged-in owner's profile and two pictures. Load() reads the
 * user id from row 1 of the local user table, replays any cached TAG_REQUEST response through
 * volley_DB, then asks the server for fresh data. The TAG_REQUEST reply fills the form, loads both
 * photos with Glide and caches the response. Update() runs from a password dialog, posts every
 * field plus any newly picked images under TAG_REQUEST2, and on success reloads. onActivityResult
 * rotates, shrinks and Base64-encodes picked images, which wait in bitmap_0_get and bitmap_1_get
 * until the next Update().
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
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Profile extends AppCompatActivity {

    CircleImageView profile;
    ImageView ktp;
    EditText nama, email, alamat, notelp, bank, userbank, alias, norekening;
    TextView ubah;
    Button submit;

    /**
     * Filled from the local user row by Load() and Update(); P_userid is sent as the owner id in
     * both requests.
     */
    String P_name, P_userid;
    ProgressDialog pDialog;
    Cursor cek_login_state;

    Volley_Adapter mVolleyService;
    private String TAG = "R_PROFILE_LOAD";
    /**
     * Serves both as the request tag and as the key of the cached response in the local response
     * table, so the cache lookup and the reply handler use the same string.
     */
    private String TAG_REQUEST = "R_PROFILE_LOAD";
    private String TAG_REQUEST2 = "R_UPDATE_PROFILE";

    Volley_Result mResultCallback = null;

    /**
     * Password typed into the confirmation dialog; it is set just before Update() runs and sent
     * under get_password.
     */
    String get_password;

    /**
     * Request codes that route picker results in onActivityResult: 111 for the round profile
     * picture, 2 for the ktp picture.
     */
    int PICK_IMAGE_REQUEST = 111;
    int PICK_IMAGE_REQUEST2 = 2;

    /**
     * Full-size bitmap from MediaStore; it is the source image whenever a rotation is applied.
     */
    Bitmap bitmap_logo;

    /**
     * Base64 PNG strings of the last picked profile and ktp images; each stays null until a
     * picture is chosen, and Update() leaves out the matching key while it is null.
     */
    String bitmap_0_get, bitmap_1_get;

    DBAdapter db = new DBAdapter(this);

    /**
     * Latest information dialog opened by dialogsuccess; dialog_postive dismisses this one.
     */
    Dialog settingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profile = (CircleImageView)findViewById(R.id.profile);
        ktp = (ImageView)findViewById(R.id.ktp);
        nama = (EditText)findViewById(R.id.nama);
        email = (EditText)findViewById(R.id.email);
        alamat = (EditText)findViewById(R.id.alamat);
        notelp = (EditText)findViewById(R.id.notelp);
        bank = (EditText)findViewById(R.id.bank);
        userbank = (EditText)findViewById(R.id.userbank);
        alias = (EditText)findViewById(R.id.alias);
        norekening = (EditText)findViewById(R.id.norekening);
        ubah = (TextView) findViewById(R.id.ubah);

        ubah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent p = new Intent(Profile.this,GantiPassword.class);
                startActivity(p);
            }
        });

        Button Update = (Button)findViewById(R.id.update);
        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Password confirmation dialog; Update() is only reached from its submit button,
                // so the typed password travels with every profile change.
                final Dialog settingsDialog1 = new Dialog(Profile.this);
                settingsDialog1.setCanceledOnTouchOutside(false);
                settingsDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog1.setContentView(getLayoutInflater().inflate(R.layout.dialog_password, null));
                settingsDialog1.show();
                settingsDialog1.setCancelable(true);
                settingsDialog1.setCanceledOnTouchOutside(false);

                final EditText password = (EditText) settingsDialog1.findViewById(R.id.password);

                Button submit = (Button)settingsDialog1.findViewById(R.id.submit);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password is stored first because Update() reads get_password while
                        // building the request body.
                        get_password = password.getText().toString();
                        Update();
                        settingsDialog1.dismiss();
                    }


                });
            }
        });


        ktp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without read permission only the permission request (code 1) is made; the picker
                // opens on a later tap, once permission is held.
                if (ActivityCompat.checkSelfPermission(Profile.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // The result comes back to onActivityResult with PICK_IMAGE_REQUEST2, which
                    // encodes the image into bitmap_1_get.
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST2);
                }

            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ActivityCompat.checkSelfPermission(Profile.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // The result comes back with PICK_IMAGE_REQUEST, which encodes the image into
                    // bitmap_0_get for the profile picture.
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
                }

            }
        });


        // The form is filled right after the listeners are set, so the screen opens with cached or
        // server data.
        Load();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads the local user row, shows any cached profile at once, then requests a fresh copy under
     * the same tag.
     */
    public void Load() {
        showpDialog();

        db.open();

        // Only row 1 of the user table is read; column 0 gives the id and column 2 the name. If
        // the row is absent, P_userid keeps its earlier value or stays null.
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();

        // The callback is rebuilt before each adapter, because the adapter takes it at
        // construction.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);

        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        // A response cached by an earlier successful load is handed to volley_DB under the same
        // tag, so the form can be filled before the network reply arrives.
        if(cek_response.moveToFirst()){
            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB", response_db);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://rental.carsapi.example/api/owner-profile");
        }
        cek_response.close();
        db.close();

        Map<String, String> data = new HashMap<String, String>();
        data.put("id_cars_owner", P_userid);

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental.carsapi.example/api/owner-profile");


    }

    /**
     * Collects every form field, re-reads the user id and posts them under TAG_REQUEST2; picked
     * images join the body only when their encoded strings exist.
     */
    public void Update() {
        showpDialog();

        String param_nama = nama.getText().toString();
        String param_email = email.getText().toString();
        String param_notelp = notelp.getText().toString();
        String param_alamat = alamat.getText().toString();
        String param_norekening = norekening.getText().toString();
        String param_userbank = userbank.getText().toString();
        String param_alias = alias.getText().toString();
        String param_bank = bank.getText().toString();

        Log.w("nama", param_nama);
        Log.w("email", param_email);
        Log.w("notelp", param_notelp);
        Log.w("alamat", param_alamat);
        Log.w("norekening", param_norekening);
        Log.w("userbank", param_userbank);
        Log.w("bank", param_bank);
        Log.w("alias", param_alias);

        db.open();

        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, this);

        Map<String, String> data = new HashMap<String, String>();
        // The owner id goes out under id_sales here, while Load() sends it under id_cars_owner.
        data.put("id_sales", P_userid);
        data.put("nama", param_nama);
        data.put("email", param_email);
        data.put("notelp", param_notelp);
        data.put("alamat", param_alamat);
        data.put("norekening", param_norekening);
        data.put("userbank", param_userbank);
        data.put("bank", param_bank);
        data.put("alias", param_alias);
        data.put("get_password", get_password);
        // Image keys are added only for non-null strings; for example, choosing only a ktp picture
        // sends photoktp and no photo key.
        if (bitmap_0_get != null){
            data.put("photo", bitmap_0_get);
        }
        if (bitmap_1_get != null){
            data.put("photoktp", bitmap_1_get);
        }

        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST2, jsonPost, "https://carsapi.example/app/API_CARS/account/profile_update.php");


    }

    /**
     * One handler serves both tags; the tag decides whether a reply fills the form or reports a
     * saved update.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG, requestType + response);
                try {
                    // A TAG_REQUEST reply must carry all ten keys; getString throws JSONException
                    // on any missing key, which skips the form fill and the cache write below.
                    if (requestType.equals(TAG_REQUEST)) {
                        JSONObject json = new JSONObject(response);

                        String namap = json.getString("nama");
                        String emailp = json.getString("email");
                        String notelpp = json.getString("notelp");
                        String alamatp = json.getString("alamat");
                        String aliasp = json.getString("alias");
                        String bankp = json.getString("bank");
                        String userbankp = json.getString("userbank");
                        String norekeningp = json.getString("norekening");
                        String photop = json.getString("photo");
                        String photoktpp = json.getString("photoktp");

                        nama.setText(namap);
                        email.setText(emailp);
                        notelp.setText(notelpp);
                        alamat.setText(alamatp);
                        bank.setText(bankp);
                        userbank.setText(userbankp);
                        alias.setText(aliasp);
                        norekening.setText(norekeningp);

                        // The image loads are wrapped so that an exception here does not stop the
                        // dialog dismissal and caching that follow.
                        try{
                            // Glide loads the ktp URL into a SimpleTarget that sets the drawable
                            // itself; the dummy_ktp error drawable is passed to onLoadFailed,
                            // which leaves the view unchanged.
                            Glide.with(Profile.this).load(photoktpp).centerCrop().error(getResources().getDrawable(R.drawable.dummy_ktp)).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    ktp.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                }
                            });
                            // Same pattern for the round profile picture, with dummy_profile2 as
                            // the error drawable.
                            Glide.with(Profile.this).load(photop).centerCrop().error(getResources().getDrawable(R.drawable.dummy_profile2)).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    profile.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                }
                            });
                        }catch (Exception e){

                        }


                        hidepDialog();

                        // Caches the raw response under TAG_REQUEST, updating the row in place
                        // when one exists and inserting otherwise; the next Load() reads it back
                        // through selectresponse.
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);
                        if (cek_response.moveToFirst()) {
                            Log.w("DB_STATE UPDATE", TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);

                        }else {

                            Log.w("DB_STATE INSERT", TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);

                        }
                        cek_response.close();

                        Log.w("TYPE_SUCCESS", TAG_REQUEST);

                    }

                    // After a successful update the form is reloaded from the server so it shows
                    // what was stored; Load() opens a new progress dialog after this one has been
                    // hidden.
                    if (requestType.equals(TAG_REQUEST2)) {

                        hidepDialog();
                        // The string "null", not a null reference, hides the negative button.
                        dialogsuccess(message, "Close", "null", "0");
                        Load();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A 204 for either tag shows the server message in the information dialog and leaves
            // the form untouched.
            @Override
            public void notify204(String requestType, String response, String message) {

                hidepDialog();

                dialogsuccess(message, "Close", "null", "0");


            }

            // Any failure of either request ends in the same fixed dialog text.
            @Override
            public void notifyError(String requestType, VolleyError error) {

                hidepDialog();

                dialogsuccess("Tidak Dapat Terhubung Dengan Server ..", "Close", "null", "0");

                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON postThat didn't work!");

            }
        };
    }

    /**
     * Creates a new dialog on every call and keeps only the latest in pDialog; hidepDialog
     * dismisses just that one.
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

    /**
     * Shows a non-cancelable information dialog with the given message and button labels; passing
     * the string "null" as negative hides that button. code is forwarded to the button handlers,
     * and any exception while building the dialog is swallowed so the caller carries on.
     */
    public void dialogsuccess(String message, String positive, String negative, final String code){
        try {
            settingsDialog = new Dialog(Profile.this);
            settingsDialog.setCanceledOnTouchOutside(false);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_informasi, null));
            settingsDialog.show();
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);

            TextView textView = (TextView) settingsDialog.findViewById(R.id.main_content);
            TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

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

        } catch (Exception e) {
        }
    }

    /**
     * Both branches dismiss settingsDialog, so every code closes the dialog the same way.
     */
    public void dialog_postive(String code){
        if (code.equals("1")){
            settingsDialog.dismiss();
        }else {
            settingsDialog.dismiss();
        }

    }

    public void dialog_negative(String code){

    }

    /**
     * Handles the two picker results. Each needs RESULT_OK and a non-null Uri, then loads,
     * rotates, shrinks, PNG-encodes and Base64-encodes the image, shows the thumbnail and keeps
     * the string for Update().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                //Load image from photo gallery
                bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                //Check the photo orientation
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                // managedQuery ties the cursor to the activity lifecycle, so it is not closed
                // here.
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                // -1 marks an unknown orientation; it matches no case below, so the stream-decoded
                // bitmap is kept unrotated.
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }

                Bitmap bitmapfixrotate = null;
                // The image is decoded a second time from a fresh stream; this copy is used when
                // no rotation applies.
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                //Fix the rotate photo orientation
                if (orientation != 0) {
                    // Rotation works from bitmap_logo, the MediaStore copy. For example,
                    // orientation 90 replaces the stream image with bitmap_logo turned 90 degrees,
                    // while any value other than 90, 180 or 270 keeps the stream image.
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
                }

                // extractThumbnail scales and center-crops the image to 400x400 for the round
                // profile view.
                final Bitmap cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 400, 400);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the encoder ignores the quality value 50.
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                final byte[] byteArray = baos.toByteArray();

                // Base64.DEFAULT inserts line breaks into the output; the string is held until the
                // next Update() sends it as photo.
                bitmap_0_get = Base64.encodeToString(byteArray, Base64.DEFAULT);

                profile.setImageBitmap(cameraBmp);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                //Load image from photo gallery
                bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                //Check the photo orientation
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }

                Bitmap bitmapfixrotate = null;
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                //Fix the rotate photo orientation
                if (orientation != 0) {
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
                }

                // The ktp image is cut to a wide 700x400 frame before the same PNG and Base64
                // steps; its string goes out as photoktp.
                final Bitmap cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 700, 400);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                final byte[] byteArray = baos.toByteArray();

                bitmap_1_get = Base64.encodeToString(byteArray, Base64.DEFAULT);

                ktp.setImageBitmap(cameraBmp);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

/*
 * Runs the form for adding a new rental car or editing an existing one, chosen by the "id_mobil"
 * extra: an empty string means a new car, any other value makes Loaddata fill the form first from
 * a cached response and then from the server. Tapping a field opens a picker activity or the place
 * picker under its own request code. onActivityResult copies the picker's IDs and labels into the
 * shared *_result fields, and turns each chosen photo into a Base64 PNG kept in bitmap_N_get. The
 * save button checks the fields for a new car only, then Simpan or Update posts one JSON object
 * built from those fields, the device details and the stored user id. A single pDialog field is
 * shared by every step: showpDialog replaces it, and each callback path calls hidepDialog.
 */
package valtevik.remocars.Home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;
import valtevik.remocars.Util.Volley2.Volley_Adapter2;
import valtevik.remocars.Util.Volley2.Volley_Result2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Request codes used with startActivityForResult: 1, 2, 3, 4 and 8 are photo slots, 5, 6 and 7 are
 * the type, year and transmission pickers, RESULT_MODEL_SEWA is the rental-model picker and
 * RESULT_LOKASI_SEWA is the place picker.
 */
public class AddCar extends AppCompatActivity {

    /**
     * Built while the fields initialise, with the activity as its context; Loaddata, Simpan and
     * Update each wrap their use of it in an open() and close() pair.
     */
    DBAdapter db = new DBAdapter(this);

    Button simpan;
    /**
     * Set by Simpan and Update from column 0 of selectUser(1) when that query returns a row;
     * otherwise it keeps its earlier value, which is null on the first save, and that value goes
     * out as "user_id".
     */
    String P_userid;

    /**
     * Hold the values that are actually sent, as opposed to the labels shown in the EditTexts; the
     * save check tests id_model_result, tahun_result and id_transmisi_result for null. placename,
     * latitude, longitude and address are set only when the place picker returns RESULT_OK, so
     * they stay null in the payload until a place is picked on this screen.
     */
    String id_model_result,type_result,tahun_result,id_transmisi_result,transmisi_result, placename,latitude,longitude,address;
    EditText ETtype,ETtahun,ETtransmisi,ETplat1,ETplat2,ETplat3,ETketerangan,ETmodelsewa,ETlokasi;

    //carpic
    RelativeLayout    click1,click2,click3,click4,click5;
    /**
     * Each frame is the empty-slot placeholder for one photo; once a picture is set, the frame is
     * hidden and the matching ImageView is shown.
     */
    LinearLayout  framemobil1,framemobil2,framemobil3,framestnk,framesurat;
    /**
     * Slot pairing: mobil1, mobil2 and mobil3 go with codes 1 to 3 and bitmap_1_get to
     * bitmap_3_get, stnk with code 4 and bitmap_4_get, and surat with code 8 and bitmap_5_get.
     */
    ImageView mobil1,mobil2,mobil3,stnk,surat;
    /**
     * ts is taken once in onCreate as whole seconds, so every save made from one visit to this
     * screen sends the same "timestamp".
     */
    String ts,id_mobil,typemobil,tahunmobil,transmisimobil;

    /**
     * Base64 PNG text for each photo slot, null until the user picks an image in this session;
     * only slots 1 and 2 are required when adding a car.
     */
    String bitmap_1_get,bitmap_2_get,bitmap_3_get,bitmap_4_get,bitmap_5_get;

    /**
     * Refers only to the dialog most recently made by showpDialog; hidepDialog dismisses that one.
     */
    ProgressDialog pDialog;
    /**
     * Built in onCreate as TAG_REQUEST_PARRENT plus the car id, so id "42" gives "SIMPAN_MOBIL42";
     * it is both the cache key passed to selectresponse and the tag that the load callbacks match
     * against.
     */
    private String TAG_REQUEST2;
    String id_model_sewa_result,model_sewa_result;
    /**
     * Tag for the save and update requests; initVolleyCallback reacts to a 200 response only when
     * the returned requestType equals this value.
     */
    private String TAG_REQUEST = "SIMPAN_MOBIL";
    private String TAG_REQUEST_PARRENT = "SIMPAN_MOBIL";

    Volley_Adapter mVolleyService;
    Volley_Result mResultCallback = null;
    /**
     * These two codes must stay clear of the literal codes 1 to 8 used elsewhere, because
     * onActivityResult tells results apart only by requestCode.
     */
    int RESULT_MODEL_SEWA = 111;
    int RESULT_LOKASI_SEWA = 222;

    //load
    Volley_Adapter2 mVolleyService2;
    Volley_Result2 mResultCallback2 = null;
    /**
     * Inflates the layout, reads the car id, finds the views, wires every listener and then starts
     * loading the existing car when there is one, so all views are found before Loaddata's
     * callbacks can write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null here because the toolbar was installed on the line
        // above; the back arrow simply finishes, throwing away unsaved input.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCar.this.finish();
            }
        });

        // Integer division drops the milliseconds, so 5,999 ms becomes 5 and ts becomes "5".
        Long tsLong = System.currentTimeMillis() / 1000;
        ts = tsLong.toString();

        // The starting Intent must carry extras with an "id_mobil" string, using "" for a new car,
        // because the value is dereferenced at once and again in the equals checks in onCreate and
        // in the save listener.
        id_mobil = (getIntent().getExtras().getString("id_mobil"));
        TAG_REQUEST2 = TAG_REQUEST_PARRENT+id_mobil;

        ETtype = (EditText) findViewById(R.id.ETtype);
        ETtahun = (EditText) findViewById(R.id.ETtahun);
        ETtransmisi = (EditText) findViewById(R.id.ETtransmisi);
        ETplat1 = (EditText) findViewById(R.id.ETplat1);
        ETplat2 = (EditText) findViewById(R.id.ETplat2);
        ETplat3 = (EditText) findViewById(R.id.ETplat3);
        ETmodelsewa = (EditText) findViewById(R.id.ETmodelsewa);
        ETketerangan = (EditText) findViewById(R.id.ETketerangan);

        //frame
        framemobil1 = (LinearLayout) findViewById(R.id.framemobil1);
        framemobil2 = (LinearLayout) findViewById(R.id.framemobil2);
        framemobil3 = (LinearLayout) findViewById(R.id.framemobil3);
        framestnk = (LinearLayout) findViewById(R.id.framestnk);
        framesurat = (LinearLayout) findViewById(R.id.framesurat);

        click1 =(RelativeLayout) findViewById(R.id.click1);
        click2 =(RelativeLayout) findViewById(R.id.click2);
        click3 =(RelativeLayout) findViewById(R.id.click3);
        click4 =(RelativeLayout) findViewById(R.id.click4);
        click5 =(RelativeLayout) findViewById(R.id.click5);

        mobil1 = (ImageView) findViewById(R.id.mobil1);
        mobil2 = (ImageView) findViewById(R.id.mobil2);
        mobil3 = (ImageView) findViewById(R.id.mobil3);
        stnk = (ImageView) findViewById(R.id.stnk);
        surat = (ImageView) findViewById(R.id.surat);


        ETlokasi = (EditText) findViewById(R.id.ETlokasi);
        // Opens the place picker with RESULT_LOKASI_SEWA; onActivityResult closes the dialog on
        // both the OK and the non-OK result.
        ETlokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog is shown before the place picker opens. onActivityResult dismisses it
                // when the picker returns.
                showpDialog();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(AddCar.this), RESULT_LOKASI_SEWA);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends the rental-model choice back under RESULT_MODEL_SEWA; the extras "id_model_sewa"
        // and "model_sewa" are read in onActivityResult.
        ETmodelsewa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(AddCar.this, LoadModelSewa.class);
                startActivityForResult(panggil_class, RESULT_MODEL_SEWA);
            }
        });

        // Code 5: the picker must return "id_model" and "type".
        ETtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(AddCar.this, LoadTypeCar.class);
                startActivityForResult(panggil_class, 5);
            }
        });
        // Code 6: the picker must return "tahun", which is used both as the sent value and as the
        // shown text.
        ETtahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(AddCar.this, LoadTahun.class);
                startActivityForResult(panggil_class, 6);
            }
        });
        // Code 7: the picker must return "id_transmisi" and "transmisi".
        ETtransmisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(AddCar.this, LoadTransimisi.class);
                startActivityForResult(panggil_class, 7);
            }
        });

        simpan = (Button) findViewById(R.id.simpan);

        // Only a non-empty id triggers Loaddata, so a new car starts with every field empty and
        // every *_result value null.
        id_mobil = (getIntent().getExtras().getString("id_mobil"));
        if (!id_mobil.equals("")) {
            Loaddata();
        }

        //gambar
        click1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(
                        AddCar.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions(
                            AddCar.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
                }
            }
        });

        // Same flow as slot 1, with result code 2 for mobil2.
        click2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(
                        AddCar.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions(
                            AddCar.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
                }
            }
        });

        // Same flow, with result code 3 for mobil3.
        click3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(
                        AddCar.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions(
                            AddCar.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 3);
                }
            }
        });

        // Same flow, with result code 4 for the stnk image.
        click4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(
                        AddCar.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions(
                            AddCar.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 4);
                }
            }
        });

        // Same flow for the surat image, but with code 8, because 5, 6 and 7 already belong to the
        // type, year and transmission pickers in onActivityResult.
        click5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(
                        AddCar.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions(
                            AddCar.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 8);
                }
            }
        });

        // When editing, all checks are skipped and Update runs at once. For a new car the checks
        // run in order and stop at the first one that fails: photo 1, photo 2, type, year,
        // transmission, the three plate parts, then the description. For example, with both photos
        // and a type chosen but no year, ETtahun gets the error and focus, and nothing is sent.
        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String plat1 = ETplat1.getText().toString();
                String plat2 = ETplat2.getText().toString();
                String plat3 = ETplat3.getText().toString();
                String keterangan= ETketerangan.getText().toString();
                if (!id_mobil.equals("")) {
                    Update();
                }
                else if (bitmap_1_get == null)
                {
                    Toast.makeText(AddCar.this, "Foto Harus Dilengkapi", Toast.LENGTH_LONG).show();
                }
                else if (bitmap_2_get == null)
                {
                    Toast.makeText(AddCar.this, "Foto Harus Dilengkapi", Toast.LENGTH_LONG).show();
                }
                else if (id_model_result == null)
                {
                    ETtype.setError("Field masih kosong !");
                    ETtype.setFocusableInTouchMode(true);
                    ETtype.requestFocus();
                }
                else if (tahun_result == null)
                {
                    ETtahun.setError("Field masih kosong !");
                    ETtahun.setFocusableInTouchMode(true);
                    ETtahun.requestFocus();
                }
                else if (id_transmisi_result == null)
                {
                    ETtransmisi.setError("Field masih kosong !");
                    ETtransmisi.setFocusableInTouchMode(true);
                    ETtransmisi.requestFocus();
                }
                else if (plat1.equals("")) {
                    ETplat1.setError("Field masih kosong !");
                    ETplat1.setFocusableInTouchMode(true);
                    ETplat1.requestFocus();
                }
                else if (plat2.equals("")) {
                    ETplat2.setError("Field masih kosong !");
                    ETplat2.setFocusableInTouchMode(true);
                    ETplat2.requestFocus();
                }
                else if (plat3.equals("")) {
                    ETplat3.setError("Field masih kosong !");
                    ETplat3.setFocusableInTouchMode(true);
                    ETplat3.requestFocus();
                }
                else if (keterangan.equals("")) {
                    ETketerangan.setError("Field masih kosong !");
                    ETketerangan.setFocusableInTouchMode(true);
                    ETketerangan.requestFocus();
                }
                else {
                    Simpan();
                }
            }
        });

    }

    /**
     * Shows the dialog, then sets up the callback before the adapter, because Volley_Adapter2
     * receives mResultCallback2 when it is built. When selectresponse finds a row under
     * TAG_REQUEST2, its first column is handed to volley_DB so the form can be filled from that
     * earlier response before the new request is sent.
     */
    private void Loaddata(){
        showpDialog();
        db.open();
        initVolleyCallback2();
        mVolleyService2 = new Volley_Adapter2(mResultCallback2, AddCar.this);

        // show the cached response first, then refresh from the server
        Cursor cek_response = db.selectresponse(TAG_REQUEST2);
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            mVolleyService2.volley_DB(TAG_REQUEST2, response_db, "https://carrental.example/app/API_CARS/mobil/edit_mobil.php");
        }
        // The cursor is closed whether or not a row was found.
        cek_response.close();

        // For id "42" the body is {"id_mobil":"42"}; it is sent under TAG_REQUEST2, so
        // initVolleyCallback2 can recognise the reply.
        Map<String, String> data = new HashMap<>();
        data.put("id_mobil", id_mobil);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService2.volley_send(TAG_REQUEST2, jsonPost, "https://carrental.example/app/API_CARS/mobil/edit_mobil.php");
        db.close();
    }

    /**
     * Every branch is a separate if on requestCode, so exactly one branch matches a given result.
     * For photo codes the branches also require RESULT_OK and a data URI; if the user cancels,
     * nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri filePath = data.getData();

            try {
                // The full-size bitmap is kept only as the source for the rotation cases below.
                Bitmap bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                // Reads the MediaStore ORIENTATION column for the URI; orientation stays -1 when
                // the query returns no row.
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                // The decoded stream is the default image used when no rotation applies, that is
                // for an orientation of 0, -1 or any value other than 90, 180 or 270.
                Bitmap bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                Bitmap cameraBmp;
                // For 90, 180 or 270 degrees, the full-size bitmap is rotated by that angle so the
                // thumbnail comes out upright.
                switch (orientation) {
                    case 90: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                        break;
                    }
                    case 180: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                        break;
                    }
                    case 270: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                        break;
                    }
                }

                // extractThumbnail scales the picture until it covers 800x500 and then crops the
                // centre, so a 4000x3000 photo is scaled to about 800x600 and loses roughly 50
                // pixels at the top and at the bottom.
                cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 800, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 50; the size of the
                // Base64 text depends only on the 800x500 pixels.
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                // Base64.DEFAULT adds line breaks into the text, and they are part of what is sent
                // as "gambar1".
                bitmap_1_get = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                mobil1.setImageBitmap(cameraBmp);
                framemobil1.setVisibility(View.GONE);
                mobil1.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Same pipeline for slot 2, filling bitmap_2_get and mobil2.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri filePath = data.getData();

            try {
                Bitmap bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                Bitmap bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                Bitmap cameraBmp;
                switch (orientation) {
                    case 90: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                        break;
                    }
                    case 180: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                        break;
                    }
                    case 270: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                        break;
                    }
                }

                cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 800, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                bitmap_2_get = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                mobil2.setImageBitmap(cameraBmp);
                framemobil2.setVisibility(View.GONE);
                mobil2.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Same pipeline for slot 3, filling bitmap_3_get and mobil3.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri filePath = data.getData();

            try {
                Bitmap bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                Bitmap bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                Bitmap cameraBmp;
                switch (orientation) {
                    case 90: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                        break;
                    }
                    case 180: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                        break;
                    }
                    case 270: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                        break;
                    }
                }

                cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 800, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                bitmap_3_get = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                mobil3.setImageBitmap(cameraBmp);
                framemobil3.setVisibility(View.GONE);
                mobil3.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Same pipeline for code 4, filling bitmap_4_get and the stnk image.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri filePath = data.getData();

            try {
                Bitmap bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                Bitmap bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                Bitmap cameraBmp;
                switch (orientation) {
                    case 90: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                        break;
                    }
                    case 180: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                        break;
                    }
                    case 270: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                        break;
                    }
                }

                cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 800, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                bitmap_4_get = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                stnk.setImageBitmap(cameraBmp);
                framestnk.setVisibility(View.GONE);
                stnk.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Code 8 fills the fifth slot, bitmap_5_get and surat.
        if (requestCode == 8 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri filePath = data.getData();

            try {
                Bitmap bitmap_logo = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = managedQuery(filePath, orientationColumn, null, null, null);
                int orientation = -1;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                Bitmap bitmapfixrotate = BitmapFactory.decodeStream(imageStream);
                Bitmap cameraBmp;
                switch (orientation) {
                    case 90: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 90);
                        break;
                    }
                    case 180: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 180);
                        break;
                    }
                    case 270: {
                        bitmapfixrotate = TransformationUtils.rotateImage(bitmap_logo, 270);
                        break;
                    }
                }

                cameraBmp = ThumbnailUtils.extractThumbnail(bitmapfixrotate, 800, 500);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cameraBmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
                bitmap_5_get = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                surat.setImageBitmap(cameraBmp);
                framesurat.setVisibility(View.GONE);
                surat.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // data is used without a null check; this relies on the picker always returning an Intent
        // whenever it reports RESULT_OK.
        if (requestCode == 5 && resultCode == RESULT_OK) {

            id_model_result  = data.getStringExtra("id_model");
            type_result  = data.getStringExtra("type");
            ETtype.setText(type_result);

        }
        // id_model_sewa_result is what goes out as "model_iklan"; the text field shows only the
        // label.
        if (requestCode == RESULT_MODEL_SEWA && resultCode == RESULT_OK) {

            id_model_sewa_result  = data.getStringExtra("id_model_sewa");
            model_sewa_result = data.getStringExtra("model_sewa");
            ETmodelsewa.setText(model_sewa_result);

        }
        if (requestCode == 6 && resultCode == RESULT_OK) {

            tahun_result  = data.getStringExtra("tahun");
            ETtahun.setText(tahun_result);

        }
        if (requestCode == 7 && resultCode == RESULT_OK) {

            id_transmisi_result  = data.getStringExtra("id_transmisi");
            transmisi_result  = data.getStringExtra("transmisi");
            ETtransmisi.setText(transmisi_result);

        }
        // A picker left without a place only closes the dialog opened by the location field.
        if (requestCode == RESULT_LOKASI_SEWA && resultCode != RESULT_OK) {
            hidepDialog();
        }
        // Latitude and longitude are turned into decimal strings, so -6.2 becomes "-6.2", and
        // placename and address go through "%s", so a null name becomes the text "null". Only the
        // address is shown in ETlokasi.
        if (requestCode == RESULT_LOKASI_SEWA && resultCode == RESULT_OK) {

            Place place = PlacePicker.getPlace(data, this);
            StringBuilder stBuilder = new StringBuilder();
            placename = String.format("%s", place.getName());
            latitude = String.valueOf(place.getLatLng().latitude);
            longitude = String.valueOf(place.getLatLng().longitude);
            address = String.format("%s", place.getAddress());
            String param_lat = latitude;
            String param_log = longitude;
            stBuilder.append("Name: ");
            stBuilder.append(placename);
            stBuilder.append("\n");
            stBuilder.append("Latitude: ");
            stBuilder.append(latitude);
            stBuilder.append("\n");
            stBuilder.append("Logitude: ");
            stBuilder.append(longitude);
            stBuilder.append("\n");
            stBuilder.append("Address: ");
            stBuilder.append(address);
            Log.e("LAT", param_lat);
            Log.e("LOG", param_log);
            // The dialog opened by the location field is dismissed here on RESULT_OK.
            hidepDialog();
            ETlokasi.setText(address);

        }
    }


    /**
     * Builds the add-car payload and posts it under TAG_REQUEST. It needs the checks in the save
     * listener to have passed, since the type, year, transmission and the first two photos are
     * sent as they stand.
     */
    public void Simpan() {
        showpDialog();

        Map<String, String> data = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The version name and code are written here as constants and are not read from the
        // package.
        String versionName = "V1.2.6";
        int versionCodeint = 8;
        String versionCode = String.valueOf(versionCodeint);
        // The push token comes from the "ah_firebase" preferences under "regId"; when none is
        // stored it is null and goes out as "token_firebase".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        data.put("manufacturer",manufacturer);
        data.put("model",model);
        data.put("serial",serial);
        data.put("deviceId", deviceId);
        data.put("versionName", versionName);
        data.put("versionCode", versionCode);
        data.put("token_firebase", regId);
        data.put("timestamp",ts);

        String keterangan = ETketerangan.getText().toString();
        String plat1 = ETplat1.getText().toString();
        String plat2 = ETplat2.getText().toString();
        String plat3 = ETplat3.getText().toString();

        // The first cursor only tests whether user row 1 exists; the id is then read from a second
        // query on the same row.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if(cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        db.close();

        // Photo slots 3 to 5 may still be null here, because the new-car check requires only the
        // first two.
        data.put("gambar1",bitmap_1_get);
        data.put("gambar2",bitmap_2_get);
        data.put("gambar3",bitmap_3_get);
        data.put("gambar4",bitmap_4_get);
        data.put("gambar5",bitmap_5_get);
        data.put("plat1",plat1);
        data.put("plat2",plat2);
        data.put("plat3",plat3);
        data.put("id_model",id_model_result);
        data.put("id_transmisi",id_transmisi_result);
        data.put("tahun",tahun_result);
        data.put("keterangan",keterangan);
        data.put("user_id",P_userid);


        // These four fields come only from the place picker; they are null when no place was
        // picked.
        data.put("address",address);
        data.put("latitude",latitude);
        data.put("longitude",longitude);
        data.put("placename",placename);
        data.put("model_iklan",id_model_sewa_result);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        // The callback must exist before the Volley_Adapter is built, because the adapter receives
        // mResultCallback when it is constructed.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, AddCar.this);

        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental.carrental.example/api/cars-add_mobil");

    }

    /**
     * Sends the same fields as Simpan plus "id_mobil", to the update endpoint, with no field
     * checks. Loaddata draws the stored photos into the ImageViews through Glide but never fills
     * bitmap_N_get, so each "gambarN" is null unless that slot was picked again on this visit.
     */
    public void Update() {
        showpDialog();

        Map<String, String> data = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionName = "V1.2.6";
        int versionCodeint = 8;
        String versionCode = String.valueOf(versionCodeint);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        data.put("manufacturer",manufacturer);
        data.put("model",model);
        data.put("serial",serial);
        data.put("deviceId", deviceId);
        data.put("versionName", versionName);
        data.put("versionCode", versionCode);
        data.put("token_firebase", regId);
        data.put("timestamp",ts);

        String keterangan = ETketerangan.getText().toString();
        String plat1 = ETplat1.getText().toString();
        String plat2 = ETplat2.getText().toString();
        String plat3 = ETplat3.getText().toString();

        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if(cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        db.close();

        data.put("gambar1",bitmap_1_get);
        data.put("gambar2",bitmap_2_get);
        data.put("gambar3",bitmap_3_get);
        data.put("gambar4",bitmap_4_get);
        data.put("gambar5",bitmap_5_get);
        data.put("plat1",plat1);
        data.put("plat2",plat2);
        data.put("plat3",plat3);
        data.put("id_model",id_model_result);
        data.put("id_transmisi",id_transmisi_result);
        data.put("tahun",tahun_result);
        data.put("keterangan",keterangan);
        data.put("user_id",P_userid);
        // This is the only key Update sends that Simpan does not.
        data.put("id_mobil",id_mobil);

        // Loaddata puts the stored address only into ETlokasi's text, so these stay null on an
        // edit unless a new place is picked.
        data.put("address",address);
        data.put("latitude",latitude);
        data.put("longitude",longitude);
        data.put("placename",placename);
        data.put("model_iklan",id_model_sewa_result);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, AddCar.this);

        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://rental.carrental.example/api/cars-update_mobil");

    }


    /**
     * Handles load replies for TAG_REQUEST2. A 200 reply is first stored with HANDLER_INSERT_DB
     * under the same key that Loaddata reads, then parsed to fill the text fields, the photos and
     * the id fields that Update sends back. getString throws on any missing key, so a reply
     * without one of the expected fields jumps to the catch before any view is changed.
     */
    void initVolleyCallback2(){
        mResultCallback2 = new Volley_Result2() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                Log.d(TAG_REQUEST2, requestType + response);
                try {
                    if (requestType.equals(TAG_REQUEST2)) {
                        mVolleyService2.HANDLER_INSERT_DB(TAG_REQUEST2, response);
                        JSONObject json = new JSONObject(response);

                        String foto1 = json.getString("foto1");
                        String foto2 = json.getString("foto2");
                        String foto3 = json.getString("foto3");
                        String foto4 = json.getString("foto4");
                        String foto5 = json.getString("foto5");
                        String type = json.getString("type");
                        String tahun = json.getString("tahun");
                        String plat1 = json.getString("plat1");
                        String plat2 = json.getString("plat2");
                        String plat3 = json.getString("plat3");
                        String transmisi = json.getString("transmisi");
                        String keterangan = json.getString("keterangan");

                        String model_iklan = json.getString("model_iklan");
                        String alamat = json.getString("alamat");

                        // Keeps the stored rental-model id so Update sends it back unchanged
                        // unless the picker replaces it.
                        id_model_sewa_result = model_iklan;

                        // Only "1", "2" and "3" have labels; any other value leaves ETmodelsewa
                        // unchanged while its id is still kept above.
                        if (model_iklan.equals("1"))
                            ETmodelsewa.setText("Dengan Driver");
                        else if (model_iklan.equals("2"))
                            ETmodelsewa.setText("Lepas Kunci");
                        else if (model_iklan.equals("3"))
                            ETmodelsewa.setText("Dengan Driver Dan Lepas Kunci");

                        ETlokasi.setText(alamat);

                        // These ids come from the reply, not from the visible labels, so saving an
                        // edit without touching the pickers sends the stored ids.
                        id_model_result = json.getString("id_model");
                        id_transmisi_result = json.getString("id_transmisi");
                        tahun_result = json.getString("tahun");

                        // An empty URL leaves the slot's placeholder visible. For any other URL
                        // the frame is hidden at once and the image appears only once Glide
                        // delivers it.
                        if (!foto1.equals("")) {
                            Glide.with(AddCar.this)
                                    .load(foto1)
                                    .centerCrop()
                                    .error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            mobil1.setImageDrawable(resource);
                                            mobil1.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                            // This runs straight after the load is queued, before onResourceReady,
                            // so the placeholder is gone even while the download is still running.
                            framemobil1.setVisibility(View.GONE);
                        }
                        // Same as photo 1, for mobil2 and framemobil2.
                        if (!foto2.equals("")) {
                            Glide.with(AddCar.this)
                                    .load(foto2)
                                    .centerCrop()
                                    .error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            mobil2.setImageDrawable(resource);
                                            mobil2.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                            framemobil2.setVisibility(View.GONE);
                        }
                        // Same as photo 1, for mobil3 and framemobil3.
                        if (!foto3.equals("")) {
                            Glide.with(AddCar.this)
                                    .load(foto3)
                                    .centerCrop()
                                    .error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            mobil3.setImageDrawable(resource);
                                            mobil3.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                            framemobil3.setVisibility(View.GONE);
                        }
                        // Same as photo 1, for the stnk slot.
                        if (!foto4.equals("")) {
                            Glide.with(AddCar.this)
                                    .load(foto4)
                                    .centerCrop()
                                    .error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            stnk.setImageDrawable(resource);
                                            stnk.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                            framestnk.setVisibility(View.GONE);
                        }
                        // Same as photo 1, for the surat slot.
                        if (!foto5.equals("")) {
                            Glide.with(AddCar.this)
                                    .load(foto5)
                                    .centerCrop()
                                    .error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            surat.setImageDrawable(resource);
                                            surat.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                            framesurat.setVisibility(View.GONE);
                        }
                        ETtype.setText(type);
                        ETtahun.setText(tahun);
                        ETplat1.setText(plat1);
                        ETplat2.setText(plat2);
                        ETplat3.setText(plat3);
                        ETtransmisi.setText(transmisi);
                        ETketerangan.setText(keterangan);

                        // The dialog closes only after every field is set and every image load has
                        // been queued.
                        hidepDialog();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // A 204 is also stored and closes the dialog, but leaves the form as it is.
            @Override
            public void notify204(String requestType, String response, String message) {
                if (requestType.equals(TAG_REQUEST2)) {
                    mVolleyService2.HANDLER_INSERT_DB(TAG_REQUEST2, response);
                    hidepDialog();
                }

            }

            // The toast is inside a try so that failing to show it does not propagate; the log
            // lines use TAG_REQUEST as their tag even though this is the load callback.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                try {
                    Toast.makeText(AddCar.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                } catch (Exception e ){

                }
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }


    /**
     * Handles replies to Simpan and Update. A 200 whose tag matches closes the dialog, shows the
     * server's message and finishes the activity, returning to the caller. If the body does not
     * parse as JSON, control goes to the catch before that check, so the dialog stays open and the
     * form stays.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {
            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG_REQUEST, requestType + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (requestType.equals(TAG_REQUEST)) {
                        hidepDialog();
                        Toast.makeText(AddCar.this, message, Toast.LENGTH_SHORT).show();
                        AddCar.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A 204 closes the dialog and shows the server's message but keeps the form open, so
            // the user can change the input and press save again.
            @Override
            public void notify204(String requestType, String response, String message) {
                hidepDialog();
                Toast.makeText(AddCar.this, message, Toast.LENGTH_SHORT).show();
            }

            // A network failure closes the dialog and keeps the form, so nothing entered is lost.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                Toast.makeText(AddCar.this, "Cant Connect To Server", Toast.LENGTH_SHORT).show();
                Log.d(TAG_REQUEST, "Volley requester " + requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Makes a new dialog on each call and replaces the one held in pDialog. The back key can
     * cancel it, but a touch outside cannot.
     */
    public void showpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * The try swallows any exception from dismiss, including the NullPointerException when no
     * dialog has been shown yet.
     */
    public void hidepDialog() {
        try {
            pDialog.dismiss();

        } catch (Exception e) {
        }
    }


    /**
     * CalligraphyContextWrapper wraps the base context here, before onCreate inflates the layout,
     * so that the views are inflated through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

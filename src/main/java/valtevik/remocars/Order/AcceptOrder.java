/*
 * Shows one rental order's details to the owner and lets the owner move the order through its
 * steps. onCreate reads the order id and a state string from the launching intent, starts the
 * detail request through Loaddata, and reveals the status panel that matches the state. Each
 * action button opens a confirmation dialog whose "Ya" button calls one network method; the QR
 * scan first goes through the ScanQR activity and onActivityResult. Every network method installs
 * a fresh mResultCallback before starting its request and shows the progress dialog, and each of
 * that callback's three paths hides the dialog again.
 */
package valtevik.remocars.Order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import valtevik.remocars.R;
import valtevik.remocars.Util.BaseActivity;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptOrder extends BaseActivity {
    /**
     * Profile picture view; only the photo download in Loaddata replaces its image, and only when
     * the download succeeds.
     */
    ImageView dummy_profile2;
    /**
     * Filled by the detail response in Loaddata: the first eleven take their text from JSON keys
     * spelled exactly like the field names, and the last four take theirs from nominal_dp,
     * nama_bank, user_bank and rekening.
     */
    TextView
        TVmerek, TVbiaya, TVkomisi, TVneto, TVpesan, TVpenyewa, TVwaktu, TVwaktu2, TValamat, TVtelp, TVdurasi, TVdp, TVbank, TVpemilik, TVrekening;
    Button BT1, BT2, BTscan, BTkonfirmasi, BTselesai, BTtolak;
    /**
     * id_order is sent with every request. state is assigned only in onCreate and only chooses the
     * visible panel; AcceptDataConfirmation's parameter of the same name shadows it and leaves it
     * unchanged.
     */
    String id_order, state;
    /**
     * Request code for the scanner activity; onActivityResult reacts only when the returned
     * request code equals this value.
     */
    int RESULT_QR = 1;
    /**
     * Clickable row that opens navigation to the pickup coordinate; its listener is attached only
     * after a successful detail response, so before that this class gives it no click handling.
     */
    LinearLayout direct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_order);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown, but the navigation listener below only finishes this activity
        // rather than opening a parent screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TVmerek = (TextView) findViewById(R.id.TVmerek);
        TVwaktu2 = (TextView) findViewById(R.id.TVwaktu2);
        TVwaktu = (TextView) findViewById(R.id.TVwaktu);
        TVdurasi = (TextView) findViewById(R.id.TVdurasi);
        TVpenyewa = (TextView) findViewById(R.id.TVpenyewa);
        TVbiaya = (TextView) findViewById(R.id.TVbiaya);
        TVkomisi = (TextView) findViewById(R.id.TVkomisi);
        TVneto = (TextView) findViewById(R.id.TVneto);
        TValamat = (TextView) findViewById(R.id.TValamat);
        TVpesan = (TextView) findViewById(R.id.TVpesan);
        TVtelp = (TextView) findViewById(R.id.TVtelp);

        dummy_profile2 = (ImageView) findViewById(R.id.photo);

        TVdp = (TextView) findViewById(R.id.TVdp);
        TVbank = (TextView) findViewById(R.id.TVbank);
        TVpemilik = (TextView) findViewById(R.id.TVpemilik);
        TVrekening = (TextView) findViewById(R.id.TVrekening);

        direct = (LinearLayout) findViewById(R.id.direct);
        // Panel references stay local because onCreate is the only place that changes their
        // visibility.
        LinearLayout
            status0 = (LinearLayout) findViewById(R.id.status0),
            status1 = (LinearLayout) findViewById(R.id.status1),
            status2 = (LinearLayout) findViewById(R.id.status2),
            status3 = (LinearLayout) findViewById(R.id.status3),
            status4 = (LinearLayout) findViewById(R.id.status4),
            status2detail = (LinearLayout) findViewById(R.id.status2detail);

        BT1 = (Button) findViewById(R.id.BT1);
        BT2 = (Button) findViewById(R.id.BT2);
        BTtolak = (Button) findViewById(R.id.BTtolak);
        BTselesai = (Button) findViewById(R.id.BTselesai);
        BTkonfirmasi = (Button) findViewById(R.id.BTkonfirmasi);
        BTscan = (Button) findViewById(R.id.BTscan);

        // Both extras are read without null checks, so every caller must put id_order and state
        // into the intent.
        id_order = getIntent().getExtras().getString("id_order");
        state = getIntent().getExtras().getString("state");

        // Loaddata only starts the request; the text views are filled later from its callback,
        // independently of the panel chosen below.
        Loaddata();

        // At most one status panel is made visible, for states "0" to "4"; "2" also shows
        // status2detail, and any other value leaves every panel at its layout visibility.
        if (state.equals("0")) {
            status0.setVisibility(View.VISIBLE);
        } else if (state.equals("1")) {
            status1.setVisibility(View.VISIBLE);
        } else if (state.equals("2")) {
            status2.setVisibility(View.VISIBLE);
            status2detail.setVisibility(View.VISIBLE);
        } else if (state.equals("3")) {
            status3.setVisibility(View.VISIBLE);
        } else if (state.equals("4")) {
            status4.setVisibility(View.VISIBLE);
        }

        // The dialog is not cancelable, so only its two buttons dismiss it; "Ya" calls AcceptData.
        BT1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AcceptOrder.this);
                builder1.setMessage("Ambil Order Sewa ?");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AcceptData();
                            }
                        });
                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // Without camera permission, this click only requests it and does not open the scanner;
        // once the permission is granted, a later click starts ScanQR.
        BTscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(AcceptOrder.this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Permission request code 1 is shared with the location request below. It does
                    // not clash with RESULT_QR, because permission results and activity results
                    // arrive through different callbacks.
                    ActivityCompat.requestPermissions(AcceptOrder.this, new String[] { Manifest.permission.CAMERA }, 1);
                } else {
                    // Started for a result with RESULT_QR, so the scanned code returns through
                    // onActivityResult.
                    Intent panggil_class = new Intent(AcceptOrder.this, ScanQR.class);
                    startActivityForResult(panggil_class, RESULT_QR);
                }
            }
        });

        // Confirming here sends state "3" through AcceptDataConfirmation.
        BTkonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AcceptOrder.this);
                builder1.setMessage("Konfirmasi Pembayaran Uang Muka ?");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AcceptDataConfirmation("3");
                            }
                        });
                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // Uses the same confirmation request as BTkonfirmasi but sends state "1", so the two
        // buttons differ only in that value.
        BTtolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AcceptOrder.this);
                builder1.setMessage("Tolak Konfirmasi Pembayaran Uang Muka ?");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AcceptDataConfirmation("1");
                            }
                        });
                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // "Ya" calls RejectData for the current id_order.
        BT2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AcceptOrder.this);
                builder1.setMessage("Batalkan Order Sewa ?");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RejectData();
                            }
                        });
                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // "Ya" calls Selesaikan, which opens HistoryOrder when the request succeeds.
        BTselesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AcceptOrder.this);
                builder1.setMessage("Selesaikan Perjalanan ?");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Selesaikan();
                            }
                        });
                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code is ignored; only a successful ScanQR result
        // has its "code" extra forwarded to MulaiPerjalanan.
        if (requestCode == RESULT_QR && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            MulaiPerjalanan(code);
        }
    }

    /**
     * Fetches the order detail for id_order and fills the screen. mResultCallback is assigned
     * before VolleyRunner is called, and it replaces whatever callback the previous request left
     * there.
     */
    public void Loaddata() {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                try {
                    // A missing key throws JSONException. The exception skips every later setter,
                    // the direct listener and the photo load, and its text is shown as a toast.
                    JSONObject json = new JSONObject(response);
                    TVmerek.setText(json.getString("TVmerek"));
                    TVwaktu2.setText(json.getString("TVwaktu2"));
                    TVwaktu.setText(json.getString("TVwaktu"));
                    TVdurasi.setText(json.getString("TVdurasi"));
                    TVpenyewa.setText(json.getString("TVpenyewa"));
                    TVbiaya.setText(json.getString("TVbiaya"));
                    TVkomisi.setText(json.getString("TVkomisi"));
                    TVneto.setText(json.getString("TVneto"));
                    TValamat.setText(json.getString("TValamat"));
                    TVpesan.setText(json.getString("TVpesan"));
                    TVtelp.setText(json.getString("TVtelp"));

                    TVdp.setText(json.getString("nominal_dp"));
                    TVbank.setText(json.getString("nama_bank"));
                    TVpemilik.setText(json.getString("user_bank"));
                    TVrekening.setText(json.getString("rekening"));
                    TVrekening.setText(json.getString("rekening"));

                    // Declared final so the click listener below can capture it; the string is
                    // appended unchanged as the destination of the maps query.
                    final String coordinate = json.getString("coordinate_jemput");

                    direct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Location counts as allowed when either fine or coarse permission is
                            // granted. Only when both are missing is fine location requested, and
                            // that click does not open the map.
                            if (ActivityCompat.checkSelfPermission(
                                            AcceptOrder.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                        PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(
                                            AcceptOrder.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(
                                        AcceptOrder.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                            } else {
                                // The source is the device's current location and the destination
                                // is the captured coordinate. ACTION_VIEW lets whichever installed
                                // app handles the link open it.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?saddr=My+Location&daddr=" + coordinate));
                                startActivity(intent);
                            }
                        }
                    });

                    // The inner catch swallows any failure here, including a missing "photo" key,
                    // so a bad photo never reaches the outer toast and the already filled text
                    // stays in place.
                    try {
                        Glide.with(AcceptOrder.this).load(json.getString("photo")).centerCrop().error(
                                getResources().getDrawable(R.drawable.dummy_profile2)).into(new SimpleTarget<GlideDrawable>() {
                            // The failure and start callbacks are empty, so the image view changes
                            // only when a loaded drawable reaches onResourceReady.
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {}

                            @Override
                            public void onLoadStarted(Drawable placeholder) {}

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                                    glideAnimation) {
                                dummy_profile2.setImageDrawable(resource);
                            }
                        });
                    } catch (Exception e) {}
                } catch (JSONException E) {
                    showToast(String.valueOf(E));
                }
                // Sits after the catch, so it runs on both the success path and the JSON-error
                // path.
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        // Shown before the request starts; each of the three callbacks above hides it.
        showProgressDialog();
        // Only id_order is posted, and the map passes through ConvertObject before VolleyRunner
        // sends it.
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        VolleyRunner("URL_DETAIL_ORDER", ConvertObject(data), "https://rental.example/api/owner-detail-order", false);
    }

    /**
     * Takes the order by posting id_order to the accept endpoint.
     */
    public void AcceptData() {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                // On success the message is shown, then Loaddata replaces the callback and starts
                // a new detail request, and then the activity is finished.
                showToast(message);
                Loaddata();
                finish();
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        VolleyRunner("URL_ACCEPT_ORDER", ConvertObject(data), "https://rental.example/api/owner-accept-order", false);
    }

    /**
     * Ends the trip for this order by posting id_order to the finish endpoint.
     */
    public void Selesaikan() {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                showToast(message);
                // On success HistoryOrder opens with the same id_order, and finish() removes this
                // screen, so pressing back from the history does not return here.
                Intent panggil_class = new Intent(AcceptOrder.this, HistoryOrder.class);
                panggil_class.putExtra("id_order", id_order);
                startActivity(panggil_class);
                finish();

                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        VolleyRunner("URL_FINISH_ORDER", ConvertObject(data), "https://rental.example/api/owner-finish-order", false);
    }

    /**
     * The parameter shadows the state field. The value posted is the one passed in ("3" from
     * BTkonfirmasi, "1" from BTtolak), and the field that chose the panel stays as it was.
     */
    public void AcceptDataConfirmation(String state) {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                showToast(message);
                finish();
                Loaddata();
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        data.put("state", state);
        VolleyRunner("URL_CONFIRMATION", ConvertObject(data), "https://rental.example/api/owner-confirmation", false);
    }

    /**
     * Starts the trip by posting id_order together with the code returned by ScanQR.
     */
    public void MulaiPerjalanan(String code) {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                showToast(message);
                finish();
                Loaddata();
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        data.put("code", code);
        VolleyRunner("URL_START_RIDE", ConvertObject(data), "https://rental.example/api/owner-start-ride", false);
    }

    /**
     * Cancels the order by posting id_order to the reject endpoint; its callbacks follow the same
     * pattern as AcceptData.
     */
    public void RejectData() {
        mResultCallback = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                showToast(message);
                Loaddata();
                finish();
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                try {
                    showToast(message);
                } catch (Exception e) {}
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_order", id_order);
        VolleyRunner("URL_REJECT_ORDER", ConvertObject(data), "https://rental.example/api/owner-reject-order", false);
    }
}

/*
 * Shows the record chosen by the "id_mobil" intent extra and acts on it through server requests.
 * onCreate wires the views and buttons, then Loaddata fetches the details and fills the texts, the
 * tomboliklan switch and a three-picture slider. Tapping the location icon opens the place picker,
 * and onActivityResult passes a picked place to UpdateLokasi. BThapus calls HapusMobil after a
 * Ya/Tidak confirmation, and the switch calls Publish. Each request method stores its own handlers
 * in the shared mResultCallback, shows the progress dialog and only then calls VolleyRunner; every
 * handler closes that dialog outside its try block, so a parse failure still closes it.
 */
package valtevik.remocars.Home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import valtevik.remocars.Adapter.AdapterSliderlMobil;
import valtevik.remocars.R;
import valtevik.remocars.Util.BaseActivity;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class DetailMobil extends BaseActivity {
    CircleIndicator indicator;
    ProgressDialog pDialog;

    private ViewPager mPager;
    private static int currentPage = 0;
    private static String[] GAMBAR;
    private ArrayList<String> GAMBARArray = new ArrayList<String>();
    Button BTedit, BThapus, BTiklan;
    SwitchCompat tomboliklan;
    ImageView Lokasiset;
    TextView TVlokasiiklan;

    TextView TVtype, TVplat, TVtransmisi, TVprice1, TVprice2, TVprice3, TVprice4, TVdeskripsi, TVstatus;
    String id_mobil;
    /**
     * Set to the list passed with the last 200 answer of Loaddata.
     */
    ArrayList LIST_VIEW;

    // Request code for the place picker
    int RESULT_LOKASI_SEWA = 222;


    /**
     * The last "state" value parsed from a Loaddata or Publish answer; 1 means the switch is
     * checked.
     */
    int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mobil);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow just finishes this activity, returning to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        // Required: the starting Intent must carry an "id_mobil" string extra, which every request
        // below sends.
        id_mobil = this.getIntent().getExtras().getString("id_mobil");
        db = new DBAdapter(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        BTedit = (Button) findViewById(R.id.BTedit);
        BThapus = (Button) findViewById(R.id.BThapus);
        BTiklan = (Button) findViewById(R.id.BTiklan);

        TVtype = (TextView) findViewById(R.id.TVtype);
        TVplat = (TextView) findViewById(R.id.TVplat);
        TVlokasiiklan = (TextView) findViewById(R.id.TVlokasiiklan);
        TVtransmisi = (TextView) findViewById(R.id.TVtransmisi);
        TVdeskripsi = (TextView) findViewById(R.id.TVdeskripsi);
        TVprice1 = (TextView) findViewById(R.id.TVprice1);
        TVprice2 = (TextView) findViewById(R.id.TVprice2);
        TVprice3 = (TextView) findViewById(R.id.TVprice3);
        TVprice4 = (TextView) findViewById(R.id.TVprice4);
        TVstatus = (TextView) findViewById(R.id.TVstatus);


        Lokasiset = (ImageView) findViewById(R.id.Lokasiset);
        Lokasiset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shown here is hidden in onActivityResult when the picker returns.
                showProgressDialog();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // RESULT_LOKASI_SEWA (222) tags this request so onActivityResult can tell the
                    // picker's answer apart.
                    startActivityForResult(builder.build(DetailMobil.this), RESULT_LOKASI_SEWA);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        tomboliklan = (SwitchCompat) findViewById(R.id.switch1);
        BTedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddCar and AddIklan both receive the same id_mobil extra as this screen.
                Intent panggil_class = new Intent(DetailMobil.this, AddCar.class);
                panggil_class.putExtra("id_mobil", id_mobil);
                startActivity(panggil_class);
            }
        });

        BThapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HapusMobil runs only after the user confirms with Ya; setCancelable(false) keeps
                // back presses and outside taps from dismissing the dialog, so Tidak is the only
                // other way out.
                new AlertDialog.Builder(DetailMobil.this).setMessage("Hapus Data Mobil ?")
                        .setCancelable(false).setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HapusMobil();
                    }
                }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        });


        BTiklan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent panggil_class = new Intent(DetailMobil.this, AddIklan.class);
                panggil_class.putExtra("id_mobil", id_mobil);
                startActivity(panggil_class);
            }
        });

        // Loaddata runs before the switch listener is attached, and its setChecked calls never
        // fire an OnClickListener anyway (only a user tap does), so loading never triggers
        // Publish.
        Loaddata();
        // A tap has already toggled the switch before this listener runs; Publish then sets it to
        // whatever state the server returns.
        tomboliklan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Publish();
            }
        });

    }

    /**
     * Fetches the details for id_mobil and fills the screen. The first VolleyRunner argument
     * includes the id, so id 7 gives URL_DETAIL_MOBIL7, and the last argument is true here but
     * false for the other three requests.
     */
    public void Loaddata() {
        mResultCallback = new Volley_Result3() {
            // Every field is read with getString, which throws on a missing key; the catch then
            // skips all later steps, so one missing field leaves the rest of the screen unfilled
            // while the dialog still closes.
            public void notify200(String requestType, String JSON, String Msg, ArrayList LIST) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    LIST_VIEW = LIST;

                    String foto1 = json.getString("foto1");
                    String foto2 = json.getString("foto2");
                    String foto3 = json.getString("foto3");
                    String type = json.getString("type");
                    String plat = json.getString("plat");
                    String transmisi = json.getString("transmisi");
                    String price1 = json.getString("price1");
                    String price2 = json.getString("price2");
                    String price3 = json.getString("price3");
                    String price4 = json.getString("price4");
                    String keterangan = json.getString("keterangan");
                    String status = json.getString("status");
                    String state_iklan = json.getString("state");
                    String address = json.getString("address");
                    // Integer.parseInt throws on a non-number such as "" and ends the fill the
                    // same way. Example: "1" checks the switch, "0" unchecks it, and any other
                    // number, such as 2, also unchecks it.
                    state = Integer.parseInt(state_iklan);
                    if (state == 0) {
                        tomboliklan.setChecked(false);
                    } else if (state == 1) {
                        tomboliklan.setChecked(true);
                    } else {
                        tomboliklan.setChecked(false);
                    }
                    TVstatus.setText(status);
                    TVlokasiiklan.setText(address);
                    TVtype.setText(type);
                    TVplat.setText(plat);
                    TVtransmisi.setText(transmisi);
                    TVprice1.setText(price1);
                    TVprice2.setText(price2);
                    TVprice3.setText(price3);
                    TVprice4.setText(price4);
                    TVdeskripsi.setText(keterangan);


                    // The slider shows foto1, foto2 and foto3, in that order. GAMBARArray is cleared
                    // first, since the cached and the network answer both arrive here.
                    GAMBARArray.clear();
                    GAMBARArray.add(foto1);
                    GAMBARArray.add(foto2);
                    GAMBARArray.add(foto3);
                    // A new AdapterSliderlMobil is set on every answer, and the indicator is
                    // rebound to the pager so it follows the new adapter's three pages.
                    mPager.setAdapter(new AdapterSliderlMobil(DetailMobil.this, GAMBARArray));
                    indicator.setViewPager(mPager);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String JSON, String Msg) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    showToast(Msg);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Whatever VolleyError arrives, the message is the same fixed toast.
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        // The dialog is shown before the request, and each of the three handlers hides it.
        showProgressDialog();
        Map<String, String> data = new HashMap<>();
        data.put("id_mobil", id_mobil);
        VolleyRunner("URL_DETAIL_MOBIL" + id_mobil, ConvertObject(data), "https://rental.carhost.example/api/owner-detail-mobil", true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this request code is handled; a picker left without a place
        // only closes the dialog.
        if (requestCode == RESULT_LOKASI_SEWA && resultCode != RESULT_OK) {
            hideProgressDialog();
        }
        if (requestCode == RESULT_LOKASI_SEWA && resultCode == RESULT_OK) {
            // getPlace reads the picked place out of the result Intent, and String.valueOf turns
            // each coordinate into a decimal string, for example -6.2 becomes "-6.2".
            Place place = PlacePicker.getPlace(data, this);
            StringBuilder stBuilder = new StringBuilder();
            String placename = String.format("%s", place.getName());
            String latitude = String.valueOf(place.getLatLng().latitude);
            String longitude = String.valueOf(place.getLatLng().longitude);
            // String.format with %s turns a null address into the text "null" instead of throwing.
            String address = String.format("%s", place.getAddress());
            // The picker's dialog is hidden first, because UpdateLokasi immediately shows it again
            // for its own request.
            hideProgressDialog();
            UpdateLokasi(latitude, longitude, address);

        }
    }

    /**
     * Sends the picked address and coordinates along with id_mobil; the address is final so the
     * handlers can show it.
     */
    public void UpdateLokasi(final String latitude, final String longitude, final String address) {
        mResultCallback = new Volley_Result3() {
            public void notify200(String requestType, String JSON, String Msg, ArrayList LIST) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    showToast(Msg);
                    // On success the label shows the locally picked address, not a value read back
                    // from the response.
                    TVlokasiiklan.setText(address);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String JSON, String Msg) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    // A 204-type answer clears the label rather than keep the earlier address.
                    TVlokasiiklan.setText("");
                    showToast(Msg);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<>();
        data.put("id_mobil", id_mobil);
        data.put("address", address);
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        VolleyRunner("URL_UPDATE_LOKASI_MOBIL", ConvertObject(data), "https://rental.carhost.example/api/owner-update-lokasi-mobil", false);
    }


    /**
     * Sends only id_mobil; on a 200 answer the activity finishes after the toast, and on a 204
     * answer or an error it stays open.
     */
    public void HapusMobil() {
        mResultCallback = new Volley_Result3() {
            public void notify200(String requestType, String JSON, String Msg, ArrayList LIST) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    showToast(Msg);
                    // finish() does not stop this method, so hideProgressDialog below still runs
                    // and dismisses the dialog before the window goes away.
                    finish();
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String JSON, String Msg) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    showToast(Msg);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<>();
        data.put("id_mobil", id_mobil);
        VolleyRunner("URL_HAPUS_MOBIL", ConvertObject(data), "https://carhost.example/app/API_CARS/mobil/hapus_mobil.php", false);
    }

    /**
     * Sends id_mobil and applies the state the server returns; the 200 and the 204 handlers do the
     * same, so either answer updates the switch and shows the message.
     */
    public void Publish() {
        mResultCallback = new Volley_Result3() {
            public void notify200(String requestType, String JSON, String Msg, ArrayList LIST) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    String state_iklan = json.getString("state");
                    state = Integer.parseInt(state_iklan);
                    // Only 0 and 1 move the switch; any other number, such as 2, leaves it as the
                    // tap set it, unlike Loaddata, which unchecks it.
                    if (state == 0) {
                        tomboliklan.setChecked(false);
                    } else if (state == 1) {
                        tomboliklan.setChecked(true);
                    }
                    showToast(Msg);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notify204(String requestType, String JSON, String Msg) {
                try {
                    JSONObject json = new JSONObject(JSON);
                    String state_iklan = json.getString("state");
                    state = Integer.parseInt(state_iklan);
                    if (state == 0) {
                        tomboliklan.setChecked(false);
                    } else if (state == 1) {
                        tomboliklan.setChecked(true);
                    }
                    showToast(Msg);
                } catch (Exception e) {
                }
                hideProgressDialog();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // On an error the switch is not reset and keeps the state the tap gave it.
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };

        showProgressDialog();
        Map<String, String> data = new HashMap<>();
        data.put("id_mobil", id_mobil);
        VolleyRunner("URL_PUBLISH_MOBIL2", ConvertObject(data), "https://rental.carhost.example/api/owner-publish-mobil", false);
    }

}

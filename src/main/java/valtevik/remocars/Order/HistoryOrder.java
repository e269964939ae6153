/*
 * Shows the details of one order. onCreate binds the toolbar and the text views, reads id_order
 * from the launching intent and calls Loaddata. Loaddata sets the result handlers, shows the
 * progress dialog and posts id_order to the detail endpoint. On a 200 response it parses the raw
 * body as a JSON object and copies eleven of its string fields into the eleven text views; a 204
 * shows the server's message, and an error shows a toast. Each path ends by hiding the progress
 * dialog.
 */
package valtevik.remocars.Order;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import valtevik.remocars.R;
import valtevik.remocars.Util.BaseActivity;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrder extends BaseActivity {
    Button BT1;
    TextView TVnomororder;
    TextView TVtotal;
    TextView TVmulai;
    TextView TVselesai;
    TextView TVmobil;
    TextView TVdurasiterlambat;
    TextView TVhargasewa;
    TextView TVhargaterlambat;
    String id_order,state;
    TextView TVdurasi;
    TextView TVpenyewa;
    TextView TVkomisi;
    int RESULT_QR=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's back arrow just finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        TVdurasi = (TextView) findViewById(R.id.TVdurasi);
        TVpenyewa = (TextView) findViewById(R.id.TVpenyewa);
        TVkomisi = (TextView) findViewById(R.id.TVkomisi);
        TVmulai = (TextView) findViewById(R.id.TVmulai);
        TVselesai = (TextView) findViewById(R.id.TVselesai);
        TVmobil = (TextView) findViewById(R.id.TVmobil);
        TVdurasiterlambat = (TextView) findViewById(R.id.TVdurasiterlambat);
        TVhargasewa = (TextView) findViewById(R.id.TVhargasewa);
        TVhargaterlambat = (TextView) findViewById(R.id.TVhargaterlambat);
        TVnomororder = (TextView) findViewById(R.id.TVnomororder);
        TVtotal = (TextView) findViewById(R.id.TVtotal);
        BT1 = (Button) findViewById(R.id.BT1);
        // getExtras() returns null for an intent without extras, so this screen must be started
        // with id_order set; state and code, if sent, are not read.
        id_order=getIntent().getExtras().getString("id_order");
        Loaddata();
    }

    public void Loaddata() {
        mResultCallback=new Volley_Result3() {
            @Override
            public void notify200(String requestType, String hasil, String message, ArrayList LIST) {
                try {
                    // The raw body in hasil is parsed here rather than the LIST argument.
                    JSONObject json = new JSONObject(hasil);
                    // Most keys match the view names, but komisi_akhir, TVwaktu, TVwaktu2, TVmerek
                    // and TVbiaya feed differently named views; getString throws on a missing key,
                    // so fields after it stay unset.
                    TVdurasi.setText(json.getString("TVdurasi"));
                    TVpenyewa.setText(json.getString("TVpenyewa"));
                    TVkomisi.setText(json.getString("komisi_akhir"));
                    TVmulai.setText(json.getString("TVwaktu"));
                    TVselesai.setText(json.getString("TVwaktu2"));
                    TVmobil.setText(json.getString("TVmerek"));
                    TVdurasiterlambat.setText(json.getString("TVdurasiterlambat"));
                    TVhargasewa.setText(json.getString("TVbiaya"));
                    TVhargaterlambat.setText(json.getString("TVhargaterlambat"));
                    TVnomororder.setText(json.getString("TVnomororder"));
                    TVtotal.setText(json.getString("TVtotal"));


                }catch (JSONException E){
                    // The parse error's text is shown as-is, and the views already filled keep
                    // their values.
                    showToast(String.valueOf(E));
                }
                // Runs after the try/catch, so the dialog closes whether or not parsing succeeded.
                hideProgressDialog();
            }
            @Override
            public void notify204(String requestType, String hasil, String message) {
                try {
                   // On 204 the server's message is the only feedback; no view is changed.
                   showToast(message);
                }catch (Exception E){

                }

                hideProgressDialog();
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A network failure leaves the views empty or as previously filled.
                showToast("Can't Connect To Server");
                hideProgressDialog();
            }
        };
        showProgressDialog();
        Map<String, String> data= new HashMap<String, String>();
        data.put("id_order",id_order);
        // Posts only id_order; unlike the list fragments, the final flag passed to VolleyRunner is
        // false.
        VolleyRunner("URL_DETAIL_ORDER",ConvertObject(data),"https://api.example/api/owner-detail-order",false);
    }
}

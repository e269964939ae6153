/*
 * Runs a bottom-navigation screen with four tabs that are all shown in the single R.id.content
 * container. Home, wallet and profile are platform fragments and orders is a support fragment, so
 * every tab switch also removes whatever the other fragment manager left in that container. On
 * creation the screen shows home, may then open the profile screen or the orders tab depending on
 * the "state" extra, and then fires the token update and the update check. A successful update
 * check opens a dialog whose buttons are routed through dialog_postive and dialog_negative, and
 * these share the urlupdate and settingsDialog fields.
 */
package valtevik.remocars;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import valtevik.remocars.Home.FragmentHome;
import valtevik.remocars.Order.FragmentOrder;
import valtevik.remocars.Profile.FragmentProfile;
import valtevik.remocars.Profile.Profile;
import valtevik.remocars.Util.BaseActivity;
import valtevik.remocars.Util.Volley3.Volley_Adapter3;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Dashboard extends BaseActivity{
    private TextView mTextMessage;

    /**
     * urlupdate and type_update are filled from the update-check response: dialog_postive opens
     * urlupdate, and type_update decides what the dialog's close button does.
     */
    String namap,emailp,type_update,urlupdate;

    ProgressDialog pDialog;

    /**
     * Holds the latest dialog built by dialogsuccess, which overwrites it on each call; the button
     * handlers and onDestroy dismiss whichever one is stored here.
     */
    Dialog settingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);


        //navigasi bottom
        BottomNavigationViewEx navigation = (BottomNavigationViewEx) findViewById(R.id.bnve);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.enableAnimation(true);
        navigation.enableShiftingMode(false);
        navigation.enableItemShiftingMode(false);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "ah_firebase", MODE_PRIVATE);
        String regId = prefs.getString("regId", null);



        //menjalankan fragment pertama
        FragmentTransaction FThome = getFragmentManager().beginTransaction();
        // Unlike the home tab handler below, this first home fragment is given no "layout"
        // argument.
        FragmentHome FthomeD = new FragmentHome();


        FThome.replace(R.id.content, FthomeD);
        FThome.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        FThome.commit();

        // A missing extras bundle or a missing "state" key makes getString or equals throw, and
        // the empty catch swallows it, so the screen just stays on home. For example, state "new"
        // starts Profile on top with home still underneath, and "new_order" swaps home for the
        // orders list.
        try{
            Bundle b = getIntent().getExtras();
            String state = b.getString("state");

            if(state.equals("new")){
                Intent s = new Intent(this, Profile.class);
                startActivity(s);
            }else if(state.equals("new_order")){
                // Orders goes through the support manager, so it cannot replace the
                // platform-manager home directly and must be removed by hand.
                android.support.v4.app.FragmentTransaction FTneworder = getSupportFragmentManager().beginTransaction();
                FragmentOrder Fneworder = new FragmentOrder();

                FTneworder.replace(R.id.content, Fneworder);
                FTneworder.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                FTneworder.commit();
                // The platform manager's Home would stay under the order list in the same container.
                getFragmentManager().beginTransaction().remove(FthomeD).commit();
            }
        }catch (Exception e){

        }

        // Both network calls run on every onCreate, after the initial fragments have been
        // committed.
        UpdateTokenOwner();
        CekUpdate();
    }

    @Override
    protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    /**
     * Each case builds a fresh fragment with layout="dashboard" and replaces the container with no
     * transition animation. It then clears the other manager's fragment. Returning true marks the
     * item as selected; an unknown item id returns false and leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    FragmentTransaction FThome = getFragmentManager().beginTransaction();
                    FragmentHome FthomeD = new FragmentHome();
                    Bundle bundle = new Bundle();
                    bundle.putString("layout", "dashboard");
                    FthomeD.setArguments(bundle);

                    FThome.replace(R.id.content, FthomeD);
                    FThome.setTransition(FragmentTransaction.TRANSIT_NONE);
                    FThome.commit();
                    removeOrderTab();
                    return true;
                case R.id.navigation_performance:
                    FragmentManager fragmentManager4 = getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction FTorder = fragmentManager4.beginTransaction();
                    FragmentOrder panggil_fragment4 = new FragmentOrder();

                    Bundle bundle4 = new Bundle();
                    bundle4.putString("layout", "dashboard");
                    panggil_fragment4.setArguments(bundle4);

                    FTorder.replace(R.id.content, panggil_fragment4);
                    FTorder.setTransition(FragmentTransaction.TRANSIT_NONE);
                    FTorder.commit();
                    // Home, wallet and profile live in the platform manager; theirs would stay under the orders.
                    android.app.Fragment tab = getFragmentManager().findFragmentById(R.id.content);
                    if (tab != null) getFragmentManager().beginTransaction().remove(tab).commit();
                    return true;
                case R.id.navigation_wallet:
                    FragmentTransaction FTwallet = getFragmentManager().beginTransaction();
                    FragmentWallet Fwallet = new FragmentWallet();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("layout", "dashboard");
                    Fwallet.setArguments(bundle3);

                    FTwallet.replace(R.id.content, Fwallet);
                    FTwallet.setTransition(FragmentTransaction.TRANSIT_NONE);
                    FTwallet.commit();
                    removeOrderTab();
                    return true;
                case R.id.navigation_profile:
                    FragmentTransaction FTProfile = getFragmentManager().beginTransaction();
                    FragmentProfile Fprofile = new FragmentProfile();
                    Bundle bundle2= new Bundle();
                    bundle2.putString("layout", "dashboard");
                    Fprofile.setArguments(bundle2);

                    FTProfile.replace(R.id.content, Fprofile);
                    FTProfile.setTransition(FragmentTransaction.TRANSIT_NONE);
                    FTProfile.commit();
                    removeOrderTab();
                    return true;
            }
            return false;
        }
    };

    /**
     * The orders tab lives in the support fragment manager, the other tabs in the platform one, and
     * both share R.id.content: a platform tab must take the orders tab's place, not stack over it.
     */
    private void removeOrderTab() {
        android.support.v4.app.Fragment order = getSupportFragmentManager().findFragmentById(R.id.content);
        // When orders was not on screen (for example when going from home to wallet),
        // findFragmentById returns null and nothing is removed.
        if (order != null) getSupportFragmentManager().beginTransaction().remove(order).commit();
    }

    @Override
    protected void onDestroy() {
        // A still-open update dialog would leak its window once the activity is gone.
        if (settingsDialog != null) settingsDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back always closes the dashboard. None of the tab transactions call addToBackStack, so
        // there would be nothing to pop anyway.
        finish();
    }

    /**
     * Posts the installed version code with the tag "URL_CEKUPDATE". On a 200 the response JSON
     * must contain "url" and "type"; if either key is missing, the JSONException is swallowed and
     * no dialog appears. A 204 shows nothing, and an error is shown as a toast of the VolleyError
     * text.
     */
    public void CekUpdate(){
        Volley_Result3 resultvolley = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                try {
                    JSONObject json = new JSONObject(response);
                    urlupdate = json.getString("url");
                    type_update = json.getString("type");

                    // The server message becomes the dialog text and type_update goes into the
                    // negative slot as a flag, not a label. With type "1" the close button
                    // finishes the activity; with any other value it only dismisses. Code "1"
                    // makes the positive button open urlupdate.
                    dialogsuccess(message,"Perbarui",type_update,"1");
                } catch (JSONException e) {
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                showToast(String.valueOf(error));
            }
        };

        Map<String, String> data = new HashMap<>();
        // The only field sent is the version code returned by the inherited GET_VERCODE.
        data.put("versionCode", GET_VERCODE());

        Volley_Adapter3 servicevolley;
        servicevolley = new Volley_Adapter3(resultvolley, this);

        servicevolley.volley_send("URL_CEKUPDATE", ConvertObject(data), "https://rental.example/api/owner-cek-update", false);
    }

    public void UpdateTokenOwner(){
        // Replaces the inherited mResultCallback with handlers that do nothing, so the outcome of
        // this request is ignored. The body carries the inherited refreshedToken and the user id
        // from GET_ID_USER.
        mResultCallback  = new Volley_Result3() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {

            }

            @Override
            public void notify204(String requestType, String response, String message) {

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

            }
        };

        Map<String, String> data = new HashMap<>();
        data.put("token", refreshedToken);
        data.put("id_cars_owner", GET_ID_USER());
        VolleyRunner("URL_UPDATE_TOKEN", ConvertObject(data), "https://rental.example/api/owner-update-token", false);
    }

    /**
     * Builds a non-cancelable dialog from dialog_informasi. Here the negative parameter is a flag,
     * not a label: the close button always reads "Tutup". With "1" it finishes the activity;
     * otherwise it calls dialog_negative with the same code.
     */
    public void dialogsuccess(String message,String positive,String negative,final String code) {
        settingsDialog = new Dialog(this);
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window.requestFeature must run before setContentView adds content, or the platform
        // throws.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_informasi, null);

        settingsDialog.setContentView(promptsView);
        settingsDialog.show();
        // Set after show as well, so neither the back key nor a touch outside can dismiss the
        // dialog.
        settingsDialog.setCancelable(false);
        settingsDialog.setCanceledOnTouchOutside(false);

        final TextView tv = (TextView) settingsDialog.findViewById(R.id.main_content);
        final TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
        final TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

        if(negative.equals("1")){
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }else{
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog_negative(code);
                }
            });
        }

        tv.setText(message);
        positivebtn.setText(positive);
        negativebtn.setText("Tutup");

        positivebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_postive(code);
            }
        });
    }

    /**
     * Code "1", the only code this file passes, opens urlupdate with an ACTION_VIEW intent and
     * leaves the dialog open, so the user still faces it on return. Every other code just
     * dismisses.
     */
    public void dialog_postive(String code){
        if(code.equals("1")){
            Uri uri = Uri.parse(urlupdate);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }else if(code.equals("2")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }

    /**
     * Every branch dismisses the dialog; the code makes no difference here.
     */
    public void dialog_negative(String code){
        if(code.equals("1")){
            settingsDialog.dismiss();
        }else if(code.equals("2")){
            settingsDialog.dismiss();
        }else{
            settingsDialog.dismiss();
        }
    }

}

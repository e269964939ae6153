/*
 * Shows the signed-in owner's profile screen: it reads the stored user row from the local
 * database, posts that user's id to the owner-profile endpoint and fills the name, rating and
 * photo from the JSON reply. Load runs from onCreateView and again from onResume. Each run first
 * hands any cached reply for the same request tag to the Volley adapter, then sends a fresh
 * request. initVolleyCallback must run before the adapter is built, because the adapter receives
 * mResultCallback when it is constructed. Each successful profile reply is written back to the
 * response cache under TAG_REQUEST, which the next Load reads, while the other views open
 * activities or web pages or sign the user out.
 */
package valtevik.remocars.Profile;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.Volley.Volley_Adapter;
import valtevik.remocars.Util.Volley.Volley_Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {

    /**
     * TAG and TAG_REQUEST hold the same value; TAG only labels log lines, while TAG_REQUEST is
     * matched in notify200 and is also the key of the cached reply in the database.
     */
    private String TAG = "R_REGISTER";
    private String TAG_REQUEST = "R_REGISTER";
    /**
     * Second request type the callback recognises; a successful reply carrying it signs the user
     * out.
     */
    private String TAG_REQUEST2 = "R_GENERATE_TOKEN";

    /**
     * Built by dialogsuccess and dismissed by dialog_postive, so a positive tap relies on
     * dialogsuccess having assigned it first.
     */
    Dialog settingsDialog;
    Volley_Adapter mVolleyService;
    /**
     * Stays null until initVolleyCallback assigns it, which onCreateView does before handing it to
     * the Volley adapter.
     */
    Volley_Result mResultCallback = null;
    DBAdapter db;
    TextView profile, faq, persyaratan, hubungi, TVver;
    LinearLayout generate, list_token;
    View view;
    RelativeLayout activeaccount;
    CircleImageView profile_picture;
    TextView name;
    /**
     * Filled by Load from columns 2 and 0 of the stored user row; only P_userid goes into the
     * request body.
     */
    String P_name, P_userid;
    RatingBar ratingBar1;
    /**
     * Replaced on every showpDialog; onResume checks whether the current one is showing before it
     * starts another load.
     */
    ProgressDialog pDialog;
    String generate_telp;

    /**
     * Reset to 0 by every branch of dialog_postive.
     */
    int dialog_open = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        db = new DBAdapter(getActivity());

        // The callback has to exist before the next line, because Volley_Adapter is given
        // mResultCallback at construction.
        initVolleyCallback();
        mVolleyService = new Volley_Adapter(mResultCallback, getActivity());

        name = (TextView) view.findViewById(R.id.nama);
        ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);

        profile = (TextView) view.findViewById(R.id.profile);

        faq = (TextView) view.findViewById(R.id.faq);
        persyaratan = (TextView) view.findViewById(R.id.persyaratan);
        hubungi = (TextView) view.findViewById(R.id.hubungi);
        TVver = (TextView) view.findViewById(R.id.TVver);
        activeaccount = (RelativeLayout) view.findViewById(R.id.activeaccount);
        profile_picture = (CircleImageView) view.findViewById(R.id.photo);

        String versionName = "V1.2.6";

        // With the value above the label reads "Version V1.2.6".
        TVver.setText("Version " + versionName);

        // Runs only after the views that notify200 fills have been found, so a reply can safely
        // set the name, rating and picture.
        Load();

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panggil_class = new Intent(getActivity(), Profile.class);
                startActivity(panggil_class);

            }
        });

        // The first cursor only tests whether a stored user row exists; the values are read from a
        // second query of the same row.
        db.open();
        Cursor cek_login_state = db.selectUser(1);
        if (cek_login_state.moveToFirst()) {

            Cursor dbuser = db.selectUser(1);
            String P_email = dbuser.getString(2);
            String P_telp = dbuser.getString(3);
            dbuser.getString(5);
            dbuser.close();

        }
        cek_login_state.close();

        Button logout = (Button) view.findViewById(R.id.logout);
        Button activebtn = (Button) view.findViewById(R.id.activebtn);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored user row is deleted before Login starts, and finishing the host
                // activity keeps Back from returning to this screen.
                db.open();
                db.deleteUser(1);

                Intent panggil_class = new Intent(getActivity(), Login.class);
                startActivity(panggil_class);
                getActivity().finish();

            }
        });

        activebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent panggil_class = new Intent(getActivity(), ActiveAccount.class);
                startActivity(panggil_class);

            }
        });


        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW hands the address to whichever installed app handles web links.
                Uri uri = Uri.parse("https://carhire.example/faqs/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        persyaratan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://carhire.example/syarat-dan-ketentuan-mitra/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        hubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent panggil_class = new Intent(getActivity(), HubungiKami.class);
                startActivity(panggil_class);

            }
        });


        return view;

    }

    /**
     * Shows the progress dialog, reads the user id, replays any cached reply and then requests a
     * fresh profile; whichever callback fires hides the dialog.
     */
    public void Load() {

        showpDialog();

        db.open();
        Cursor cek_login_state = db.selectUser(1);
        // With no stored user row, P_name and P_userid keep their earlier values, which are null
        // on the first load.
        if (cek_login_state.moveToFirst()) {

            Cursor dbuser = db.selectUser(1);
            P_name = dbuser.getString(2);
            P_userid = dbuser.getString(0);
            dbuser.close();

        }
        cek_login_state.close();

        // show the cached response first, then refresh it from the server
        Cursor cek_response = db.selectresponse(TAG_REQUEST);

        // The cache row is looked up by the same tag that notify200 writes under, so this only
        // finds something after a successful reply.
        if (cek_response.moveToFirst()) {

            String response_db = cek_response.getString(0);
            Log.w("RESPONSE_FROM_DB", response_db);

            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://api.carhire.example/api/owner-profile");

        }
        cek_response.close();

        // The body has one key; for a user id of 17 it becomes {"id_cars_owner":"17"}.
        Map<String, String> data = new HashMap<String, String>();
        data.put("id_cars_owner", P_userid);
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();

        // Sent under TAG_REQUEST so that notify200 routes the reply to the profile branch and
        // caches it.
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://api.carhire.example/api/owner-profile");

    }


    /**
     * Builds the single callback that the Volley adapter reports to, and dispatches replies by the
     * request tag they were sent with.
     */
    void initVolleyCallback() {
        mResultCallback = new Volley_Result() {

            @Override
            public void notify200(String requestType, String response, String message) {
                Log.d(TAG, requestType + response);

                try {

                    if (requestType.equals(TAG_REQUEST)) {

                        // getString throws JSONException when a key is missing, which jumps to the
                        // catch below before the dialog is hidden or the cache written, so a reply
                        // without all seven keys never replaces the cached one.
                        JSONObject json = new JSONObject(response);

                        String namap = json.getString("nama");
                        String emailp = json.getString("email");
                        String validp = json.getString("valid_date");
                        String affiliatep = json.getString("affiliate");
                        String statusp = json.getString("status");
                        String rate = json.getString("rate");
                        String photop = json.getString("photo");

                        // The rate arrives as text and is parsed, so "4.5" fills four and a half
                        // stars.
                        ratingBar1.setRating(Float.parseFloat(rate));
                        name.setText(namap);

                        // Exceptions from the Glide call are swallowed, so a failing image load
                        // never stops the dialog from closing or the reply from being cached; on a
                        // failed load the error drawable goes to onLoadFailed, which leaves the
                        // current picture as it is.
                        try {
                            Glide.with(getActivity())
                                    .load(photop)
                                    .centerCrop().error(getResources().getDrawable(R.drawable.dummy_profile2))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            profile_picture.setImageDrawable(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {

                                        }
                                    });
                        } catch (Exception e) {

                        }

                        hidepDialog();

                        // Updates the cached row for this tag if one exists, otherwise inserts it,
                        // so each tag keeps one cached reply.
                        db.open();
                        Cursor cek_response = db.selectresponse(TAG_REQUEST);

                        if (cek_response.moveToFirst()) {

                            Log.w("DB_STATE UPDATE", TAG_REQUEST);
                            db.updateresponse(1, TAG_REQUEST, response);

                        } else {

                            Log.w("DB_STATE INSERT", TAG_REQUEST);
                            db.insertresponse(1, TAG_REQUEST, response);

                        }
                        cek_response.close();

                        Log.w("TYPE_SUCCESS", TAG_REQUEST);

                    }


                    // Does the same as the logout button: deletes the stored user, opens Login and
                    // finishes the host activity.
                    if (requestType.equals(TAG_REQUEST2)) {

                        hidepDialog();

                        db.open();
                        db.deleteUser(1);

                        Intent panggil_class = new Intent(getActivity(), Login.class);
                        startActivity(panggil_class);
                        getActivity().finish();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            // A 204 reply is treated like a failed connection: the dialog closes and the same kind
            // of toast is shown, whatever the request type.
            @Override
            public void notify204(String requestType, String response, String message) {

                hidepDialog();

                // Uses the inflated view's context for the toast, not getActivity.
                Toast.makeText(view.getContext(), "Can't Connect To Server ", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                hidepDialog();

                Toast.makeText(view.getContext(), "Can't connect to server" , Toast.LENGTH_SHORT).show();

                Log.d(TAG, "Volley requester " + requestType);
                Log.d(TAG, "Volley JSON postThat didn't work!");

            }
        };
    }

    /**
     * The dialog can be dismissed with Back but not by touching outside it; any exception while
     * building or showing it is swallowed.
     */
    public void showpDialog() {
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
            pDialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Swallowing exceptions also covers the case where pDialog is still null because no dialog was
     * ever shown.
     */
    public void hidepDialog() {
        try {
            pDialog.dismiss();
        } catch (Exception e) {

        }

    }

    /**
     * Builds a custom dialog from dialog_informasi with one message and two buttons, and passes
     * code on to whichever button handler is tapped.
     */
    public void dialogsuccess(String message, String positive, String negative, String code) {

        try {

            settingsDialog = new Dialog(getActivity());
            settingsDialog.setCanceledOnTouchOutside(false);
            // A fully transparent ColorDrawable, so only the inflated layout's own background
            // shows.
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to come before setContentView, since Android rejects feature
            // requests once content has been added.
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.dialog_informasi, null);
            settingsDialog.setContentView(promptsView);

            settingsDialog.show();
            // Set after show, so from then on neither Back nor an outside touch closes the dialog;
            // only the button handlers do.
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
            TextView main_content = (TextView) settingsDialog.findViewById(R.id.main_content);
            TextView positivebtn = (TextView) settingsDialog.findViewById(R.id.positive);
            TextView negativebtn = (TextView) settingsDialog.findViewById(R.id.negative);

            // Compares with the literal text "null": passing "null" hides the negative button, and
            // any other text, even an empty one, keeps it.
            if (negative.equals("null")) {
                negativebtn.setVisibility(View.GONE);
            }

            main_content.setText(message);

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
     * Every code dismisses the dialog; only "2" also opens List_Token, so dialog_postive("2")
     * closes it and starts that activity, while "1" and any other value only close it.
     */
    public void dialog_postive(String code) {

        if (code.equals("1")) {

            settingsDialog.dismiss();
            dialog_open = 0;
        } else if (code.equals("2")) {
            settingsDialog.dismiss();
            Intent panggil_class = new Intent(getActivity(), List_Token.class);
            startActivity(panggil_class);

            dialog_open = 0;
        } else {

            settingsDialog.dismiss();
            dialog_open = 0;

        }
    }

    /**
     * Has no body, so a tap on the negative button leaves the dialog shown.
     */
    public void dialog_negative(String code) {


    }

    /**
     * onCreateView's own Load is still showing its dialog on the first resume, so the check
     * normally skips that case and reloads only on later returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first show the load started in onCreateView is still running; a second one
        // would hide its progress dialog behind a new one that alone is dismissed.
        if (pDialog == null || !pDialog.isShowing()) Load();

    }



}

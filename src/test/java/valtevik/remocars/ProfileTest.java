/*
 * Tests the owner's profile area: the Dashboard's profile tab, the edit screen, password change,
 * the contact form, account activation and the token list, against the back end reached through
 * the Harness helpers. Most tests create an owner, log in to get a Dashboard, and open screens by
 * clicking and building the Intent the click started. They then check both the views and what the
 * back end stored. Server failures come from pointing the remocars.server system property at a
 * closed server and restoring it in a finally block.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;

import valtevik.remocars.Profile.ActiveAccount;
import valtevik.remocars.Profile.GantiPassword;
import valtevik.remocars.Profile.HubungiKami;
import valtevik.remocars.Profile.List_Token;
import valtevik.remocars.Profile.Login;
import valtevik.remocars.Profile.Profile;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileTabShowsTheOwnerFromCacheThenServerLinksAndLogsOut() throws Exception {
        String email = newOwner(true);
        String id = ownerId(email);
        // The owner gets the name "Budi" and a photo first, so the tab has both a name and a
        // picture to show.
        post("profile_update.php", owner(id, email, "Budi").put("photo", PNG));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        profileTab(dashboard);
        // The picture counts as loaded once the ImageView holds a GlideDrawable.
        waitUntil(() -> "Budi".equals(text(dashboard, R.id.nama))
                && ((ImageView) dashboard.findViewById(R.id.photo)).getDrawable() instanceof GlideDrawable);
        // the tab's first show loads once, and its progress dialog goes once the answer is in
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // renamed on the server while it can't be reached: the cached answer still fills the tab,
        // and the failure tells of itself even when the user has left the tab meanwhile
        post("profile_update.php", owner(id, email, "Budi Santoso"));
        String server = server();
        System.setProperty("remocars.server", closedServer());
        try {
            profileTab(dashboard);
            // The name is read right after the tab is selected, before any answer could arrive.
            assertEquals("Budi", text(dashboard, R.id.nama));
            select(dashboard, R.id.navigation_home);
            waitUntil(() -> ShadowToast.showedToast("Can't connect to server"));
        } finally {
            System.setProperty("remocars.server", server);
        }
        profileTab(dashboard);
        // With the server back, opening the tab again fetches the new name.
        waitUntil(() -> "Budi Santoso".equals(text(dashboard, R.id.nama)));

        // Starts from earlier steps are cleared, so each clickAndStart below reads the Intent its
        // own click started.
        shadowOf(dashboard).clearNextStartedActivities();
        assertEquals(Profile.class.getName(), clickAndStart(dashboard, R.id.profile).getComponent().getClassName());
        assertEquals(ActiveAccount.class.getName(), clickAndStart(dashboard, R.id.activebtn).getComponent().getClassName());
        assertEquals(HubungiKami.class.getName(), clickAndStart(dashboard, R.id.hubungi).getComponent().getClassName());
        Intent faq = clickAndStart(dashboard, R.id.faq);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // FAQ and terms open as ACTION_VIEW Intents on web addresses instead of app screens.
        assertEquals("https://carhire.example/faqs/", faq.getDataString());
        Intent terms = clickAndStart(dashboard, R.id.persyaratan);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://carhire.example/syarat-dan-ketentuan-mitra/", terms.getDataString());

        assertEquals(Login.class.getName(), clickAndStart(dashboard, R.id.logout).getComponent().getClassName());
        // Logging out starts Login and finishes the Dashboard.
        assertTrue(dashboard.isFinishing());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Unlike after a login, a new Login stays open and shows its form.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login).isShown());
    }

    @Test
    public void editProfileAsksThePasswordThenStoresFieldsAndPictures() throws Exception {
        String email = newOwner(true);
        Intent toDashboard = login(email, PASSWORD);
        // A new owner logs in with state "new", and the Dashboard then starts Profile, which is
        // built from that next started Intent.
        assertEquals("new", toDashboard.getStringExtra("state"));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, toDashboard).setup().get();
        Profile profile = Robolectric.buildActivity(Profile.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        waitUntil(() -> "Budi".equals(text(profile, R.id.nama)) && email.equals(text(profile, R.id.email)));

        type(profile, R.id.alamat, "Jl. Merdeka 1, Bandung");
        type(profile, R.id.bank, "BCA");
        type(profile, R.id.userbank, "Budi Santoso");
        type(profile, R.id.norekening, "1234567890");
        type(profile, R.id.alias, "budirental");
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is picked with request code 111 from an 800 × 600 picture, and the KTP with
        // request code 2 from a 1400 × 800 one.
        pick(profile, R.id.profile, 111, picture(profile, 800, 600, Color.RED));
        pick(profile, R.id.ktp, 2, picture(profile, 1400, 800, Color.BLUE));

        update(profile, "salah");
        waitUntil(() -> infoShown("Password salah"));
        // After the wrong password the address stored on the server is still empty.
        assertEquals("", post("owner-profile", new JSONObject().put("id_cars_owner", ownerId(email))).getString("alamat"));

        update(profile, PASSWORD);
        waitUntil(() -> infoShown("Profil berhasil diperbarui"));
        waitUntil(() -> ((ImageView) profile.findViewById(R.id.profile)).getDrawable() instanceof GlideDrawable
                && ((ImageView) profile.findViewById(R.id.ktp)).getDrawable() instanceof GlideDrawable);
        JSONObject stored = post("owner-profile", new JSONObject().put("id_cars_owner", ownerId(email)));
        assertEquals("Jl. Merdeka 1, Bandung", stored.getString("alamat"));
        assertEquals("1234567890", stored.getString("norekening"));
        // The stored photo is 400 × 400 from the 800 × 600 pick, and the KTP 700 × 400 from the
        // 1400 × 800 one.
        assertEquals("400x400", pngSize(stored.getString("photo")));
        assertEquals("700x400", pngSize(stored.getString("photoktp")));
        // After a successful update, login reports state "1" for the owner.
        assertEquals("1", post("login.php", new JSONObject().put("username", email).put("password", PASSWORD))
                .getJSONArray("data").getJSONObject(0).getString("state"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        String email = newOwner(true);
        Dashboard dashboard = profileTabOf(email);
        Profile profile = open(dashboard, R.id.profile);
        GantiPassword form = open(profile, R.id.ubah);
        // The fields are checked in order (old password, new password, then the repeat) and each
        // click stops at the first failure.
        form.findViewById(R.id.BTkirim).performClick();
        assertEquals("Field masih kosong !", ((EditText) form.findViewById(R.id.oldpassword)).getError());
        type(form, R.id.oldpassword, "salah");
        form.findViewById(R.id.BTkirim).performClick();
        assertEquals("Field masih kosong !", ((EditText) form.findViewById(R.id.password1)).getError());
        type(form, R.id.password1, "baru123");
        type(form, R.id.password2, "baru124");
        form.findViewById(R.id.BTkirim).performClick();
        assertEquals("Password Tidak Sama !", ((EditText) form.findViewById(R.id.password2)).getError());

        type(form, R.id.password2, "baru123");
        form.findViewById(R.id.BTkirim).performClick();
        waitUntil(() -> "Password lama salah".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password only shows a toast; the form stays open for another try.
        assertFalse(form.isFinishing());
        type(form, R.id.oldpassword, PASSWORD);
        form.findViewById(R.id.BTkirim).performClick();
        waitUntil(form::isFinishing);
        assertEquals("Password berhasil diubah", ShadowToast.getTextOfLatestToast());

        clickAndStart(dashboard, R.id.logout);
        // After the change the old password is refused and the new "baru123" logs in.
        submit(email, PASSWORD);
        assertEquals("Email/nomor telepon atau password salah", dialogText());
        assertEquals(Dashboard.class.getName(), login(email, "baru123").getComponent().getClassName());
    }

    @Test
    public void contactFormNeedsTitleAndMessageAndSendsThem() throws Exception {
        String email = newOwner(true);
        HubungiKami form = open(profileTabOf(email), R.id.hubungi);
        form.findViewById(R.id.BTkirim).performClick();
        assertEquals("Field masih kosong !", ((EditText) form.findViewById(R.id.judul)).getError());
        type(form, R.id.judul, "Pembayaran");
        form.findViewById(R.id.BTkirim).performClick();
        assertEquals("Field masih kosong !", ((EditText) form.findViewById(R.id.pesan)).getError());
        type(form, R.id.pesan, "Kapan dana dicairkan?");
        form.findViewById(R.id.BTkirim).performClick();
        waitUntil(() -> "Pesan terkirim, terima kasih".equals(ShadowToast.getTextOfLatestToast()));
        // Both fields are cleared once the message is sent.
        assertEquals("", text(form, R.id.judul));
        assertEquals("", text(form, R.id.pesan));
        // The operator endpoint lists the owner's messages, and the first is the one just sent.
        JSONObject sent = new JSONArray(get("/_operator/messages?user_id=" + ownerId(email))).getJSONObject(0);
        assertEquals("Pembayaran", sent.getString("judul"));
        assertEquals("Kapan dana dicairkan?", sent.getString("pesan"));
    }

    @Test
    public void activationSendsTheProofOfPaymentForTheFee() throws Exception {
        String email = newOwner(true);
        ActiveAccount form = open(profileTabOf(email), R.id.activebtn);
        Spinner banks = form.findViewById(R.id.bank);
        waitUntil(() -> banks.getAdapter() != null);
        // Three banks are listed once loaded, with Mandiri at position 1, which setSelection(1)
        // picks further down.
        assertEquals(3, banks.getAdapter().getCount());
        assertEquals("Mandiri", banks.getAdapter().getItem(1));
        assertEquals("Rp 100.000", text(form, R.id.nominal));

        form.findViewById(R.id.submit).performClick();
        // Without a proof picture the submit stops at this toast before anything is sent.
        assertEquals("Bukti Pembayaran Wajib Disertakan", ShadowToast.getTextOfLatestToast());
        type(form, R.id.nama_bank, "BRI");
        type(form, R.id.nama_rekening, "Budi Santoso");
        type(form, R.id.nomor_rekening, "0011223344");
        banks.setSelection(1);
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(form, R.id.bukti, 111, picture(form, 600, 900, Color.GREEN));
        form.findViewById(R.id.submit).performClick();
        assertEquals("Bukti transfer terkirim, menunggu verifikasi", dialogText());
        // After the proof is sent the server reports the owner's status as "Menunggu Verifikasi".
        assertEquals("Menunggu Verifikasi",
                post("owner-profile", new JSONObject().put("id_cars_owner", ownerId(email))).getString("status"));
        clickDialog(R.id.positive);
        // The dialog's positive button closes the activation form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void tokenListShowsTheOwnersTokensRefreshesAndRetries() throws Exception {
        String email = newOwner(true);
        profileTabOf(email);
        // List_Token gets no extras; it lists tokens for the owner who logged in through
        // profileTabOf.
        List_Token screen = Robolectric.buildActivity(List_Token.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> screen.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        // With no tokens the blank view shows and the list is GONE.
        assertEquals(View.GONE, list.getVisibility());

        // The operator endpoint makes a token for this phone; its answer carries the date in
        // "data4" and the token itself.
        JSONObject token = new JSONObject(get("/_operator/token?id_cars_owner=" + ownerId(email) + "&telp=081234567890"));
        pull(screen.findViewById(R.id.refreshswipe));
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.blank).getVisibility());
        View row = list.getChildAt(0);
        assertEquals(token.getString("data4"), ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("081234567890", ((TextView) row.findViewById(R.id.telp)).getText().toString());
        assertEquals(token.getString("token"), ((TextView) row.findViewById(R.id.token)).getText().toString());
        assertEquals("Belum Digunakan", ((TextView) row.findViewById(R.id.status)).getText().toString());

        get("/_operator/token?id_cars_owner=" + ownerId(email) + "&telp=081299999999");
        String server = server();
        System.setProperty("remocars.server", closedServer());
        try {
            pull(screen.findViewById(R.id.refreshswipe));
            assertEquals("Tidak Dapat Terhubung Dengan Server ..", dialogText());
        } finally {
            System.setProperty("remocars.server", server);
        }
        assertEquals("Coba Lagi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positive)).getText().toString());
        clickDialog(R.id.positive);
        // Retrying after the address is restored loads both tokens.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
    }

    /** The profile fields as Profile sends them to profile_update.php, with the right password. */
    private static JSONObject owner(String id, String email, String name) throws Exception {
        // The same fields Profile sends, under the names profile_update.php expects, with the
        // correct password.
        return new JSONObject().put("id_sales", id).put("nama", name).put("email", email).put("get_password", PASSWORD);
    }

    /** A verified owner logged in through Login, on the Dashboard's profile tab. */
    private static Dashboard profileTabOf(String email) throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        profileTab(dashboard);
        // Starts made while logging in and switching tabs are cleared, so later clicks read only
        // their own Intent.
        shadowOf(dashboard).clearNextStartedActivities();
        return dashboard;
    }

    /** Clicks a link and starts the screen it opens, as Android does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        Intent intent = clickAndStart(from, id);
        // The class comes from the started Intent and is cast to whatever type the call site
        // assigns it to.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the profile tab anew, as a tap on Home and then on Profile does. */
    private static void profileTab(Dashboard dashboard) {
        // Going through Home first builds the profile tab anew even when it is already selected.
        select(dashboard, R.id.navigation_home);
        select(dashboard, R.id.navigation_profile);
    }

    /** Taps a tab; the tab's fragment is shown at once, before any answer of the back end is delivered. */
    private static void select(Dashboard dashboard, int item) {
        ((BottomNavigationViewEx) dashboard.findViewById(R.id.bnve)).setSelectedItemId(item);
        // Runs any queued fragment transactions of the activity's framework FragmentManager right
        // away.
        dashboard.getFragmentManager().executePendingTransactions();
    }

    private static Intent clickAndStart(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The main looper is idled so the work posted by the click runs before the started Intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a picture of the screen and answers the gallery it opens with the picked picture. */
    private static void pick(Activity activity, int id, int requestCode, Intent picked) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, gallery.requestCode);
        // The gallery must have been started for a result with the expected request code, and it
        // is answered with RESULT_OK and the picked picture.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
    }

    /** Taps update and confirms with the password in dialog_password. */
    private static void update(Profile profile, String password) {
        profile.findViewById(R.id.update).performClick();
        // The password dialog is the latest dialog shown after the update tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.submit).performClick();
    }

    /** Whether a dialog_informasi with this text is showing. */
    private static boolean infoShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.main_content);
            // Dialogs without a main_content view, or no longer showing, are skipped.
            if (d.isShowing() && content != null && text.equals(content.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Width x height of the PNG the back end serves at this URL, which must be one of its files. */
    private static String pngSize(String url) throws Exception {
        // The URL must point under the back end's /files/ path.
        assertTrue(url, url.startsWith(server() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            // A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and
            // 4-byte type, so width sits at byte 16 and height at byte 20.
            byte[] head = new byte[24];
            // readNBytes returns fewer than 24 only when the stream ends early, so a short file
            // fails here.
            assertEquals(24, in.readNBytes(head, 0, 24));
            ByteBuffer b = ByteBuffer.wrap(head);
            // ByteBuffer reads big-endian by default, matching PNG, so a 400 × 400 image gives
            // "400x400".
            return b.getInt(16) + "x" + b.getInt(20);
        }
    }
}

/*
 * Robolectric tests of the register, terms, forgot-password and Dashboard screens, driven through
 * their views and checked against the back end through the Harness calls post and get. Each test
 * builds the activities it needs, types and clicks into them, then asserts on field errors,
 * toasts, dialogs, started intents or stored server state. Replies that arrive in the background
 * are awaited with waitUntil. Tests that point the app elsewhere through the remocars.server
 * system property restore the old value in finally, so later tests reach the server again.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.net.URLEncoder;

import valtevik.remocars.Home.FragmentHome;
import valtevik.remocars.Order.FragmentOrder;
import valtevik.remocars.Profile.FragmentProfile;
import valtevik.remocars.Profile.LupaPassword;
import valtevik.remocars.Profile.Profile;
import valtevik.remocars.Profile.Register2;
import valtevik.remocars.Profile.SyaratKetentuan;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each click must leave an error on the first empty field only, in the order name, email,
     * password, confirmation. Typing "x" into that field moves the error to the next one. With all
     * four filled, the unticked agree box stops the send with a toast and opens no dialog.
     */
    @Test
    public void registerChecksTheFormInOrderAndNeedsTheAgreeBox() throws Exception {
        Register2 register = Robolectric.buildActivity(Register2.class).setup().get();
        int[] fields = {R.id.name, R.id.email, R.id.password1, R.id.password2};
        for (int i = 0; i < fields.length; i++) {
            register.findViewById(R.id.regsiter).performClick();
            assertEquals("Field masih kosong !", ((EditText) register.findViewById(fields[i])).getError());
            // All later fields must still have no error, which proves the check stops at the first
            // empty one.
            for (int j = i + 1; j < fields.length; j++) {
                assertNull(((EditText) register.findViewById(fields[j])).getError());
            }
            type(register, fields[i], "x");
        }
        register.findViewById(R.id.regsiter).performClick();
        assertEquals("Anda belum menyetujui kebijakan privasi", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // with the box ticked, two different passwords are refused and nothing is sent
        ((CheckBox) register.findViewById(R.id.aggree)).setChecked(true);
        // password1 still holds "x", so typing "y" here makes the pair differ.
        type(register, R.id.password2, "y");
        register.findViewById(R.id.regsiter).performClick();
        assertEquals("Password Tidak Sama !", ((EditText) register.findViewById(R.id.password2)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The register link must start SyaratKetentuan, and that page's WebView must end up holding
     * the content the server returns for load_syarat.php.
     */
    @Test
    public void termsLinkOpensTheTermsFromTheServer() throws Exception {
        Register2 register = Robolectric.buildActivity(Register2.class).setup().get();
        register.findViewById(R.id.syaratketentuan).performClick();
        Intent started = shadowOf(register).getNextStartedActivity();
        assertEquals(SyaratKetentuan.class.getName(), started.getComponent().getClassName());
        SyaratKetentuan page = Robolectric.buildActivity(SyaratKetentuan.class, started).setup().get();
        // Read straight from the server, so the test compares against whatever terms are stored
        // there.
        String terms = post("load_syarat.php", new JSONObject()).getString("content");
        // the page gets the terms as written, with their "10%", not as URL data that a '%' or '#' breaks
        waitUntil(() -> shows(page, terms));
    }

    @Test
    public void termsPageOffersToTryAgainWhenTheServerCannotBeReached() throws Exception {
        // The working address, put back in finally so that later tests and the retry below reach
        // the server.
        String server = server();
        SyaratKetentuan page;
        // Binding to port 0 takes a free local port. The socket closes at once, so nothing listens
        // there and the page's first request fails.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("remocars.server", "http://127.0.0.1:" + free.getLocalPort());
        }
        try {
            page = Robolectric.buildActivity(SyaratKetentuan.class).setup().get();
            // Checked while the dead address is still set.
            assertEquals("Tidak Dapat Terhubung Dengan Server ..", dialogText());
        } finally {
            System.setProperty("remocars.server", server);
        }
        assertEquals("Tutup", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.negative)).getText().toString());
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.positive);
        assertEquals("Coba Lagi", retry.getText().toString());
        // The retry runs after the working address is back, so this time it loads the terms.
        retry.performClick();
        String terms = post("load_syarat.php", new JSONObject()).getString("content");
        waitUntil(() -> shows(page, terms));
    }

    @Test
    public void registrationCreatesAnUnverifiedAccountOnceForAnEmail() throws Exception {
        // nanoTime makes the email and phone new on each run. The % 100000000 keeps at most eight
        // digits after "0813", e.g. 123456789012 gives "081356789012".
        String email = "new" + System.nanoTime() + "@example.com", phone = "0813" + System.nanoTime() % 100000000;
        Register2 register = register(email, phone);
        assertEquals("Pendaftaran berhasil. Silakan buka link verifikasi yang dikirim ke " + email, dialogText());
        // the typed phone logs in too, into an account waiting for verification
        assertEquals("1", post("login.php", new JSONObject().put("username", phone).put("password", PASSWORD))
                .getString("type"));
        // Confirming the success dialog closes Register2.
        clickDialog(R.id.positive);
        assertTrue(register.isFinishing());

        // The phone is new but the email is the same, so only the email can cause the refusal.
        Register2 again = register(email, "0813" + System.nanoTime() % 100000000);
        assertEquals("Email sudah terdaftar, silakan login atau gunakan email lain", dialogText());
        clickDialog(R.id.positive);
        // After the refusal the form stays open for another try.
        assertFalse(again.isFinishing());
    }

    /**
     * An empty field is refused on the screen with no dialog. An unknown address gets a toast and
     * the screen stays open. An owner's address closes the screen and leaves a reset mail in the
     * server's /_mail record.
     */
    @Test
    public void forgotPasswordMailsOnlyKnownAddresses() throws Exception {
        server();
        LupaPassword screen = Robolectric.buildActivity(LupaPassword.class).setup().get();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Field masih kosong !", ((EditText) screen.findViewById(R.id.email)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        type(screen, R.id.email, "nobody" + System.nanoTime() + "@example.com");
        screen.findViewById(R.id.submit).performClick();
        waitUntil(() -> "Email tidak terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        String email = newOwner(true);
        type(screen, R.id.email, email);
        screen.findViewById(R.id.submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Password baru telah dikirim ke " + email, ShadowToast.getTextOfLatestToast());
        // The reset is the latest mail to that address, so the subject is read from the array's
        // last entry.
        JSONArray mails = new JSONArray(get("/_mail?to=" + email));
        assertEquals("Reset password Remo Cars", mails.getJSONObject(mails.length() - 1).getString("subject"));
    }

    @Test
    public void bottomNavigationSwitchesBetweenTheTabs() throws Exception {
        Dashboard dashboard = dashboard();
        BottomNavigationView navigation = dashboard.findViewById(R.id.bnve);
        assertShows(dashboard, FragmentHome.class);
        // the checked tab (icon and label) stands apart from the others and reads well on the white bar
        ColorStateList labels = navigation.getItemIconTintList();
        // The enabled and checked state picks the checked tab's tint; 0 is only the fallback when
        // no state matches.
        int checked = labels.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        assertNotEquals(labels.getDefaultColor(), checked);
        // 4.5:1 is the WCAG AA contrast level for normal text.
        assertTrue(ColorUtils.calculateContrast(checked, Color.WHITE) >= 4.5);
        // Each menu id must bring up its own tab fragment. assertShows also checks that only that
        // one is in the content view.
        navigation.setSelectedItemId(R.id.navigation_performance);
        assertShows(dashboard, FragmentOrder.class);
        navigation.setSelectedItemId(R.id.navigation_wallet);
        assertShows(dashboard, FragmentWallet.class);
        navigation.setSelectedItemId(R.id.navigation_profile);
        assertShows(dashboard, FragmentProfile.class);
        navigation.setSelectedItemId(R.id.navigation_home);
        assertShows(dashboard, FragmentHome.class);
    }

    /**
     * The device's Firebase token must reach the owner's profile on the server. waitUntil keeps
     * polling because the upload happens in the background.
     */
    @Test
    public void dashboardUploadsThePushToken() throws Exception {
        Dashboard dashboard = dashboard();
        JSONObject id = new JSONObject().put("id_cars_owner", dashboard.GET_ID_USER());
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> {
            try {
                return token.equals(post("owner-profile", id).getString("token"));
            } catch (Exception e) {
                // Rethrown as an unchecked error so that the lambda can call post, which throws
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Release 8's stored type and url are read first, so the finally block can put them back
        // after release 9 is published.
        JSONObject was = new JSONObject(get("/_operator/release?code=8"));
        String url = "https://rental.example/download/remocars-9.apk";
        try {
            get("/_operator/release?code=9&type=0&url=" + URLEncoder.encode(url, "UTF-8"));
            // With type 0, the dialog's positive button opens the release URL, and the negative
            // button closes the dialog and keeps the Dashboard.
            Dashboard dashboard = dashboard();
            assertEquals("Versi baru aplikasi tersedia, silakan perbarui", dialogText());
            Dialog update = ShadowDialog.getLatestDialog();
            // Cleared so the intent read next is the one the positive button starts, not one left
            // from setup.
            shadowOf(dashboard).clearNextStartedActivities();
            clickDialog(R.id.positive);
            Intent view = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
            clickDialog(R.id.negative);
            assertFalse(update.isShowing());
            assertFalse(dashboard.isFinishing());

            get("/_operator/release?code=9&type=1");
            // A fresh Dashboard is built so the start-up check sees type 1. Here the negative
            // button finishes the Dashboard, so the update cannot be skipped.
            Dashboard forced = Robolectric.buildActivity(Dashboard.class, dashboard.getIntent()).setup().get();
            // Its text is not checked here; only the effect of the negative button is.
            dialogText();
            clickDialog(R.id.negative);
            assertTrue(forced.isFinishing());
        } finally {
            get("/_operator/release?code=8&type=" + was.getString("type") + "&url="
                    + URLEncoder.encode(was.getString("url"), "UTF-8"));
        }
    }

    @Test
    public void newOwnerIsSentToTheProfileAndANewOrderOpensTheOrders() throws Exception {
        // A new owner's first Dashboard starts Profile. A "state" extra of "new_order" opens the
        // Orders tab instead of Home.
        Intent started = login(newOwner(true), PASSWORD);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started).setup().get();
        assertEquals(Profile.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        Intent newOrder = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("state", "new_order");
        assertShows(Robolectric.buildActivity(Dashboard.class, newOrder).setup().get(), FragmentOrder.class);
    }

    /**
     * Fills every field with matching passwords and ticks the agree box before a single click, so
     * the server's answer alone decides the dialog.
     */
    private static Register2 register(String email, String phone) throws Exception {
        server();
        Register2 register = Robolectric.buildActivity(Register2.class).setup().get();
        type(register, R.id.name, "Sari");
        type(register, R.id.telp, phone);
        type(register, R.id.email, email);
        type(register, R.id.password1, PASSWORD);
        type(register, R.id.password2, PASSWORD);
        ((CheckBox) register.findViewById(R.id.aggree)).setChecked(true);
        register.findViewById(R.id.regsiter).performClick();
        return register;
    }

    /**
     * True once the WebView has been given data that contains the terms; a null record means
     * nothing is loaded yet, so waitUntil keeps polling.
     */
    private static boolean shows(SyaratKetentuan page, String terms) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        return data != null && data.data.contains(terms);
    }

    /** The dashboard's content shows one tab only: the fragment, of either manager, whose view it holds. */
    private static void assertShows(Dashboard dashboard, Class<?> tab) {
        // Idling the main looper runs any pending fragment transaction before the content view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = dashboard.findViewById(R.id.content);
        assertEquals("one tab at a time", 1, content.getChildCount());
        View top = content.getChildAt(0);
        android.app.Fragment platform = dashboard.getFragmentManager().findFragmentById(R.id.content);
        android.support.v4.app.Fragment support = dashboard.getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment that owns the single child view counts as shown. A fragment that is still
        // attached but holds another view does not.
        Object shown = platform != null && platform.getView() == top ? platform
                : support != null && support.getView() == top ? support : null;
        assertTrue("shows " + shown, tab.isInstance(shown));
    }
}

/*
 * Exercises the Login screen under Robolectric against the back end reached through the Harness
 * helpers. The tests cover the empty-field checks that send nothing, a verified owner's login and
 * the local user row it stores, and the switch from "new" to "old" once the profile is complete.
 * They also cover the server's message on a wrong password and resending the verification link for
 * an unverified owner. Each test makes its own owner with newOwner and reads results from the
 * started Intent, the shown dialog or the local database.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valtevik.remocars.Profile.Login;
import valtevik.remocars.Util.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startsOnTheLoginFormAndChecksEmptyFieldsWithoutSending() throws Exception {
        // setup() takes the activity through create, start and resume, so the form is laid out and
        // its buttons take clicks.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        for (int id : new int[]{R.id.username, R.id.password, R.id.login, R.id.register, R.id.lupa}) {
            assertNotNull(login.findViewById(id));
        }
        // The first click stops at the empty username and never reaches the password check; only
        // after the username is typed does the error move to the password field.
        login.findViewById(R.id.login).performClick();
        assertEquals("Field masih kosong !", ((EditText) login.findViewById(R.id.username)).getError());
        type(login, R.id.username, "someone@example.com");
        login.findViewById(R.id.login).performClick();
        assertEquals("Field masih kosong !", ((EditText) login.findViewById(R.id.password)).getError());
        // The sleep and the looper idle give any request time to answer, so no dialog and an
        // unfinished activity show that nothing was sent.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void verifiedOwnerLogsInAsNewUntilTheProfileIsCompleted() throws Exception {
        String email = newOwner(true);
        Intent dashboard = login(email, PASSWORD);
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("new", dashboard.getStringExtra("state"));
        // user row 1 holds what the server answered
        JSONObject owner = post("login.php", new JSONObject().put("username", email).put("password", PASSWORD))
                .getJSONArray("data").getJSONObject(0);
        // selectUser(1) reads the locally stored user row, and its first six columns are compared
        // in order with the keys below.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor user = db.selectUser(1);
        assertTrue(user.moveToFirst());
        String[] keys = {"id_cars_owner", "no_telp", "nama", "email", "alamat", "valid_date"};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the column that differs.
            assertEquals(keys[i], owner.getString(keys[i]), user.getString(i));
        }
        db.close();
        // the stored user row 1 opens the Dashboard straight away
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // A fresh Login finishes at once because the user row saved by the login above is still
        // stored, and the Dashboard it starts gets "old" instead of "new".
        assertTrue(again.isFinishing());
        assertEquals("old", shadowOf(again).getNextStartedActivity().getStringExtra("state"));
    }

    @Test
    public void ownerWithACompletedProfileLogsInAsOld() throws Exception {
        String email = newOwner(true);
        // Filling name, email and address through profile_update.php is what makes the next login
        // report "old".
        post("profile_update.php", new JSONObject().put("id_sales", ownerId(email)).put("get_password", PASSWORD)
                .put("nama", "Budi").put("email", email).put("alamat", "Jl. Mawar 1"));
        assertEquals("old", login(email, PASSWORD).getStringExtra("state"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = submit(newOwner(true), "salah");
        assertEquals("Email/nomor telepon atau password salah", dialogText());
        // On a wrong password the dialog's second button stays hidden; only the unverified case
        // below shows it.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.negative).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unverifiedOwnerCanHaveTheLinkSentAgain() throws Exception {
        String email = newOwner(false);
        Login login = submit(email, PASSWORD);
        assertEquals("Akun belum diverifikasi. Silakan buka link verifikasi yang dikirim ke email Anda", dialogText());
        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.negative);
        assertEquals("Kirim Ulang Link", resend.getText().toString());
        // The second button asks for a new link, after which the mailbox for this address holds
        // two messages.
        clickDialog(R.id.negative);
        assertEquals("Link verifikasi baru telah dikirim ke " + email, dialogText());
        // The mail endpoint answers a JSON array, and its length counts the messages sent to this
        // address.
        assertEquals(2, new JSONArray(get("/_mail?to=" + email)).length());
        assertFalse(login.isFinishing());
    }
}

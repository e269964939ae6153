package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import valtevik.remocars.Profile.Login;
import valtevik.remocars.Profile.LupaPassword;
import valtevik.remocars.Profile.Register2;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startsOnTheLoginFormAndChecksEmptyFieldsWithoutSending() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        for (int id : new int[]{R.id.username, R.id.password, R.id.login, R.id.register, R.id.lupa}) {
            assertNotNull(login.findViewById(id));
        }
        login.findViewById(R.id.login).performClick();
        assertEquals("Field masih kosong !", ((EditText) login.findViewById(R.id.username)).getError());
        type(login, R.id.username, "someone@example.com");
        login.findViewById(R.id.login).performClick();
        assertEquals("Field masih kosong !", ((EditText) login.findViewById(R.id.password)).getError());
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
        // the stored user row 1 opens the Dashboard straight away
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals("old", shadowOf(again).getNextStartedActivity().getStringExtra("state"));
    }
}

/*
 * Robolectric tests of the wallet flow against the back end that Harness provides. A logged-in
 * owner opens the Wallet tab of Dashboard, requests a top up, confirms the transfer in
 * WalletTopup, and then the test approves it through the back end's operator endpoint. Each test
 * checks the list rows, the balance and the note. The tests also check the refusal toast, the
 * toast for a server that cannot be reached, and the withdraw screen. Work that finishes later is
 * awaited with waitUntil rather than assumed. The system property "remocars.server" is shared
 * state: one test points it at a closed port and always restores it.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletShowsBlankThenAPendingTopUpAfterARequest() throws Exception {
        Dashboard dashboard = wallet(Robolectric.buildActivity(Dashboard.class, login(newOwner(true), PASSWORD)).setup());
        View blank = dashboard.findViewById(R.id.blank);
        // The list loads after the tab opens, so the blank view only becomes visible once an empty
        // answer has arrived.
        waitUntil(() -> blank.getVisibility() == View.VISIBLE);
        assertEquals(0, list(dashboard).getChildCount());

        ((Spinner) dashboard.findViewById(R.id.SPnominal)).setSelection(1);
        dashboard.findViewById(R.id.cairkan).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lakukan Topup ?", shadowOf(ask).getMessage().toString());
        // Answering the confirmation dialog sends the request. The result dialog checked next must
        // appear with no progress dialog left open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialogText().startsWith("Permintaan top up dibuat"));
        assertFalse(progressShowing());
        clickDialog(R.id.positive);

        RecyclerView list = list(dashboard);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Topup", rowText(row, R.id.judul));
        assertEquals("Rp 100.000", rowText(row, R.id.nominal));
        assertEquals("Menunggu Transfer", rowText(row, R.id.state));
        // Checks the resource the row icon was inflated from, not only that some image is set.
        assertEquals(R.drawable.money2, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.konfirmasi).getVisibility());
        assertEquals(View.GONE, blank.getVisibility());
        assertEquals("Rp 0", text(dashboard, R.id.saldo));
        // Balance stays Rp 0 while the top up waits. The note counts one waiting for transfer and
        // none waiting for approval.
        assertEquals("1 top up menunggu transfer, 0 menunggu persetujuan operator", text(dashboard, R.id.TVnote));
    }

    @Test
    public void refusedOrFailedTopUpShowsWhyAndLeavesNoProgressDialog() throws Exception {
        String email = newOwner(true);
        Intent started = login(email, PASSWORD);
        // A pending top up is created directly on the back end before the dashboard opens, so the
        // request made through the screen must be refused.
        post("request_topup", new JSONObject().put("user_id", ownerId(email)).put("id_nominal", "1").put("ts", "1"));
        Dashboard dashboard = wallet(Robolectric.buildActivity(Dashboard.class, started).setup());
        waitUntil(() -> list(dashboard).getChildCount() == 1);

        requestTopUp(dashboard);
        waitUntil(() -> "Masih ada top up yang menunggu transfer, kirim konfirmasinya dulu".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());

        String server = System.getProperty("remocars.server");
        // Port 0 binds a free port, and closing the socket at the end of the try leaves a URL on
        // which nothing listens, so the next request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("remocars.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            requestTopUp(dashboard);
            waitUntil(() -> "Can't connect to server".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(progressShowing());

            // the answer still arrives, and is shown, after the user has left the wallet tab
            ShadowToast.reset();
            requestTopUp(dashboard);
            ((BottomNavigationView) dashboard.findViewById(R.id.bnve)).setSelectedItemId(R.id.navigation_home);
            waitUntil(() -> ShadowToast.showedToast("Can't connect to server"));
        } finally {
            // Restored in finally so a failure above cannot leave later tests pointed at the dead
            // port.
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void confirmingATransferWaitsForTheOperatorWhoAddsItToTheBalance() throws Exception {
        String email = newOwner(true);
        Intent started = login(email, PASSWORD);
        JSONObject topup = post("request_topup", new JSONObject().put("user_id", ownerId(email)).put("id_nominal", "2").put("ts", "1"));
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, started).setup();
        Dashboard dashboard = wallet(controller);
        waitUntil(() -> list(dashboard).getChildCount() == 1);

        // Clears activities started before, so getNextStartedActivity returns the one started by
        // the confirm button.
        shadowOf(dashboard).clearNextStartedActivities();
        list(dashboard).getChildAt(0).findViewById(R.id.konfirmasi).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WalletTopup.class.getName(), intent.getComponent().getClassName());
        assertEquals(topup.getString("id_rental_saldo"), intent.getStringExtra("id_rental_saldo"));
        // The dashboard is paused and stopped while the form is in front, as on a device. It is
        // started again after the form closes.
        controller.pause().stop();

        WalletTopup form = Robolectric.buildActivity(WalletTopup.class, intent).setup().get();
        // The amount is filled in asynchronously. For example, a nominalunik of 100123 must show
        // as "Rp 100.123".
        waitUntil(() -> !form.ETnominal.getText().toString().isEmpty());
        assertEquals(rupiah(Integer.parseInt(topup.getString("nominalunik"))), form.ETnominal.getText().toString());
        assertEquals(3, form.SPtujuan.getCount());
        assertEquals("BCA", form.SPtujuan.getItemAtPosition(0));

        form.BTsubmit.performClick();
        // Submitting without a date is rejected first. The empty bank field is flagged only after
        // a date is set.
        assertEquals("Tanggal belum di set", ShadowToast.getTextOfLatestToast());
        pickDate(form, 2026, 0, 15);
        assertEquals("2026-01-15", form.TVtanggal.getText().toString());
        form.BTsubmit.performClick();
        assertEquals("Field masih kosong !", form.ETbank.getError());

        form.SPtujuan.setSelection(2);
        // Runs the pending main-looper work so the spinner's selection takes effect before the
        // form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(form, "Mandiri", "1234567890", "Budi");
        assertEquals("Konfirmasi transfer terkirim, menunggu persetujuan operator", ShadowToast.getTextOfLatestToast());

        controller.start().resume();
        RecyclerView list = list(dashboard);
        waitUntil(() -> list.getChildCount() == 1 && "Menunggu Persetujuan Operator".equals(rowText(list.getChildAt(0), R.id.state)));
        assertEquals("Rp 0", text(dashboard, R.id.saldo));

        // the operator sees the destination bank chosen in the spinner (BNI)
        JSONObject approved = new JSONObject(get("/_operator/approve?id_rental_saldo=" + topup.getString("id_rental_saldo")));
        // The approve endpoint's answer records the destination as id_bank "3", the bank chosen at
        // spinner position 2.
        assertEquals("3", approved.getJSONObject("transfer").getString("id_bank"));
        // Pausing and resuming is what lets the wait below see the approved row and the new
        // balance of Rp 100.000.
        controller.pause().resume();
        waitUntil(() -> "Rp 100.000".equals(text(dashboard, R.id.saldo)) && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Berhasil", rowText(row, R.id.state));
        // An approved row hides frame1 and shows frame2, the reverse of a pending row with its
        // visible confirm button.
        assertEquals(View.GONE, row.findViewById(R.id.frame1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.frame2).getVisibility());
    }

    @Test
    public void withdrawScreenShowsTheBalanceAndOpensATransferForTheChosenNominal() throws Exception {
        String email = newOwner(true);
        login(email, PASSWORD);
        // Started without an intent, since the screen only needs the logged-in owner.
        WalletCairkan cairkan = Robolectric.buildActivity(WalletCairkan.class).setup().get();
        waitUntil(() -> !text(cairkan, R.id.note).isEmpty());
        assertEquals("Rp 0", text(cairkan, R.id.saldo));
        assertEquals("Saldo yang dapat dicairkan Rp 0", text(cairkan, R.id.note));

        cairkan.SPnominal.setSelection(2);
        cairkan.findViewById(R.id.cairkanbtn).performClick();
        // Tapping the button closes this screen and hands the chosen nominal to WalletTopup.
        assertTrue(cairkan.isFinishing());
        Intent intent = shadowOf(cairkan).getNextStartedActivity();
        assertEquals(WalletTopup.class.getName(), intent.getComponent().getClassName());

        WalletTopup form = Robolectric.buildActivity(WalletTopup.class, intent).setup().get();
        waitUntil(() -> !form.ETnominal.getText().toString().isEmpty());
        String amount = form.ETnominal.getText().toString();
        // Position 2 gives an amount starting "Rp 150." with three more digits, but not exactly Rp
        // 150.000. The failure message is the amount shown.
        assertTrue(amount, amount.matches("Rp 150\\.\\d{3}") && !amount.equals("Rp 150.000"));
        pickDate(form, 2026, 1, 3);
        confirm(form, "BNI", "555666777", "Budi");
        assertEquals("Konfirmasi transfer terkirim, menunggu persetujuan operator", ShadowToast.getTextOfLatestToast());

        // Reads the first saldo row straight from the back end: data2 is the nominal, data7 the
        // exact amount to transfer and data6 the state.
        JSONObject row = post("load_saldo", new JSONObject().put("id_cars_owner", ownerId(email))).getJSONArray("data").getJSONObject(0);
        assertEquals("Rp 150.000", row.getString("data2"));
        assertEquals("Transfer tepat " + amount, row.getString("data7"));
        assertEquals("Menunggu Persetujuan Operator", row.getString("data6"));
    }

    /** Selects the Wallet item of the bottom navigation and waits for FragmentWallet. */
    private static Dashboard wallet(ActivityController<Dashboard> controller) throws Exception {
        Dashboard dashboard = controller.get();
        ((BottomNavigationView) dashboard.findViewById(R.id.bnve)).setSelectedItemId(R.id.navigation_wallet);
        // The fragment is added after the tab is selected, so its spinner appearing is the sign
        // that it is ready.
        waitUntil(() -> dashboard.findViewById(R.id.SPnominal) != null);
        return dashboard;
    }

    private static RecyclerView list(Dashboard dashboard) {
        return dashboard.findViewById(R.id.recyclerView);
    }

    private static String rowText(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps Topup and answers "Ya". */
    private static void requestTopUp(Dashboard dashboard) {
        dashboard.findViewById(R.id.cairkan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean progressShowing() {
        // Counts only progress dialogs still showing, since dismissed ones stay in the
        // shown-dialog list.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** Taps the date field and sets the date in the picker it shows. */
    private static void pickDate(WalletTopup form, int year, int month, int day) {
        form.TVtanggal.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener's main-looper work so TVtanggal already holds the new date when
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the sender's account, submits, answers "Ya" and waits for the screen to close. */
    private static void confirm(WalletTopup form, String bank, String rekening, String name) throws Exception {
        form.ETbank.setText(bank);
        form.ETrek.setText(rekening);
        form.ETusername.setText(name);
        form.BTsubmit.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Konfirmasi Sekarang ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form closes only after the back end answers, so the wait is what guarantees the
        // toast checked afterwards.
        waitUntil(form::isFinishing);
    }

    private static String rupiah(int amount) {
        // Locale.US fixes the grouping separator to a comma, which becomes a dot. For example,
        // 150250 becomes "150,250" and then "Rp 150.250".
        return "Rp " + String.format(java.util.Locale.US, "%,d", amount).replace(',', '.');
    }
}

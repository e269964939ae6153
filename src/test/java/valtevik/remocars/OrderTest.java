/*
 * Drives the owner's Orders tab and the order screens under Robolectric, with the back end and a
 * renter side reached over HTTP through the Harness helpers. The helpers at the bottom first build
 * the server-side state with publishedCar, book, paid and finished. A Dashboard is then opened on
 * the Orders tab with state "new_order", and page() finds its in-progress and finished pages,
 * which rows() and blankShown() read. Orders are opened by tapping the first row, dialogs are
 * answered through the latest alert dialog, and state() reads the result back from
 * owner-detail-order. Every Dashboard opened through open() is kept in a list so that
 * closeDashboards can tear it down after each test.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import valtevik.remocars.Order.AcceptOrder;
import valtevik.remocars.Order.FragmentOrder;
import valtevik.remocars.Order.FragmentOrderProsess;
import valtevik.remocars.Order.FragmentOrderSelesai;
import valtevik.remocars.Order.HistoryOrder;
import valtevik.remocars.Order.ScanQR;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    // ---------- the Orders tab ----------

    @Test
    public void ordersTabFromTheBottomNavShowsBlankListsThenAPulledNewOrder() throws Exception {
        // Every test starts from a fresh verified owner with one published car, so the order lists
        // hold only what the test books.
        String email = newOwner(true);
        String car = publishedCar(ownerId(email));
        Dashboard dashboard = open(login(email, PASSWORD)).get();
        // navigation_performance is the bottom-nav item that brings up the Orders tab, which
        // page() then waits for as a FragmentOrder in the content frame.
        dashboard.findViewById(R.id.navigation_performance).performClick();
        View prosess = page(dashboard, FragmentOrderProsess.class), selesai = page(dashboard, FragmentOrderSelesai.class);
        // With nothing booked yet, both pages show their blank view instead of a list.
        waitUntil(() -> blankShown(prosess) && blankShown(selesai));
        settle();

        book(car, "");
        // The booking made after the tab loaded only appears once the swipe-to-refresh is pulled.
        pull(prosess.findViewById(R.id.refreshswipe));
        waitUntil(() -> rows(prosess) == 1 && !blankShown(prosess));
    }

    @Test
    public void newOrderStateOpensTheOrdersTabWithBothLists() throws Exception {
        String email = newOwner(true);
        String car = publishedCar(ownerId(email));
        // "&days=2" makes this order two days long, so its row price is 2 × Rp 300.000 = Rp
        // 600.000; the second booking is driven to the end so that it lands on the finished list.
        JSONObject open = book(car, "&days=2");
        finished(book(car, ""));
        Dashboard dashboard = ordersTab(email).get();
        View prosess = page(dashboard, FragmentOrderProsess.class), selesai = page(dashboard, FragmentOrderSelesai.class);
        // One row on each page: the open order in progress and the finished one.
        waitUntil(() -> rows(prosess) == 1 && rows(selesai) == 1);
        View row = list(prosess).getChildAt(0);
        assertEquals(open.getString("order_code"), rowText(row, R.id.TVcodeorder));
        assertEquals("Toyota Avanza", rowText(row, R.id.TVmerek));
        assertEquals("Rp 600.000", rowText(row, R.id.TVharga));
        // An order that has only been booked reads "Menunggu Konfirmasi" on its row.
        assertEquals("Menunggu Konfirmasi", rowText(row, R.id.TVstatus));
        assertEquals("Selesai", rowText(list(selesai).getChildAt(0), R.id.TVstatus));
    }

    @Test
    public void pushNotificationReloadsTheInProgressList() throws Exception {
        String email = newOwner(true);
        String car = publishedCar(ownerId(email));
        book(car, "");
        Dashboard dashboard = ordersTab(email).get();
        View prosess = page(dashboard, FragmentOrderProsess.class);
        waitUntil(() -> rows(prosess) == 1);
        settle();

        book(car, "");
        // The local "pushNotification" broadcast makes the in-progress page load again, so the
        // second booking shows up without a pull.
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("pushNotification"));
        waitUntil(() -> rows(prosess) == 2);
    }

    @Test
    public void cachedListShowsWhenTheServerCannotBeReached() throws Exception {
        String email = newOwner(true);
        book(publishedCar(ownerId(email)), "");
        // The same start Intent is reused for every Dashboard below, so each one opens on the
        // Orders tab.
        Intent start = login(email, PASSWORD).putExtra("state", "new_order");
        ActivityController<Dashboard> first = open(start);
        View shown = page(first.get(), FragmentOrderProsess.class);
        waitUntil(() -> rows(shown) == 1);
        settle();
        // The first Dashboard is destroyed before the address is swapped, so only the next
        // Dashboard's load meets the closed server.
        first.pause().stop().destroy();

        String server = System.getProperty("remocars.server");
        // The back-end address is taken from the remocars.server system property, which the
        // finally block restores so later tests reach the working server again.
        System.setProperty("remocars.server", closedServer());
        try {
            View again = page(open(start).get(), FragmentOrderProsess.class);
            waitUntil(() -> "Can't Connect To Server".equals(ShadowToast.getTextOfLatestToast()));
            // Although the load failed, the row from the earlier successful load still shows.
            assertEquals(1, rows(again));

            // an empty list answered as 200 with no data: the cached row does not stay
            System.setProperty("remocars.server", answering("{\"response\":\"200\",\"message\":\"OK\",\"data\":\"\"}"));
            View emptied = page(open(start).get(), FragmentOrderProsess.class);
            waitUntil(() -> rows(emptied) == 0);
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void turningThePhoneKeepsTheOrdersTabAndItsLists() throws Exception {
        String email = newOwner(true);
        book(publishedCar(ownerId(email)), "");
        ActivityController<Dashboard> dashboard = ordersTab(email);
        View before = page(dashboard.get(), FragmentOrderProsess.class);
        waitUntil(() -> rows(before) == 1);
        // The configuration is a copy of the current one with only the orientation changed, so
        // configurationChange sees a plain rotation.
        Configuration landscape = new Configuration(dashboard.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dashboard.configurationChange(landscape);
        assertFalse(dashboard.get().isFinishing());
        View prosess = page(dashboard.get(), FragmentOrderProsess.class), selesai = page(dashboard.get(), FragmentOrderSelesai.class);
        // After the rotation the tab is still on top, with its in-progress row and its blank
        // finished page.
        waitUntil(() -> rows(prosess) == 1 && blankShown(selesai));
        // re-created by the system, as after the process is restored: the pages come back too
        dashboard.recreate();
        View restored = page(dashboard.get(), FragmentOrderProsess.class), restoredSelesai = page(dashboard.get(), FragmentOrderSelesai.class);
        waitUntil(() -> rows(restored) == 1 && blankShown(restoredSelesai));
    }

    @Test
    public void ordersTabOpenedAgainAndLeftKeepsTheFirstTabsListCurrent() throws Exception {
        String email = newOwner(true);
        String car = publishedCar(ownerId(email));
        Intent start = login(email, PASSWORD).putExtra("state", "new_order");
        ActivityController<Dashboard> first = open(start);
        View shown = page(first.get(), FragmentOrderProsess.class);
        waitUntil(() -> blankShown(shown));
        settle();
        // The first Dashboard is only paused, so it stays alive while a second one opens on the
        // same tab and is then destroyed.
        first.pause();
        ActivityController<Dashboard> second = open(start);
        View other = page(second.get(), FragmentOrderProsess.class);
        waitUntil(() -> blankShown(other));
        settle();
        second.pause().stop().destroy();

        // The booking is made while the first Dashboard is paused, so only a reload on resume can
        // show it, even though the second Dashboard was destroyed in between.
        book(car, "");
        first.resume();
        waitUntil(() -> rows(shown) == 1);
    }

    // ---------- handling an order ----------

    @Test
    public void newOrderIsTakenFromItsDetail() throws Exception {
        String email = newOwner(true);
        // Renter name, phone and message travel in the booking query and are expected back on the
        // detail screen; the "+" in "Jemput+pagi" becomes a space.
        String id = book(publishedCar(ownerId(email)), "&name=Sari&telp=0813111&pesan=Jemput+pagi").getString("id_order");
        Dashboard dashboard = ordersTab(email).get();
        Intent detail = tapOrder(dashboard, FragmentOrderProsess.class);
        assertEquals(AcceptOrder.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id_order"));
        AcceptOrder order = Robolectric.buildActivity(AcceptOrder.class, detail).setup().get();
        // Both fields are filled by the screen's own load, so the test waits for them before
        // reading the rest.
        waitUntil(() -> !text(order, R.id.TVpenyewa).isEmpty() && !text(order, R.id.TVmerek).isEmpty());
        assertEquals("Toyota Avanza (B 1234 XY)", text(order, R.id.TVmerek));
        assertEquals("Sari", text(order, R.id.TVpenyewa));
        assertEquals("0813111", text(order, R.id.TVtelp));
        assertEquals("Jemput pagi", text(order, R.id.TVpesan));
        // One day at the car's Rp 300.000 day price.
        assertEquals("Rp 300.000", text(order, R.id.TVbiaya));
        // A freshly booked order shows only the status0 panel.
        assertPanel(order, R.id.status0);

        order.findViewById(R.id.BT1).performClick();
        assertEquals("Ambil Order Sewa ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming takes the order: the screen closes and the back end reports state "1".
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(order::isFinishing);
        assertEquals("1", state(id));
    }

    @Test
    public void cancelledOrderLeavesTheInProgressList() throws Exception {
        String email = newOwner(true);
        String id = book(publishedCar(ownerId(email)), "").getString("id_order");
        ActivityController<Dashboard> tab = ordersTab(email);
        AcceptOrder order = openOrder(tab.get());
        // BT2 on a new order cancels it after the confirmation, which the back end reports as
        // state "6".
        order.findViewById(R.id.BT2).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(order::isFinishing);
        assertEquals("6", state(id));
        // Pausing and resuming the Dashboard reloads the tab, and without the cancelled order the
        // page falls back to its blank view.
        View prosess = page(tab.pause().resume().get(), FragmentOrderProsess.class);
        waitUntil(() -> blankShown(prosess));
    }

    @Test
    public void downPaymentIsRejectedThenConfirmed() throws Exception {
        String email = newOwner(true);
        String id = book(publishedCar(ownerId(email)), "").getString("id_order");
        // The order is taken and the renter pays with bank details, which puts it on the status2
        // panel with those details visible.
        post("owner-accept-order", new JSONObject().put("id_order", id));
        get("/_renter/pay?id_order=" + id + "&bank=Mandiri&name=Sari&rekening=998877");
        ActivityController<Dashboard> tab = ordersTab(email);

        AcceptOrder order = openOrder(tab.get());
        waitUntil(() -> !text(order, R.id.TVrekening).isEmpty());
        assertPanel(order, R.id.status2);
        assertEquals(View.VISIBLE, order.findViewById(R.id.status2detail).getVisibility());
        assertEquals("Mandiri", text(order, R.id.TVbank));
        assertEquals("Sari", text(order, R.id.TVpemilik));
        assertEquals("998877", text(order, R.id.TVrekening));
        // The down payment shown for this one-day Rp 300.000 booking is Rp 90.000.
        assertEquals("Rp 90.000", text(order, R.id.TVdp));
        order.findViewById(R.id.BTtolak).performClick();
        // Rejecting the payment closes the screen and sends the order back to state "1".
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(order::isFinishing);
        assertEquals("1", state(id));

        get("/_renter/pay?id_order=" + id);
        View prosess = page(tab.pause().resume().get(), FragmentOrderProsess.class);
        // The renter pays again, and after the reload the row reads "Menunggu Konfirmasi DP"; the
        // laid-out child count is checked too, so the status is read from a bound row.
        waitUntil(() -> rows(prosess) == 1 && list(prosess).getChildCount() == 1
                && "Menunggu Konfirmasi DP".equals(rowText(list(prosess).getChildAt(0), R.id.TVstatus)));
        AcceptOrder again = openOrder(tab.get());
        again.findViewById(R.id.BTkonfirmasi).performClick();
        // Confirming the second payment moves the order to state "3".
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(again::isFinishing);
        assertEquals("3", state(id));
    }

    @Test
    public void rideStartsOnlyWithTheRentersQrCode() throws Exception {
        String email = newOwner(true);
        JSONObject booking = book(publishedCar(ownerId(email)), "");
        String id = booking.getString("id_order");
        // paid() leaves the order at state "3", so the screen shows the status3 panel with its
        // scan button.
        paid(id);
        Dashboard dashboard = ordersTab(email).get();
        AcceptOrder order = openOrder(dashboard);
        assertPanel(order, R.id.status3);

        // Without the camera permission the first tap only asks for it: the one started activity
        // is the permission request and nothing follows it.
        order.findViewById(R.id.BTscan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(order).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(order).getNextStartedActivity().getAction());
        assertNull(shadowOf(order).getNextStartedActivity());
        shadowOf(order.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // A code other than the booking's gives a toast and leaves the state at "3"; only the
        // booking's "code" moves the ride to "4".
        scan(order, "QR-wrong");
        waitUntil(() -> "Kode tidak valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", state(id));
        scan(order, booking.getString("code"));
        waitUntil(order::isFinishing);
        assertEquals("4", state(id));
    }

    @Test
    public void finishedRideOpensItsHistoryAndMovesToTheFinishedList() throws Exception {
        String email = newOwner(true);
        JSONObject booking = book(publishedCar(ownerId(email)), "");
        String id = booking.getString("id_order");
        paid(id);
        // Starting the ride through the back end with the booking's code brings the order to state
        // "4" and the status4 panel.
        post("owner-start-ride", new JSONObject().put("id_order", id).put("code", booking.getString("code")));
        ActivityController<Dashboard> tab = ordersTab(email);
        AcceptOrder order = openOrder(tab.get());
        assertPanel(order, R.id.status4);

        order.findViewById(R.id.BTselesai).performClick();
        assertEquals("Selesaikan Perjalanan ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(order::isFinishing);
        // Finishing the ride starts HistoryOrder for the same order id as the detail screen
        // closes.
        Intent history = shadowOf(order).getNextStartedActivity();
        assertEquals(HistoryOrder.class.getName(), history.getComponent().getClassName());
        assertEquals(id, history.getStringExtra("id_order"));
        // After the reload the order has left the in-progress page, which turns blank, and sits
        // alone on the finished list.
        View prosess = page(tab.pause().resume().get(), FragmentOrderProsess.class), selesai = page(tab.get(), FragmentOrderSelesai.class);
        waitUntil(() -> blankShown(prosess) && rows(selesai) == 1);
    }

    @Test
    public void routeOpensMapsToThePickupOnceLocationIsAllowed() throws Exception {
        String email = newOwner(true);
        // The pickup coordinates booked here become the destination of the route.
        book(publishedCar(ownerId(email)), "&lat=-6.2&lng=106.8");
        AcceptOrder order = openOrder(ordersTab(email).get());
        waitUntil(() -> !text(order, R.id.TVmerek).isEmpty());

        order.findViewById(R.id.direct).performClick();
        // The first tap asks for ACCESS_FINE_LOCATION and starts only the permission request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(order).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(order).getNextStartedActivity().getAction());
        assertNull(shadowOf(order).getNextStartedActivity());
        // Granting only the coarse location permission is enough for the second tap to open the
        // route.
        shadowOf(order.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        order.findViewById(R.id.direct).performClick();
        Intent maps = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The start is "My+Location" and the destination is the booked latitude and longitude,
        // joined by a comma.
        assertEquals("http://maps.google.com/maps?saddr=My+Location&daddr=-6.2,106.8", maps.getDataString());
    }

    // ---------- a finished order ----------

    @Test
    public void finishedOrderShowsItsSummaryWithLateTimeAndFee() throws Exception {
        String email = newOwner(true);
        // The ride is booked to start 3 × 86400 − 3600 seconds ago, 71 hours before now, for the
        // default single day.
        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 86400 + 3600;
        JSONObject booking = book(publishedCar(ownerId(email)), "&name=Sari&start=" + threeDaysAgo);
        finished(booking);
        Intent tap = tapOrder(ordersTab(email).get(), FragmentOrderSelesai.class);
        assertEquals(HistoryOrder.class.getName(), tap.getComponent().getClassName());
        HistoryOrder history = Robolectric.buildActivity(HistoryOrder.class, tap).setup().get();
        waitUntil(() -> text(history, R.id.TVtotal).startsWith("Rp"));
        assertEquals(booking.getString("order_code"), text(history, R.id.TVnomororder));
        assertEquals("Toyota Avanza (B 1234 XY)", text(history, R.id.TVmobil));
        assertEquals("Sari", text(history, R.id.TVpenyewa));
        // Finishing now counts one booked day and two late days, so the summary shows 1 × Rp
        // 300.000, late fees 2 × Rp 300.000 = Rp 600.000 and a total of Rp 900.000, with the Rp
        // 90.000 commission shown on its own line.
        assertEquals("1 Hari", text(history, R.id.TVdurasi));
        assertEquals("2 Hari", text(history, R.id.TVdurasiterlambat));
        assertEquals("Rp 300.000", text(history, R.id.TVhargasewa));
        assertEquals("Rp 600.000", text(history, R.id.TVhargaterlambat));
        assertEquals("Rp 90.000", text(history, R.id.TVkomisi));
        assertEquals("Rp 900.000", text(history, R.id.TVtotal));
    }

    // ---------- helpers ----------

    /** A car of the owner with a pickup place and a day price of Rp 300.000, published. */
    private static String publishedCar(String owner) throws Exception {
        // The id_mobil answered here ties the three calls together: add the car, set its price,
        // publish it.
        String id = post("cars-add_mobil", new JSONObject().put("user_id", owner).put("gambar1", PNG).put("gambar2", PNG)
                .put("plat1", "B").put("plat2", "1234").put("plat3", "XY").put("id_model", "1").put("id_transmisi", "1")
                .put("tahun", "2020").put("keterangan", "Bersih").put("model_iklan", "2")
                .put("address", "Jl. Sudirman 1, Jakarta").put("latitude", "-6.21").put("longitude", "106.82"))
                .getString("id_mobil");
        // price1 of 300000 is the day price behind every Rp 300.000 and Rp 600.000 the tests
        // expect.
        post("publish_mobil.php", new JSONObject().put("id_mobil", id).put("price1", "300000"));
        post("owner-publish-mobil", new JSONObject().put("id_mobil", id));
        return id;
    }

    /** A renter books the car (1 day unless the query says otherwise). */
    private static JSONObject book(String car, String query) throws Exception {
        // "&days=1" is added only when the query has no "days=", so book(car, "&days=2") asks for
        // two days and book(car, "") for one; the answer carries id_order, order_code and the ride
        // code.
        return new JSONObject(get("/_renter/book?id_mobil=" + car + (query.contains("days=") ? "" : "&days=1") + query));
    }

    /** Taken, down payment paid and confirmed: ready for pickup (state 3). */
    private static void paid(String id) throws Exception {
        // The order of the calls matters: accept (state "1"), the renter's payment, then the
        // owner's confirmation with state "3".
        post("owner-accept-order", new JSONObject().put("id_order", id));
        get("/_renter/pay?id_order=" + id);
        post("owner-confirmation", new JSONObject().put("id_order", id).put("state", "3"));
    }

    /** The whole ride done through the back end. */
    private static void finished(JSONObject booking) throws Exception {
        String id = booking.getString("id_order");
        paid(id);
        // The ride can only start with the booking's own code, after which it is finished, so the
        // order ends on the finished list.
        post("owner-start-ride", new JSONObject().put("id_order", id).put("code", booking.getString("code")));
        post("owner-finish-order", new JSONObject().put("id_order", id));
    }

    private static String state(String id) throws Exception {
        // The back end's current state for the order, as a string such as "1", "3", "4" or "6".
        return post("owner-detail-order", new JSONObject().put("id_order", id)).getString("state");
    }

    /**
     * JUnit makes a new instance for each test method, so this list holds only the Dashboards of
     * the running test.
     */
    private final List<ActivityController<Dashboard>> opened = new ArrayList<>();

    private ActivityController<Dashboard> open(Intent start) {
        // setup() takes the Dashboard to resumed, so its tab and pages start loading at once.
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class, start).setup();
        opened.add(dashboard);
        return dashboard;
    }

    /** The Dashboard as started with state "new_order". */
    private ActivityController<Dashboard> ordersTab(String email) throws Exception {
        return open(login(email, PASSWORD).putExtra("state", "new_order"));
    }

    /** Leaves the test's Dashboards, so that their lists stop listening for pushes in later tests. */
    @After
    public void closeDashboards() {
        for (ActivityController<Dashboard> dashboard : opened) {
            // Dashboards a test has already destroyed are skipped rather than taken through the
            // lifecycle again.
            if (!dashboard.get().isDestroyed()) {
                dashboard.pause().stop().destroy();
            }
        }
    }

    /** The view of one page (in progress / finished) of the Orders tab, once the tab shows on top of the Dashboard. */
    private static View page(Dashboard dashboard, Class<? extends Fragment> kind) throws Exception {
        ViewGroup content = dashboard.findViewById(R.id.content);
        // The wait runs in three steps: a FragmentOrder in the content frame, its view as the top
        // child of that frame, and a child page of the wanted kind with a view.
        waitUntil(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentOrder);
        FragmentOrder tab = (FragmentOrder) dashboard.getSupportFragmentManager().findFragmentById(R.id.content);
        waitUntil(() -> content.getChildAt(content.getChildCount() - 1) == tab.getView());
        waitUntil(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> kind.isInstance(f) && f.getView() != null));
        // The waits above make sure a matching child fragment exists, so findFirst().get() finds
        // one.
        return tab.getChildFragmentManager().getFragments().stream().filter(kind::isInstance).findFirst().get().getView();
    }

    /** Taps the first order in progress and opens AcceptOrder for it. */
    private static AcceptOrder openOrder(Dashboard dashboard) throws Exception {
        return Robolectric.buildActivity(AcceptOrder.class, tapOrder(dashboard, FragmentOrderProsess.class)).setup().get();
    }

    /** Waits for the page's first row and taps it; returns the screen it starts. */
    private static Intent tapOrder(Dashboard dashboard, Class<? extends Fragment> kind) throws Exception {
        View page = page(dashboard, kind);
        RecyclerView list = list(page);
        // Both the adapter count and the laid-out children are awaited, because tapRow needs a
        // child view at position 0.
        waitUntil(() -> rows(page) > 0 && list.getChildCount() > 0);
        // Earlier starts are cleared, so the returned Intent is the one this tap caused.
        shadowOf(dashboard).clearNextStartedActivities();
        tapRow(list, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    /** The rows the page's list holds while it is shown. */
    private static int rows(View page) {
        RecyclerView list = list(page);
        // A missing adapter or a hidden list counts as zero rows, so a list hidden behind the
        // blank view reads as empty even if its adapter still holds items.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    private static boolean blankShown(View page) {
        return page.findViewById(R.id.blank).getVisibility() == View.VISIBLE;
    }

    private static String rowText(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertPanel(Activity screen, int shown) {
        for (int id : new int[]{R.id.status0, R.id.status1, R.id.status2, R.id.status3, R.id.status4}) {
            // Exactly one of the five panels is visible; every other one must be GONE.
            assertEquals(id == shown ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "scan", lets the scanner read the code and hands its result back. */
    private static void scan(AcceptOrder order, String code) {
        shadowOf(order).clearNextStartedActivities();
        order.findViewById(R.id.BTscan).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(order).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 1.
        assertEquals(1, forResult.requestCode);
        Intent started = forResult.intent;
        assertEquals(ScanQR.class.getName(), started.getComponent().getClassName());
        ScanQR scanner = Robolectric.buildActivity(ScanQR.class, started).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and Intent are handed back to AcceptOrder as if the scanner
        // had just returned.
        shadowOf(order).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}

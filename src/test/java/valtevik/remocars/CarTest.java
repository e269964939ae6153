/*
 * Robolectric tests of the owner's car screens, run with native graphics so the pixels of a loaded
 * photo can be read. Tests create owners and cars on the back end, then open the Dashboard,
 * DetailMobil, AddCar and AddIklan with the intents the app itself starts. They drive those
 * screens by clicks and by results delivered through receiveResult for the gallery, picker and
 * place screens. The private helpers at the end wrap the repeated steps: storing a car, opening
 * it, waiting for list rows, picking photos, rows and places, and reading errors.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import valtevik.remocars.Adapter.AdapterMobil;
import valtevik.remocars.Home.AddCar;
import valtevik.remocars.Home.AddIklan;
import valtevik.remocars.Home.DetailMobil;
import valtevik.remocars.Profile.Login;
import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;

/** The owner's cars, from the Dashboard's home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so a photo's colour tells which one is shown
public class CarTest {

    /**
     * Checks the first row's plate, status and model, then that a tap opens DetailMobil for that
     * car. With no server reachable, a reopened Dashboard still shows the row from its last answer
     * and toasts the failure. A reply that is not JSON gives the same toast.
     */
    @Test
    public void carListShowsTheOwnersCarsOpensOneAndShowsItsCachedAnswerFirst() throws Exception {
        String email = newOwner(true);
        String id = storeCar(email);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        RecyclerView list = listOf(dashboard, 1);
        assertEquals("B 1234 XY", rowText(list, R.id.plat));
        assertEquals("Tidak Tayang", rowText(list, R.id.status));
        assertEquals("Toyota Avanza", rowText(list, R.id.merek));
        Intent detail = openFirstCar(dashboard, list);
        assertEquals(DetailMobil.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id_mobil"));

        String server = server();
        // Points the app at another address; the working one is restored in finally.
        System.setProperty("remocars.server", closedServer());
        try {
            // the app opened again: Login goes straight to the Dashboard
            Intent reopen = shadowOf(Robolectric.buildActivity(Login.class).setup().get()).getNextStartedActivity();
            Dashboard offline = Robolectric.buildActivity(Dashboard.class, reopen).setup().get();
            assertEquals("B 1234 XY", rowText(listOf(offline, 1), R.id.plat));
            waitUntil(() -> ShadowToast.showedToast("Can't Connect To Server"));

            // a reply that is not JSON, such as a proxy's error page, is told of too
            ShadowToast.reset();
            System.setProperty("remocars.server", answering("<html>502 Bad Gateway</html>"));
            // The same reopen intent starts another Dashboard against the non-JSON server.
            Robolectric.buildActivity(Dashboard.class, reopen).setup();
            waitUntil(() -> ShadowToast.showedToast("Can't Connect To Server"));
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    /**
     * Binds one holder first to a car whose photo loads, then to one whose photo does not. The row
     * must then drop the first bitmap rather than keep showing the old car's photo.
     */
    @Test
    public void aCarRowBoundAgainForACarWhosePhotoFailsDropsThePhotoItShowed() throws Exception {
        String email = newOwner(true);
        String photo = post("edit_mobil.php", new JSONObject().put("id_mobil", storeCar(email))).getString("foto1");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        RecyclerView list = listOf(dashboard, 1);
        // replaceAll swaps only the file name at the end of the URL, e.g. ".../files/ab12.png"
        // becomes ".../files/0.png", so the second car points at a different file in the same
        // folder.
        AdapterMobil adapter = new AdapterMobil(Arrays.asList(car(photo), car(photo.replaceAll("\\w+\\.png$", "0.png"))), dashboard);
        AdapterMobil.MyViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // A Glide bitmap drawable means the real photo has arrived.
        waitUntil(() -> row.gambar.getDrawable() instanceof GlideBitmapDrawable);
        adapter.onBindViewHolder(row, 1); // the row scrolled out and reused for the next car
        // Any non-null drawable other than a loaded bitmap passes.
        waitUntil(() -> row.gambar.getDrawable() != null && !(row.gambar.getDrawable() instanceof GlideBitmapDrawable));
    }

    /**
     * The empty-list view shows first. After a car is stored directly on the server, a pull to
     * refresh must show its row and hide the empty view.
     */
    @Test
    public void ownerWithoutCarsSeesABlankListUntilAPullShowsTheNewCar() throws Exception {
        String email = newOwner(true);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        View blank = dashboard.findViewById(R.id.blank_list);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.refreshswipe);
        waitUntil(() -> blank.getVisibility() == View.VISIBLE);
        settle(); // the tab loads twice when first shown
        storeCar(email); // from another phone
        // Starts the SwipeRefreshLayout's refresh, which reloads the list.
        pull(swipe);
        assertEquals("B 1234 XY", rowText(listOf(dashboard, 1), R.id.plat));
        assertEquals(View.GONE, blank.getVisibility());
    }

    /**
     * Each save must report one missing piece, in this order: photos 1 and 2, type, year,
     * transmission, the three plate parts, description. A cancelled place pick must close its wait
     * dialog. After a place and photos 3 to 5 are added, the save closes the form and the list
     * shows the new car.
     */
    @Test
    public void addCarChecksTheFormInOrderThenStoresTheCarWithItsPictures() throws Exception {
        ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class, login(newOwner(true), PASSWORD)).setup();
        Dashboard dashboard = home.get();
        // Granted before any photo slot is tapped, so photo() finds a started gallery intent to
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(dashboard).getNextStartedActivity();
        // The FAB starts the form with an empty id_mobil, unlike the edit path from DetailMobil,
        // which is tested below.
        assertEquals("", add.getStringExtra("id_mobil"));
        // Paused as if covered by the form, so home.resume() later brings the list back for the
        // new car.
        home.pause();
        AddCar form = Robolectric.buildActivity(AddCar.class, add).setup().get();

        save(form);
        assertEquals("Foto Harus Dilengkapi", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.click1, Color.RED);
        // Reset so the check after the second save reads that save's toast and not the first one.
        ShadowToast.reset();
        save(form);
        assertEquals("Foto Harus Dilengkapi", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.click2, Color.BLUE);
        assertEquals("Field masih kosong !", saveError(form, R.id.ETtype));
        // Taps row 1 in the first picker screen and row 0 in the screen it leads to, giving "Honda
        // - Brio".
        pick(form, R.id.ETtype, 1, 0);
        assertEquals("Honda - Brio", text(form, R.id.ETtype));
        assertEquals("Field masih kosong !", saveError(form, R.id.ETtahun));
        pick(form, R.id.ETtahun, 2);
        assertEquals("2022", text(form, R.id.ETtahun));
        assertEquals("Field masih kosong !", saveError(form, R.id.ETtransmisi));
        pick(form, R.id.ETtransmisi, 1);
        assertEquals("Automatic", text(form, R.id.ETtransmisi));
        assertEquals("Field masih kosong !", saveError(form, R.id.ETplat1));
        type(form, R.id.ETplat1, "D");
        assertEquals("Field masih kosong !", saveError(form, R.id.ETplat2));
        type(form, R.id.ETplat2, "4321");
        assertEquals("Field masih kosong !", saveError(form, R.id.ETplat3));
        type(form, R.id.ETplat3, "AB");
        assertEquals("Field masih kosong !", saveError(form, R.id.ETketerangan));
        type(form, R.id.ETketerangan, "Mulus");
        pick(form, R.id.ETmodelsewa, 1);
        assertEquals("Lepas Kunci", text(form, R.id.ETmodelsewa));
        form.findViewById(R.id.ETlokasi).performClick(); // the place picker left without a place
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The click on ETlokasi opened a wait dialog, and cancelling the pick must close it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pickPlace(form, R.id.ETlokasi, "Jl. Merdeka 1, Bandung");
        assertEquals("Jl. Merdeka 1, Bandung", text(form, R.id.ETlokasi));
        photo(form, R.id.click3, Color.GREEN);
        photo(form, R.id.click4, Color.GRAY);
        photo(form, R.id.click5, Color.YELLOW);
        save(form);
        waitUntil(form::isFinishing);
        assertEquals("Mobil berhasil disimpan", ShadowToast.getTextOfLatestToast());

        home.resume();
        RecyclerView list = listOf(dashboard, 1);
        assertEquals("D 4321 AB", rowText(list, R.id.plat));
        assertEquals("Honda Brio", rowText(list, R.id.merek));
        // The picked photo was 1600x1000, but the list's copy is 800 wide. (400, 250) is the
        // centre of an 800x500 picture, and red there shows that photo 1 is the one the row shows.
        assertEquals(Color.RED, rowPhoto(list).getPixel(400, 250));
        assertEquals(800, rowPhoto(list).getWidth());
        // Read back through edit_mobil.php. The car must have five photo URLs under /files/, the
        // picked address, and model_iklan "2", which matches the "Lepas Kunci" chosen above.
        JSONObject stored = post("edit_mobil.php", new JSONObject()
                .put("id_mobil", openFirstCar(dashboard, list).getStringExtra("id_mobil")));
        for (int i = 1; i <= 5; i++) {
            assertTrue(stored.getString("foto" + i).matches("http://.*/files/\\w+\\.png"));
        }
        assertEquals("Jl. Merdeka 1, Bandung", stored.getString("alamat"));
        assertEquals("2", stored.getString("model_iklan"));
    }

    /**
     * The edit form must fill from the stored car, photos included. After photo 1, transmission,
     * plate and description are changed, both the list and a new DetailMobil show the new values.
     */
    @Test
    public void editCarFillsTheFormAndSavesChangesShownInListAndDetail() throws Exception {
        String email = newOwner(true);
        storeCar(email);
        ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup();
        DetailMobil detail = detailFromList(home);
        detail.findViewById(R.id.BTedit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddCar.class.getName(), edit.getComponent().getClassName());
        AddCar form = Robolectric.buildActivity(AddCar.class, edit).setup().get();
        // The form fills in the background, so the first field is awaited before the others are
        // read.
        waitUntil(() -> text(form, R.id.ETtype).equals("Toyota - Avanza"));
        assertEquals("2020", text(form, R.id.ETtahun));
        assertEquals("Manual", text(form, R.id.ETtransmisi));
        assertEquals("B 1234 XY", text(form, R.id.ETplat1) + " " + text(form, R.id.ETplat2) + " " + text(form, R.id.ETplat3));
        assertEquals("Bersih", text(form, R.id.ETketerangan));
        assertEquals("Lepas Kunci", text(form, R.id.ETmodelsewa));
        // Three photo views, because storeCar stores three photos.
        for (int picture : new int[]{R.id.mobil1, R.id.mobil2, R.id.mobil3}) {
            waitUntil(() -> form.findViewById(picture).getVisibility() == View.VISIBLE);
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photo(form, R.id.click1, Color.BLUE);
        pick(form, R.id.ETtransmisi, 1);
        type(form, R.id.ETplat3, "ZZ");
        type(form, R.id.ETketerangan, "Baru dicuci");
        save(form);
        waitUntil(form::isFinishing);
        assertEquals("Data mobil berhasil diperbarui", ShadowToast.getTextOfLatestToast());

        home.resume();
        RecyclerView list = home.get().findViewById(R.id.recyclerView);
        // Both the single row and the new plate are awaited before the photo is read.
        waitUntil(() -> list.getChildCount() == 1 && rowText(list, R.id.plat).equals("B 1234 ZZ"));
        assertEquals(Color.BLUE, rowPhoto(list).getPixel(400, 250));
        // A new DetailMobil built from the same intent reads the car again.
        DetailMobil again = Robolectric.buildActivity(DetailMobil.class, detail.getIntent()).setup().get();
        waitUntil(() -> text(again, R.id.TVplat).equals("B 1234 ZZ"));
        assertEquals("Automatic", text(again, R.id.TVtransmisi));
        assertEquals("Baru dicuci", text(again, R.id.TVdeskripsi));
    }

    /**
     * Checks the stored car's fields, switch state and three slides, then sets a location through
     * the place picker. A second detail must end with that location and still three slides. With
     * the server unreachable, a third detail shows the same values, location included.
     */
    @Test
    public void detailShowsTheCarSetsItsLocationAndShowsItsCachedAnswerOffline() throws Exception {
        String id = storeCar(newOwner(true));
        DetailMobil first = detail(id);
        waitUntil(() -> text(first, R.id.TVtype).equals("Toyota Avanza"));
        assertEquals("B 1234 XY", text(first, R.id.TVplat));
        assertEquals("Manual", text(first, R.id.TVtransmisi));
        assertEquals("Bersih", text(first, R.id.TVdeskripsi));
        assertEquals("Tidak Tayang", text(first, R.id.TVstatus));
        assertFalse(((SwitchCompat) first.findViewById(R.id.switch1)).isChecked());
        // Counts the photo pager's pages, which is one per stored photo URL.
        assertEquals(3, slides(first));

        pickPlace(first, R.id.Lokasiset, "Jl. Asia Afrika 8, Bandung");
        waitUntil(() -> "Lokasi mobil diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Jl. Asia Afrika 8, Bandung", text(first, R.id.TVlokasiiklan));

        // the cached answer (no location yet) and the network's both arrive: the slider still has 3 photos
        DetailMobil second = detail(id);
        waitUntil(() -> text(second, R.id.TVlokasiiklan).equals("Jl. Asia Afrika 8, Bandung"));
        assertEquals(3, slides(second));

        String server = server();
        System.setProperty("remocars.server", closedServer());
        try {
            DetailMobil offline = detail(id);
            assertEquals("Toyota Avanza", text(offline, R.id.TVtype));
            assertEquals("Jl. Asia Afrika 8, Bandung", text(offline, R.id.TVlokasiiklan));
            assertEquals(3, slides(offline));
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void leavingThePlacePickerWithoutAPlaceClosesTheWaitDialog() throws Exception {
        DetailMobil detail = detail(storeCar(newOwner(true)));
        waitUntil(() -> text(detail, R.id.TVtype).equals("Toyota Avanza"));
        settle();
        detail.findViewById(R.id.Lokasiset).performClick();
        // Clicking the location view opens a wait dialog that stays up while the picker is away.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Two detail screens of the same car are open. Publishing from one turns the advert on. The
     * other screen still shows it off, and its tap is answered by the back end turning the advert
     * off, so the switch follows the reply rather than the tap.
     */
    @Test
    public void publishSwitchShowsTheStateTheBackEndAnswers() throws Exception {
        String id = storeCar(newOwner(true));
        DetailMobil one = detail(id), stale = detail(id);
        waitUntil(() -> text(stale, R.id.TVtype).equals("Toyota Avanza"));
        settle();
        one.findViewById(R.id.switch1).performClick();
        waitUntil(() -> "Iklan ditayangkan".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((SwitchCompat) one.findViewById(R.id.switch1)).isChecked());
        // the stale screen still shows it off: its tap turns it on, the back end turns it off
        SwitchCompat other = stale.findViewById(R.id.switch1);
        other.performClick();
        waitUntil(() -> "Iklan tidak ditayangkan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isChecked());
    }

    /**
     * Confirming the delete dialog closes the detail screen with a toast. The resumed Dashboard
     * then shows the empty view, and the list is gone.
     */
    @Test
    public void deleteAsksFirstThenTheListNoLongerShowsTheCar() throws Exception {
        String email = newOwner(true);
        storeCar(email);
        ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup();
        DetailMobil detail = detailFromList(home);
        detail.findViewById(R.id.BThapus).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hapus Data Mobil ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("Mobil dihapus", ShadowToast.getTextOfLatestToast());
        home.resume();
        waitUntil(() -> home.get().findViewById(R.id.blank_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.get().findViewById(R.id.recyclerView).getVisibility());
    }

    /**
     * Prices saved through AddIklan must show in DetailMobil as rupiah with a dot every three
     * digits, e.g. 2000000 as "Rp 2.000.000".
     */
    @Test
    public void advertPricesSavedInAddIklanShowInTheDetail() throws Exception {
        String id = storeCar(newOwner(true));
        DetailMobil detail = detail(id);
        detail.findViewById(R.id.BTiklan).performClick();
        Intent advert = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddIklan.class.getName(), advert.getComponent().getClassName());
        AddIklan form = Robolectric.buildActivity(AddIklan.class, advert).setup().get();
        type(form, R.id.ETprice1, "350000");
        type(form, R.id.ETprice2, "2000000");
        type(form, R.id.ETprice3, "7500000");
        type(form, R.id.ETprice4, "500000");
        form.findViewById(R.id.BTsimpan).performClick();
        waitUntil(form::isFinishing);
        assertEquals("Harga iklan tersimpan", ShadowToast.getTextOfLatestToast());
        // a refused save (no price at all) keeps the stored prices
        AddIklan empty = Robolectric.buildActivity(AddIklan.class, advert).setup().get();
        empty.findViewById(R.id.BTsimpan).performClick();
        waitUntil(() -> "Isi minimal satu harga sewa".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());

        DetailMobil again = detail(id);
        waitUntil(() -> text(again, R.id.TVprice1).equals("Rp 350.000"));
        assertEquals("Rp 2.000.000", text(again, R.id.TVprice2));
        assertEquals("Rp 7.500.000", text(again, R.id.TVprice3));
        assertEquals("Rp 500.000", text(again, R.id.TVprice4));
    }

    /** A car with three photos stored for the owner, as AddCar sends it; returns its id. */
    private static String storeCar(String email) throws Exception {
        // Every photo is Harness's PNG. id_model and id_transmisi "1" show as "Toyota Avanza" and
        // "Manual" in the tests above.
        JSONObject car = new JSONObject().put("user_id", ownerId(email)).put("gambar1", PNG).put("gambar2", PNG)
                .put("gambar3", PNG).put("plat1", "B").put("plat2", "1234").put("plat3", "XY").put("id_model", "1")
                .put("id_transmisi", "1").put("tahun", "2020").put("keterangan", "Bersih").put("model_iklan", "2");
        return post("cars-add_mobil", car).getString("id_mobil");
    }

    /** A row of the car list with the given photo. */
    private static RecycleViewAdapter2 car(String photo) {
        // Only the photo varies, so two such rows differ by their photo alone.
        return new RecycleViewAdapter2("1", "B 1234 XY", "Tidak Tayang", photo, "Toyota Avanza", "", "", "", "", "");
    }

    /** Taps the first car of the Dashboard's list and returns the intent that it starts. */
    private static Intent openFirstCar(Dashboard dashboard, RecyclerView list) {
        // Cleared so the intent returned is the one the tap starts, not one left from setup.
        shadowOf(dashboard).clearNextStartedActivities();
        tapRow(list, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The one car of the Dashboard's list, opened by a tap while the Dashboard pauses behind it. */
    private static DetailMobil detailFromList(ActivityController<Dashboard> home) throws Exception {
        Intent open = openFirstCar(home.get(), listOf(home.get(), 1));
        // Paused before DetailMobil is built, as when one screen covers another, so a later
        // home.resume() brings the list back.
        home.pause();
        return Robolectric.buildActivity(DetailMobil.class, open).setup().get();
    }

    /** The car's detail, opened as the list's tap opens it. */

    private static DetailMobil detail(String id) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailMobil.class).putExtra("id_mobil", id);
        return Robolectric.buildActivity(DetailMobil.class, open).setup().get();
    }

    private static int slides(DetailMobil detail) {
        return ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /** The home list once it shows the given number of rows. */
    private static RecyclerView listOf(Dashboard dashboard, int rows) throws InterruptedException {
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        // Waits until both the adapter's count and the laid-out children equal rows, so rowText
        // can read child 0.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String rowText(RecyclerView list, int id) {
        // Reads from the first laid-out row only.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The first row's photo once Glide has loaded it from the row's URL. */
    private static Bitmap rowPhoto(RecyclerView list) throws InterruptedException {
        ImageView photo = list.getChildAt(0).findViewById(R.id.gambar);
        waitUntil(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        return ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private static void save(Activity form) {
        form.findViewById(R.id.simpan).performClick();
    }

    private static CharSequence saveError(Activity form, int field) {
        // Returns the field's error after one save click, or null if the save got past that field.
        save(form);
        return ((EditText) form.findViewById(field)).getError();
    }

    /** A gallery pick for a photo slot of the form: a 1600x1000 picture of one colour. */
    private static void photo(Activity form, int slot, int color) {
        form.findViewById(slot).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                picture(form, 1600, 1000, color));
    }

    /** Clicks a picker field, taps the given row in each picker screen it leads to, hands the answer back. */
    private static void pick(Activity form, int field, int... rows) throws Exception {
        form.findViewById(field).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, choose(started, rows, 0));
    }

    /**
     * Opens the picker class the intent names and taps rows[i]. If that tap starts another picker,
     * it answers that one with rows[i + 1] before checking that this picker finished with
     * RESULT_OK. For rows {1, 0}, this taps row 1 and then row 0 in the next screen.
     */
    private static Intent choose(Intent started, int[] rows, int i) throws Exception {
        Activity picker = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The picker's list fills in the background, so this waits until row rows[i] is laid out.
        waitUntil(() -> list.getChildCount() > rows[i]);
        tapRow(list, rows[i]);
        Intent next = shadowOf(picker).getNextStartedActivity();
        if (next != null) {
            shadowOf(picker).receiveResult(next, Activity.RESULT_OK, choose(next, rows, i + 1));
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Clicks a location view and hands back the place the map picker picked. */
    private static void pickPlace(Activity screen, int view, String address) {
        screen.findViewById(view).performClick();
        // The screens read the address from these extras, as the assertions after each pickPlace
        // show.
        Intent picked = new Intent().putExtra("name", "Garasi").putExtra("address", address)
                .putExtra("latitude", -6.92).putExtra("longitude", 107.61);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
    }
}

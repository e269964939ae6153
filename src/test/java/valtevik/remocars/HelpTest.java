/*
 * Robolectric tests of the help screens (FAQ, requirements, agents) against the stub back end that
 * Harness starts. List tests open a list screen, wait for its rows, tap one, then build the detail
 * screen from the intent the tap started. The remocars.server system property is switched between
 * the stub, a closed port and a fixed-answer server to steer where each screen fetches from. It is
 * put back in finally blocks so that later tests reach the stub. The detail checks rely on an
 * earlier successful load leaving text that a later load shows while the server is down.
 */
package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** Opens a list screen, waits for its rows and taps the one at position, which shows title. */
    private static Intent tapEntry(Class<? extends Activity> screen, int position, String title) throws Exception {
        // Starts the stub, or reuses it, so that the property points at it before the screen reads
        // it during setup.
        server();
        Activity list = Robolectric.buildActivity(screen).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The row at position must already be laid out; otherwise getChildAt and tapRow's
        // findViewByPosition would find no view.
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > position);
        assertEquals(title, ((TextView) rows.getChildAt(position).findViewById(R.id.nama)).getText().toString());
        tapRow(rows, position);
        // This is the intent the tap started, or null if the tap started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    private static WebView page(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webView);
    }

    private static String loaded(WebView web) throws Exception {
        // The detail screens are checked through loadDataWithBaseURL, so this waits until the page
        // has been handed its HTML.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The latest dialog offers "Coba Lagi" for an unreachable server; tapping it reloads. */
    private static void retry(String server) throws Exception {
        assertEquals("Tidak Dapat Terhubung Dengan Server ..", dialogText());
        assertEquals("Coba Lagi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positive)).getText().toString());
        // The property is switched back before the click, so the reload that "Coba Lagi" triggers
        // reaches the stub.
        System.setProperty("remocars.server", server);
        clickDialog(R.id.positive);
    }

    /**
     * Entry 0 is loaded; then, with the server unreachable, entry 0 shows its cached text and
     * entry 1, never loaded, shows none of it until "Coba Lagi" loads its own.
     */
    private static void entriesShowTheirOwnText(Class<? extends Activity> list, Class<? extends Activity> detail,
                                                String key, String[] titles, String first, String second) throws Exception {
        Intent entry = tapEntry(list, 0, titles[0]);
        assertEquals("1", entry.getStringExtra(key));
        String text = loaded(page(detail, entry));
        assertTrue(text, text.contains(first));
        // Only the intent for entry 1 is taken here; its detail page is not built, so its text is
        // not loaded before the server goes away.
        Intent other = tapEntry(list, 1, titles[1]);
        // Kept so that the finally block restores the stub address even when an assertion fails.
        String server = server();
        System.setProperty("remocars.server", closedServer());
        try {
            // There is no wait here: the cached text of entry 0 must already be shown at setup,
            // before its request fails.
            text = shadowOf(page(detail, entry)).getLastLoadDataWithBaseURL().data;
            assertTrue(text, text.contains(first));
            // The failed request still shows the unreachable dialog; tapping negative dismisses it
            // before the next page opens.
            dialogText();
            clickDialog(R.id.negative);
            WebView web = page(detail, other);
            dialogText();
            // Entry 1 has nothing cached, so no HTML arrives until the retry.
            assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
            retry(server);
            text = loaded(web);
            assertTrue(text, text.contains(second));
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void faqEntryOpensItsOwnTextCachedOrRetried() throws Exception {
        entriesShowTheirOwnText(FaqList.class, DetailFaq.class, "id_faq", new String[] {
                "Bagaimana cara mendaftarkan mobil?", "Bagaimana cara menayangkan iklan?"}, "Tambah Mobil", "Iklan");
    }

    @Test
    public void requirementEntryOpensItsOwnTextCachedOrRetried() throws Exception {
        entriesShowTheirOwnText(PersyaratanList.class, DetailPersyaratan.class, "id_persyaratan",
                new String[] {"Syarat mobil", "Syarat pemilik"}, "STNK", "Rekening bank");
    }

    /**
     * With the server unreachable a list offers "Coba Lagi", which loads it; opened again, it
     * shows its cached rows first. An empty answer shows the blank view, a pull reloads, and an
     * answer that is not JSON offers "Coba Lagi".
     */
    private static void listRetriesShowsItsCacheAndBlankAndPulls(Class<? extends Activity> screen, int count) throws Exception {
        String server = server();
        System.setProperty("remocars.server", closedServer());
        try {
            RecyclerView rows = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerView);
            // The first list is built while the port is closed, so its dialog offers the retry
            // that loads it from the stub.
            retry(server);
            waitUntil(() -> rows.getAdapter() != null);
            assertEquals(count, rows.getAdapter().getItemCount());

            System.setProperty("remocars.server", closedServer());
            RecyclerView cached = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerView);
            // There is no wait here: the row count must come from the cache at setup.
            assertEquals(count, cached.getAdapter().getItemCount());
            dialogText();

            // This JSON answer carries code 204, which the list screens are expected to show as
            // the blank view.
            System.setProperty("remocars.server", answering("{\"success\":\"204\",\"message\":\"Data kosong\"}"));
            Activity list = Robolectric.buildActivity(screen).setup().get();
            View blank = list.findViewById(R.id.blank);
            RecyclerView empty = list.findViewById(R.id.recyclerView);
            waitUntil(() -> blank.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, empty.getVisibility());

            System.setProperty("remocars.server", server);
            // Kept to tell the reloaded adapter from the current one. The pull counts as done only
            // once a new adapter is set and the list shows again.
            RecyclerView.Adapter<?> before = empty.getAdapter();
            pull(list.findViewById(R.id.refreshswipe));
            waitUntil(() -> empty.getAdapter() != before && empty.getVisibility() == View.VISIBLE);
            assertEquals(count, empty.getAdapter().getItemCount());
            assertEquals(View.GONE, blank.getVisibility());

            // an answer that is not JSON, such as a proxy's error page, offers "Coba Lagi" too
            Dialog shown = ShadowDialog.getLatestDialog();
            System.setProperty("remocars.server", answering("<html>502 Bad Gateway</html>"));
            // The built screen is not kept; only the dialog it raises is checked.
            Robolectric.buildActivity(screen).setup();
            waitUntil(() -> ShadowDialog.getLatestDialog() != shown);
            assertEquals("Tidak Dapat Terhubung Dengan Server ..", dialogText());
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void faqListRetriesShowsItsCacheAndBlankAndPulls() throws Exception {
        // The counts 3, 2 and 3 are the row counts these tests expect the stub to serve for each
        // list.
        listRetriesShowsItsCacheAndBlankAndPulls(FaqList.class, 3);
    }

    @Test
    public void requirementListRetriesShowsItsCacheAndBlankAndPulls() throws Exception {
        listRetriesShowsItsCacheAndBlankAndPulls(PersyaratanList.class, 2);
    }

    @Test
    public void agentListRetriesShowsItsCacheAndBlankAndPulls() throws Exception {
        listRetriesShowsItsCacheAndBlankAndPulls(AgentList.class, 3);
    }

    @Test
    public void agentListShowsTheAgents() throws Exception {
        server();
        AgentList agents = Robolectric.buildActivity(AgentList.class).setup().get();
        RecyclerView rows = agents.findViewById(R.id.recyclerView);
        // Waits for exactly three laid-out rows; position 1 is the second agent.
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("Sinar Rent Car", ((TextView) rows.getChildAt(1).findViewById(R.id.nama)).getText().toString());
    }
}

package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** Opens a list screen, waits for its rows and taps the one at position. */
    private static Intent tapEntry(Class<? extends Activity> screen, int position) throws Exception {
        server();
        Activity list = Robolectric.buildActivity(screen).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > position);
        tapRow(rows, position);
        return shadowOf(list).getNextStartedActivity();
    }

    private static WebView page(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webView);
    }

    private static String loaded(WebView web) throws Exception {
        waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        return shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void faqEntryOpensItsOwnTextEvenWhereAnotherIsCached() throws Exception {
        Intent first = tapEntry(FaqList.class, 0);
        assertEquals("1", first.getStringExtra("id_faq"));
        String text = loaded(page(DetailFaq.class, first));
        assertTrue(text, text.contains("Tambah Mobil"));
        Intent second = tapEntry(FaqList.class, 1);
        String server = System.getProperty("remocars.server");
        System.setProperty("remocars.server", closedServer());
        try {
            WebView web = page(DetailFaq.class, second);
            assertEquals("Tidak Dapat Terhubung Dengan Server ..", dialogText());
            assertNull(shadowOf(web).getLastLoadData());
        } finally {
            System.setProperty("remocars.server", server);
        }
    }

    @Test
    public void requirementEntryShowsItsText() throws Exception {
        Intent entry = tapEntry(PersyaratanList.class, 1);
        assertEquals("2", entry.getStringExtra("id_persyaratan"));
        String text = loaded(page(DetailPersyaratan.class, entry));
        assertTrue(text, text.contains("Rekening bank"));
    }

    @Test
    public void agentListShowsTheAgents() throws Exception {
        server();
        AgentList agents = Robolectric.buildActivity(AgentList.class).setup().get();
        RecyclerView rows = agents.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("Sinar Rent Car", ((TextView) rows.getChildAt(1).findViewById(R.id.nama)).getText().toString());
    }
}

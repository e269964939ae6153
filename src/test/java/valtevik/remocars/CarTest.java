package valtevik.remocars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valtevik.remocars.Harness.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valtevik.remocars.Home.DetailMobil;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

    @Test
    public void carListShowsTheOwnersCarsAndOpensOne() throws Exception {
        String email = newOwner(true);
        JSONObject car = new JSONObject().put("user_id", ownerId(email)).put("gambar1", PNG).put("gambar2", PNG)
                .put("plat1", "B").put("plat2", "1234").put("plat3", "XY").put("id_model", "1")
                .put("id_transmisi", "1").put("tahun", "2020").put("keterangan", "Bersih").put("model_iklan", "2");
        String id = post("cars-add_mobil", car).getString("id_mobil");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(email, PASSWORD)).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        shadowOf(dashboard).clearNextStartedActivities();
        tapRow(list, 0);
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailMobil.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id_mobil"));
    }
}

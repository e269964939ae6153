/*
 * Shows a single-column list of cars for the user id read from the local user table. LoadList
 * starts from any cached response in the local database and then asks the server through
 * Volley_Adapter2. Each LoadList call builds a fresh result callback and a fresh Volley_Adapter2,
 * so replies arrive in notify200, notify204 or notifyError. Those callbacks swap the adapter,
 * toggle the empty-list view and stop the refresh spinner. LIST_VIEW2 is shared between the
 * success callback and the tap handler, which opens DetailMobil for the tapped row. Loads start
 * from onCreateView, onResume and the pull-to-refresh gesture.
 */
package valtevik.remocars.Home;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import valtevik.remocars.Adapter.AdapterMobil;
import valtevik.remocars.R;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.RecyclerTouchListener;
import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;
import valtevik.remocars.Util.Volley2.Volley_Adapter2;
import valtevik.remocars.Util.Volley2.Volley_Result2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentHome extends Fragment {

    View view;
    /**
     * LIST_VIEW2 holds the rows last passed to notify200, and the tap handler indexes it by
     * adapter position, so it must stay the same list the current adapter was built from.
     */
    ArrayList LIST_VIEW, LIST_VIEW2;

    FloatingActionButton fab;
    ImageView checkuout;

    /**
     * P_userid is filled in LoadList from the first column of selectUser(1) and sent as user_id;
     * it keeps its earlier value when that query returns no row.
     */
    String P_userid;
    LinearLayout blank_list;

    private RecyclerView recyclerView;

    DBAdapter db;
    Volley_Adapter2 mVolleyService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * TAG_REQUEST is the cache key used with selectresponse and HANDLER_INSERT_DB and also the
     * request type the callbacks compare against, so replies carrying any other type are ignored.
     */
    String TAG_REQUEST = "LOAD_PRODUCT_ORDER";
    /**
     * Replaced on every LoadList by initVolleyCallback before the service is constructed with it.
     */
    Volley_Result2 mResultCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        db = new DBAdapter(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshswipe);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent panggil_class = new Intent(getActivity(), AddCar.class);
                panggil_class.putExtra("id_mobil", "");
                startActivity(panggil_class);
            }
        });
        blank_list = (LinearLayout)view.findViewById(R.id.blank_list);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // One span makes the grid a plain vertical list, and the decoration below gets the same
        // span count, so its column math always lands on column 0.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // With span 1, 10 dp and includeEdge true, each item gets 10 dp on the left, right and
        // bottom, and only the first item gets 10 dp on top, so the gaps between rows are not
        // doubled.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A tap before any list has arrived, or at a position past the end of LIST_VIEW2,
                // throws inside this try and is ignored.
                try {
                    RecycleViewAdapter2 data = (RecycleViewAdapter2)LIST_VIEW2.get(position);

                    Intent panggil_class = new Intent(getActivity(), DetailMobil.class);
                    panggil_class.putExtra("id_mobil", data.get_Data1());
                    startActivity(panggil_class);

                }catch (Exception e){

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Pulling to refresh reruns the full cache-then-server load.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LoadList();
                    }
                }
        );
        // onResume also calls LoadList, so on first display the list is requested from here and
        // again from onResume.
        LoadList();

        return view;

    }
    /**
     * Converts density-independent pixels to whole pixels for the current screen, rounding to the
     * nearest value; for example 10 dp is 20 px at density 2.0 and 15 px at density 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Builds the callback the next Volley_Adapter2 reports to; the success and no-content branches
     * act only when requestType matches TAG_REQUEST, while notifyError always stops the spinner
     * and shows a toast.
     */
    void initVolleyCallback(){
        mResultCallback = new Volley_Result2() {
            @Override
            public void notify200(String requestType, String response, String message, ArrayList LIST) {
                Log.d(TAG_REQUEST, requestType+response);

                try {
                    if (requestType.equals(TAG_REQUEST)){

                        blank_list.setVisibility(View.GONE);
                        // The raw response goes to HANDLER_INSERT_DB under the same tag LoadList
                        // reads with selectresponse, so a later load can start from it.
                        mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);
                        LIST_VIEW2 = LIST;
                        // show the new list in the adapter
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built from LIST_VIEW2 on each reply, so the tap handler
                        // and the adapter index the same list.
                        AdapterMobil mAdapter = new AdapterMobil(LIST_VIEW2, getActivity());
                        recyclerView.setAdapter(mAdapter);
                        hidepDialog();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void notify204(String requestType, String response, String message) {
                if (requestType.equals(TAG_REQUEST)){
                    // A no-content reply is also passed to HANDLER_INSERT_DB under the tag, and
                    // then the empty-list view replaces the list.
                    mVolleyService.HANDLER_INSERT_DB(TAG_REQUEST, response);

                    blank_list.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    hidepDialog();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                hidepDialog();
                // The try keeps a failure to show the toast, such as getActivity() returning null
                // after the fragment is detached, from escaping the callback.
                try {
                    Toast.makeText(getActivity(), "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                }catch (Exception e){}

                Log.d(TAG_REQUEST, "Volley requester " +requestType);
                Log.d(TAG_REQUEST, "Volley JSON postThat didn't work!");
            }
        };
    }

    /**
     * Turns on the spinner and opens the database, then must call initVolleyCallback before
     * creating Volley_Adapter2, so the service gets the new callback rather than null or a stale
     * one. A cached response is passed to volley_DB before the live request carrying the user id
     * is sent. Cursors are closed before the database closes.
     */
    private void LoadList() {
        showpDialog();
        db.open();

        initVolleyCallback();
        mVolleyService = new Volley_Adapter2(mResultCallback,getActivity());

        /* --------- Cek SQLITE ----------*/
        Cursor cek_response = db.selectresponse(TAG_REQUEST);
        // With no cached row this step is skipped, and only the server request below runs.
        if (cek_response.moveToFirst()) {
            String response_db = cek_response.getString(0);
            mVolleyService.volley_DB(TAG_REQUEST, response_db, "https://cars.example/API_CARS/mobil/load_mobil.php");
        }
        cek_response.close();
        Cursor cek_login_state = db.selectUser(1);

        if (cek_login_state.moveToFirst()) {
            Cursor dbuser = db.selectUser(1);
            P_userid = dbuser.getString(0);
            dbuser.close();
        }
        cek_login_state.close();
        // kirim request ke server
        Map<String, String> data = new HashMap<String, String>();
        data.put("user_id", P_userid);

        // With a user id of "7" the posted body is {"user_id":"7"}.
        JSONObject jsonData = new JSONObject(data);
        String jsonPost = jsonData.toString();
        mVolleyService.volley_send(TAG_REQUEST, jsonPost, "https://cars.example/API_CARS/mobil/load_mobil.php");

        db.close();

    }

    /**
     * showpDialog and hidepDialog drive the pull-to-refresh spinner rather than a dialog; LoadList
     * turns it on, and each callback branch that handles TAG_REQUEST turns it off.
     */
    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads the list each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadList();

    }


    /**
     * Adds even spacing around items in a grid of spanCount columns; includeEdge decides whether
     * the outer edges get spacing too.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer math splits the spacing across the columns. With spanCount 3 and spacing
                // 30, column 0 gets left 30 and right 10, column 1 gets 20 and 20, and column 2
                // gets 10 and 30. Each inner gap and each outer edge therefore totals 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every row gets bottom spacing, so
                // stacked rows share one gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 3 and spacing 30, column 0 gets left 0 and right
                // 20, column 1 gets 10 and 10, and column 2 gets 20 and 0, so inner gaps are 30
                // and outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, and no row gets bottom spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

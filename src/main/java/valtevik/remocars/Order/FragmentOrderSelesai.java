/*
 * Shows the car owner's finished orders from the history endpoint, using the same layout and flow
 * as FragmentOrderProsess. onCreateView wires the list and the swipe refresh and then calls
 * LoadList, which sets the result handlers, starts the spinner and posts the owner id. A 200
 * response replaces the list, a 204 shows the blank panel, and an error shows a toast; each one
 * stops the spinner. Tapping a row opens HistoryOrder for that order. Unlike the other fragment it
 * registers no broadcast receiver, so it reloads only on swipe, view creation and resume.
 */
package valtevik.remocars.Order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;

import valtevik.remocars.R;
import valtevik.remocars.Util.BaseActivityTab;
import valtevik.remocars.Util.DBAdapter;
import valtevik.remocars.Util.RecyclerTouchListener;
import valtevik.remocars.Util.Volley3.RecycleViewAdapter3;
import valtevik.remocars.Util.Volley3.Volley_Result3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FragmentOrderSelesai extends BaseActivityTab {
    String title;
    private View view;
    /**
     * Holds the list from the last 200 response; the tapped position is used as an index into it.
     */
    ArrayList LIST_VIEW2;
    /**
     * Separate from the one in FragmentOrderProsess; each instance keeps its own list view.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout blank;
    /**
     * The system re-creates the fragment through this constructor; the title is not read.
     */
    public FragmentOrderSelesai(){
    }

    @SuppressLint("ValidFragment")
    public FragmentOrderSelesai(String title){
        this.title=title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the process fragment's layout, so the same ids refreshswipe, recyclerView and
        // blank must exist in it.
        view= inflater.inflate(R.layout.fragment_order_prosess, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshswipe);
        db= new DBAdapter(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        blank = (LinearLayout) view.findViewById(R.id.blank);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Lakukan proses ini ketika ada RecycleView yang di Klik, dan menggunakan Class RecycleViewAdapter3.
                RecycleViewAdapter3 data = (RecycleViewAdapter3) LIST_VIEW2.get(position);
                // Sends the same three extras as the process fragment, but HistoryOrder reads only
                // id_order.
                Intent panggil_class = new Intent(getActivity(), HistoryOrder.class);
                panggil_class.putExtra("id_order", data.get_Data1());
                panggil_class.putExtra("state", data.get_Data7());
                panggil_class.putExtra("code", data.get_Data2());
                startActivity(panggil_class);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadList();
            }
        });
        LoadList();
        return view;
    }

    public void LoadList() {
        // The handlers are replaced on each call before the request starts.
        mResultCallback=new Volley_Result3() {
            @Override
            public void notify200(String requestType, String hasil, String message, ArrayList LIST) {
                try{
                    LIST_VIEW2 = LIST;
                    AdapterHistory1 mAdapter;
                    // A new AdapterHistory1 over the fresh list replaces the old adapter on every
                    // successful load.
                    mAdapter = new AdapterHistory1(LIST_VIEW2,getActivity());
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    blank.setVisibility(View.GONE);

                }catch (Exception E){

                }

                // Outside the try so the refresh spinner stops even if a view update fails.
                hidepDialog();
            }
            @Override
            public void notify204(String requestType, String hasil, String message) {
                try{
                    // A 204 means no finished orders, so the list is hidden and the blank panel
                    // shown.
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                }catch (Exception E){

                }

                hidepDialog();
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // The list shown before the failure stays on screen unchanged.
                showToast("Can't Connect To Server");
                hidepDialog();
            }
        };
        showpDialog();
        Map<String, String> data= new HashMap<String, String>();
        data.put("id_cars_owner",GET_ID_USER());
        // Same body as the process fragment but a different tag and the history endpoint.
        VolleyRunner("URL_LOAD_ORDER_SUCCESS",ConvertObject(data),"https://api.example/api/owner-load-history",true);
    }

    Dialog settingsDialog;
    /**
     * Only toggles the swipe layout's spinner; no Dialog is created.
     */
    public void showpDialog() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hidepDialog() {
        mSwipeRefreshLayout.setRefreshing(false);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment resumes, so a first display runs LoadList from
        // onCreateView and again here.
        LoadList();
    }
}

/*
 * Shows the car owner's current orders as a list loaded from the server, with pull-to-refresh.
 * onCreateView wires the views and listeners and then calls LoadList. LoadList sets new result
 * handlers, starts the refresh spinner and posts the owner id; the handlers fill the list, show
 * the empty panel or show a toast, and each one stops the spinner. Tapping a row looks up the item
 * at that position in LIST_VIEW2 and opens AcceptOrder for it. The list also reloads on every
 * resume and on each local "pushNotification" broadcast received between onResume and onPause.
 */
package valtevik.remocars.Order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
public class FragmentOrderProsess extends BaseActivityTab {
    String title;
    View view;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Each instance keeps its own list view, so a callback binds to the view of the fragment that
     * sent the request.
     */
    private RecyclerView recyclerView;
    /**
     * Raw list from the last successful load, whose positions match the adapter rows; it stays
     * null until the first 200 response arrives.
     */
    ArrayList LIST_VIEW2;
    private LinearLayout blank;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The system re-creates the fragment through this constructor; the title is not read.
     */
    public FragmentOrderProsess(){
    }

    /**
     * The title arrives through the constructor instead of arguments; the annotation silences the
     * lint check on a fragment constructor with arguments.
     */
    @SuppressLint("ValidFragment")
    public FragmentOrderProsess(String title){
        this.title=title;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {
        view= inflater.inflate(R.layout.fragment_order_prosess, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshswipe);
        db= new DBAdapter(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        blank = (LinearLayout) view.findViewById(R.id.blank);
        // Promises RecyclerView that adapter changes will not resize the view itself, so it can
        // skip re-measuring it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Any exception here, such as LIST_VIEW2 still being null or a stale position, is
                // swallowed, so the tap does nothing.
                try {
                    // Lakukan proses ini ketika ada RecycleView yang di Klik, dan menggunakan Class RecycleViewAdapter3.
                    RecycleViewAdapter3 data = (RecycleViewAdapter3) LIST_VIEW2.get(position);

                    // The item's fields 1, 7 and 2 go to AcceptOrder as id_order, state and code.
                    Intent panggil_class = new Intent(getActivity(), AcceptOrder.class);
                    panggil_class.putExtra("id_order", data.get_Data1());
                    panggil_class.putExtra("state", data.get_Data7());
                    panggil_class.putExtra("code", data.get_Data2());
                    startActivity(panggil_class);
                }catch (Exception E){
                }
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
        // Created here but only active once onResume registers it; any matching broadcast reloads
        // the whole list.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoadList();
            }
        };
        LoadList();
        return view;
    }

    public void LoadList() {
        // New handlers are assigned on every call before VolleyRunner is started, replacing the
        // previous ones on the inherited field.
        mResultCallback=new Volley_Result3() {
            @Override
            public void notify200(String requestType, String hasil, String message, ArrayList LIST) {
                try{
                    LIST_VIEW2 = LIST;
                    AdapterHistory1 mAdapter;
                    // A fresh adapter is built on each load instead of updating the old one, so
                    // the rows always mirror the newest list.
                    mAdapter = new AdapterHistory1(LIST_VIEW2,getActivity());
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    // List and blank panel are toggled together so only one of them is visible;
                    // notify204 does the opposite.
                    blank.setVisibility(View.GONE);

                }catch (Exception E){

                }

                // Called outside the try so the spinner stops even when updating the views throws.
                hidepDialog();
            }
            @Override
            public void notify204(String requestType, String hasil, String message) {
                try{
                    recyclerView.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                }catch (Exception E){

                }

                hidepDialog();
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // On a network failure the previous list and its visibility are left as they were.
                showToast("Can't Connect To Server");
                hidepDialog();
            }
        };
        // When a swipe triggers the load, the spinner is already on and this call just keeps it
        // on.
        showpDialog();
        Map<String, String> data= new HashMap<String, String>();
        data.put("id_cars_owner",GET_ID_USER());
        // The request tag, the map converted by ConvertObject, the endpoint and the flag true are
        // handed to the inherited VolleyRunner.
        VolleyRunner("URL_LOAD_ORDER",ConvertObject(data),"https://api.example/api/owner-load-order",true);
    }
    /**
     * Despite the name, no dialog is shown; only the swipe layout's refresh indicator is switched.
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
        LoadList();
        // Registered here and unregistered in onPause, so broadcasts only trigger reloads while
        // the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}

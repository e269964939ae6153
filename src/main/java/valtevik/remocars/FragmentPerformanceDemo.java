/*
 * Fragment that only inflates the performance-demo layout and keeps the inflated view in its view
 * field; it does nothing else.
 */
package valtevik.remocars;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class   FragmentPerformanceDemo extends Fragment {
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState){
        view  = inflater.inflate(R.layout.fragment_performance_demo, container, false);

        return view;
    }

}

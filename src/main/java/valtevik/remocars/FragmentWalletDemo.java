/*
 * Inflates the fragment_wallet_demo layout without attaching it, with no data loading, listeners
 * or state beyond the root view.
 */
package valtevik.remocars;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentWalletDemo extends Fragment {

    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {

        view = inflater.inflate(R.layout.fragment_wallet_demo,container,false);

        return view;
    }
}

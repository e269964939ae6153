/*
 * Spinner adapter that inflates spinner_bank for each position and shows a bank name and an
 * account text from two parallel lists, with the row count taken from the length of the flags
 * array. getItem returns null and getItemId returns 0, so a selection has to be mapped back
 * through its position into the caller's lists.
 */
package valtevik.remocars.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valtevik.remocars.R;

import java.util.ArrayList;

public class CustomSpnnerBank extends BaseAdapter {
    Context context;
    ArrayList<String> bankNames;
    ArrayList<String> id_bank;
    ArrayList<String> Rek;
    int flags[];
    LayoutInflater inflter;

    /**
     * Keeps the caller's lists and array by reference, and creates the inflater once from the
     * given context.
     */
    public CustomSpnnerBank(Context applicationContext, int[] flags,  ArrayList<String> bankNames,  ArrayList<String> id_bank, ArrayList<String> Rek) {
        this.context = applicationContext;
        this.flags = flags;
        this.bankNames = bankNames;
        this.id_bank = id_bank;
        this.Rek = Rek;
        inflter = (LayoutInflater.from(applicationContext));
    }



    public int getCount() {
        // bankNames and Rek need at least flags.length entries, otherwise getView throws
        // IndexOutOfBoundsException.
        return flags.length;
    }
    public Object getItem(int i) {
        return null;
    }
    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the passed-in view is not reused.
        view = inflter.inflate(R.layout.spinner_bank, null);
        ImageView bank_Img = (ImageView) view.findViewById(R.id.imageView);
        TextView bank_Name = (TextView) view.findViewById(R.id.bank_info);
        TextView number = (TextView) view.findViewById(R.id.nama_rekening);
        // Position i indexes bankNames and Rek alike; id_bank is stored but not read here.
        bank_Name.setText(bankNames.get(i));
        number.setText(Rek.get(i));
        return view;
    }
}

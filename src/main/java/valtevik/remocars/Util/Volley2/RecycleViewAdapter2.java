package valtevik.remocars.Util.Volley2;

import valtevik.remocars.Util.Volley.RecycleViewAdapter;

/**
 * One row of a Volley_Adapter2 reply, built from data1 to data10; no screen reads data9 or
 * data10, so only the first eight are kept.
 */
public class RecycleViewAdapter2 extends RecycleViewAdapter {

    public RecycleViewAdapter2(String data1, String data2, String data3, String data4, String data5, String data6, String data7, String data8, String data9, String data10) {
        super(data1, data2, data3, data4, data5, data6, data7, data8);
    }
}

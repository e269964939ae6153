package valtevik.remocars.Util.Volley3;

import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;

/**
 * One row of a Volley_Adapter3 reply: data1 to data10 in constructor order.
 */
public class RecycleViewAdapter3 extends RecycleViewAdapter2 {

    public RecycleViewAdapter3(String data1, String data2, String data3, String data4, String data5, String data6, String data7, String data8, String data9, String data10) {
        super(data1, data2, data3, data4, data5, data6, data7, data8, data9, data10);
    }
}

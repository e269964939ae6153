package valtevik.remocars.Util.Volley3;

/**
 * One row of a Volley_Adapter3 reply: data1 to data10 in constructor order.
 */
public class RecycleViewAdapter3 {

    private String data1, data2, data3, data4, data5, data6, data7, data8, data9, data10;

    public RecycleViewAdapter3(String data1, String data2, String data3, String data4, String data5, String data6, String data7, String data8, String data9, String data10) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.data6 = data6;
        this.data7 = data7;
        this.data8 = data8;
        this.data9 = data9;
        this.data10 = data10;
    }

    public String get_Data1() {
        return data1;
    }

    public String get_Data2() {
        return data2;
    }

    public String get_Data3() {
        return data3;
    }

    public String get_Data4() {
        return data4;
    }

    public String get_Data5() {
        return data5;
    }

    public String get_Data6() {
        return data6;
    }

    public String get_Data7() {
        return data7;
    }

    public String get_Data8() {
        return data8;
    }

    public String get_Data9() {
        return data9;
    }

    public String get_Data10() {
        return data10;
    }
}

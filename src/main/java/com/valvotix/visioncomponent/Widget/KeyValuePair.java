package com.valvotix.visioncomponent.Widget;

/**
 * One expense entered on the expense widget, kept with Gson in the default prefs under "localdata".
 */
public class KeyValuePair {

    private String category_code;
    private String exp_category_descr;
    private String amount;

    public KeyValuePair(String category_code, String exp_category_descr, String amount) {
        this.category_code = category_code;
        this.exp_category_descr = exp_category_descr;
        this.amount = amount;
    }

    public String getCategory_code() {
        return category_code;
    }

    public String getExp_category_descr() {
        return exp_category_descr;
    }

    public String getAmount() {
        return amount;
    }
}

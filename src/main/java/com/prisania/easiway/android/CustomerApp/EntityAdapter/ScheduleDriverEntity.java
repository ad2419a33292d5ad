package com.prisania.easiway.android.CustomerApp.EntityAdapter;

/**
 * Trip record as the driver sees it: the trip of ScheduleCustomerEntity, with the customer's name
 * and phone as the driver's lists give them. In the weekly pocket list, the first trip of each
 * week is marked with pocket and carries the week's total.
 */
public class ScheduleDriverEntity extends ScheduleCustomerEntity {
    private String customer_name = "";
    private String customer_phone = "";
    private boolean pocket;
    private String pocketTotal;

    /**
     * The trip has reached its destination.
     */
    public boolean arrived() {
        return getStatus() == TRIPSTATUS_ARRIVED;
    }

    /**
     * Cancelled by the customer or by the driver.
     */
    public boolean isCancel() {
        return getStatus() == TRIPSTATUS_USERCANCEL || getStatus() == TRIPSTATUS_DRIVERCANCEL;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public boolean isPocket() {
        return pocket;
    }

    public void setPocket(boolean pocket) {
        this.pocket = pocket;
    }

    public String getPocketTotal() {
        return pocketTotal;
    }

    public void setPocketTotal(String pocketTotal) {
        this.pocketTotal = pocketTotal;
    }
}

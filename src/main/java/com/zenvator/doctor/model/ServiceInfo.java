/*
 * Serializable holder of the doctor's service setup: a list of package type strings and a list of
 * ServiceItem entries, each with a price, status and type as strings. The two lists are kept
 * separately; nothing here links a package type to an item.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's services: the package types on offer and each service's price and status.
 */
public class ServiceInfo implements Serializable {
    /**
     * Starts as an empty list, so reading it before any set gives no entries rather than null;
     * setPackTypeList can still put null back.
     */
    private List<String> packTypeList = new ArrayList<>();
    /**
     * No default: null until setSrvList is called, so check it before iterating.
     */
    private List<ServiceItem> srvList;

    public List<String> getPackTypeList() {
        return packTypeList;
    }

    public void setPackTypeList(List<String> packTypeList) {
        this.packTypeList = packTypeList;
    }

    public List<ServiceItem> getSrvList() {
        return srvList;
    }

    public void setSrvList(List<ServiceItem> srvList) {
        this.srvList = srvList;
    }

    /**
     * One service: its type, price and status ("1" = on).
     */
    public static class ServiceItem implements Serializable {
        /**
         * Text, null if unset; parse it before any arithmetic.
         */
        private String price;
        private String status;
        private String type;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

/*
 * Describes a package of services: its id, name, price and days served, plus a list of
 * PackageService entries, each with its own name, id, count and price. Both types are mutable
 * serializable beans. The package price is stored as given and is not summed from the entries'
 * prices or counts.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.List;

public class ServicePackage implements Serializable {

    /**
     * Pins the serialized class version; changing it stops earlier serialized packages from being
     * read back.
     */
    private static final long serialVersionUID = 3480916052156341727L;

    private String pkgId;// package ID
    private String pkgName;// package name
    private String price;// Package prices
    /**
     * A String, not a number, so callers must parse it before using it as a count of days.
     */
    private String serviceDays;// number of days served
    /**
     * Null until setServiceList is called. The setter keeps the caller's list rather than a copy,
     * so edits to that list show here; serializing the package writes each PackageService in it
     * too.
     */
    private List<PackageService> serviceList;

    public String getPkgId() {
        return pkgId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPrice() {
        return price;
    }

    public String getServiceDays() {
        return serviceDays;
    }

    public List<PackageService> getServiceList() {
        return serviceList;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setServiceDays(String serviceDays) {
        this.serviceDays = serviceDays;
    }

    public void setServiceList(List<PackageService> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * Static, so each entry holds no reference to a ServicePackage and can be created or
     * serialized on its own.
     */
    public static class PackageService implements Serializable {
        private static final long serialVersionUID = -991547975973543020L;

        private String serviceName;// service name
        private String serviceId;
        /**
         * Kept as a String, like price. A total for the entry, such as count "3" at price "20"
         * making 60, is not computed here.
         */
        private String count;// the number of service
        private String price;

        public String getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
    }
}

/*
 * Holds one special service as a serializable bean: its id, name, price and valid days, the list
 * of its typed prices, the organisation that offers it and, when bought, the patient. It has no
 * logic; every method reads or stores one field. Every value, prices and days included, is a
 * String, so parsing and formatting are up to the callers.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.List;

/**
 * A special service of an organisation, with its prices, or as bought by a patient.
 */
public class SpecialService implements Serializable {
    private String serviceId;
    private String serviceName;
    /**
     * Kept as text, so no number rules apply here; a caller comparing or adding prices has to
     * parse it first.
     */
    private String servicePrice;
    private String validDays;
    /**
     * The setter stores the list reference it is given, so later changes to that list show through
     * this bean; the list is null until set.
     */
    private List<SpecialServicePrice> priceList;
    /**
     * The three organisation fields have setters only, so code that uses this class can fill them
     * but not read them back here.
     */
    private String orgId;
    private String orgLogo;
    private String orgShortName;
    /**
     * The patient fields are empty (null) for a service that is only offered and filled for one
     * bought by a patient.
     */
    private String patientId;
    private String patientName;
    private String patientAvatar;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getValidDays() {
        return validDays;
    }

    public void setValidDays(String validDays) {
        this.validDays = validDays;
    }

    public List<SpecialServicePrice> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<SpecialServicePrice> priceList) {
        this.priceList = priceList;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientAvatar() {
        return patientAvatar;
    }

    public void setPatientAvatar(String patientAvatar) {
        this.patientAvatar = patientAvatar;
    }

    /**
     * One price of a special service: type, its name and the price.
     */
    public static class SpecialServicePrice implements Serializable {
        /**
         * SpecialServicePrice is Serializable as well, so a SpecialService can be serialized
         * together with its price list, as long as the List implementation is serializable too.
         */
        private String typeName;
        private String price;
        /**
         * The type can only be set, not read, through this class.
         */
        private String type;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

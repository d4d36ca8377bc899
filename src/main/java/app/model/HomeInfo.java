/*
 * Holds the user's org as an id, a name and a logo value, all strings with plain accessors;
 * Serializable, so it can be written out as a whole.
 */
package app.model;

import java.io.Serializable;

/**
 * The org the user works in: id, name and logo.
 */
public class HomeInfo implements Serializable {
    private String homeId;
    private String homeName;
    private String orgLogo;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }
}

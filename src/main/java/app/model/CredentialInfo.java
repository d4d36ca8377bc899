/*
 * Holds temporary storage credentials as four strings; unlike most models here it is not
 * Serializable, so Java serialization cannot write it.
 */
package app.model;

/**
 * Temporary cloud storage credentials.
 */
public class CredentialInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * The expiry is text; nothing here parses it or checks whether the credentials have lapsed.
     */
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
}

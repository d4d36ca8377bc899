/* Stand-in for the Aliyun video player SDK (not served by any registry): a video id with the STS
   credentials to fetch it. */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {
    String vid;
    String acId;
    String akSceret;
    String securityToken;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public void setAkSceret(String akSceret) {
        this.akSceret = akSceret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}

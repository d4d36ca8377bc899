/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): upload bytes, or a local
 * file, as one object. */
package com.alibaba.sdk.android.oss.model;

public class PutObjectRequest {

    private final String bucketName;
    private final String objectKey;
    private byte[] uploadData;
    private String uploadFilePath;

    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadData = uploadData;
    }

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }
}

/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): an upload's outcome (the
 * app reads nothing from it). */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}

package app.net.upload;

/**
 * 功能描述：文件上传结果管理
 */

public interface UploadListener {
    /**
     * 功能描述：上传成功
     *
     * @param json 服务器返回信息
     */
    void onSuccess(String json);

    /**
     * 功能描述：上传失败
     *
     * @param oriCode 服务器异常码
     * @param bizCode 服务器返回数据
     * @param message 失败信息
     */
    void onError(String oriCode, String bizCode, String message);
}

/*
 * Describes a file stored through WebDAV, either parsed from a server JSON string or built
 * directly from a digest, name, access URL, password and remark. It implements Serializable so
 * instances can be passed in serialized form.
 */
package org.ralvoto.messages.xmpp;

import java.io.Serializable;

import org.ralvoto.messages.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public final class DavFileInfo  implements Serializable{
    
    public String json;
    public String digest; // 文件摘要信息
    public String fileName; // 文件名
    public String fileType;
    public String thumbnail; // 图片base64编码 
    public long fileSize; // 上传的文件大小
    public long remoteFileSize; // 服务器存储的文件大小
    public Boolean permanent; // 0 表示临时文件 1表示网盘文件
    public String lastAccessTime; // 最后访问时间
    public int publicAccessCount; // 文件访问记录数
    public String targetPath; // 目标存放路径
    public String accessPasswd; //访问密码
    public String accessUrl;
    public String remark = "";
    
    public ProcessStatus status;

    /**
     * Reads the keys one by one. The first missing or mistyped key throws JSONException, which is
     * only logged, so fields read before it stay set and the rest keep their defaults (null, 0, or
     * "" for remark).
     */
    public DavFileInfo(String json) {

        // Stored before parsing, so the raw text is kept even when parsing fails.
        this.json = json;
        try {
            JSONObject jo = new JSONObject(json);

            digest = jo.getString("file_digest");
            fileName = jo.getString("file_name");
            fileSize = jo.getLong("file_size");
            remoteFileSize = jo.getLong("remote_file_size");

            // Any value other than 0, e.g. 1 or 2, gives permanent true.
            if (jo.getInt("is_permanent") == 0)
                permanent = false;
            else
                permanent = true;

            lastAccessTime = jo.getString("last_access_time");
            publicAccessCount = jo.getInt("public_access_count");
            targetPath = jo.getString("target_path");
            accessPasswd = jo.getString("access_passwd");
            accessUrl = jo.getString("access_url");

            String s = jo.getString("status");

            // file_type is only read for a finished file; for incomplete or error states fileType
            // stays null. Any status other than "finished" or "incomplete" maps to STATUS_ERROR.
            if (s.equals("finished")) {
                status = ProcessStatus.STATUS_FINISHED;
                fileType = jo.getString("file_type");
            } else if (s.equals("incomplete"))
                status = ProcessStatus.STATUS_INCOMPLETE;
            else
                status = ProcessStatus.STATUS_ERROR;

            // Read last, so a missing thumbnail still leaves status and all earlier fields set.
            thumbnail = jo.getString("thumbnail_in_base64");

        } catch (JSONException je) {
            if (DebugLog.DEBUG)
                DebugLog.debug("RalvotoXMPPUtils", "construct DavFileInfo exception " + je);
        }

    }
    
    /**
     * Leaves both sizes at 0 and permanent and status null, and replaces the default empty remark.
     */
    public DavFileInfo(String digest, String fileName, String accessUrl,
                       String accessPasswd, String remark) {
        this.digest = digest;
        this.fileName = fileName;
        this.accessUrl = accessUrl;
        this.accessPasswd = accessPasswd;
        this.remark = remark;
    }
}

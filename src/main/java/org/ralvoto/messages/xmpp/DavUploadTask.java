/*
 * Uploads one local file to WebDAV storage and reports each outcome through the FileTransferTask
 * notify and broadcast methods. run refreshes the WebDAV settings, hashes the file, and asks the
 * server through XmppUtils where to put it. The reply either ends the task (size or quota
 * exceeded, error, file already stored) or gives a remote path and a resume offset. The file is
 * then sent with one HTTP PUT using basic auth and a Content-Range header, while
 * UploadProgressListener reports progress and can stop the transfer. After a 200, 201 or 204 reply
 * the server is told the upload is done, and the task finishes with the returned target and access
 * password.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.auth.BasicScheme;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;

public final class DavUploadTask extends FileTransferTask {

    /**
     * Source of the XMPP connection and login password used for authentication.
     */
    final RalvotoXMPPService service;

    String peerId;

    /**
     * The sender is the connection's user, or null when there is no connection, which makes run
     * fail early. When parseFileName leaves rosterId non-empty, the chat type passed in is
     * replaced by MUC_FRIEND.
     */
    DavUploadTask(RalvotoXMPPService service, Context context,
            String filePath, String filename, int folderType, ChatType chatType, String peerId) {
        super(context, filePath, filename, folderType, chatType);
        this.service = service;
        sender = service.xmppConnection != null ? service.xmppConnection.getUser() : null;
        this.peerId = peerId;
        parseFileName(peerId, this);
        if (!TextUtils.isEmpty(rosterId)) {
            this.chatType = ChatType.MUC_FRIEND;
        }
    }

    @Override
    public synchronized void pause() {
        super.pause();
        notifyResult(FileTransferStatus.FT_PAUSE);
    }

    /**
     * The only path that reports FT_OK, carrying the remote location and its access password.
     */
    private void finish(String dest, String accessPassword) {
        broadcastResult(FileTransferStatus.FT_OK, dest, accessPassword);
    }

    @Override
    public void run() {
        // Lets a pending state set before the task started end it at once, before any status is
        // sent.
        if (applyPendingState())
            return;

        notifyResult(FileTransferStatus.FT_RUNNING);

        final File f = new File(file);

        if (!f.exists()) {
            DebugLog.error("XMPPService", "UploadFile, no this file: " + file);
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        // Read once per run; the same password later goes into the basic-auth header.
        final String password = service.loginPassword;

        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(password)) {
            DebugLog.error("XMPPService", "UploadFile, userid is null");
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        // Must succeed before the ralvoto_dav_* settings below are read.
        boolean success = XmppUtils.refreshWebDavInfo(context);

        if (!success) {
            DebugLog.error("XMPPService", "UploadFile, no webdav info");
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        final String accesskey = MessageUtils2.getMyNumber(context);
        final String fqdn = HomeSettings.getString2(context, "ralvoto_dav_fqdn", "");
        final String userid = HomeSettings.getString2(context, "ralvoto_dav_userid", "");
        final String accessurl = HomeSettings.getString2(context, "ralvoto_dav_uri", "");
        String remoteuri = null;
        String filename = null;

        // Stored in the task field; it identifies the file to the server for both the path lookup
        // and the final upload notice.
        digest = XmppUtils.fileDigest(file);

        if (digest == null) {
            DebugLog.error("XMPPService", "UploadFile, file digest null");
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        filename = f.getName();

        boolean isImage = MessageUtils.isImageFile(filename);

        MapResult mapResult = null;
        fileSize = f.length();

        if (DebugLog.DEBUG)
            DebugLog.debug("XMPPService", "getTagetPath for " + filename);

        // Only a one-to-one CHAT passes the number from getMyNumber to tailCode; every other chat
        // type passes null.
        final String tail = XmppUtils.tailCode(chatType == ChatType.CHAT ? accesskey : null);

        mapResult = XmppUtils.getFileTargetPath(fqdn, userid, MessageUtils2.isFullVersion(context),
                digest, filename, tail, f.length());
        if (mapResult == null) {

            DebugLog.error("XMPPService", "UploadFile, getTargetPath failure, return null. ");
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        // Any code not listed here, e.g. TYPE_OK, TYPE_DAV_NEWFILE or TYPE_DAV_INCOMPLETEFILE,
        // falls through to the upload below.
        switch (mapResult.resultCode) {

            case TYPE_EXCEED_FILESIZE: {
                notifyResult(FileTransferStatus.FT_EXCEED_FILESIZE);
                return;
            }

            case TYPE_ERROR: {
                DebugLog.error("XMPPService", "UploadFile, getTargetPath failure ");
                notifyResult(FileTransferStatus.FT_ERROR);
                return;
            }

            case TYPE_EXCEED_SPACEQUOTA: {
                notifyResult(FileTransferStatus.FT_EXCEED_SPACEQUOTA);
                return;
            }

            // The server already has the whole file, so nothing is uploaded. The size is taken
            // from the server, an image gets its thumbnail and type through getFileToken, and the
            // task finishes with the server's URI.
            case TYPE_DAV_EXISTFILE: {
                if (DebugLog.DEBUG)
                    DebugLog.error("XMPPService", "UploadFile, exist file");

                final HashMap map = mapResult.map;
                fileSize = Long.parseLong((String) map.get("xmpp_dav_remote_filesize"));
                remoteuri = mapResult.message;
                String accesspasswd = "0000";

                if (isImage) {
                    mapResult = XmppUtils.getFileToken(context, remoteuri);
                    if (mapResult != null && mapResult.resultCode == ResultCode.TYPE_OK) {
                        final HashMap ret = mapResult.map;
                        if (ret != null) {
                            thumbnail = (String) ret.get("xmpp_dav_remote_filethumb");
                            fileType = (String) ret.get("xmpp_dav_remote_filetype");
                        }
                    }
                }

                if (map != null)
                    accesspasswd = (String) map.get("xmpp_file_accesspasswd");

                finish(remoteuri, accesspasswd);
                return;
            }

        }

        HashMap map = mapResult.map;

        // A new or partial file needs the remote path from this map, so without the map the upload
        // cannot start.
        if (map == null) {
            DebugLog.error("XMPPService", "UploadFile, no target path info");
            notifyResult(FileTransferStatus.FT_ERROR);
            return;
        }

        long startpos = 0;

        // Resume case: the upload starts at the byte count the server already holds. E.g. 400
        // stored of a 1000-byte file sends bytes 400 to 999, while a stored count above the local
        // size is reported as an error.
        if (mapResult.resultCode == ResultCode.TYPE_DAV_INCOMPLETEFILE) {
            startpos = Integer.parseInt((String) map.get("xmpp_dav_remote_filesize"));
            if (startpos > fileSize) {
                DebugLog.error("XMPPService",
                        "UploadFile, error range info " + startpos + " / " + fileSize);
                notifyResult(FileTransferStatus.FT_ERROR);
                return;
            }
        }

        // The server path is appended to the configured WebDAV base URI.
        remoteuri = accessurl + (String) map.get("xmpp_dav_remote_filepath");

        if (DebugLog.DEBUG)
            DebugLog.debug("XMPPService", remoteuri);

        HttpClient httpClient = XmppUtils
                .createHttpClient();
        HttpPut httpPut = new HttpPut(remoteuri);

        // Uses the first element from splitJid as the login name, or the full sender string when
        // splitJid returns null.
        String userName = sender;
        final String[] ss = XmppUtils.splitJid(sender);
        if (ss != null) {
            userName = ss[0];
        }

        final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                userName, password);
        Header basicAuth = BasicScheme.authenticate(credentials, "UTF-8", false);
        httpPut.addHeader(basicAuth);

        if (DebugLog.DEBUG)
            DebugLog.debug("XMPPService", "continue to upload file from " + startpos);

        String ext = MessageUtils.getFileExtension(filename);
        // getMimeTypeFromExtension returns null for an unknown extension, and the entity then gets
        // a null type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The entity sends from startpos onward and calls the listener as bytes go out; the
        // listener can stop the transfer once a pending state appears.
        httpPut.setEntity(new ProgressFileEntity(f, mime,
                startpos, new UploadProgressListener(this, filename, remoteuri)));
        // The range is inclusive: for startpos 0 and fileSize 1000 the header is "bytes
        // 0-999/1000".
        httpPut.addHeader("Content-Range", "bytes " + startpos + "-"
                + (fileSize - 1) + "/" + fileSize);

        // Send
        try {
            HttpResponse httpResponse = httpClient.execute(httpPut);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (DebugLog.DEBUG)
                DebugLog.debug("XMPPService", "command " + state + " == " + statusCode);
            // A pending state applied during the request ends the task here without reporting
            // success or error.
            if (applyPendingState())
                return;

            // Only 200, 201 and 204 count as a stored upload; any other status reports FT_ERROR.
            switch (statusCode) {
                case 200:
                case 201:
                case 204: {
                    // notify server: upload done
                    mapResult = XmppUtils
                            .notifyFileUpload(fqdn, userid, digest, fileSize, isImage);
                    // When the upload-done notice fails, the transfer is reported as an error.
                    if (mapResult != null
                            && mapResult.resultCode == ResultCode.TYPE_OK) {
                        map = mapResult.map;
                        // Thumbnail and type are only taken for images; other files keep the
                        // values they already had.
                        if (map != null && isImage) {
                            thumbnail = (String) map.get("xmpp_dav_remote_filethumb");
                            fileType = (String) map.get("xmpp_dav_remote_filetype");
                        }

                        final String remotetarget = mapResult.message;
                        String accesspasswd = "0000";
                        if (map != null)
                            accesspasswd = (String) map.get("xmpp_file_accesspasswd");
                        finish(remotetarget, accesspasswd);
                    } else {
                        notifyResult(FileTransferStatus.FT_ERROR);
                    }
                    break;
                }
                default: {
                    notifyResult(FileTransferStatus.FT_ERROR);
                    break;
                }
            }

        } catch (ClientProtocolException e) {
            // Network failures report FT_ERROR, and the task does not retry.
            DebugLog.error("XMPPService", "Exception " + e);
            notifyResult(FileTransferStatus.FT_ERROR);
        } catch (IOException e) {
            DebugLog.error("XMPPService", "IOException " + e);
            notifyResult(FileTransferStatus.FT_ERROR);
        }

    }

}

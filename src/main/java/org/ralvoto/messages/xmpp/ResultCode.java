/*
 * Outcome codes shared by the XMPP and file operations. DavUploadTask chooses its path from the
 * DAV, size and quota codes, and MucInfoBroadcastTask puts one code into its broadcast.
 */
package org.ralvoto.messages.xmpp;

public enum ResultCode {
    TYPE_OK, 
    TYPE_ERROR,
    TYPE_DAV_NEWFILE,
    TYPE_DAV_INCOMPLETEFILE,
    TYPE_DAV_EXISTFILE,
    TYPE_EXCEED_FILESIZE,
    TYPE_EXCEED_SPACEQUOTA,
    TYPE_EXPIRED,
    TYPE_BADVER,
    TYPE_NOBODY,
    TYPE_RESLIMIT,
    TYPE_OUTOFSERVICE,
    TYPE_NORESULT,
    TYPE_NO_LOCSERVICE,  // 没有开启位置服务，无法获取经纬度
    TYPE_NO_LOCINFO, // 无法获取经纬度
    TYPE_NO_LOCACCINFO, // 没有获取到频道信息
    TYPE_NOXMPPSERVICE,
    TYPE_TRYJOINING,
    TYPE_STRANGER,
    TYPE_PENDING,
    TYPE_FRIEND,
    TYPE_BLACKLIST,
    TYPE_BLACKLISTED,
    TYPE_BREAKOFF,
    TYPE_ABLOCKB,
    TYPE_BLOCKEACH,
    TYPE_BANNED,
    TYPE_SELF      // 和自己加好友
}

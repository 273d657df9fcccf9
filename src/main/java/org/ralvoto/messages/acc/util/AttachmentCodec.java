package org.ralvoto.messages.acc.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.ralvoto.messages.util.MessageUtils;
import org.spongycastle.util.encoders.Base64;

/**
 * 附件编码工具类 <code>AttachmentCodec</code>
 */
public final class AttachmentCodec {

	public static boolean isEncodedAttachment(String payload) {
		if (TextUtils.isEmpty(payload)) {
			return false;
		}

		return payload.startsWith("\ufde1");
	}

	public static String withAttachmentPrefix(String payload) {
		if (TextUtils.isEmpty(payload)) {
			return "\ufde1";
		} else {
			return "\ufde1" + payload;
		}
	}

	public static String stripPrefix(String payload, String prefix) {
		if (!TextUtils.isEmpty(payload) && !TextUtils.isEmpty(prefix)
				&& payload.startsWith(prefix)) {
			return payload.substring(prefix.length());
		}
		return payload;
	}

	/**
	 * Reads in 8000-byte chunks; any failure is printed and gives null, and both streams are
	 * closed in finally.
	 */
	private static byte[] readFileBytes(File file) {
		byte[] data = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[8000];
			out = new ByteArrayOutputStream();
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			data = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * Returns null both when the file could not be read and when it is empty; size is formatted
	 * text, not a byte count.
	 */
	public static String encodeFileAttachment(int type, File file) {
		String result = null;
		String name = file.getName();
		String size = MessageUtils.formatFileSize(file.length());
		byte[] data = readFileBytes(file);
		if (data != null && data.length > 0) {
			StringBuilder builder = new StringBuilder();
			builder.appendCodePoint(64992);
			builder.append(new Attachment(type, name, size, data).toString());
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Overwrites filePath with the bytes; a null attachment or empty data writes nothing, and
	 * errors are only printed.
	 */
	public static void writeFile(Attachment attachment, String filePath) {
		if (attachment != null) {
			if (attachment.data != null && attachment.data.length > 0) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filePath);
					out.write(attachment.data);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static Attachment decodeAttachment(String payload) {
		Attachment result = null;
		boolean startAttachment = !TextUtils.isEmpty(payload)
				&& 64992 == payload
						.codePointAt(0);

		if (startAttachment) {
			// substring(1) removes exactly the marker, since code point 64992 fits in one UTF-16
			// char.
			String encodedStringData = payload.substring(1);
			result = new Attachment(encodedStringData);
		}

		return result;
	}

	public static String encodeField(String key, String value) {
		StringBuilder builder = new StringBuilder();
		builder.append(key).append("=");
		if (!TextUtils.isEmpty(value)) {
			builder.append(value);
		}
		return Base64.toBase64String(builder.toString().getBytes());
	}

	public static String decodeField(String str) {
		String result = null;
		String decodedString = new String(org.spongycastle.util.encoders.Base64
				.decode(str));
		int dlr = decodedString
				.indexOf("=");
		if (dlr >= 0) {
			result = decodedString
					.substring(dlr + 1);
		}
		return result;
	}

	public static boolean isEncodedLink(String payload) {
		if (TextUtils.isEmpty(payload)) {
			return false;
		}

		return payload.startsWith("\ufde3");
	}
}

/*
 * Holds one attachment and converts it to and from a colon-joined text form where each field is
 * Base64 of "key=value" text and the payload is Base64 of "data=" followed by the raw bytes.
 * toString always writes type, name, size and data and appends link only when set; the String
 * constructor reverses this, needing at least four fields and reading a fifth as link.
 */
package org.ralvoto.messages.acc.util;

import android.text.TextUtils;

import org.spongycastle.util.encoders.Base64;

/**
 * 附件实体类 <code>Attachment</code>
 */
public final class Attachment {
	public int type = -1;
	public String name;
	public String size;
	public String link;
	public byte[] data;

	public Attachment() {
	}

	public Attachment(int type, String name, String size, byte[] data) {
		this.type = type;
		this.name = name;
		this.size = size;
		this.data = data;
		this.link = null;
	}

	/**
	 * Each value is the text after the first '=' of its decoded field, so an empty name comes back
	 * as "" rather than null; Base64 output holds no ':', so the split cannot cut a field.
	 */
	public Attachment(String encodedStringData) {
		String[] items = encodedStringData.split(":");
		String tmp = decodeField(items[0]);
		this.type = !TextUtils.isEmpty(tmp) ? Integer.parseInt(tmp) : -1;
		this.name = decodeField(items[1]);
		this.size = decodeField(items[2]);
		byte[] encodedDataBytes = Base64.decode(items[3]);
		this.data = null;
		// the first five bytes are the "data=" marker
		if (encodedDataBytes.length > 5) {
			// A payload of exactly "data=" leaves data null, which is what toString writes for
			// null or empty data.
			this.data = new byte[encodedDataBytes.length - 5];
			System.arraycopy(encodedDataBytes, 5, this.data, 0,
					encodedDataBytes.length - 5);
		}

		if (items.length > 4) {
			this.link = decodeField(items[4]);
		}
	}

	private static String encodeField(String key, String value) {
		StringBuilder builder = new StringBuilder();
		builder.append(key).append("=");
		if (!TextUtils.isEmpty(value)) {
			builder.append(value);
		}
		return Base64.toBase64String(builder.toString().getBytes());
	}

	private static String decodeField(String str) {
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

	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();

		String encodeType = encodeField("type", String.valueOf(this.type));
		result.append(encodeType).append(":");
		result.append(encodeField("name", this.name)).append(":");
		result.append(encodeField("size", this.size)).append(":");

		byte[] mingwenBytes = ("data" + '=').getBytes();
		byte[] encodedDataBytes = null;
		if (this.data != null && this.data.length > 0) {
			encodedDataBytes = new byte[data.length + mingwenBytes.length];
			System.arraycopy(mingwenBytes, 0, encodedDataBytes, 0,
					mingwenBytes.length);
			System.arraycopy(data, 0, encodedDataBytes, mingwenBytes.length,
					data.length);
		} else {
			encodedDataBytes = mingwenBytes;
		}

		result.append(Base64.toBase64String(encodedDataBytes));

		if (!TextUtils.isEmpty(this.link)) {
			result.append(":").append(encodeField("link", this.link));
		}
		return result.toString();
	}
}

/*
 * Holds ids for two XML resources, entries 0 and 1 of type 0x05.
 */
package cn.belrotor.ioslikeui;

public final class R$xml {
	// res/xml/mms_config.xml
	public static final int mms_config = 0x7f050000 ;
	// res/xml/searchable.xml
	public static final int searchable = 0x7f050001;
}

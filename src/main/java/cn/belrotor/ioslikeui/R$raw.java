/*
 * Gives the one raw resource, countrylist, its id: entry 0 of type 0x06.
 */
package cn.belrotor.ioslikeui;

public final class R$raw {
	public static final int countrylist = 0x7f060000;
}

/*
 * Holds the int ids of four plural resources, entries 0 to 3 of type byte 0x0d, for
 * quantity-dependent string lookup.
 */
package cn.belrotor.ioslikeui;

public final class R$plurals {
	public static final int em_progress_exporting_key = 0x7f0d0000;

	public static final int em_progress_generating = 0x7f0d0001;

	public static final int slide_duration = 0x7f0d0002;

	public static final int search_results_title = 0x7f0d0003;
}

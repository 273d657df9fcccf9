/*
 * Maps each animation name to a fixed int Android resource ID that code hands to animation loaders
 * such as AnimationUtils.loadAnimation; the class has no methods and no mutable state, only
 * constants, so nothing needs calling or initializing in any order.
 */
package cn.belrotor.ioslikeui;

/**
 * The 25 IDs run contiguously from 0x7f040000 to 0x7f040018 under the shared 0x7f04 prefix, in the
 * same order as the alphabetical names, so black_voice_left_progress is entry 0 and zoom_out is
 * entry 24.
 */
public final class R$anim {
    public static final int black_voice_left_progress = 0x7f040000;
    public static final int bottom_popup_dialog_enter = 0x7f040001;
    public static final int bottom_popup_dialog_exit = 0x7f040002;
    public static final int cycle = 0x7f040003;
    public static final int del_btn_enter = 0x7f040004;
    public static final int del_btn_exit = 0x7f040005;
    public static final int fade_in_overshoot = 0x7f040006;
    public static final int grey_progress_round = 0x7f040007;
    public static final int narrow_in = 0x7f040008;
    public static final int progress_round = 0x7f040009;
    public static final int push_left_in = 0x7f04000a;
    public static final int push_left_out = 0x7f04000b;
    public static final int push_right_in = 0x7f04000c;
    public static final int push_right_out = 0x7f04000d;
    public static final int push_top_out = 0x7f04000e;
    public static final int recording_anim = 0x7f04000f;
    public static final int shake_x = 0x7f040010;
    public static final int shake_x_y = 0x7f040011;
    public static final int shake_y = 0x7f040012;
    public static final int slide_down = 0x7f040013;
    public static final int slide_to_left = 0x7f040014;
    public static final int slide_to_right = 0x7f040015;
    public static final int swipe_progress_round = 0x7f040016;
    public static final int white_voice_right_progress = 0x7f040017;
    public static final int zoom_out = 0x7f040018;
}

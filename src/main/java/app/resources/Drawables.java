/*
 * Lists drawable entries as named int constants whose values rise strictly in declaration order,
 * from 2131230741 to 2131231126, each distinct from every other. Fields with an initializer are
 * compile-time constants, so the Java compiler writes their numbers straight into the classes that
 * use them. The other 46 fields are declared blank and are filled in by the static initializer
 * below, which is the only place their values appear; a read of one of those goes through this
 * class at run time. The class has no methods and no other state.
 */
package app.resources;

/**
 * Final, with only static members and the implicit public constructor, so an instance would hold
 * nothing.
 */
public final class Drawables {
    /**
     * Blank final, assigned 2131230741 in the static block; being no compile-time constant, it
     * cannot label a switch case, and a caller sees a changed value without being recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Inline constant; a caller compiled against it keeps the copied 2131230742 until that caller
     * is rebuilt.
     */
    public static final int abc_action_bar_item_background_material = 2131230742;
    /**
     * The next four fields are blank and take 2131230743 through 2131230745, plus 2131230748 for
     * the colored one below, so the inline 2131230746 and 2131230747 sit between them.
     */
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230746;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230747;
    /**
     * Four blank fields in a row, holding 2131230748 to 2131230751 from the static block.
     */
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230752;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230753;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230754;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230755;
    /**
     * Three blank fields, given 2131230756 to 2131230758, follow the inline 2131230755 without a
     * gap.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230759;
    /**
     * The inline 2131230759 above is followed by three blank fields holding 2131230760, 2131230761
     * and 2131230762.
     */
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230763;
    public static final int abc_ic_clear_material = 2131230764;
    /**
     * Blank between two inline fields: it takes 2131230765, the value between 2131230764 and
     * 2131230766.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230766;
    /**
     * Blank and given 2131230767 and 2131230768, while the inline overflow field after them has
     * 2131230769.
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230769;
    /**
     * Three blank fields with 2131230770 to 2131230772, right before the inline 2131230773.
     */
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230773;
    public static final int abc_ic_star_black_16dp = 2131230774;
    public static final int abc_ic_star_black_36dp = 2131230775;
    public static final int abc_ic_star_black_48dp = 2131230776;
    public static final int abc_ic_star_half_black_16dp = 2131230777;
    public static final int abc_ic_star_half_black_36dp = 2131230778;
    public static final int abc_ic_star_half_black_48dp = 2131230779;
    public static final int abc_ic_voice_search_api_material = 2131230780;
    public static final int abc_item_background_holo_dark = 2131230781;
    public static final int abc_item_background_holo_light = 2131230782;
    public static final int abc_list_divider_material = 2131230783;
    /**
     * Its block value 2131230784 falls between the inline 2131230783 and 2131230785, so the
     * ascending run stays unbroken.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230785;
    public static final int abc_list_longpressed_holo = 2131230786;
    public static final int abc_list_pressed_holo_dark = 2131230787;
    public static final int abc_list_pressed_holo_light = 2131230788;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230789;
    public static final int abc_list_selector_background_transition_holo_light = 2131230790;
    public static final int abc_list_selector_disabled_holo_dark = 2131230791;
    public static final int abc_list_selector_disabled_holo_light = 2131230792;
    public static final int abc_list_selector_holo_dark = 2131230793;
    public static final int abc_list_selector_holo_light = 2131230794;
    /**
     * Five blank fields in a row, holding 2131230795 to 2131230799 from the static block.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230800;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230801;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230802;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230803;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230804;
    /**
     * Eight blank fields from here take 2131230805 through 2131230812, and the inline field that
     * follows has 2131230813.
     */
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230813;
    /**
     * Twelve blank fields follow, assigned 2131230814 to 2131230825; the inline 2131230826 after
     * them ends this run.
     */
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    public static final int abc_vector_test = 2131230826;
    /**
     * The values jump from 2131230826 to 2131230843 here and again to 2131230855 two lines below;
     * none of the numbers skipped is held by any field in this class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230843;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230844;
    public static final int btn_checkbox_unchecked_mtrl = 2131230845;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230846;
    public static final int btn_radio_off_mtrl = 2131230855;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230856;
    public static final int btn_radio_on_mtrl = 2131230857;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230858;
    /**
     * After a jump to 2131231074 these twelve values are consecutive up to 2131231085.
     */
    public static final int notification_action_background = 2131231074;
    public static final int notification_bg = 2131231075;
    public static final int notification_bg_low = 2131231076;
    public static final int notification_bg_low_normal = 2131231077;
    public static final int notification_bg_low_pressed = 2131231078;
    public static final int notification_bg_normal = 2131231079;
    public static final int notification_bg_normal_pressed = 2131231080;
    public static final int notification_icon_background = 2131231081;
    public static final int notification_template_icon_bg = 2131231082;
    public static final int notification_template_icon_low_bg = 2131231083;
    public static final int notification_tile_bg = 2131231084;
    public static final int notify_panel_notification_icon_bg = 2131231085;
    /**
     * The last two declarations hold the highest values in the class, 2131231125 and 2131231126.
     */
    public static final int tooltip_frame_dark = 2131231125;
    public static final int tooltip_frame_light = 2131231126;

    static {
        // Sets each blank field exactly once, in declaration order; a field declared blank without
        // a line here, or listed here while also having an initializer, stops the class from
        // compiling.
        abc_ab_share_pack_mtrl_alpha = 2131230741;
        abc_btn_borderless_material = 2131230743;
        abc_btn_check_material = 2131230744;
        abc_btn_check_material_anim = 2131230745;
        abc_btn_colored_material = 2131230748;
        abc_btn_default_mtrl_shape = 2131230749;
        abc_btn_radio_material = 2131230750;
        abc_btn_radio_material_anim = 2131230751;
        abc_cab_background_internal_bg = 2131230756;
        abc_cab_background_top_material = 2131230757;
        abc_cab_background_top_mtrl_alpha = 2131230758;
        abc_dialog_material_background = 2131230760;
        abc_edit_text_material = 2131230761;
        abc_ic_ab_back_material = 2131230762;
        abc_ic_commit_search_api_mtrl_alpha = 2131230765;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230767;
        abc_ic_menu_cut_mtrl_alpha = 2131230768;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230770;
        abc_ic_menu_selectall_mtrl_alpha = 2131230771;
        abc_ic_menu_share_mtrl_alpha = 2131230772;
        abc_list_divider_mtrl_alpha = 2131230784;
        abc_menu_hardkey_panel_mtrl_mult = 2131230795;
        abc_popup_background_mtrl_mult = 2131230796;
        abc_ratingbar_indicator_material = 2131230797;
        abc_ratingbar_material = 2131230798;
        abc_ratingbar_small_material = 2131230799;
        // Eight consecutive values, 2131230805 to 2131230812, for the fields declared as a block
        // above.
        abc_seekbar_thumb_material = 2131230805;
        abc_seekbar_tick_mark_material = 2131230806;
        abc_seekbar_track_material = 2131230807;
        abc_spinner_mtrl_am_alpha = 2131230808;
        abc_spinner_textfield_background_material = 2131230809;
        abc_switch_thumb_material = 2131230810;
        abc_switch_track_mtrl_alpha = 2131230811;
        abc_tab_indicator_material = 2131230812;
        // The last twelve assignments run from 2131230814 to 2131230825, and the final one is one
        // below the inline 2131230826 that follows them in the declarations.
        abc_text_cursor_material = 2131230814;
        abc_text_select_handle_left_mtrl_dark = 2131230815;
        abc_text_select_handle_left_mtrl_light = 2131230816;
        abc_text_select_handle_middle_mtrl_dark = 2131230817;
        abc_text_select_handle_middle_mtrl_light = 2131230818;
        abc_text_select_handle_right_mtrl_dark = 2131230819;
        abc_text_select_handle_right_mtrl_light = 2131230820;
        abc_textfield_activated_mtrl_alpha = 2131230821;
        abc_textfield_default_mtrl_alpha = 2131230822;
        abc_textfield_search_activated_mtrl_alpha = 2131230823;
        abc_textfield_search_default_mtrl_alpha = 2131230824;
        abc_textfield_search_material = 2131230825;
    }
}

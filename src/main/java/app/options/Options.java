/*
 * Holds display labels for the selection lists, read once from the application context when the
 * class is first loaded. MirazoApplication.getContext() must therefore return a usable context
 * before any field here is touched, or initialization fails. Because the arrays are static final,
 * they keep the language that was active at load time, and later locale changes are not reflected
 * until the process restarts. Callers use array positions as selection indexes, so reordering
 * entries changes what every stored index means.
 */
package app.options;

import dev.mirazo.library.MirazoApplication;

import site.valsario.R;

public final class Options {
    /**
     * Index 0 is the male label and index 1 is the female label. Nothing here ties these positions
     * to the Constants gender byte values used by GenderLabels.
     */
    public static final String[] GENDERS = {
        MirazoApplication.getContext().getString(R.string.label_male),
        MirazoApplication.getContext().getString(R.string.label_female)
    };

    /**
     * Four entries in the order A, B, O, AB, so index 3 is AB.
     */
    public static final String[] BLOOD_TYPES = {
        MirazoApplication.getContext().getString(R.string.label_type_a),
        MirazoApplication.getContext().getString(R.string.label_type_b),
        MirazoApplication.getContext().getString(R.string.label_type_o),
        MirazoApplication.getContext().getString(R.string.label_type_ab)
    };

    /**
     * Forty-seven entries, from label_pref_hokkaido at index 0 to label_pref_okinawa at index 46.
     * For example, label_pref_tokyo is at index 12 and label_pref_osaka at index 26. Inserting or
     * removing an entry shifts every later index.
     */
    public static final String[] PREFECTURES = {
        MirazoApplication.getContext().getString(R.string.label_pref_hokkaido),
        MirazoApplication.getContext().getString(R.string.label_pref_aomori),
        MirazoApplication.getContext().getString(R.string.label_pref_iwate),
        MirazoApplication.getContext().getString(R.string.label_pref_miyagi),
        MirazoApplication.getContext().getString(R.string.label_pref_akita),
        MirazoApplication.getContext().getString(R.string.label_pref_yamagata),
        MirazoApplication.getContext().getString(R.string.label_pref_fukushima),
        MirazoApplication.getContext().getString(R.string.label_pref_ibaraki),
        MirazoApplication.getContext().getString(R.string.label_pref_tochigi),
        MirazoApplication.getContext().getString(R.string.label_pref_gumma),
        MirazoApplication.getContext().getString(R.string.label_pref_saitama),
        MirazoApplication.getContext().getString(R.string.label_pref_chiba),
        MirazoApplication.getContext().getString(R.string.label_pref_tokyo),
        MirazoApplication.getContext().getString(R.string.label_pref_kanagawa),
        MirazoApplication.getContext().getString(R.string.label_pref_niigata),
        MirazoApplication.getContext().getString(R.string.label_pref_toyama),
        MirazoApplication.getContext().getString(R.string.label_pref_ishikawa),
        MirazoApplication.getContext().getString(R.string.label_pref_fukui),
        MirazoApplication.getContext().getString(R.string.label_pref_yamanashi),
        MirazoApplication.getContext().getString(R.string.label_pref_nagano),
        MirazoApplication.getContext().getString(R.string.label_pref_gifu),
        MirazoApplication.getContext().getString(R.string.label_pref_shizuoka),
        MirazoApplication.getContext().getString(R.string.label_pref_aichi),
        MirazoApplication.getContext().getString(R.string.label_pref_mie),
        MirazoApplication.getContext().getString(R.string.label_pref_shiga),
        MirazoApplication.getContext().getString(R.string.label_pref_kyoto),
        MirazoApplication.getContext().getString(R.string.label_pref_osaka),
        MirazoApplication.getContext().getString(R.string.label_pref_hyogo),
        MirazoApplication.getContext().getString(R.string.label_pref_nara),
        MirazoApplication.getContext().getString(R.string.label_pref_wakayama),
        MirazoApplication.getContext().getString(R.string.label_pref_tottori),
        MirazoApplication.getContext().getString(R.string.label_pref_shimane),
        MirazoApplication.getContext().getString(R.string.label_pref_okayama),
        MirazoApplication.getContext().getString(R.string.label_pref_hiroshima),
        MirazoApplication.getContext().getString(R.string.label_pref_yamaguchi),
        MirazoApplication.getContext().getString(R.string.label_pref_tokushima),
        MirazoApplication.getContext().getString(R.string.label_pref_kagawa),
        MirazoApplication.getContext().getString(R.string.label_pref_ehime),
        MirazoApplication.getContext().getString(R.string.label_pref_kochi),
        MirazoApplication.getContext().getString(R.string.label_pref_fukuoka),
        MirazoApplication.getContext().getString(R.string.label_pref_saga),
        MirazoApplication.getContext().getString(R.string.label_pref_nagasaki),
        MirazoApplication.getContext().getString(R.string.label_pref_kumamoto),
        MirazoApplication.getContext().getString(R.string.label_pref_oita),
        MirazoApplication.getContext().getString(R.string.label_pref_miyazaki),
        MirazoApplication.getContext().getString(R.string.label_pref_kagoshima),
        MirazoApplication.getContext().getString(R.string.label_pref_okinawa)
    };

}

/*
 * Defines setting names and their allowed values as constants, grouped by topic into nested
 * classes. Each group holds a KEY string naming the group, the string names of its parameters, and
 * the int values those parameters accept. No logic is kept here, so callers must use these same
 * strings and numbers when they store or read a setting.
 */
package com.elmeno.uhf.lib;

public class UHFCommonParams {

    /**
     * Chooses how inventory results leave the library, by broadcast or through API callbacks,
     * stored under OUT_PUT_MODE.
     */
    public static final class OUTPUT_MODE {
        public static final String KEY = "output_mode";
        public static final String OUT_PUT_MODE = "uhf_output_mode";

        /**
         * Broadcast is 0x01 and API is 0x02. Neither value is zero.
         */
        public static final int VALUE_OUT_PUT_MODE_BROADCAST = 0x01;
        public static final int VALUE_OUT_PUT_MODE_API = 0x02;
    }

    /**
     * Three independent switches, for sound, vibration and LED, each set to PROMPT_ON or
     * PROMPT_OFF.
     */
    public static final class INV_PROMPT {
        public static final String KEY = "inv_prompt";
        public static final String INV_PROMPT_SOUND = "uhf_inv_prompt_sound";
        public static final String INV_PROMPT_VIBRATE = "uhf_inv_prompt_vibrate";
        public static final String INV_PROMPT_LED = "uhf_inv_prompt_led";

        public static final int PROMPT_ON = 1;
        public static final int PROMPT_OFF = 0;
    }

    /**
     * Names the entries that carry the SDK version code and version name.
     */
    public static final class SDK {
        public static final String KEY = "SDK";
        public static final String VERSION_CODE = "version_code";
        public static final String VERSION_NAME = "version_name";
    }

    /**
     * PARAM_ENABLE_TAG_DUPLICATE_FILTER takes 1 to enable the filter and 0 to disable it.
     */
    public static final class TAG_DUPLICATE_FILTER {
        public static final String KEY = "TAG_DUPLICATE_FILTER";
        public static final String PARAM_ENABLE_TAG_DUPLICATE_FILTER = "PARAM_ENABLE_TAG_DUPLICATE_FILTER";

        public static final int VALUE_TAG_DUPLICATE_ENABLE = 1;
        public static final int VALUE_TAG_DUPLICATE_DISABLE = 0;
    }

    /**
     * Selects how tag data is turned into text: 1 is hex, 2 ASCII, 3 GBK and 4 UTF-8.
     */
    public static final class DATA_ENCODE {
        public static final String KEY = "DATA_ENCODE";
        public static final String PARAM_DATA_ENCODE = "PARAM_DATA_ENCODE";
        public static final int VALUE_ENCODE_HEX = 1;
        public static final int VALUE_ENCODE_ASCII = 2;
        public static final int VALUE_ENCODE_GBK = 3;
        public static final int VALUE_ENCODE_UTF8 = 4;
    }

    /**
     * One setting name for each trigger key: main, left, right and back. The string values are
     * used exactly as written.
     */
    public static final class TRIGGER_MODE {
        public static final String KEY = "trigger_mode";
        public static final String TRIGGER_MODE_MAIN = "uhf_trigger_mode_main";
        public static final String TRIGGER_MODE_LEFT = "uhf_trigger_mode_left";
        public static final String TRIGGER_MODE_RIGHT = "uhf_trigger_mode_right";
        public static final String TRIGGER_MODE_BACK = "uhf_trigger_mode_black";
    }

}

/*
 * Plain public fields whose names match the JSON keys. LockConfig inherits the three display
 * switches and adds the screen and lock type strings and the switch interval. Fields the JSON
 * omits keep Java defaults: null, false or 0.
 */
package com.solid.lock.bean;

/**
 * The lock module's config, as Gson reads it from the config server's JSON.
 */
public class ConfigData {

    public LockConfig lockConfig;
    public SwitchConfig cleanConfig;
    public SwitchConfig wifiConfig;

    public static class SwitchConfig {
        public boolean is_show_inapp_switch;
        public boolean is_show_name;
        public boolean is_show_close;
    }

    public static class LockConfig extends SwitchConfig {
        /** Screen types, one digit each, shown in turn. */
        public String screen_show_type;
        /** Lock types, one digit each, switched every lock_type_interval days. */
        public String lock_type;
        /**
         * 0 when the JSON omits it.
         */
        public int lock_type_interval;
    }
}

/*
 * Stand-in for the ad SDK's Audience Network adapter settings: keeps the data processing options.
 */
package com.velvovik.adapters;

public final class AudienceNetworkSettings {
    private static String[] s_dataProcessingOptions = new String[0];

    private AudienceNetworkSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        s_dataProcessingOptions = options.clone();
    }
}

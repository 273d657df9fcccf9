package org.ralvoto.messages.provider;

/**
 * Settings rows read from a provider; every per-key accessor takes the setting key as its
 * argument.
 */
public interface ProviderSettingsSource {
    String getDisplayFor(String key);

    String getKey();

    String getLabel();

    String getName();

    String getSummaryFor(String key);

    String getTitleFor(String key);

    String getValueFor(String key);

    boolean hasValueFor(String key);

    boolean isEnabledFor(String key);

    boolean isSetFor(String key);
}

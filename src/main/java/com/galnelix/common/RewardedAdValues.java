/*
 * An immutable pair of strings; AdToApp starts with both values null and replaces the pair when
 * the settings have a reward object.
 */
package com.galnelix.common;

/**
 * The currency name and value a rewarded ad gives, as the SDK key's settings give them.
 */
public class RewardedAdValues {

    private final String name;
    private final String value;

    public RewardedAdValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

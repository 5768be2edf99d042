/*
 * Lists four premium tiers as plain constants with no attached data.
 */
package com.jaldalix.gpstracker.framework;

public enum PremiumTier {
    TIER_1,
    TIER_2,
    TIER_3,
    TIER_4,
}

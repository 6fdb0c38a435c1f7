/*
 * Holds the parsed attribution config, defaulting to no callback and empty strings.
 */
package com.obraren.overseas;

public class AttributionResult {
    public boolean callbackFlag = false;
    public String mediaSource = "";
    public String promotionPlatform = "";
}

// Stand-in for AppLovin MAX (not served here): the callbacks of a banner view (the real one adds
// expand and collapse callbacks, which nothing here uses).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
}

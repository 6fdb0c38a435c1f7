// Stand-in for IronSource's mediation SDK (not served here): told of every impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

    void onImpressionSuccess(ImpressionData impressionData);
}

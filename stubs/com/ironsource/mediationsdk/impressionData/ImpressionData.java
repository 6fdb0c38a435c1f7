// Stand-in for IronSource's mediation SDK (not served here): the data of one impression.
package com.ironsource.mediationsdk.impressionData;

/**
 * Keeps only six impression fields, unlike IronSource's real class, which also offers others such
 * as getCountry and getPlacement.
 */
public class ImpressionData {

    private final String adUnit;
    private final String instanceId;
    private final String instanceName;
    private final String adNetwork;
    private final Double revenue;
    private final String precision;

    public ImpressionData(String adUnit, String instanceId, String instanceName, String adNetwork, Double revenue,
                          String precision) {
        this.adUnit = adUnit;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }
}

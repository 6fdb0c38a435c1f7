// Stand-in for IronSource's mediation SDK (not served here): the placement a reward or click is
// reported for. Nothing here reads it.
package com.ironsource.mediationsdk.model;

public class Placement {
}

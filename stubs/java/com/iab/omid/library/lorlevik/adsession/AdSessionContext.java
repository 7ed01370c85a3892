// Stand-in for the IAB Open Measurement SDK (not served): AdSessionContext.
package com.iab.omid.library.lorlevik.adsession;

public class AdSessionContext {
}

// Stand-in for the Marketing Cloud SDK init result: always usable, with no location or Play services error.
package com.salesforce.marketingcloud;

public class InitializationStatus {

    public enum Status { SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED }

    public Status status() {
        return Status.SUCCESS;
    }

    public boolean isUsable() {
        return true;
    }

    public boolean locationsError() {
        return false;
    }

    public int playServicesStatus() {
        return 0;
    }

    public Throwable unrecoverableException() {
        return null;
    }
}

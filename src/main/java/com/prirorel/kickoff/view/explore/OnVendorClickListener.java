/*
 * Callback through which VendorAdapter reports the id of a tapped vendor row.
 */
package com.prirorel.kickoff.view.explore;

public interface OnVendorClickListener {
    void onVendorClick(String vendorId);
}

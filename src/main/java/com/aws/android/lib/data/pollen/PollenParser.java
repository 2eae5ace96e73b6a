package com.aws.android.lib.data.pollen;

/**
 * Supplies the fields of Pollen.
 */
public interface PollenParser {

    double getPollenLevelAsIndex();

    String getTechDiscussion();

    String getPredominantPollen();
}

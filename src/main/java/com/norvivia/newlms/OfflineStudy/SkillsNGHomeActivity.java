/*
 * Overrides only the library name, so when Activate passes no name, the title and the activation
 * extras use the fixed product name instead of "Offline Study".
 */
package com.norvivia.newlms.OfflineStudy;

/**
 * Home of the SKILLS.NG memory-card product, which Activate opens instead of the school library
 * when the product's name is "SKILLS.NG": the same library screen (with the same activation
 * check) under the product's name.
 */
public class SkillsNGHomeActivity extends OfflineVideoActivity {

    @Override
    String getLibraryName() {
        String name = super.getLibraryName();
        return name.length() > 0 ? name : "SKILLS.NG";
    }
}

/*
 * Reuses the step-two flow with a step count of 3, so an uninstall stage comes before the install
 * stage. Only the starting stage differs: isNewBackupVersion picks STAGE_UNINSTALL while the newer
 * backup version is still installed, and STAGE_INSTALL otherwise.
 */
package com.calsatro.wx;

/**
 * Configuration steps 2 and 3 of 3, for a Huawei Backup newer than 6.x, which cannot back up
 * WeChat: step 2 uninstalls it (or its updates), step 3 installs the downloaded version, opens it
 * and goes on to the WeChat accounts as in WeBackupConfigurationStepTwoActivity.
 */
public class WeBackupConfigurationStepThreeActivity extends WeBackupConfigurationStepTwoActivity {

    @Override
    protected int getStepCount() {
        return 3;
    }

    // Once the newer version is gone (e.g. uninstalled by hand), step 3 comes first.
    @Override
    protected int getFirstStage() {
        return isNewBackupVersion(this) ? STAGE_UNINSTALL : STAGE_INSTALL;
    }
}

package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * A second start with a configuration file hands it to the running program over the loopback address, then exits.
 */
class HandOverGuiTest extends AppTestSupport {

    @Test
    void aSecondStartOpensItsFileInTheRunningProgramOnceTheTabIsUnlocked() throws Exception {
        File prep = writeConfiguration("handed-over.prep", Set.of(20, 390), Set.of(), "NAACCR");
        // a plain readable file, as the program writes it: no execute permission
        assertThat(prep.canExecute()).isFalse();
        startApp();

        // While the configuration tab is locked, the running program shows this message instead of
        // opening the file, and the second process still exits with 0.
        Process second = startProgram(ProcessLauncher.STARTUP_KEY, prep.getAbsolutePath());
        expectMessage("You will need to unlock the configuration tab before you can view/edit configuration files.");
        assertThat(second.waitFor(60, TimeUnit.SECONDS)).isTrue();
        assertThat(second.exitValue()).isZero();

        unlockConfigurationTab();
        second = startProgram(ProcessLauncher.STARTUP_KEY, prep.getAbsolutePath());
        // The file arrives from another process, so the label is polled until it shows the path
        // rather than read once.
        waitFor("the handed-over file", () -> prep.getAbsolutePath().equals(((JLabel)field(window.target(), "_cfgFilePathLbl")).getText()));
        // The two item numbers written into the configuration give the count 2.
        assertThat(((javax.swing.JButton)field(window.target(), "_retainSelBtn")).getText()).isEqualTo("Fields to Retain (2)");
        assertThat(second.waitFor(60, TimeUnit.SECONDS)).isTrue();
    }
}

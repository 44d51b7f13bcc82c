/*
 * Drives the main window's close path twice. The first time, a newly locked configuration has
 * unsaved changes, and answering cancel to the prompt keeps the window open. The second time, an
 * export is running: declining the cancel question keeps the window open, while accepting it and
 * then declining the second prompt lets the window be disposed. A stale file placed in the system
 * temporary folder beforehand must be gone after the close.
 */
package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Closing asks to save unsaved changes and before cancelling a running export, then empties the temporary folder.
 */
class CloseGuiTest extends AppTestSupport {

    @Test
    void closingAsksFirstAndThenRemovesTheTemporaryFiles() throws Exception {
        File input = writeLargeData("large.xml");
        File config = writeConfiguration("close.prep", Set.of(20, 390), Set.of(), "NAACCR");
        Path marker = Files.writeString(Path.of(System.getProperty("java.io.tmpdir"), "left-over.tmp"), "x");
        // The marker is backdated by a minute, and the final assertion expects the close to remove
        // it.
        Files.setLastModifiedTime(marker, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() - 60_000));
        startApp();

        unlockConfigurationTab();
        click("new");
        // Locking a new configuration leaves a change to save, so the close below raises a prompt,
        // and answering cancel must leave the window visible.
        click("lock");
        enterPasswords("Lock Configuration", "pw", "pw");
        expectMessage("The password was set.");
        window.close();
        answer(CANCEL_OPTION);
        window.requireVisible();

        window.tabbedPane().selectTab(0);
        click("choose-input");
        choose(input);
        // A large input keeps the job running long enough for the close to land mid-export, and
        // the log wait confirms the job has actually begun.
        pressOk(addJobDialog(config, work.resolve("close.zip").toFile()));
        click("run-exe-session");
        JTextArea log = field(window.target(), "_exeLogTA");
        waitFor("the job", () -> log.getText().contains("Job #1 of 1 began"));

        window.close();
        assertThat(messageOf(optionPane())).isEqualTo("Cancel the execution of the current session and close the application?");
        answer(NO_OPTION);
        window.requireVisible();
        window.close();
        answer(YES_OPTION);
        // After yes cancels the session, a second prompt follows for the configuration still
        // locked but unsaved, and declining it lets the close proceed.
        answer(NO_OPTION);
        // A disposed frame stops being displayable, which is how the test knows the close finished
        // before it checks the marker.
        waitFor("the window to close", () -> !window.target().isDisplayable());
        assertThat(marker).doesNotExist();
    }
}

/*
 * Checks a plain start in two steps: the launched process spawns a child JVM whose arguments carry
 * the startup key, heap options and the main frame class, then a window started by the test
 * support shows the title, a lone Execution tab and the starting button states.
 */
package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;
import com.brasavia.naaccrprep.gui.components.HelpButton;

import java.util.List;

import javax.swing.JTabbedPane;

import org.assertj.swing.edt.GuiActionRunner;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class StartGuiTest extends AppTestSupport {

    @Test
    void relaunchesItselfWithALargerHeapAndOpensOnTheExecutionTab() throws Exception {
        Process launcher = startProgram();
        ProcessHandle child = null;
        // Polls every 100 ms, at most 300 times (about 30 s), for a descendant whose arguments
        // include the startup key; a process whose arguments the OS does not report counts as no
        // match.
        for (int wait = 0; child == null && wait < 300; wait++) {
            child = launcher.descendants().filter(p -> p.info().arguments().map(a -> List.of(a).contains(ProcessLauncher.STARTUP_KEY)).orElse(false)).findFirst().orElse(null);
            Thread.sleep(100);
        }
        assertThat(child).isNotNull();
        assertThat(child.info().arguments().orElseThrow()).contains("-Xms256m", MainFrame.class.getName()).anyMatch(a -> a.matches("-Xmx\\d+m"));
        launcher.destroyForcibly().waitFor();
        // The child's exit is awaited before startApp so no earlier instance is still running when
        // the window is tested.
        child.destroyForcibly();
        child.onExit().get();

        startApp();

        assertThat(window.target().getTitle()).isEqualTo("NAACCR*Prep v2021.10.18");
        JTabbedPane tabs = window.robot().finder().findByType(window.target(), JTabbedPane.class);
        assertThat(GuiActionRunner.execute(tabs::getTabCount)).isEqualTo(1);
        assertThat(GuiActionRunner.execute(() -> tabs.getTitleAt(0))).isEqualTo("Execution");
        button(window.target(), "run-exe-session").requireEnabled();
        button(window.target(), "cancel-session").requireDisabled();
        assertThat(((HelpButton)button(window.target(), "help-topic").target()).getReference()).isEqualTo("About NAACCR*Prep");
    }
}

package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;
import com.brasavia.naaccrprep.gui.components.HelpButton;

import javax.swing.JTabbedPane;

import org.assertj.swing.edt.GuiActionRunner;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class StartGuiTest extends AppTestSupport {

    @Test
    void opensOnTheExecutionTabWithTheConfigurationTabHidden() throws Exception {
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

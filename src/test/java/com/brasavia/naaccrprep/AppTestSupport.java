package com.brasavia.naaccrprep;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.ProcessLauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.TypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Pause;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Starts the program the way main does after its relaunch (the startup key, in this process) and drives its windows.
 * Surefire gives every test class its own JVM and java.io.tmpdir, which closing the program empties.
 */
public abstract class AppTestSupport {

    protected static final String CONFIG_TAB_PASSWORD = "<CONFIG_TAB_PASSWORD>";

    protected static Robot robot;
    protected static FrameFixture window;
    protected static Path work;

    static {
        try {
            // Each JVM gets its own folder, named by its pid, so test classes do not share files.
            // It is kept under target, outside java.io.tmpdir, so closing the program does not
            // empty it.
            work = Files.createDirectories(Path.of("target", "test-work", String.valueOf(ProcessHandle.current().pid()))).toAbsolutePath();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the program in this JVM with the given files as its arguments and waits up to 30
     * seconds for the main frame.
     */
    protected static void startApp(String... files) throws Exception {
        robot = BasicRobot.robotWithCurrentAwtHierarchy();
        // The startup key must come first, as main expects after its relaunch; the files follow in
        // order. With no files, args holds only the key.
        String[] args = new String[files.length + 1];
        args[0] = ProcessLauncher.STARTUP_KEY;
        System.arraycopy(files, 0, args, 1, files.length);
        MainFrame.main(args);
        window = WindowFinder.findFrame("main-frame").withTimeout(30, TimeUnit.SECONDS).using(robot);
        // the program shows its tooltips at once, and one left under the pointer would take the next click
        GuiActionRunner.execute(() -> ToolTipManager.sharedInstance().setEnabled(false));
    }

    /**
     * Clicks a button of the main window by its action command (the first, where a ribbon button and a browse button
     * share it). The window is placed again where the program put it first, for the reason given at press.
     */
    protected static void click(String actionCommand) {
        GuiActionRunner.execute(() -> window.target().setLocationRelativeTo(null));
        // The move must be done before the robot reads where the button is.
        robot.waitForIdle();
        button(window.target(), actionCommand).click();
    }

    /**
     * The first showing button with this action command. A button on a hidden tab is skipped, and
     * no match throws from next().
     */
    protected static JButtonFixture button(Component root, String actionCommand) {
        return new JButtonFixture(robot, (JButton)robot.finder().findAll((Container)root, new GenericTypeMatcher<>(JButton.class) {
            @Override
            protected boolean isMatching(JButton b) {
                return actionCommand.equals(b.getActionCommand()) && b.isShowing();
            }
        }).iterator().next());
    }

    /**
     * Waits up to 10 seconds for a showing dialog with exactly this title; a hidden dialog with
     * the same title is not taken.
     */
    protected static DialogFixture dialog(String title) {
        return WindowFinder.findDialog(new GenericTypeMatcher<>(JDialog.class) {
            @Override
            protected boolean isMatching(JDialog d) {
                return title.equals(d.getTitle()) && d.isShowing();
            }
        }).withTimeout(10, TimeUnit.SECONDS).using(robot);
    }

    /**
     * Clicks a button of a dialog until the click has its effect. Under Xvfb, with no window manager, Swing now and then
     * takes a new dialog to stand at 0,0 while the X server shows it where it was placed, and the click misses: placing
     * the dialog again where the program put it (over its owner) makes the two agree.
     */
    protected static void press(JButtonFixture button, Supplier<Boolean> done) {
        // Up to 3 clicks, each followed by up to 30 checks 100 ms apart: about 3 seconds per click
        // and 9 in all before the AssertionError.
        for (int attempt = 0; attempt < 3; attempt++) {
            GuiActionRunner.execute(() -> {
                Window dialog = SwingUtilities.getWindowAncestor(button.target());
                dialog.setLocationRelativeTo(dialog.getOwner());
            });
            robot.waitForIdle();
            button.click();
            for (int wait = 0; wait < 30; wait++) {
                // The condition is read on the event thread, like every other read of Swing state
                // here.
                if (GuiActionRunner.execute(done::get))
                    return;
                Pause.pause(100);
            }
        }
        throw new AssertionError("The click on " + button.target().getText() + " had no effect.");
    }

    /**
     * Done once the window holding the component, or the component itself if it is a window, is no
     * longer showing.
     */
    protected static Supplier<Boolean> closed(Component component) {
        Component owner = component instanceof Window ? component : SwingUtilities.getWindowAncestor(component);
        return () -> !owner.isShowing();
    }

    protected static void pressOk(DialogFixture dialog) {
        press(dialog.button(JButtonMatcher.withText("OK")), closed(dialog.target()));
    }

    /** Presses a browse button and waits for its file chooser. */
    protected static void browse(JButtonFixture button) {
        // The second argument, true, counts only a chooser that is showing.
        press(button, () -> !robot.finder().findAll(new TypeMatcher(JFileChooser.class, true)).isEmpty());
    }

    /** Types the passwords into the showing password fields of the dialog, then presses OK. */
    protected static void enterPasswords(String title, String... passwords) {
        DialogFixture dlg = dialog(title);
        for (int i = 0; i < passwords.length; i++) {
            // The anonymous matcher needs an effectively final copy of i.
            int index = i;
            dlg.textBox(new GenericTypeMatcher<>(JPasswordField.class) {
                // A new matcher is made for each password, so the count of showing fields starts
                // again at 0. The i-th showing field in the finder's order gets the i-th password.
                int seen = 0;

                @Override
                protected boolean isMatching(JPasswordField f) {
                    return f.isShowing() && seen++ == index;
                }
            }).setText(passwords[i]);
        }
        pressOk(dlg);
    }

    protected static JOptionPaneFixture optionPane() {
        return JOptionPaneFinder.findOptionPane().withTimeout(10, TimeUnit.SECONDS).using(robot);
    }

    /** The text of the program's message dialogs, which wrap it in a scrolled text pane. */
    protected static String messageOf(JOptionPaneFixture pane) {
        return GuiActionRunner.execute(() -> {
            Object message = pane.target().getMessage();
            // The message may be plain rather than scrolled; then its string form is used.
            if (message instanceof JScrollPane)
                return ((JTextComponent)((JScrollPane)message).getViewport().getView()).getText();
            return String.valueOf(message);
        });
    }

    /** Closes the message dialog after checking that it says the given text. */
    protected static void expectMessage(String text) {
        JOptionPaneFixture pane = optionPane();
        assertThat(messageOf(pane)).contains(text);
        press(pane.okButton(), closed(pane.target()));
    }

    /**
     * YES_OPTION clicks "Yes", NO_OPTION clicks "No", and any other value clicks "Cancel". Only a
     * showing button with that text is matched.
     */
    protected static void answer(int option) {
        JOptionPaneFixture pane = optionPane();
        String text = option == JOptionPane.YES_OPTION ? "Yes" : option == JOptionPane.NO_OPTION ? "No" : "Cancel";
        press(pane.button(JButtonMatcher.withText(text).andShowing()), closed(pane.target()));
    }

    protected static JFileChooserFixture fileChooser() {
        return JFileChooserFinder.findFileChooser().withTimeout(10, TimeUnit.SECONDS).using(robot);
    }

    /** Chooses a file in the file chooser that the program opens. */
    protected static void choose(File file) {
        JFileChooserFixture chooser = fileChooser();
        // The absolute path is typed, so the folder the chooser opened in does not matter.
        chooser.fileNameTextBox().setText(file.getAbsolutePath());
        press(chooser.approveButton(), closed(chooser.target()));
    }

    /** Opens the Add Job dialog and fills in the configuration and the output, leaving it open. */
    protected static DialogFixture addJobDialog(File configuration, File output) {
        click("add-job");
        DialogFixture dlg = dialog("Add Job");
        // The configuration is chosen before the output; each browse waits for its own chooser to
        // close first.
        browse(button(dlg.target(), "choose-config"));
        choose(configuration);
        browse(button(dlg.target(), "choose-output"));
        choose(output);
        return dlg;
    }

    /** Starts the program in a JVM of its own, with this one's class path and temporary folder. */
    protected static Process startProgram(String... args) throws IOException {
        // The arguments go through as given: unlike startApp, no startup key is added. The child
        // gets this JVM's temp folder, so the same folder is emptied when it closes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp", System.getProperty("java.class.path"), MainFrame.class.getName()));
        command.addAll(List.of(args));
        // The child writes to this JVM's console. It runs on after the test unless the caller
        // waits for it or destroys it.
        return new ProcessBuilder(command).inheritIO().start();
    }

    protected static void unlockConfigurationTab() {
        click("show-cfg-tab");
        enterPasswords("Unlock the Configuration Tab", CONFIG_TAB_PASSWORD);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        return GuiActionRunner.execute(() -> {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T)f.get(owner);
        });
    }

    protected static void waitFor(String what, Supplier<Boolean> condition) {
        // Checks every 100 ms for 60 seconds, then fails with "waiting for" and the given name.
        long end = System.currentTimeMillis() + 60_000;
        while (!GuiActionRunner.execute(condition::get)) {
            assertThat(System.currentTimeMillis()).as("waiting for " + what).isLessThan(end);
            Pause.pause(100);
        }
    }

    /**
     * A configuration in the work folder with DX years 2000 to 2020 and the given fields and
     * submission type.
     */
    protected static File writeConfiguration(String name, Set<Integer> retained, Set<Integer> calculated, String submissionType) throws IOException {
        ConfigurationDto dto = new ConfigurationDto();
        dto.setRetainedFields(retained);
        dto.setCalculatedFields(calculated);
        dto.setOptionSubmissionType(submissionType);
        dto.setOptionDxBegin("2000");
        dto.setOptionDxEnd("2020");
        File file = work.resolve(name).toFile();
        ConfigurationDto.writeConfiguration(dto, file);
        return file;
    }

    /** A NAACCR XML data file with the given root attributes and patients (each the inside of a Patient element). */
    protected static File writeData(String name, String rootAttributes, String... patients) throws IOException {
        // The root attributes go in as given. Every file carries registry id 0012345678 at the
        // root, before the patients.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NaaccrData ").append(rootAttributes)
                .append(" xmlns=\"http://naaccr.org/naaccrxml\">\n  <Item naaccrId=\"registryId\">0012345678</Item>\n");
        for (String patient : patients)
            xml.append("  <Patient>").append(patient).append("</Patient>\n");
        xml.append("</NaaccrData>\n");
        Path path = work.resolve(name);
        Files.writeString(path, xml, StandardCharsets.UTF_8);
        return path.toFile();
    }

    /** A data file of 40,000 patients, each with one tumor diagnosed in 2010: an export long enough to cancel or close during. */
    protected static File writeLargeData(String name) throws IOException {
        String[] patients = new String[40_000];
        // The ids are zero-padded to 8 digits: patient 1 is 00000001 and the last is 00040000.
        for (int i = 0; i < patients.length; i++)
            patients[i] = item("patientIdNumber", String.format("%08d", i + 1)) + tumor(item("dateOfDiagnosis", "20100101"), item("addrAtDxState", "CA"));
        return writeData(name, ROOT_210, patients);
    }

    protected static final String ROOT_210 = "baseDictionaryUri=\"http://naaccr.org/naaccrxml/naaccr-dictionary-210.xml\" recordType=\"I\" specificationVersion=\"1.4\"";

    protected static String item(String id, String value) {
        return "<Item naaccrId=\"" + id + "\">" + value + "</Item>";
    }

    protected static String tumor(String... items) {
        return "<Tumor>" + String.join("", items) + "</Tumor>";
    }
}

/*
 * Walks the Configuration tab and the tab bar in a fixed order on one application window, started
 * once and shared through the static frame field. Each test relies on the state the previous one
 * leaves. Retained fields 20 and 390 from the arrow test are what the save test expects, and
 * saved.prep from that test is what the later open, new and failing-save steps use. Field panes
 * and combos are reached by their private field names, and every read or change of a Swing
 * component goes through GuiActionRunner so it happens on the event thread.
 */
package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;
import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;
import com.brasavia.naaccrprep.shared.GuiConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The jobs of the Configuration tab and the tab bar, driven from the main window in the order a user meets them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigurationGuiTest extends AppTestSupport {

    /**
     * Kept as the concrete frame so the reflective field lookups below can reach its private
     * components.
     */
    private static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        startApp();
        frame = (MainFrame)window.target();
    }

    /**
     * Finds the JTable inside the named FieldPane, and the false argument lets the lookup succeed
     * even when the table is not currently showing.
     */
    private static JTableFixture table(String pane) {
        FieldPane fieldPane = field(frame, pane);
        return new JTableFixture(robot, robot.finder().findByType(fieldPane, JTable.class, false));
    }

    /**
     * Column 1 of each view row is read as an Integer item number, so the list follows the table's
     * current sorting and filtering, exactly what the user sees.
     */
    private static List<Integer> visibleNumbers(String pane) {
        JTable table = table(pane).target();
        return GuiActionRunner.execute(() -> {
            List<Integer> numbers = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++)
                numbers.add((Integer)table.getValueAt(row, 1));
            return numbers;
        });
    }

    /**
     * Gives the view row of an item, or -1 when the item is not listed in that pane, which would
     * make the cell selection in moveRight fail.
     */
    private static int rowOf(String pane, int itemNumber) {
        return visibleNumbers(pane).indexOf(itemNumber);
    }

    /**
     * Every requested item is selected in one multi-cell selection before the command button is
     * clicked, so all of them move together and all must be visible in the pane.
     */
    private static void moveRight(String pane, String command, int... itemNumbers) {
        JTableFixture table = table(pane);
        List<TableCell> cells = new ArrayList<>();
        for (int number : itemNumbers)
            cells.add(TableCell.row(rowOf(pane, number)).column(1));
        table.selectCells(cells.toArray(new TableCell[0]));
        click(command);
    }

    private static String buttonText(String field) {
        JButton button = field(frame, field);
        return GuiActionRunner.execute(button::getText);
    }

    /**
     * JComboBox.setSelectedItem ignores a value that is not among the items of a non-editable
     * combo, so a mistyped value leaves the selection unchanged rather than failing here.
     */
    private static void select(String comboField, String value) {
        JComboBox<String> cb = field(frame, comboField);
        GuiActionRunner.execute(() -> cb.setSelectedItem(value));
    }

    /**
     * Clicks Save As and answers the file chooser with the given file.
     */
    private static void saveAs(File file) {
        click("save-as");
        choose(file);
    }

    @Test
    @Order(1)
    void unlockTheConfigurationTab() {
        JTabbedPane tabs = robot.finder().findByType(frame, JTabbedPane.class);

        click("show-cfg-tab");
        // After the wrong password, the error is acknowledged and the unlock dialog is shown
        // again. Cancelling it must leave only the first tab.
        enterPasswords("Unlock the Configuration Tab", "wrong");
        expectMessage("The password you entered is incorrect.");
        org.assertj.swing.fixture.DialogFixture again = dialog("Unlock the Configuration Tab");
        press(again.button(org.assertj.swing.core.matcher.JButtonMatcher.withText("Cancel")), closed(again.target()));
        assertThat(GuiActionRunner.execute(tabs::getTabCount)).isEqualTo(1);

        unlockConfigurationTab();
        // The second tab appears and is selected, and the configuration icon button is disabled
        // once the tab is open.
        waitFor("the Configuration tab", () -> tabs.getTabCount() == 2);
        assertThat(GuiActionRunner.execute(tabs::getSelectedIndex)).isEqualTo(1);
        assertThat(GuiActionRunner.execute(() -> ((JButton)field(frame, "_cfgIconBtn")).isEnabled())).isFalse();
    }

    @Test
    @Order(2)
    void chooseFieldsToRetainWithTheArrowsAndTheContextMenu() {
        // Before anything is selected, the left pane lists every item of the four built-in
        // dictionaries, so its size is the sum of their item counts.
        int allItems = GuiConstants.BASE_DICTIONARY.getItems().size() + GuiConstants.CFD_DICTIONARY.getItems().size()
                + GuiConstants.NPCR_DICTIONARY.getItems().size() + GuiConstants.VPR_DICTIONARY.getItems().size();
        assertThat(visibleNumbers("_leftRetainFldPnl")).hasSize(allItems).contains(20, 390, 9500, 9510, 9520);

        moveRight("_leftRetainFldPnl", "move-retain-right", 20, 390, 9500);
        assertThat(visibleNumbers("_rightRetainFldPnl")).containsExactly(20, 390, 9500);
        assertThat(visibleNumbers("_leftRetainFldPnl")).hasSize(allItems - 3).doesNotContain(20, 390, 9500);
        // The button label carries the size of the right pane: three items moved gives "(3)", and
        // one moved back below gives "(2)".
        assertThat(buttonText("_retainSelBtn")).isEqualTo("Fields to Retain (3)");

        JTableFixture right = table("_rightRetainFldPnl");
        // Right-clicking the cell of 9500 both selects it and opens the popup, whose "Move
        // Selected Fields" entry sends it back to the left pane.
        right.cell(TableCell.row(rowOf("_rightRetainFldPnl", 9500)).column(1)).rightClick();
        JPopupMenuFixture menu = new JPopupMenuFixture(robot, robot.findActivePopupMenu());
        menu.menuItemWithPath("Move Selected Fields").click();
        assertThat(visibleNumbers("_rightRetainFldPnl")).containsExactly(20, 390);
        assertThat(buttonText("_retainSelBtn")).isEqualTo("Fields to Retain (2)");
    }

    @Test
    @Order(3)
    void chooseFieldsToCalculate() {
        click("show-calculate");
        // Only items 89 and 191 are offered for calculation.
        assertThat(visibleNumbers("_leftCalcFldPnl")).containsExactlyInAnyOrder(89, 191);

        moveRight("_leftCalcFldPnl", "move-calc-right", 89, 191);
        assertThat(visibleNumbers("_rightCalcFldPnl")).containsExactly(89, 191);
        assertThat(buttonText("_calcSelBtn")).isEqualTo("Fields to Calculate (2)");

        // Moving 89 back leaves 191 alone on the right, which is the single calculated field the
        // save test expects in the file.
        table("_rightCalcFldPnl").selectRows(rowOf("_rightCalcFldPnl", 89));
        click("move-calc-left");
        assertThat(visibleNumbers("_leftCalcFldPnl")).containsExactly(89);
        assertThat(buttonText("_calcSelBtn")).isEqualTo("Fields to Calculate (1)");
        // Switching back to the retain view makes the retain panes the visible ones for the tests
        // that follow.
        click("show-retain");
    }

    @Test
    @Order(4)
    void filterTheFieldListsByRecordTypeAndNumber() {
        FieldPane left = field(frame, "_leftRetainFldPnl");
        SearchField byType = field(left, "_searchByTypeFld");
        SearchField byNumber = field(left, "_searchByNumberFld");
        int all = visibleNumbers("_leftRetainFldPnl").size();

        // The record type filter "C" hides exactly one item of the full list, 2680, while 2230
        // stays.
        GuiActionRunner.execute(() -> byType.setText("C"));
        List<Integer> confidential = visibleNumbers("_leftRetainFldPnl");
        assertThat(confidential).contains(2230).doesNotContain(2680).hasSize(all - 1);

        GuiActionRunner.execute(() -> byType.setText(""));
        // Item 20 is in the right pane since the arrow test, so of "20 89-95" only the range
        // matches in the left list, leaving 89, 90, 94 and 95.
        GuiActionRunner.execute(() -> byNumber.setText("20 89-95"));
        assertThat(visibleNumbers("_leftRetainFldPnl")).containsExactlyInAnyOrder(89, 90, 94, 95);

        // The clear button has no name, so it is found as the JButton sharing the number field's
        // parent. Clicking it empties the field and restores the full list.
        robot.click(robot.finder().find(left, new GenericTypeMatcher<>(JButton.class) {
            @Override
            protected boolean isMatching(JButton b) {
                return b.getParent() == byNumber.getParent();
            }
        }));
        assertThat(byNumber.getText()).isEmpty();
        assertThat(visibleNumbers("_leftRetainFldPnl")).hasSize(all);
    }

    @Test
    @Order(5)
    void saveAsWritesTheConfigurationAndSaveRewritesIt() throws Exception {
        select("_submissionTypeCb", "NPCR");
        select("_recordTypeCb", "Confidential");
        select("_dxRangeBeginCb", "2001");
        select("_dxRangeEndCb", "2019");
        select("_survivalCb", "2018");
        File file = work.resolve("saved.prep").toFile();
        // The chooser is given "saved" without an extension, and the file read back is saved.prep,
        // so the extension is added on save.
        saveAs(work.resolve("saved").toFile());

        ConfigurationDto saved = ConfigurationDto.readConfiguration(file);
        // The retained 20 and 390 and the calculated 191 come from the earlier tests, and the five
        // options come from the combos set just above.
        assertThat(saved.getRetainedFields()).containsExactly(20, 390);
        assertThat(saved.getCalculatedFields()).containsExactly(191);
        assertThat(List.of(saved.getOptionSubmissionType(), saved.getOptionRecordType(), saved.getOptionDxBegin(), saved.getOptionDxEnd(), saved.getOptionSurvYear()))
                .containsExactly("NPCR", "Confidential", "2001", "2019", "2018");
        // The saved file's absolute path must appear in a showing label.
        window.label(new GenericTypeMatcher<>(JLabel.class) {
            @Override
            protected boolean isMatching(JLabel l) {
                return file.getAbsolutePath().equals(l.getText()) && l.isShowing();
            }
        }).requireVisible();

        // Save without a chooser rewrites the same file, so only the changed survival year needs
        // checking.
        select("_survivalCb", "2010");
        click("save");
        assertThat(ConfigurationDto.readConfiguration(file).getOptionSurvYear()).isEqualTo("2010");
    }

    @Test
    @Order(6)
    void invalidSettingsShowAValidationErrorAndSaveNothing() throws Exception {
        File file = work.resolve("saved.prep").toFile();
        // The file's time is captured so the check after both failed saves proves neither touched
        // it.
        long before = Files.getLastModifiedTime(file.toPath()).toMillis();

        // A begin year after the end year is refused with the DX range message.
        select("_dxRangeBeginCb", "2019");
        select("_dxRangeEndCb", "2001");
        click("save");
        assertThat(dialogMessage("Validation Error")).contains("The end date for the \"DX Years\" output option precedes the start date.");

        select("_dxRangeEndCb", "2020");
        // With Incidence as the record type, retaining item 2230 is out of scope, and the error
        // names it as "Name--Last [2230]".
        select("_recordTypeCb", "Incidence");
        moveRight("_leftRetainFldPnl", "move-retain-right", 2230);
        click("save");
        assertThat(dialogMessage("Validation Error")).contains("outside of the scope of the selected output record type (Incidence)", "Name--Last [2230]");
        assertThat(Files.getLastModifiedTime(file.toPath()).toMillis()).isEqualTo(before);

        // Declining the save prompt discards the changes, so the new configuration has nothing
        // selected. Save As is then refused before any file is written, and no Configuration.prep
        // appears.
        click("new");
        answer(NO_OPTION);
        click("save-as");
        assertThat(dialogMessage("Validation Error")).contains("You haven't selected any fields to retain or calculate.");
        assertThat(work.resolve("Configuration.prep")).doesNotExist();
    }

    /**
     * Checks the title of the open option pane, captures its message, and closes it with OK,
     * waiting until it is gone so the next step starts with no dialog open.
     */
    private static String dialogMessage(String title) {
        org.assertj.swing.fixture.JOptionPaneFixture pane = optionPane();
        pane.requireTitle(title);
        String message = messageOf(pane);
        press(pane.okButton(), closed(pane.target()));
        return message;
    }

    @Test
    @Order(7)
    void newAsksToSaveChangesAndLoadRestoresAFile() throws Exception {
        moveRight("_leftRetainFldPnl", "move-retain-right", 9510);
        click("new");
        // Cancel on the save prompt keeps the moved item, while no discards it and clears the
        // right pane.
        answer(CANCEL_OPTION);
        assertThat(visibleNumbers("_rightRetainFldPnl")).containsExactly(9510);
        click("new");
        answer(NO_OPTION);
        assertThat(visibleNumbers("_rightRetainFldPnl")).isEmpty();

        click("open");
        // Opening saved.prep restores its fields and options, including the NPCR submission type
        // set in the save test.
        choose(work.resolve("saved.prep").toFile());
        assertThat(visibleNumbers("_rightRetainFldPnl")).containsExactly(20, 390);
        assertThat(visibleNumbers("_rightCalcFldPnl")).containsExactly(191);
        assertThat(GuiActionRunner.execute(() -> ((JComboBox<?>)field(frame, "_submissionTypeCb")).getSelectedItem())).isEqualTo("NPCR");

        // A NAACCR data file with the configuration extension is rejected as invalid or
        // incompatible.
        File notAConfiguration = writeData("not-a-configuration.prep", ROOT_210);
        click("open");
        choose(notAConfiguration);
        expectMessage("The file is invalid or incompatible with this version of the software.");

        // a save that fails keeps the changes it was to save
        File gone = Files.createDirectories(work.resolve("gone")).resolve("gone.prep").toFile();
        // The configuration is first saved into a folder that is then deleted with its file.
        // Answering yes on new makes the save fail with NoSuchFileException, and 20, 390 and 9510
        // must still be selected.
        saveAs(gone);
        moveRight("_leftRetainFldPnl", "move-retain-right", 9510);
        Files.delete(gone.toPath());
        Files.delete(gone.getParentFile().toPath());
        click("new");
        answer(YES_OPTION);
        expectMessage("NoSuchFileException");
        assertThat(visibleNumbers("_rightRetainFldPnl")).containsExactly(20, 390, 9510);
    }

    @Test
    @Order(8)
    void lockAndUnlockAConfiguration() throws Exception {
        // Locking disables the field table and enables unlock, and the password is written into
        // the saved file.
        click("lock");
        enterPasswords("Lock Configuration", "secret", "secret");
        expectMessage("The password was set.");
        assertThat(GuiActionRunner.execute(() -> table("_leftRetainFldPnl").target().isEnabled())).isFalse();
        button(frame, "unlock").requireEnabled();
        File locked = work.resolve("locked.prep").toFile();
        saveAs(locked);
        assertThat(ConfigurationDto.readConfiguration(locked).getPassword()).isEqualTo("secret");

        // Right after a save, new raises no prompt, so opening the locked file follows directly.
        // Loading a locked file enables unlock and disables lock.
        click("new");
        click("open");
        choose(locked);
        button(frame, "unlock").requireEnabled();
        button(frame, "lock").requireDisabled();

        click("unlock");
        // A wrong password shows the error and the dialog comes back for a second attempt. The
        // right one removes the password and re-enables the table.
        enterPasswords("Unlock Configuration", "not-it");
        expectMessage("The password you entered is incorrect.");
        enterPasswords("Unlock Configuration", "secret");
        expectMessage("The password was removed.");
        assertThat(GuiActionRunner.execute(() -> table("_leftRetainFldPnl").target().isEnabled())).isTrue();
    }

    @Test
    @Order(9)
    void exportTheBuiltInUserDictionaries() throws Exception {
        File folder = Files.createDirectories(work.resolve("dictionaries")).toFile();
        // The chosen folder receives one file per built-in user dictionary.
        click("dictionary");
        choose(folder);
        expectMessage("The user dictionaries were saved.");

        for (NaaccrDictionary builtIn : List.of(GuiConstants.CFD_DICTIONARY, GuiConstants.NPCR_DICTIONARY, GuiConstants.VPR_DICTIONARY)) {
            // Each file is named after the last path segment of its dictionary URI. Its item
            // attributes must equal the built-in ones in the same order.
            String name = builtIn.getDictionaryUri().substring(builtIn.getDictionaryUri().lastIndexOf('/') + 1);
            NaaccrDictionary written = NaaccrXmlDictionaryUtils.readDictionary(new File(folder, name));
            assertThat(written.getDictionaryUri()).isEqualTo(builtIn.getDictionaryUri());
            assertThat(written.getItems().stream().map(NaaccrDictionaryItem::getAttributes).collect(Collectors.toList()))
                    .isEqualTo(builtIn.getItems().stream().map(NaaccrDictionaryItem::getAttributes).collect(Collectors.toList()));
        }
    }

    @Test
    @Order(10)
    void aboutShowsTheVersionAndClosesWithOk() {
        click("about");
        // The About dialog must show a label with exactly this version text, and OK closes it.
        org.assertj.swing.fixture.DialogFixture about = dialog("About NAACCR*Prep");
        about.label(new GenericTypeMatcher<>(JLabel.class) {
            @Override
            protected boolean isMatching(JLabel l) {
                return "Version 2021.10.18".equals(l.getText());
            }
        }).requireVisible();
        pressOk(about);
    }

    @Test
    @Order(11)
    void theHelpButtonOpensTheGuideOnItsAboutTopic() {
        click("help-topic");
        // The help window is found by its frame name, and its topic tree must have the About entry
        // selected.
        FrameFixture help = WindowFinder.findFrame("help-frame").using(robot);
        JTree tree = robot.finder().findByType(help.target(), JTree.class);
        Object selected = GuiActionRunner.execute(() -> ((DefaultMutableTreeNode)tree.getLastSelectedPathComponent()).getUserObject().toString());
        assertThat(selected).isEqualTo("About NAACCR*Prep");
        assertThat(GuiActionRunner.execute(() -> ((JFrame)help.target()).getTitle())).isEqualTo("NAACCR*Prep User's Guide");
        // Closing the help frame keeps it from being found by later lookups.
        help.close();
    }
}

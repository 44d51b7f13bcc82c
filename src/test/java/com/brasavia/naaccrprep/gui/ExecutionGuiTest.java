/*
 * Exercises the Execution tab in a fixed order on one shared window. It covers choosing the input
 * and user dictionaries, building the job queue through the Add and Edit Job dialogs, and running
 * sessions whose zip archives are unpacked and checked entry by entry. It also covers the ways a
 * session is refused, cancelled or has a job fail. The NAACCR XML input and the NAACCR and NPCR
 * configurations are written once before any test. Later tests depend on the input and queue left
 * by earlier ones, so tests that leave jobs behind clear the queue with removeAllJobs.
 */
package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.AppTestSupport;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.assertj.swing.core.TypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static java.awt.event.KeyEvent.VK_DELETE;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The jobs of the Execution tab, driven from the main window on NAACCR XML input written here.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExecutionGuiTest extends AppTestSupport {

    private static MainFrame frame;
    private static File input;
    private static File naaccrConfig;
    private static File npcrConfig;

    /** Three patients: one with a tumor in the DX years and one outside, one with none inside, one with a ZZ state. */
    static final String[] PATIENTS = {
            item("patientIdNumber", "00000001") + item("dateOfBirth", "19500315") + item("spanishHispanicOrigin", "9") + item("race1", "01")
                    + item("dateOfDeathCanada", "20200101")
                    + tumor(item("dateOfDiagnosis", "20150612"), item("addrAtDxState", "CA"), item("countyAtDx", "001"), item("countyAtDxGeocode2010", "037"),
                    item("censusTrCertainty2010", "1"), item("censusTract2000", "123400"), item("dateCaseInitiated", "20150701"), item("primarySite", "C509"))
                    + tumor(item("dateOfDiagnosis", "19950101"), item("addrAtDxState", "CA"), item("primarySite", "C619")),
            item("patientIdNumber", "00000002") + item("spanishHispanicOrigin", "1")
                    + tumor(item("dateOfDiagnosis", "19990505"), item("addrAtDxState", "CA"), item("primarySite", "C349")),
            item("patientIdNumber", "00000003") + item("spanishHispanicOrigin", "")
                    + tumor(item("dateOfDiagnosis", "20050220"), item("addrAtDxState", "ZZ"), item("countyAtDx", "005"), item("primarySite", "C180"))
    };

    @BeforeAll
    static void start() throws Exception {
        // The NAACCR configuration retains ten items and calculates 89 and 191. The NPCR one
        // retains four items and calculates only 89.
        input = writeData("input.xml", ROOT_210, PATIENTS);
        naaccrConfig = writeConfiguration("naaccr.prep", Set.of(20, 40, 160, 240, 390, 400, 2085, 90, 130, 1755), Set.of(89, 191), "NAACCR");
        npcrConfig = writeConfiguration("npcr.prep", Set.of(20, 390, 90, 130), Set.of(89), "NPCR");
        startApp();
        frame = (MainFrame)window.target();
    }

    /**
     * Reads the text on the event thread.
     */
    private static String text(String textField) {
        JTextField tf = field(frame, textField);
        return GuiActionRunner.execute(() -> tf.getText());
    }

    private static String log() {
        JTextArea log = field(frame, "_exeLogTA");
        return GuiActionRunner.execute(() -> log.getText());
    }

    /**
     * The job table is the only JTable looked up inside the private job pane.
     */
    private static JTableFixture jobTable() {
        return new JTableFixture(robot, robot.finder().findByType((java.awt.Container)field(frame, "_exeJobPane"), JTable.class));
    }

    /**
     * Each cell goes through String.valueOf, so a row compares as plain strings, with a null cell
     * showing as "null".
     */
    private static List<List<String>> jobRows() {
        JTable table = jobTable().target();
        return GuiActionRunner.execute(() -> {
            List<List<String>> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                List<String> cells = new ArrayList<>();
                for (int col = 0; col < table.getColumnCount(); col++)
                    cells.add(String.valueOf(table.getValueAt(row, col)));
                rows.add(cells);
            }
            return rows;
        });
    }

    /**
     * Prefixes "disabled " to the selected item of a disabled combo, so a single string such as
     * "disabled N/A" checks both state and value.
     */
    private static String combo(DialogFixture dlg, String name) {
        JComboBox<?> cb = field(dlg.target(), name);
        return GuiActionRunner.execute(() -> (cb.isEnabled() ? "" : "disabled ") + cb.getSelectedItem());
    }

    /**
     * The order of the eight combos here is the order of the expected lists in the assertions.
     */
    private static List<String> allOptions(DialogFixture dlg) {
        return List.of(combo(dlg, "_fileFormatCB"), combo(dlg, "_nhiaOptionCB"), combo(dlg, "_suppressCountyCB"), combo(dlg, "_suppressDaysCB"),
                combo(dlg, "_suppressCensusTractCB"), combo(dlg, "_suppressUSACB"), combo(dlg, "_suppressCanadaCB"), combo(dlg, "_vprStartCB"));
    }

    private static void setCombo(DialogFixture dlg, String name, String value) {
        JComboBox<String> cb = field(dlg.target(), name);
        GuiActionRunner.execute(() -> cb.setSelectedItem(value));
    }

    /**
     * Always removes the first row and re-reads the table after each removal, until no rows
     * remain.
     */
    private static void removeAllJobs() {
        while (!jobRows().isEmpty()) {
            jobTable().selectRows(0);
            click("remove-job");
        }
    }

    /**
     * On a timeout the log text becomes the assertion message, so a failure shows what the session
     * printed. The re-enabled run button then marks the end of the session.
     */
    private static void runAndWait(String ending) {
        click("run-exe-session");
        try {
            waitFor(ending, () -> log().contains(ending));
        }
        catch (AssertionError e) {
            throw new AssertionError(log(), e);
        }
        waitFor("the controls", () -> button(frame, "run-exe-session").target().isEnabled());
    }

    /**
     * Entries ending in .gz are decompressed, and every entry is read as UTF-8 text. The
     * LinkedHashMap keeps archive order, and a repeated name would keep only its last content.
     */
    static Map<String, String> unzip(File zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                try (InputStream in = entry.getName().endsWith(".gz") ? new GZIPInputStream(file.getInputStream(entry)) : file.getInputStream(entry)) {
                    entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return entries;
    }

    @Test
    @Order(1)
    void specifyTheInputFileAndUserDictionaries() throws Exception {
        click("choose-input");
        choose(input);
        assertThat(text("_exeInputLocTf")).isEqualTo(input.getAbsolutePath());

        File first = Files.writeString(work.resolve("first-dictionary.xml"), "<NaaccrDictionary/>").toFile();
        File second = Files.writeString(work.resolve("second-dictionary.xml"), "<NaaccrDictionary/>").toFile();
        click("choose-dictionary");
        choose(first);
        click("choose-dictionary");
        choose(second);
        // The dictionary field lists the chosen files in the order picked, joined by ", ", and the
        // clear button empties it.
        assertThat(text("_exeDictLocTf")).isEqualTo(first.getAbsolutePath() + ", " + second.getAbsolutePath());

        robot.click((java.awt.Component)field(frame, "_exeDictClearBtn"));
        assertThat(text("_exeDictLocTf")).isEmpty();
    }

    @Test
    @Order(2)
    void addEditAndRemoveJobs() throws Exception {
        // A file that is not a configuration is refused in the Add Job dialog. The dialog then
        // clears the configuration field and disables every option as "N/A". No other option pane,
        // such as an application error, may be open, and OK stays disabled.
        Path notAConfig = Files.writeString(work.resolve("not-a-config.prep"), "not a configuration");
        click("add-job");
        DialogFixture dlg = dialog("Add Job");
        browse(button(dlg.target(), "choose-config"));
        choose(notAConfig.toFile());
        expectMessage("is not a valid NAACCR*Prep configuration file");
        JTextField cfg = field(dlg.target(), "_cfgTF");
        waitFor("the configuration field to be cleared", () -> GuiActionRunner.execute(() -> cfg.getText().isEmpty()));
        assertThat(allOptions(dlg))
                .containsOnly("disabled N/A");
        assertThat(robot.finder().findAll(new TypeMatcher(JOptionPane.class, true))).as("no Application Error").isEmpty();
        dlg.button(JButtonMatcher.withText("OK")).requireDisabled();
        press(dlg.button(JButtonMatcher.withText("Cancel")), closed(dlg.target()));

        // The output given without an extension becomes edited.zip.
        dlg = addJobDialog(naaccrConfig, work.resolve("edited").toFile());
        assertThat(allOptions(dlg))
                .containsExactly("XML", "Option 1", "No", "Yes", "Yes", "No", "No", "disabled N/A");
        JTextField out = field(dlg.target(), "_outTF");
        assertThat(out.getText()).isEqualTo(work.resolve("edited.zip").toString());
        pressOk(dlg);
        // A job row holds its number, the configuration, the output, an options summary and a
        // status. Days and census tract suppression set to Yes appear as "Suppress=Day,Tract".
        assertThat(jobRows()).containsExactly(List.of("1", naaccrConfig.getAbsolutePath(), work.resolve("edited.zip").toString(),
                "Format=XML, VPR=N/A, NHIA=1, Suppress=Day,Tract", "Queued"));

        // Double-clicking a row opens Edit Job. Turning on Canada suppression appends ",Canada",
        // and CSV replaces XML in the summary.
        jobTable().cell(org.assertj.swing.data.TableCell.row(0).column(1)).doubleClick();
        dlg = dialog("Edit Job");
        setCombo(dlg, "_fileFormatCB", "CSV");
        setCombo(dlg, "_suppressCanadaCB", "Yes");
        pressOk(dlg);
        assertThat(jobRows().get(0).get(3)).isEqualTo("Format=CSV, VPR=N/A, NHIA=1, Suppress=Day,Tract,Canada");

        File vprConfig = writeConfiguration("vpr.prep", Set.of(20, 90, 240, 160), Set.of(), "VPR");
        dlg = addJobDialog(vprConfig, work.resolve("vpr.zip").toFile());
        // For a VPR configuration, only the file format and the VPR start year, defaulting to
        // 1973, stay enabled.
        assertThat(List.of(combo(dlg, "_fileFormatCB"), combo(dlg, "_nhiaOptionCB"), combo(dlg, "_suppressCountyCB"), combo(dlg, "_suppressDaysCB"),
                combo(dlg, "_suppressUSACB"), combo(dlg, "_vprStartCB")))
                .containsExactly("XML", "disabled N/A", "disabled N/A", "disabled N/A", "disabled N/A", "1973");
        pressOk(dlg);
        assertThat(jobRows()).hasSize(2);
        assertThat(jobRows().get(1).get(3)).isEqualTo("Format=XML, VPR=1973, NHIA=N/A, Suppress=None");

        // Removing job 1 leaves the other with its number 2, and the Delete key removes a selected
        // row like the button does.
        jobTable().selectRows(0);
        click("remove-job");
        assertThat(jobRows()).extracting(row -> row.get(0)).containsExactly("2");
        jobTable().selectRows(0).pressAndReleaseKeys(VK_DELETE);
        assertThat(jobRows()).isEmpty();
    }

    @Test
    @Order(3)
    void exportWritesOneZipPerJob() throws Exception {
        // The NAACCR job writes XML with Canada suppression, and the NPCR job writes CSV.
        File xmlZip = work.resolve("naaccr-out.zip").toFile();
        File csvZip = work.resolve("npcr-out.zip").toFile();
        DialogFixture dlg = addJobDialog(naaccrConfig, xmlZip);
        setCombo(dlg, "_suppressCanadaCB", "Yes");
        pressOk(dlg);
        dlg = addJobDialog(npcrConfig, csvZip);
        setCombo(dlg, "_fileFormatCB", "CSV");
        pressOk(dlg);

        runAndWait("The session finished");
        assertThat(log()).contains("Validation was successful!", "The input file contains 4 tumor records belonging to 3 patients.",
                xmlZip.getAbsolutePath() + " was created successfully.", csvZip.getAbsolutePath() + " was created successfully.",
                "The G-zipped data file contains 2 tumor records belonging to 2 patients.");
        // Jobs that complete leave the queue, so the table empties after a successful session.
        waitFor("the completed jobs to leave the queue", () -> jobRows().isEmpty());

        Map<String, String> xml = unzip(xmlZip);
        // Each archive holds the configuration, the dictionary for its submission type, the
        // gzipped data and a job log.
        assertThat(xml.keySet()).containsExactlyInAnyOrder("naaccr.prep", "naaccr-call-for-data-dictionary-210-dec2021.xml", "naaccr-out.xml.gz", "naaccr-out.job.log");
        String data = xml.get("naaccr-out.xml.gz");
        // Worked values from patient 1: date of birth 19500315 is written as 195003 and diagnosis
        // 20150612 as 201506, while dateCaseInitiated keeps all eight digits. The county analysis
        // value is 037 for patient 1 and 999 for patient 3's ZZ state.
        assertThat(data).contains("<Item naaccrId=\"registryId\">0012345678</Item>", "<Item naaccrId=\"patientIdNumber\">00000001</Item>",
                "<Item naaccrId=\"dateOfBirth\">195003</Item>", "<Item naaccrId=\"race1\">01</Item>", "<Item naaccrId=\"nhiaDerivedHispOrigin\">7</Item>",
                "<Item naaccrId=\"dateOfDiagnosis\">201506</Item>", "<Item naaccrId=\"dateCaseInitiated\">20150701</Item>",
                "<Item naaccrId=\"countyAtDx\">001</Item>", "<Item naaccrId=\"countyAtDxAnalysis\">037</Item>",
                "<Item naaccrId=\"countyAtDxAnalysis\">999</Item>", "<Item naaccrId=\"patientIdNumber\">00000003</Item>");
        // Patient 2, the 1995 tumor and the unretained items are absent. Splitting on "<Tumor>"
        // with -1 gives three pieces, meaning two tumors in all.
        assertThat(data).doesNotContain("00000002", "censusTract2000", "dateOfDeathCanada", "spanishHispanicOrigin", "C619", "19950101");
        assertThat(data.split("<Tumor>", -1)).hasSize(3);
        // Reading the output back confirms its structure: patient 1 with a single tumor, then
        // patient 3, then no more patients.
        Path written = Files.writeString(work.resolve("written.xml"), data);
        InputReader reader = InputReader.createReader(written.toString(), List.of());
        assertThat(reader.getNextPatient().getTumors()).hasSize(1);
        assertThat(reader.getNextPatient().getItemValue("patientIdNumber")).isEqualTo("00000003");
        assertThat(reader.getNextPatient()).isNull();
        reader.close();
        assertThat(xml.get("naaccr-out.job.log")).contains("Job #1 of 2 began", "Options: Format=XML");
        assertThat(xml.get("naaccr-call-for-data-dictionary-210-dec2021.xml")).contains("cfdSubmissionFlag");

        Map<String, String> csv = unzip(csvZip);
        assertThat(csv.keySet()).contains("npcr-submission-dictionary-210-dec2021.xml", "npcr-out.csv.gz", "npcr-out.job.log");
        // "\\R" splits on any line break. Patient 3 has no census tract, so its row starts with an
        // empty column.
        assertThat(csv.get("npcr-out.csv.gz").split("\\R")).containsExactly("censusTract2000,countyAtDx,countyAtDxAnalysis,dateOfDiagnosis,patientIdNumber",
                "123400,001,037,20150612,00000001", ",005,999,20050220,00000003");
    }

    @Test
    @Order(4)
    void exportGzippedInputWithAUserDictionary() throws Exception {
        // The local dictionary defines item 9900 as a four-character tumor item.
        File dictionary = Files.writeString(work.resolve("local-dictionary.xml"), "<NaaccrDictionary xmlns=\"http://naaccr.org/naaccrxml\" "
                + "dictionaryUri=\"http://example.org/local.xml\" naaccrVersion=\"210\"><ItemDefs><ItemDef naaccrId=\"localStudyCode\" naaccrNum=\"9900\" "
                + "naaccrName=\"Local Study Code\" parentXmlElement=\"Tumor\" dataType=\"mixed\" recordTypes=\"A,M,C,I\" length=\"4\"/></ItemDefs></NaaccrDictionary>").toFile();
        Path gz = work.resolve("input.xml.gz");
        try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(gz))) {
            // The gzipped copy replaces patient 1's primary site with the local item, whose value
            // holds an escaped ampersand. The regex with \d? also removes the empty Hispanic
            // origin item of patient 3, leaving 190 absent everywhere.
            os.write(Files.readString(input.toPath()).replace("<Item naaccrId=\"primarySite\">C509</Item>", "<Item naaccrId=\"localStudyCode\">AB&amp;C</Item>")
                    .replaceAll("<Item naaccrId=\"spanishHispanicOrigin\">\\d?</Item>", "").getBytes(StandardCharsets.UTF_8));
        }
        File config = writeConfiguration("local.prep", Set.of(20, 390, 9900), Set.of(191), "NPCR");
        click("choose-input");
        choose(gz.toFile());
        click("choose-dictionary");
        choose(dictionary);
        File zip = work.resolve("local-out.zip").toFile();
        pressOk(addJobDialog(config, zip));

        runAndWait("The session finished");
        // With 190 missing from every patient, the calculated 191 is blank throughout and the log
        // warns about it. This NPCR output keeps the full diagnosis date 20150612.
        assertThat(log()).contains("User Dictionaries: " + dictionary.getAbsolutePath(), "*** WARNING! *** NHIA Derived Hisp Origin [191] is blank on every patient "
                + "record in the output file.", "This calculation is reliant upon the following input field: Spanish/Hispanic Origin [190].");
        assertThat(unzip(zip).get("local-out.xml.gz")).contains("<Item naaccrId=\"localStudyCode\">AB&amp;C</Item>", "<Item naaccrId=\"dateOfDiagnosis\">20150612</Item>");
        // The dictionary is cleared so later sessions run without it.
        robot.click((java.awt.Component)field(frame, "_exeDictClearBtn"));
    }

    @Test
    @Order(5)
    void aSessionThatCannotRunSaysWhy() throws Exception {
        // With no input and the queue emptied by the last successful session, the run is refused
        // for both reasons at once.
        robot.click((java.awt.Component)field(frame, "_exeInputClearBtn"));
        click("run-exe-session");
        assertThat(log()).startsWith("The session could not run for the following reason(s):").contains("The input file location is blank.",
                "There aren't any jobs in the queue.");

        click("choose-input");
        // The input is deleted after being chosen. The outputs same.zip and SAME.zip count as the
        // same file, and both problems are reported.
        File gone = writeData("gone.xml", ROOT_210, PATIENTS);
        choose(gone);
        Files.delete(gone.toPath());
        pressOk(addJobDialog(naaccrConfig, work.resolve("same.zip").toFile()));
        pressOk(addJobDialog(npcrConfig, work.resolve("SAME.zip").toFile()));
        click("run-exe-session");
        assertThat(log()).contains("The input file no longer exists.", "The same output file was specified for more than one job.");
        removeAllJobs();
        pressOk(addJobDialog(naaccrConfig, work.resolve("refused.zip").toFile()));

        Map<File, String> refused = new LinkedHashMap<>();
        // Patient 1 appears before and after patient 3, so its records are not grouped together.
        refused.put(writeData("unsorted.xml", ROOT_210, PATIENTS[0], PATIENTS[2], PATIENTS[0]), "The records in the input file are not grouped together by Patient ID.");
        refused.put(writeData("blank-id.xml", ROOT_210, PATIENTS[0], PATIENTS[1].replace("00000002", " ")), "Patient ID was missing/blank on one or more records.");
        refused.put(Files.writeString(work.resolve("input.txt"), "text").toFile(), "Unsupported File Type: " + work.resolve("input.txt"));
        refused.put(writeData("type-x.xml", ROOT_210.replace("recordType=\"I\"", "recordType=\"X\""), PATIENTS), "Unsupported NAACCR Record Type: X");
        refused.put(writeData("version-180.xml", ROOT_210.replace("210", "180"), PATIENTS), "Unsupported NAACCR Record Version: 180");
        // Each input is refused at the start of the session, and add-job is enabled again
        // afterwards. The queued job never writes refused.zip.
        for (Map.Entry<File, String> entry : refused.entrySet()) {
            click("choose-input");
            choose(entry.getKey());
            runAndWait("The session failed for the following reason(s):");
            assertThat(log()).contains(entry.getValue());
            button(frame, "add-job").requireEnabled();
        }
        assertThat(work.resolve("refused.zip")).doesNotExist();
        removeAllJobs();
    }

    @Test
    @Order(6)
    void cancelStopsTheRunningAndTheWaitingJob() throws Exception {
        click("choose-input");
        // A large input keeps job 1 running when cancel is clicked. Both the running job and the
        // waiting one end as "Canceled", and no large-1.zip remains.
        choose(writeLargeData("large.xml"));
        pressOk(addJobDialog(naaccrConfig, work.resolve("large-1.zip").toFile()));
        pressOk(addJobDialog(npcrConfig, work.resolve("large-2.zip").toFile()));

        click("run-exe-session");
        waitFor("the first job", () -> log().contains("Job #1 of 2 began"));
        click("cancel-session");
        waitFor("the end of the session", () -> log().contains("The session was canceled"));
        waitFor("the controls", () -> button(frame, "run-exe-session").target().isEnabled());
        assertThat(jobRows()).extracting(row -> row.get(4)).containsExactly("Canceled", "Canceled");
        assertThat(work.resolve("large-1.zip")).doesNotExist();
        removeAllJobs();
    }

    @Test
    @Order(7)
    void aJobWhoseConfigurationIsGoneFails() throws Exception {
        click("choose-input");
        choose(input);
        File config = writeConfiguration("short-lived.prep", Set.of(20, 390), Set.of(), "NAACCR");
        pressOk(addJobDialog(config, work.resolve("short-lived.zip").toFile()));
        pressOk(addJobDialog(npcrConfig, work.resolve("after.zip").toFile()));
        // The configuration is deleted after the job is queued, so that job fails to start while
        // the next job still succeeds.
        Files.delete(config.toPath());

        runAndWait("The session finished");
        assertThat(log()).contains("Failed to start job.", "The job failed for the following reason(s):", "short-lived.prep",
                work.resolve("after.zip") + " was created successfully.");
        // Only the failed job stays in the queue, because the successful one leaves it.
        assertThat(jobRows()).extracting(row -> row.get(4)).containsExactly("FAILED");
    }
}

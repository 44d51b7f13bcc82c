/*
 * Tests the export engine piece by piece, using small NAACCR XML files written into a per-test
 * temporary folder. Helpers build the XML and read it back through XMLInputReader. They also write
 * a configuration to a temporary .prep file so that a Job loads it the way the program does.
 * process runs one patient through Worker.processPatient with the algorithms initialized and the
 * dictionaries of an empty data file. Each test checks one rule: patient id matching, which items
 * are written, tumor filtering and date cutting, calculated fields, session validation, job option
 * text, input types and the CSV layout.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.inputreader.XMLInputReader;
import com.brasavia.naaccrprep.engine.outputwriter.CSVOutputWriter;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The rules the export rests on, through the program's own reader, worker, writers and session checks.
 */
class EngineRulesTest {

    @TempDir
    Path dir;

    private static String item(String id, String value) {
        return "<Item naaccrId=\"" + id + "\">" + value + "</Item>";
    }

    private static String tumor(String... items) {
        return "<Tumor>" + String.join("", items) + "</Tumor>";
    }

    /**
     * Each call overwrites data.xml in the test folder, so a file must be fully read before the
     * next call; read closes its reader for this reason.
     */
    private File data(String... patients) throws IOException {
        StringBuilder xml = new StringBuilder("<NaaccrData baseDictionaryUri=\"http://naaccr.org/naaccrxml/naaccr-dictionary-210.xml\" recordType=\"I\" "
                + "xmlns=\"http://naaccr.org/naaccrxml\">" + item("registryId", "0012345678"));
        for (String patient : patients)
            xml.append("<Patient>").append(patient).append("</Patient>");
        return Files.writeString(dir.resolve("data.xml"), xml.append("</NaaccrData>")).toFile();
    }

    private List<Patient> read(String... patients) throws Exception {
        XMLInputReader reader = new XMLInputReader(data(patients).getPath(), List.of());
        List<Patient> read = new ArrayList<>();
        for (Patient patient = reader.getNextPatient(); patient != null; patient = reader.getNextPatient())
            read.add(patient);
        reader.close();
        return read;
    }

    /**
     * The Boolean arguments follow the helper's parameters in the order county, days, tract, USA,
     * Canada, after the NHIA option and the VPR year.
     */
    private Job job(ConfigurationDto dto, String nhia, String vprYear, boolean county, boolean days, boolean tract, boolean usa, boolean canada) throws Exception {
        File cfg = Files.createTempFile(dir, "cfg", ".prep").toFile();
        ConfigurationDto.writeConfiguration(dto, cfg);
        Job job = new Job(1, cfg.getPath(), dir.resolve("out.zip").toString(), "XML", nhia, vprYear, county, days, tract, usa, canada);
        job.setStatusRunning();
        return job;
    }

    private static ConfigurationDto configuration(String submissionType, String dxBegin, String dxEnd, Set<Integer> retained, Set<Integer> calculated) {
        ConfigurationDto dto = new ConfigurationDto();
        dto.setOptionSubmissionType(submissionType);
        dto.setOptionDxBegin(dxBegin);
        dto.setOptionDxEnd(dxEnd);
        dto.setRetainedFields(retained);
        dto.setCalculatedFields(calculated);
        return dto;
    }

    /**
     * The dictionaries come from a reader over an empty data file that carries the same 210 base
     * dictionary as the test data.
     */
    private Patient process(Patient patient, Job job) throws Exception {
        Algorithms.initialize();
        return Worker.processPatient(patient, job, Algorithms.getAlgorithms(), new XMLInputReader(data().getPath(), List.of()).getDictionaries());
    }

    private static List<String> items(List<Item> items) {
        return items.stream().map(i -> i.getNaaccrId() + "=" + i.getValue()).collect(Collectors.toList());
    }

    @Test
    void patientStoreMatchesIdsInAnyCaseAndPadding() {
        // Ids are compared trimmed and without regard to case, so " ABC12 " duplicates "abc12" and
        // the store counts 2; leading zeros are not stripped, so "2" does not match "00000002".
        PatientStore store = new PatientStore();
        store.add("abc12");
        store.add(" ABC12 ");
        store.add("00000002");
        assertThat(store.contains("Abc12   ")).isTrue();
        assertThat(store.contains("abc13")).isFalse();
        assertThat(store.contains("2")).isFalse();
        assertThat(store.getNumberOfPatients()).isEqualTo(2);
    }

    @Test
    void onlyKeptNonEmptyItemsOutsideTheSuppressedGroupsAreWritten() throws Exception {
        // This job keeps items 20, 90, 130, 160 and 1755, calculates 89, and turns on county and
        // USA suppression. A blank value is dropped just like the item 220 that is not kept. Items
        // 90, 89, 160 and 130 are dropped even though the configuration names them, while 1755 is
        // still written.
        Job job = job(configuration("NAACCR", "2000", "2020", Set.of(20, 90, 130, 160, 1755), Set.of(89)), "Option 1", "N/A", true, false, false, true, false);
        assertThat(Worker.thisItemShouldntBeWritten(new Item("patientIdNumber", 20, "1", 0), job)).isFalse();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("patientIdNumber", 20, " ", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("sex", 220, "1", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("countyAtDx", 90, "001", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("countyAtDxAnalysis", 89, "001", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("race1", 160, "01", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("censusTract2000", 130, "123400", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("dateOfDeathCanada", 1755, "20200101", 0), job)).isFalse();

        // With tract and Canada suppression on instead, 130 is still dropped and 1755 is now
        // dropped as well.
        job = job(configuration("NAACCR", "2000", "2020", Set.of(130, 1755), Set.of()), "N/A", "N/A", false, false, true, false, true);
        assertThat(Worker.thisItemShouldntBeWritten(new Item("censusTract2000", 130, "123400", 0), job)).isTrue();
        assertThat(Worker.thisItemShouldntBeWritten(new Item("dateOfDeathCanada", 1755, "20200101", 0), job)).isTrue();
    }

    @Test
    void processPatientKeepsTumorsInTheDxYearsAndCutsDaysExceptOnCaseDates() throws Exception {
        // With diagnosis years 2000 to 2020 and day suppression on, the tumors dated 19991231 and
        // 20210101 and the one with no date are dropped, while 20000101 and the year-only 2020
        // stay.
        Job job = job(configuration("NAACCR", "2000", "2020", Set.of(20, 240, 390, 2090, 400), Set.of()), "N/A", "N/A", false, true, false, false, false);
        List<Patient> patients = read(
                item("patientIdNumber", "1") + item("dateOfBirth", "19500315") + item("sex", "2")
                        + tumor(item("dateOfDiagnosis", "19991231"), item("primarySite", "C500"))
                        + tumor(item("dateOfDiagnosis", "20000101"), item("dateCaseCompleted", "20000220"), item("primarySite", "C501"))
                        + tumor(item("dateOfDiagnosis", "2020"), item("primarySite", "C502"))
                        + tumor(item("dateOfDiagnosis", "20210101"), item("primarySite", "C503"))
                        + tumor(item("primarySite", "C504")),
                item("patientIdNumber", "2") + tumor(item("dateOfDiagnosis", "19980101")));

        // Days are cut to YYYYMM on dateOfBirth and dateOfDiagnosis, but dateCaseCompleted keeps
        // its full date; sex is not kept, so it disappears.
        Patient kept = process(patients.get(0), job);
        assertThat(items(kept.getItems())).containsExactlyInAnyOrder("patientIdNumber=1", "dateOfBirth=195003");
        assertThat(kept.getTumors()).hasSize(2);
        assertThat(items(kept.getTumors().get(0).getItems())).containsExactlyInAnyOrder("dateOfDiagnosis=200001", "dateCaseCompleted=20000220", "primarySite=C501");
        assertThat(items(kept.getTumors().get(1).getItems())).containsExactlyInAnyOrder("dateOfDiagnosis=2020", "primarySite=C502");
        // Patient 2's only tumor is from 1998, so no tumor is left and the whole patient comes
        // back null.
        assertThat(process(patients.get(1), job)).isNull();

        // For a VPR submission the VPR year 1995 sets the lower bound: a 1996 diagnosis is kept
        // even though it is earlier than the begin year 2000, while a 1994 diagnosis drops the
        // patient.
        Job vpr = job(configuration("VPR", "2000", "2020", Set.of(390), Set.of()), "N/A", "1995", false, false, false, false, false);
        assertThat(process(read(item("patientIdNumber", "3") + tumor(item("dateOfDiagnosis", "19960101"))).get(0), vpr).getTumors()).hasSize(1);
        assertThat(process(read(item("patientIdNumber", "4") + tumor(item("dateOfDiagnosis", "19940101"))).get(0), vpr)).isNull();
    }

    @Test
    void calculatedFieldsComeFromTheAlgorithms() throws Exception {
        // Item 89 is countyAtDxAnalysis and item 191 is nhiaDerivedHispOrigin, both filled in by
        // the algorithms. The four tumors vary year, geocode, certainty and state.
        ConfigurationDto dto = configuration("NAACCR", "1990", "2025", Set.of(390), Set.of(89, 191));
        String patient = item("patientIdNumber", "1") + item("spanishHispanicOrigin", "9")
                + tumor(item("dateOfDiagnosis", "20150101"), item("addrAtDxState", "CA"), item("countyAtDx", "003"), item("countyAtDxGeocode2010", "037"),
                item("censusTrCertainty2010", "1"))
                + tumor(item("dateOfDiagnosis", "19950101"), item("addrAtDxState", "CA"), item("countyAtDx", "003"), item("countyAtDxGeocode1990", "011"),
                item("censusTrCert19708090", "2"))
                + tumor(item("dateOfDiagnosis", "20050101"), item("addrAtDxState", "CA"), item("countyAtDx", "003"), item("countyAtDxGeocode2000", "011"),
                item("censusTrCertainty2000", "9"))
                + tumor(item("dateOfDiagnosis", "20220101"), item("addrAtDxState", "ZZ"), item("countyAtDx", "003"), item("countyAtDxGeocode2020", "011"),
                item("censusTractCertainty2020", "1"));

        Patient option1 = process(read(patient).get(0), job(dto, "Option 1", "N/A", false, false, false, false, false));
        // The tumors give 037, 011, 003 and 999: the 2015 and 1995 tumors take their geocoded
        // county, the 2005 tumor with certainty 9 keeps countyAtDx 003, and the tumor in state ZZ
        // gets 999.
        assertThat(option1.getTumors().stream().map(t -> t.getItemValue("countyAtDxAnalysis"))).containsExactly("037", "011", "003", "999");
        assertThat(option1.getItemValue("nhiaDerivedHispOrigin")).isEqualTo("7");

        // The same patient under Option 2 gets origin 0 instead of Option 1's 7. The job counts
        // the values it calculated: one at patient level and three across the four tumors.
        Job option2 = job(dto, "Option 2", "N/A", false, false, false, false, false);
        assertThat(process(read(patient).get(0), option2).getItemValue("nhiaDerivedHispOrigin")).isEqualTo("0");
        assertThat(option2.getPatientCalculationCounts()).containsEntry("nhiaDerivedHispOrigin", 1);
        assertThat(option2.getTumorCalculationCounts()).containsEntry("countyAtDxAnalysis", 3);
    }

    @Test
    void aSessionNeedsAnInputFileJobsAndDistinctOutputs() throws Exception {
        // The two outputs differ only in case, and the session below still treats them as the same
        // file.
        Job a = new Job(1, "a.prep", "out.zip", "XML", "N/A", "N/A", false, false, false, false, false);
        Job b = new Job(2, "b.prep", "OUT.zip", "XML", "N/A", "N/A", false, false, false, false, false);
        // A path made only of spaces counts as blank, and an empty queue is reported on its own
        // line.
        assertThat(new SessionDto(null, " ", "", List.of()).getValidationErrors())
                .containsExactly("The input file location is blank.", "There aren't any jobs in the queue.");
        assertThat(new SessionDto(null, dir.resolve("missing.xml").toString(), "", List.of(a, b)).getValidationErrors())
                .containsExactly("The input file no longer exists.", "The same output file was specified for more than one job.");
        // The dictionary list is split on commas and each entry is trimmed, so " d1.xml , d2.xml"
        // gives two clean paths.
        SessionDto dto = new SessionDto(null, data().getPath(), " d1.xml , d2.xml", List.of(a));
        assertThat(dto.getValidationErrors()).isEmpty();
        assertThat(dto.getDictFilePaths()).containsExactly("d1.xml", "d2.xml");
    }

    @Test
    void jobOptionsReadAsTheQueueShowsThem() {
        // "All Records" shows as NHIA=All and "Option 2" as NHIA=2; with no flag set, the text
        // reads Suppress=None.
        assertThat(new JobOptions("CSV", "All Records", "1973", true, true, true, true, true).toString())
                .isEqualTo("Format=CSV, VPR=1973, NHIA=All, Suppress=County,Day,Tract,USA,Canada");
        assertThat(new JobOptions("XML", "Option 2", "N/A", false, false, false, false, false).toString()).isEqualTo("Format=XML, VPR=N/A, NHIA=2, Suppress=None");
    }

    @Test
    void onlyXmlAndGzippedXmlInputIsRead() throws Exception {
        // The upper-case name .XML.GZ is still recognised, and the gzip stream is unpacked while
        // reading.
        Path gz = dir.resolve("DATA.XML.GZ");
        try (InputStream in = Files.newInputStream(data(item("patientIdNumber", "1")).toPath()); OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            in.transferTo(out);
        }
        InputReader reader = InputReader.createReader(gz.toString(), List.of());
        assertThat(reader.getRegistryId()).isEqualTo("0012345678");
        assertThat(reader.getNextRecord()).containsEntry("patientIdNumber", "1");
        reader.close();
        // Any other extension, or a null path, raises an error whose message names the path.
        assertThatThrownBy(() -> InputReader.createReader(dir.resolve("data.txt").toString(), List.of())).hasMessage("Unsupported File Type: " + dir.resolve("data.txt"));
        assertThatThrownBy(() -> InputReader.createReader(null, List.of())).hasMessage("Unsupported File Type: null");
    }

    @Test
    void csvHasAHeaderAndOneLinePerTumor() throws Exception {
        // the NPCR flag is retained but is no column of a NAACCR file, so it must not shift the values
        Job job = job(configuration("NAACCR", "2000", "2020", Set.of(20, 40, 390, 400, 9510), Set.of()), "N/A", "N/A", false, false, false, false, false);
        List<Patient> patients = read(item("patientIdNumber", "1") + tumor(item("dateOfDiagnosis", "20100101"), item("primarySite", "C5,0"), item("npcrSubmissionFlag", "1"))
                + tumor(item("dateOfDiagnosis", "20110101")), item("patientIdNumber", "2"));
        File out = dir.resolve("out.csv.gz").toFile();
        CSVOutputWriter writer = new CSVOutputWriter(new XMLInputReader(data().getPath(), List.of()), job.getConfigurationDto(), out.getPath());
        for (Patient patient : patients)
            writer.writePatient(patient);
        writer.close();
        try (InputStream in = new GZIPInputStream(Files.newInputStream(out.toPath()))) {
            // The columns are the kept items in alphabetical order, with registryId from the file
            // root on every line. A value containing a comma is quoted, and each tumor gets its
            // own line with patientIdNumber repeated. A patient without tumors still gets one line
            // with empty tumor columns.
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")).containsExactly("dateOfDiagnosis,patientIdNumber,primarySite,registryId",
                    "20100101,1,\"C5,0\",0012345678", "20110101,1,,0012345678", ",2,,0012345678");
        }
    }
}

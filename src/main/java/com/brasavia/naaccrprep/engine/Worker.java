/*
 * Runs a consumer thread that takes patients from a shared blocking queue, runs every algorithm on
 * each one and stores the surviving patients keyed by patientIdNumber. processPatient flattens the
 * patient into maps, lets each algorithm compute fields and copies only configured calculated
 * fields back. It then keeps tumors diagnosed within the job's year range, removes items that must
 * not be written and truncates date days when asked. The job's count and unknown-value maps are
 * shared state that updatePatient registers and the counters then increment. The call order is
 * start, then terminate.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.AlgorithmOutput;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisInputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisOutputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisUtils;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Worker implements Runnable {

    /**
     * Only the first exception is kept. Later failures are dropped.
     */
    private Exception _exception;
    /**
     * Incremented in consume's finally block, so it also counts patients that failed or were
     * filtered out, and a take interrupted by terminate.
     */
    private final AtomicInteger _processed;
    private final AtomicBoolean _running = new AtomicBoolean(true);
    private Thread _thread;
    private final int _workerId;

    private final Job _currentJob;
    private final List<NaaccrDictionary> _dictionaries;
    private final BlockingQueue<Patient> _patientQueue;
    private final List<Algorithm> _algorithms;
    /**
     * A later patient with the same patientIdNumber replaces the earlier one.
     */
    private final ConcurrentHashMap<String, Patient> _patientsProcessed;

    public Worker(int workerId, Job currentJob, List<NaaccrDictionary> dictionaries, BlockingQueue<Patient> patientQueue, List<Algorithm> algorithms) {
        _workerId = workerId;
        _currentJob = currentJob;
        // The dictionary and algorithm lists are copied, so later changes to the caller's lists do
        // not reach this worker.
        _dictionaries = new ArrayList<>(dictionaries);
        _patientQueue = patientQueue;
        _algorithms = new ArrayList<>(algorithms);
        _processed = new AtomicInteger(0);
        _patientsProcessed = new ConcurrentHashMap<>();
    }

    private void consume() {
        try {
            Patient patient = _patientQueue.take();
            // Once an exception is recorded, patients are still taken off the queue but are no
            // longer processed.
            if (_exception == null) {
                patient = processPatient(patient, _currentJob, _algorithms, _dictionaries);
                if (patient != null)
                    _patientsProcessed.put(patient.getItemValue("patientIdNumber"), patient);
            }
        }
        catch (Exception e) {
            if (_exception == null)
                _exception = e;
        }
        finally {
            _processed.incrementAndGet();
        }
    }

    /**
     * Item values are keyed by naaccrId, and tumors go in a list under "tumors" in the same order
     * as patient.getTumors(). updatePatient relies on that order.
     */
    private static AlgorithmInput createAlgorithmInputFromPatient(Patient patient, Job job) {
        boolean calculateCountyAtDxAnalysisFirst = job.getConfigurationDto().getCalculatedFields().contains(GuiConstants.COUNTY_AT_DX_ANALYSIS_ITEM_NUMBER);

        Map<String, Object> patientFieldMap = new HashMap<>();
        for (Item item : patient.getItems())
            patientFieldMap.put(item.getNaaccrId(), item.getValue());

        List<Map<String, Object>> tumorList = new ArrayList<>();
        for (Tumor tumor : patient.getTumors()) {

            Map<String, Object> tumorFieldMap = new HashMap<>();
            for (Item item : tumor.getItems())
                tumorFieldMap.put(item.getNaaccrId(), item.getValue());

            // countyAtDxAnalysis is recomputed for every tumor when it is a configured calculated
            // field. Otherwise it is filled in only when the tumor has no value for it.
            if (calculateCountyAtDxAnalysisFirst || UtilityFunctions.isNullOrEmpty(tumorFieldMap.getOrDefault("countyAtDxAnalysis", null))) {
                CountyAtDxAnalysisInputDto idto = new CountyAtDxAnalysisInputDto();
                idto.setDateOfDiagnosis((String)tumorFieldMap.getOrDefault("dateOfDiagnosis", null));
                idto.setAddrAtDxState((String)tumorFieldMap.getOrDefault("addrAtDxState", null));
                idto.setCountyAtDx((String)tumorFieldMap.getOrDefault("countyAtDx", null));
                idto.setCountyAtDxGeocode1990((String)tumorFieldMap.getOrDefault("countyAtDxGeocode1990", null));
                idto.setCountyAtDxGeocode2000((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2000", null));
                idto.setCountyAtDxGeocode2010((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2010", null));
                idto.setCountyAtDxGeocode2020((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2020", null));
                idto.setCensusTrCert19708090((String)tumorFieldMap.getOrDefault("censusTrCert19708090", null));
                idto.setCensusTrCertainty2000((String)tumorFieldMap.getOrDefault("censusTrCertainty2000", null));
                idto.setCensusTrCertainty2010((String)tumorFieldMap.getOrDefault("censusTrCertainty2010", null));
                idto.setCensusTrCertainty2020((String)tumorFieldMap.getOrDefault("censusTractCertainty2020", null));
                CountyAtDxAnalysisOutputDto odto = CountyAtDxAnalysisUtils.computeCountyAtDiagnosis(idto);
                tumorFieldMap.put("countyAtDxAnalysis", odto.getCountyAtDxAnalysis());
            }

            tumorList.add(tumorFieldMap);
        }

        patientFieldMap.put("tumors", tumorList);

        AlgorithmInput input = new AlgorithmInput();
        input.setPatient(patientFieldMap);
        input.setParameters(createAlgorithmParameters(job));

        return input;
    }

    /**
     * A new parameter map is built for each patient from the job's options and configuration.
     */
    private static Map<String, Object> createAlgorithmParameters(Job job) {
        Map<String, Object> algorithmParameters = new HashMap<>();
        algorithmParameters.put("nhiaOption", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(job.getOptions().getNhiaOption()));
        algorithmParameters.put("survivalCutoffYear", Integer.valueOf(job.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("seerCodClassCutoffYear", Integer.valueOf(job.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("censusPovertyIncludeRecentYears", true);
        return algorithmParameters;
    }

    public Exception getException() {
        return _exception;
    }

    public int getProcessedCount() {
        return _processed.get();
    }

    public ConcurrentHashMap<String, Patient> getPatientsProcessed() {
        return _patientsProcessed;
    }

    /**
     * Only IDs registered by updatePatient are counted, and updatePatient registers an
     * unknown-values list at the same time. That keeps the get on getUnknownValues from returning
     * null here. Empty values and values listed as unknown for that ID are not counted.
     */
    private static void incrementPatientCalculationCounter(Item item, Job job) {
        if (job.getPatientCalculationCounts().containsKey(item.getNaaccrId()) &&
            !UtilityFunctions.isNullOrEmpty(item.getValue()) &&
            !job.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))
            job.getPatientCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    private static void incrementTumorCalculationCounter(Item item, Job job) {
        if (job.getTumorCalculationCounts().containsKey(item.getNaaccrId()) &&
            !UtilityFunctions.isNullOrEmpty(item.getValue()) &&
            !job.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))
            job.getTumorCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    /**
     * The patient is changed in place. The method returns it, or null when no tumor falls in the
     * diagnosis-year range. The input is built once before any algorithm runs and is not rebuilt
     * after updatePatient changes the patient.
     */
    public static Patient processPatient(Patient patient, Job job, List<Algorithm> algorithms, List<NaaccrDictionary> dictionaries) {
        AlgorithmInput input = createAlgorithmInputFromPatient(patient, job);

        for (Algorithm algorithm : algorithms)
            updatePatient(dictionaries, patient, algorithm, input, job);

        // For the VPR submission type, the start year comes from the VPR start-year option instead
        // of the configured diagnosis start.
        int dxBegin = ConfigurationDto.getIntValueOfDxBegin(job.getConfigurationDto().getOptionDxBegin());
        if (SubmissionTypeComboBoxFactory.VPR_OPTION.equals(job.getConfigurationDto().getOptionSubmissionType()))
            dxBegin = ConfigurationDto.getIntValueOfDxBegin(job.getOptions().getVprStartYear());
        int dxEnd = job.getConfigurationDto().getIntValueOfDxEnd();

        List<Tumor> tumorsInRange = new ArrayList<>();
        for (Tumor tumor : patient.getTumors()) {
            String dxDate = tumor.getItemValue("dateOfDiagnosis");
            if (!UtilityFunctions.isNullOrEmpty(dxDate)) {
                // The year is the first four characters, padded first so short dates do not throw.
                // For example "20150312" gives 2015, which is kept when the range is 2000 to 2020.
                // A date whose first four characters are not digits after trimming drops the
                // tumor.
                String yearDx = StringUtils.rightPad(dxDate, 8).substring(0, 4).trim();
                if (NumberUtils.isDigits(yearDx)) {
                    int dxYear = Integer.parseInt(yearDx);
                    if (dxBegin <= dxYear && dxYear <= dxEnd) {

                        // The loop runs from the end because removeItem shrinks the list, and
                        // going backward keeps the indices still to be visited valid. The counter
                        // runs before the removal check, so items that are removed are still
                        // counted.
                        for (int i = tumor.getItems().size() - 1; i >= 0; i--) {
                            Item item = tumor.getItems().get(i);
                            incrementTumorCalculationCounter(item, job);
                            if (thisItemShouldntBeWritten(item, job))
                                tumor.removeItem(item.getNaaccrId());
                            else if (job.getOptions().isDaySuppressed() && InputReader.isDateField(item.getNaaccrId(), dictionaries) &&
                                !GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                                item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
                        }

                        // A tumor left with no items is dropped even if its year is in range.
                        if (tumor.getItems().size() > 0)
                            tumorsInRange.add(tumor);
                    }
                }
            }
        }

        // Patient-level items are counted and filtered only when at least one tumor survives.
        if (tumorsInRange.size() > 0) {

            patient.setTumors(tumorsInRange);

            for (int i = patient.getItems().size() - 1; i >= 0; i--) {
                Item item = patient.getItems().get(i);
                incrementPatientCalculationCounter(item, job);
                if (thisItemShouldntBeWritten(item, job))
                    patient.removeItem(item.getNaaccrId());
                else if (job.getOptions().isDaySuppressed() && InputReader.isDateField(item.getNaaccrId(), dictionaries) &&
                    !GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                    item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
            }

            return patient;
        }
        else
            return null;
    }

    @Override
    public void run() {
        // take() clears the interrupt flag when it throws, so the loop depends on _running.
        // terminate sets it to false before interrupting, and that order lets the loop end.
        while (_running.get() && !_thread.isInterrupted())
            consume();
    }

    /**
     * start must come before terminate, because terminate uses the thread created here.
     */
    public void start() {
        _thread = new Thread(this, String.format("Worker #%s", _workerId));
        _thread.start();
    }

    public void terminate() {
        _running.set(false);
        _thread.interrupt();
    }

    /**
     * An item is kept only when its value is non-empty, its number is among the retained and
     * calculated fields, and it is in no group whose suppression option is on. For example, with
     * county suppression on, an item in COUNTY_ITEM_NUMBERS is removed.
     */
    public static boolean thisItemShouldntBeWritten(Item item, Job job) {
        return !(!UtilityFunctions.isNullOrEmpty(item.getValue()) &&
            (job.getConfigurationDto().getRetainedAndCalculatedFields().contains(item.getNaaccrNum()) &&
                (!job.getOptions().isCountySuppressed() || !GuiConstants.COUNTY_ITEM_NUMBERS.contains(item.getNaaccrNum())) &&
                (!job.getOptions().isCensusTractSuppressed() || !GuiConstants.CENSUS_TRACT_ITEM_NUMBERS.contains(item.getNaaccrNum())) &&
                (!job.getOptions().isUsaSuppressed() || !GuiConstants.USA_ITEM_NUMBERS.contains(item.getNaaccrNum())) &&
                (!job.getOptions().isCanadaSuppressed() || !GuiConstants.CANADA_ITEM_NUMBERS.contains(item.getNaaccrNum()))));
    }

    /**
     * Output tumors are matched to the patient's tumors by position, so the algorithm must return
     * them in input order and no more of them than the patient has. Only IDs that createItem
     * recognizes and that are configured as calculated fields are copied.
     */
    private static void updatePatient(List<NaaccrDictionary> dictionaries, Patient patient, Algorithm algorithm, AlgorithmInput input, Job job) {
        AlgorithmOutput ao = algorithm.execute(input);

        Map<String, Object> patientFieldMap = ao.getPatient();
        List<Map<String, Object>> listOfTumorFieldMap = (List<Map<String, Object>>)patientFieldMap.getOrDefault("tumors", new ArrayList<>());

        int tumorIndex = 0;
        for (Map<String, Object> tumorFieldMap : listOfTumorFieldMap) {

            for (Map.Entry<String, Object> entry : tumorFieldMap.entrySet()) {
                String naaccrId = entry.getKey();
                // A null result becomes an empty string, and thisItemShouldntBeWritten later
                // removes the item.
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                Item item = InputReader.createItem(naaccrId, value, dictionaries);
                if (item != null && job.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                    // The old item is removed before the new one is added, so the calculated value
                    // replaces any value read from the input.
                    patient.getTumors().get(tumorIndex).removeItem(item);
                    // Registering the ID with 0 and its unknown values here is what lets the tumor
                    // counter count it later, and putIfAbsent keeps a count that is already
                    // running.
                    job.getTumorCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                    job.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                    patient.getTumors().get(tumorIndex).addItem(item);
                }
            }

            tumorIndex++;
        }

        // "tumors" is removed from the output map so the patient-level loop does not try to make
        // an item from the tumor list.
        patientFieldMap.remove("tumors");

        for (Map.Entry<String, Object> entry : patientFieldMap.entrySet()) {
            String naaccrId = entry.getKey();
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            Item item = InputReader.createItem(naaccrId, value, dictionaries);
            if (item != null && job.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                patient.removeItem(item);
                job.getPatientCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                job.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                patient.addItem(item);
            }
        }
    }

}

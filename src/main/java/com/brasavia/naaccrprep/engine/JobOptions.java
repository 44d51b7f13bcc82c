/*
 * Holds the per-job options that are kept outside the configuration file: output format, NHIA
 * option, VPR start year and five suppression flags. Job builds one from its constructor arguments
 * and hands it out through getOptions, where Job.createOutputWriter calls isOutputFileFormatXML to
 * choose between the XML and CSV writers. All fields are final and set only in the constructor, so
 * an instance never changes after it is built. toString condenses every option into one line of
 * text.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.components.combobox.FileFormatComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JobOptions {

    private final String _nhiaOption;
    private final String _outputFileFormat;
    private final String _vprStartYear;
    private final boolean _suppressCounty;
    private final boolean _suppressDay;
    private final boolean _suppressCensusTract;
    private final boolean _suppressUSA;
    private final boolean _suppressCanada;

    /**
     * Values are stored exactly as given, with no null or validity checks. The parameter order
     * (format, NHIA, VPR) differs from the field order.
     */
    public JobOptions(String fileFormat, String nhiaOption, String vprStartYear, boolean suppressCounty, boolean suppressDays, boolean suppressCensusTract, boolean suppressUSA,
                      boolean suppressCanada) {
        _outputFileFormat = fileFormat;
        _nhiaOption = nhiaOption;
        _vprStartYear = vprStartYear;
        _suppressCounty = suppressCounty;
        _suppressDay = suppressDays;
        _suppressCensusTract = suppressCensusTract;
        _suppressUSA = suppressUSA;
        _suppressCanada = suppressCanada;
    }

    public final String getOutputFileFormat() {
        return _outputFileFormat;
    }

    /**
     * Any format other than the XML option, null included, yields the CSV extension.
     */
    public final String getOutputFileFormatGZipExtension() {
        if (isOutputFileFormatXML())
            return ".xml.gz";
        return ".csv.gz";
    }

    public final String getNhiaOption() {
        return _nhiaOption;
    }

    public final String getVprStartYear() {
        return _vprStartYear;
    }

    public final boolean isCanadaSuppressed() {
        return _suppressCanada;
    }

    public final boolean isCensusTractSuppressed() {
        return _suppressCensusTract;
    }

    public final boolean isCountySuppressed() {
        return _suppressCounty;
    }

    public final boolean isDaySuppressed() {
        return _suppressDay;
    }

    public final boolean isUsaSuppressed() {
        return _suppressUSA;
    }

    /**
     * Uses exact, case-sensitive equals, so a differently cased format name counts as not XML.
     */
    public final boolean isOutputFileFormatXML() {
        return (FileFormatComboBoxFactory.XML_OPTION.equals(_outputFileFormat));
    }

    @Override
    public String toString() {
        // Flags are listed in a fixed order (County, Day, Tract, USA, Canada); if none is set, the
        // text reads "None".
        List<String> suppressed = new ArrayList<>();
        if (isCountySuppressed())
            suppressed.add("County");
        if (isDaySuppressed())
            suppressed.add("Day");
        if (isCensusTractSuppressed())
            suppressed.add("Tract");
        if (isUsaSuppressed())
            suppressed.add("USA");
        if (isCanadaSuppressed())
            suppressed.add("Canada");

        String suppression = "Suppress=";
        if (suppressed.size() == 0)
            suppression += "None";
        else
            suppression += StringUtils.join(suppressed, ",");

        String fmt = "Format=" + getOutputFileFormat();
        String vpr = "VPR=" + getVprStartYear();
        String nhia = "NHIA=";
        // Known options are shortened to 1, 2 or All; any other value is printed as is, with null
        // printed as "null".
        if (NHIAOptionComboBoxFactory.OPTION1.equals(getNhiaOption()))
            nhia += "1";
        else if (NHIAOptionComboBoxFactory.OPTION2.equals(getNhiaOption()))
            nhia += "2";
        else if (NHIAOptionComboBoxFactory.ALL_RECORDS_OPTION.equals(getNhiaOption()))
            nhia += "All";
        else
            nhia += getNhiaOption();

        // For example, VPR "2005", option 1 and County plus Day suppressed give "Format=F,
        // VPR=2005, NHIA=1, Suppress=County,Day", where F is the stored format string.
        return fmt + ", " + vpr + ", " + nhia + ", " + suppression;
    }
}

package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.components.combobox.RecordTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YearComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds one configuration's password, retained and calculated item numbers, and output options;
 * every setter replaces null or invalid input with a default, so getters never return null.
 */
public final class ConfigurationDto {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** The default list of fields to retain, or calculate. */
    private static final Set<Integer> DEFAULT_LIST = new TreeSet<>();

    /** The default submission type. */
    private static final String DEFAULT_SUBMISSION_TYPE = SubmissionTypeComboBoxFactory.DEFAULT_OPTION;

    /** The default record type. */
    private static final String DEFAULT_RECORD_TYPE = RecordTypeComboBoxFactory.DEFAULT_OPTION;

    /** The default DX output Date beginning. */
    private static final String DEFAULT_DX_BEGIN_YEAR = YearComboBoxFactory.DEFAULT_DX_BEGIN;

    /** The default DX output Date end. */
    private static final String DEFAULT_DX_END_YEAR = YearComboBoxFactory.DEFAULT_DX_END;

    /** The default Survival Year. */
    private static final String DEFAULT_SURVIVAL_YEAR = YearComboBoxFactory.DEFAULT_SURVIVAL;

    /** The default value for string properties. */
    private static final String DEFAULT_STRING_VALUE = "";

    /** The password to allow users to override the password-based protections of the application @see isPasswordOverriden(String) */
    private static final String PASSWORD_OVERRIDE = //
            new StringBuilder().append("U")
                    .append('U')
                    //
                    .append('D')
                    .append('D')
                    //
                    .append('L')
                    .append('R')
                    //
                    .append('L')
                    .append('R')
                    //
                    .append('B')
                    .append('A')
                    .toString();

    /** The current version number of configuration files. */
    private static final int CURRENT_CONFIGURATION_VERSION = 1;

    /** The password associated with this configuration file. */
    private String _password;

    /** This configuration file's selected retained field item numbers. */
    private Set<Integer> _retainedFields;

    /** This configuration file's selected calculated field item numbers. */
    private Set<Integer> _calculatedFields;

    /** This configuration file's DX Begin output option. */
    private String _optionDxBegin;

    /** This configuration file's DX End output option. */
    private String _optionDxEnd;

    /** This configuration file's Record Type output option. */
    private String _optionRecordType;

    /** This configuration file's Submission Type option. */
    private String _optionSubmissionType;

    /** This configuration file's Survival Year output option. */
    private String _optionSurvYear;

    /**
     * Parses the given DX begin year. If the given value is not made of digits, this method returns Integer.MAX_VALUE.
     * @param strValue The String object.
     */
    public static int getIntValueOfDxBegin(String strValue) {
        // A null, empty, signed or non-digit value fails this check, so an unparseable begin year
        // sorts after any real end year.
        if (NumberUtils.isDigits(strValue))
            return Integer.parseInt(strValue);
        // Integer.MAX_VALUE is the opposite sentinel of getIntValueOfDxEnd's MIN_VALUE, so a bad
        // begin or bad end year always compares as begin greater than end.
        return Integer.MAX_VALUE;
    }

    /**
     * Initializes all properties to their default values.
     */
    public ConfigurationDto() {
        // Each value goes through its setter so the same validation and default rules apply as for
        // values loaded from a file.
        setPassword(DEFAULT_STRING_VALUE);
        setRetainedFields(DEFAULT_LIST);
        setCalculatedFields(DEFAULT_LIST);
        setOptionSubmissionType(DEFAULT_SUBMISSION_TYPE);
        setOptionRecordType(DEFAULT_RECORD_TYPE);
        setOptionDxBegin(DEFAULT_DX_BEGIN_YEAR);
        setOptionDxEnd(DEFAULT_DX_END_YEAR);
        setOptionSurvYear(DEFAULT_SURVIVAL_YEAR);
    }

    /** Copies the properties of the given configuration. */
    public ConfigurationDto(ConfigurationDto other) {
        // The sets are passed by reference, so this copy and the other configuration share the
        // same retained and calculated set objects.
        setPassword(other.getPassword());
        setRetainedFields(other.getRetainedFields());
        setCalculatedFields(other.getCalculatedFields());
        setOptionSubmissionType(other.getOptionSubmissionType());
        setOptionRecordType(other.getOptionRecordType());
        setOptionDxBegin(other.getOptionDxBegin());
        setOptionDxEnd(other.getOptionDxEnd());
        setOptionSurvYear(other.getOptionSurvYear());
    }

    /** Retrieves this configuration file's set of selected calculated item numbers. */
    public Set<Integer> getCalculatedFields() {
        return _calculatedFields;
    }

    /** Retrieves this configuration file's set of selected retained field item numbers. */
    public Set<Integer> getRetainedFields() {
        return _retainedFields;
    }

    /** Retrieves this configuration file's DX Begin output option. */
    public String getOptionDxBegin() {
        return _optionDxBegin;
    }

    /** Retrieves this configuration file's DX End output option. */
    public String getOptionDxEnd() {
        return _optionDxEnd;
    }

    /** Retrieves this configuration file's Record Type output option. */
    public String getOptionRecordType() {
        return _optionRecordType;
    }

    /** Retrieves this configuration file's SubmissionType output option. */
    public String getOptionSubmissionType() {
        return _optionSubmissionType;
    }

    /** Retrieves this configuration file's "Survival Year" output option. */
    public String getOptionSurvYear() {
        return _optionSurvYear;
    }

    /** Retrieves this configuration file's associated password. */
    public String getPassword() {
        return _password;
    }

    /**
     * Union of both selections; an item number present in both sets appears once, and the result
     * is a new set that callers may change freely.
     */
    public Set<Integer> getRetainedAndCalculatedFields() {
        Set<Integer> set = new HashSet<>();

        set.addAll(_retainedFields);
        set.addAll(_calculatedFields);

        return set;
    }

    /** Retrieve the int value of the "DX End Year" output option, or Integer.MIN_VALUE if it is not made of digits. */
    public int getIntValueOfDxEnd() {
        // A null or non-digit end year yields Integer.MIN_VALUE, for example "2020" gives 2020 but
        // "" gives MIN_VALUE.
        if (NumberUtils.isDigits(getOptionDxEnd()))
            return Integer.parseInt(getOptionDxEnd());
        return Integer.MIN_VALUE;
    }

    /** Replaces this configuration file's list of calculated item numbers with that in the given Set. */
    public void setCalculatedFields(Set<Integer> fields) {
        // Null falls back to the shared default set rather than a new empty one.
        _calculatedFields = fields != null ? fields : DEFAULT_LIST;
    }

    /** Replaces this configuration file's list of retained field item numbers with that in the given Set. */
    public void setRetainedFields(Set<Integer> fields) {
        _retainedFields = fields != null ? fields : DEFAULT_LIST;
    }

    /** Replaces this configuration file's Date Begin output option with that of the passed parameter. */
    public void setOptionDxBegin(String opt) {
        // Only values accepted by the year combo box are kept; anything else, including null,
        // becomes "1995".
        _optionDxBegin = YearComboBoxFactory.isValidItem(opt) ? opt : DEFAULT_DX_BEGIN_YEAR;
    }

    /** Replaces this configuration file's Date End output option with that of the passed parameter. */
    public void setOptionDxEnd(String opt) {
        _optionDxEnd = YearComboBoxFactory.isValidItem(opt) ? opt : DEFAULT_DX_END_YEAR;
    }

    /** Replaces this configuration file's RecordType output option with that of the passed parameter. */
    public void setOptionRecordType(String opt) {
        // getValidationErrors relies on this guarantee that the record type is a valid combo item,
        // since it takes the first character of it.
        _optionRecordType = RecordTypeComboBoxFactory.isValidItem(opt) ? opt : DEFAULT_RECORD_TYPE;
    }

    /** Replaces this configuration file's SubmissionType output option with that of the passed parameter. */
    public void setOptionSubmissionType(String opt) {
        _optionSubmissionType = SubmissionTypeComboBoxFactory.isValidItem(opt) ? opt : DEFAULT_SUBMISSION_TYPE;
    }

    /** Replaces this configuration file's SurvYear output option with that of the passed parameter. */
    public void setOptionSurvYear(String opt) {
        _optionSurvYear = YearComboBoxFactory.isValidItem(opt) ? opt : DEFAULT_SURVIVAL_YEAR;
    }

    /** Replaces this configuration file's current password. */
    public void setPassword(String pw) {
        _password = pw != null ? pw : DEFAULT_STRING_VALUE;
    }

    /**
     * Compares all eight persisted properties; sets compare by content, so two configurations
     * loaded from the same file are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigurationDto))
            return false;

        ConfigurationDto dto = (ConfigurationDto)obj;

        return new EqualsBuilder().append(getPassword(), dto.getPassword())
                .append(getRetainedFields(), dto.getRetainedFields())
                .append(getCalculatedFields(), dto.getCalculatedFields())
                .append(getOptionDxBegin(), dto.getOptionDxBegin())
                .append(getOptionDxEnd(), dto.getOptionDxEnd())
                .append(getOptionRecordType(), dto.getOptionRecordType())
                .append(getOptionSubmissionType(), dto.getOptionSubmissionType())
                .append(getOptionSurvYear(), dto.getOptionSurvYear())
                .isEquals();
    }

    /**
     * Uses the same properties as equals, in the same order, so equal configurations hash equally.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getPassword())
                .append(getRetainedFields())
                .append(getCalculatedFields())
                .append(getOptionDxBegin())
                .append(getOptionDxEnd())
                .append(getOptionRecordType())
                .append(getOptionSubmissionType())
                .append(getOptionSurvYear())
                .toHashCode();
    }

    /**
     * Returns one user-facing message per problem found; an empty list means the configuration can
     * run.
     */
    public List<String> getValidationErrors() {
        List<String> validationErrors = new ArrayList<>();

        int numRetained = (_retainedFields != null ? _retainedFields.size() : 0), numCalculated = (_calculatedFields != null ? _calculatedFields.size() : 0);

        // Both sets empty gives 0 + 0, so this fires when nothing at all is selected.
        if (numRetained + numCalculated <= 0)
            validationErrors.add("You haven't selected any fields to retain or calculate.");

        // Items declare their supported record types as a string of letters, so only the first
        // letter of the record type is matched, for example "Incidence" is checked as "I".
        String recordType = _optionRecordType.substring(0, 1);

        List<Integer> unknownItemNumbers = new ArrayList<>();
        List<NaaccrDictionaryItem> outOfBounds = new ArrayList<>();

        if (_retainedFields != null) {
            for (int itemNum : _retainedFields) {
                // Dictionaries are searched in a fixed order and the first match wins, so an item
                // number defined in more than one dictionary is judged by the earliest one.
                NaaccrDictionaryItem item = GuiConstants.BASE_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.CFD_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.NPCR_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.VPR_DICTIONARY.getItemByNaaccrNum(itemNum);

                // Unknown item numbers and items outside the record type are collected separately
                // so each gets its own grouped message.
                if (item == null)
                    unknownItemNumbers.add(itemNum);
                else if (!StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType))
                    outOfBounds.add(item);
            }
        }

        if (unknownItemNumbers.size() > 0) {
            String msg = "The retained field(s) listed below were not found.\n";
            for (Integer unknownItemNumber : unknownItemNumbers)
                msg += String.format((GuiConstants.BULLET + "naaccrItemNumber [%s]\n"), unknownItemNumber);
            validationErrors.add(msg);
        }

        if (outOfBounds.size() > 0) {
            String msg = String
                    .format("The retained field(s) listed below occupy columns that fall outside of the scope of the selected output record type (%s).%n",
                            _optionRecordType);
            for (NaaccrDictionaryItem item : outOfBounds)
                msg += String.format((GuiConstants.BULLET + "%s [%s]\n"), item.getNaaccrName(), item.getNaaccrNum());
            validationErrors.add(msg);
        }

        // The lists are rebuilt so calculated-field messages do not repeat items already reported
        // for retained fields.
        unknownItemNumbers = new ArrayList<>();
        outOfBounds = new ArrayList<>();

        if (_calculatedFields != null) {
            for (int itemNum : _calculatedFields) {
                NaaccrDictionaryItem item = GuiConstants.BASE_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.CFD_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.NPCR_DICTIONARY.getItemByNaaccrNum(itemNum);
                if (item == null)
                    item = GuiConstants.VPR_DICTIONARY.getItemByNaaccrNum(itemNum);

                if (item == null)
                    unknownItemNumbers.add(itemNum);
                else if (!StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType))
                    outOfBounds.add(item);
            }
        }

        if (unknownItemNumbers.size() > 0) {
            String msg = "The calculated field(s) listed below were not found.\n";
            for (Integer unknownItemNumber : unknownItemNumbers)
                msg += String.format((GuiConstants.BULLET + "naaccrItemNumber [%s]\n"), unknownItemNumber);
            validationErrors.add(msg);
        }

        if (outOfBounds.size() > 0) {
            String msg = String
                    .format("The calculated field(s) listed below occupy columns that fall outside of the scope for the selected output record type (%s).%n", _optionRecordType);
            for (NaaccrDictionaryItem item : outOfBounds)
                msg += String.format((GuiConstants.BULLET + "%s [%s]\n"), item.getNaaccrName(), item.getNaaccrNum());
            validationErrors.add(msg);
        }

        // Both years passed the year combo box check in their setters, so they are expected to
        // parse as integers here.
        if (Integer.parseInt(_optionDxBegin) > Integer.parseInt(_optionDxEnd))
            validationErrors.add("The end date for the \"DX Years\" output option precedes the start date.");

        return validationErrors;
    }

    /**
     * Keys written here must match the keys read in initializeFromSerializedData; renaming one
     * makes older files fall back to the default for that value.
     */
    public Map<String, Object> createSerializedData() {
        Map<String, Object> map = new HashMap<>();

        map.put("password", getPassword());
        map.put("retained", getRetainedFields());
        map.put("calculated", getCalculatedFields());
        map.put("dx-begin", getOptionDxBegin());
        map.put("dx-end", getOptionDxEnd());
        map.put("record-type", getOptionRecordType());
        map.put("submission-type", getOptionSubmissionType());
        map.put("survival-year", getOptionSurvYear());

        return map;
    }

    /**
     * Only a missing key gets the default; a key present with a null value returns null, which the
     * setters then replace with their own defaults.
     */
    private Object getFromSerializedData(Map<String, Object> serializedData, String key, Object defaultValue) {
        return serializedData.getOrDefault(key, defaultValue);
    }

    /**
     * A value of the wrong type under a known key fails the cast with ClassCastException instead
     * of falling back to the default.
     */
    public void initializeFromSerializedData(Map<String, Object> data) {

        setPassword((String)getFromSerializedData(data, "password", DEFAULT_STRING_VALUE));
        setRetainedFields((Set<Integer>)getFromSerializedData(data, "retained", DEFAULT_LIST));
        setCalculatedFields((Set<Integer>)getFromSerializedData(data, "calculated", DEFAULT_LIST));
        setOptionDxBegin((String)getFromSerializedData(data, "dx-begin", DEFAULT_DX_BEGIN_YEAR));
        setOptionDxEnd((String)getFromSerializedData(data, "dx-end", DEFAULT_DX_END_YEAR));
        setOptionRecordType((String)getFromSerializedData(data, "record-type", DEFAULT_RECORD_TYPE));
        setOptionSubmissionType((String)getFromSerializedData(data, "submission-type", DEFAULT_SUBMISSION_TYPE));
        setOptionSurvYear((String)getFromSerializedData(data, "survival-year", DEFAULT_SURVIVAL_YEAR));
    }

    /**
     * The comparison ignores case, and a null argument returns false.
     */
    public static boolean isPasswordOverriden(String pw) {
        return PASSWORD_OVERRIDE.equalsIgnoreCase(pw);
    }

    /**
     * A null or empty password means the configuration is not protected.
     */
    public boolean isPasswordProtected() {
        return !UtilityFunctions.isNullOrEmpty(_password);
    }

    /**
     * Files that have only some keys still load, because each missing key falls back to its
     * default.
     */
    public static ConfigurationDto readConfiguration(File file) throws IOException {
        ConfigurationDto dto = new ConfigurationDto();

        // Deserialization is limited to java.util and java.lang classes, so a file naming any
        // other class is rejected before that class is loaded.
        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isConfigurationClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unsupported class in configuration file");
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy classes are always refused, whatever interfaces they implement.
                throw new InvalidClassException("Unsupported proxy class in configuration file");
            }
        }) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)ois.readObject();
            dto.initializeFromSerializedData(map);
        }
        catch (ClassNotFoundException e) {
            // A missing class is reported as an IOException, so callers handle one exception type
            // for any unreadable file.
            throw new IOException("Unable to find the required class.", e);
        }

        return dto;
    }

    /** Returns whether the given class name may appear in a configuration file (standard collections, strings and numbers). */
    private static boolean isConfigurationClass(String name) {
        // Only the package prefix is checked, so nested packages such as java.util.concurrent also
        // pass.
        return name != null && (name.startsWith("java.util.") || name.startsWith("java.lang."));
    }

    /** Export the given ConfigurationDto to the provided java.io.File. */
    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public static void writeConfiguration(ConfigurationDto dto, File file) throws IOException {
        // Output goes to a temporary file first and is then copied, so the target file is replaced
        // only after the whole object has been written.
        File temp = new File(GuiConstants.TEMP_DIRECTORY + File.separator + "temp_" + UtilityFunctions.getRandomString());

        try {
            try (FileOutputStream fos = new FileOutputStream(temp); ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(dto.createSerializedData());
                oos.flush();
            }

            // The boolean result of setLastModified is ignored, which is why the FindBugs warning is
            // suppressed.
            temp.setLastModified(new Date().getTime());
            Files.copy(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally {
            // The temporary file goes whether or not the save succeeded.
            UtilityFunctions.deleteQuietly(temp);
        }
    }
}

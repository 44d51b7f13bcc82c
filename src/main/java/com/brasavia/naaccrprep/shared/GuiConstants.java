/*
 * Holds the application-wide settings for the Swing GUI: NAACCR item-number groups, dictionary
 * resources, colors, fonts, icon file names, file extensions and file-chooser filters. When the
 * class is first initialized, the static block reads three user dictionaries from classpath
 * resources. It then combines them with the base dictionary to build a sorted list of date item
 * numbers. Static initializers run in source order, so every field the block reads must be
 * declared above it. A dictionary that cannot be read makes the class fail to initialize, and
 * every later use of it fails too.
 */
package com.brasavia.naaccrprep.shared;

import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Holds only static members; being final with a private constructor, it is never instantiated or
 * subclassed.
 */
public final class GuiConstants {

    private GuiConstants() {}

    public static final String APP_VERSION = "2021.10.18";

    /**
     * The same number, 89, is also the first entry of COUNTY_ITEM_NUMBERS below.
     */
    public static final int COUNTY_AT_DX_ANALYSIS_ITEM_NUMBER = 89;

    /**
     * List.of gives an immutable list, so callers get UnsupportedOperationException if they try to
     * add or remove entries; it also rejects null elements.
     */
    public static final List<Integer> NHIA_ITEM_NUMBERS = List.of(191);

    public static final List<Integer> COUNTY_ITEM_NUMBERS = List.of(89, 90, 94, 95, 96, 97, 1840);

    public static final List<Integer> CENSUS_TRACT_ITEM_NUMBERS = List.of(110, 125, 130, 135);

    /**
     * Blank final assigned only at the end of the static block; the compiler accepts this because
     * every catch there rethrows, so no path leaves it unassigned.
     */
    public static final List<Integer> DATE_ITEM_NUMBERS;

    /**
     * Date-typed items with these numbers are left out of DATE_ITEM_NUMBERS; it must be declared
     * above the static block, otherwise it would still be null when the block calls contains on
     * it.
     */
    public static final List<Integer> DATE_DAY_EXCEPTIONS_ITEM_NUMBERS = List.of(2085, 2090, 2110, 2111, 2112);

    public static final List<Integer> CANADA_ITEM_NUMBERS = List.of(100, 1755, 1756);

    /**
     * Overlaps the other groups: 94 to 97 are also county items, 110, 125, 130 and 135 are the
     * census tract items, and 191 is the NHIA item. Entries are not in numeric order (368 precedes
     * 364); List.of keeps that order and contains scans linearly.
     */
    public static final List<Integer> USA_ITEM_NUMBERS = List.of(94, 95, 96, 97, 110, 125, 130, 135, 120, 140, 145, 160, 161, 162, 163, 164, 190, 191, 192, 193, 270, 272, 280, 282, 330, 339,
            341, 345, 346, 351, 352, 353, 354, 361, 362, 363, 368, 364, 365, 367, 369, 3300, 3310, 3312, 9430, 9431, 9450, 9451, 9452, 9453, 9454, 9455, 9456, 9457, 9458, 9459, 9460,
            9461, 9462, 9463, 9464, 9465, 9466, 9467, 9468, 9469, 9470, 9471, 9472, 9473, 9474, 9475, 9476, 9477, 9478, 9479, 9990, 9991, 9992);

    /**
     * Selects the base dictionary below; the three resource file names also carry 210, so they
     * must stay in step with this value.
     */
    public static final String NAACCR_VERSION = "210";

    /**
     * Classpath-relative path, resolved through the thread context class loader in the static
     * block.
     */
    public static final String CFD_RESOURCE_URI = "text/naaccr-call-for-data-dictionary-210-dec2021.xml";

    public static final String NPCR_RESOURCE_URI = "text/npcr-submission-dictionary-210-dec2021.xml";

    public static final String VPR_RESOURCE_URI = "text/vpr-dictionary-2021.xml";

    /**
     * Not final and initialized by its declaration, which sits above the static block, so it is
     * already set when the date loop reads it; reassigning it later does not rebuild
     * DATE_ITEM_NUMBERS.
     */
    public static NaaccrDictionary BASE_DICTIONARY = NaaccrXmlDictionaryUtils.getBaseDictionaryByVersion(NAACCR_VERSION);

    /**
     * Assigned in the static block from CFD_RESOURCE_URI; like the other two user dictionaries it
     * is non-final and public.
     */
    public static NaaccrDictionary CFD_DICTIONARY;

    public static NaaccrDictionary NPCR_DICTIONARY;

    public static NaaccrDictionary VPR_DICTIONARY;

    static {
        // load the user dictionaries...
        try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource(CFD_RESOURCE_URI).openStream(), StandardCharsets.UTF_8)) {
            // try-with-resources closes the reader, and with it the underlying resource stream,
            // whether parsing succeeds or throws.
            CFD_DICTIONARY = NaaccrXmlDictionaryUtils.readDictionary(reader);
        }
        catch (IOException e) {
            // The stack trace goes to standard output before rethrowing. A static initializer
            // cannot throw checked exceptions, so the IOException is wrapped in a
            // RuntimeException, which reaches the first user of the class as
            // ExceptionInInitializerError.
            System.out.println(ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Unable to read user dictionary: " + CFD_RESOURCE_URI, e);
        }
        try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource(NPCR_RESOURCE_URI).openStream(), StandardCharsets.UTF_8)) {
            NPCR_DICTIONARY = NaaccrXmlDictionaryUtils.readDictionary(reader);
        }
        catch (IOException e) {
            System.out.println(ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Unable to read user dictionary: " + NPCR_RESOURCE_URI, e);
        }
        try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource(VPR_RESOURCE_URI).openStream(), StandardCharsets.UTF_8)) {
            VPR_DICTIONARY = NaaccrXmlDictionaryUtils.readDictionary(reader);
        }
        catch (IOException e) {
            System.out.println(ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Unable to read user dictionary: " + VPR_RESOURCE_URI, e);
        }

        // calculate the date item list...
        List<Integer> dateTemp = new ArrayList<>();
        // Walks the base, CFD, NPCR and VPR dictionaries in that order; nothing removes
        // duplicates, so an item typed "date" in two of them is added twice.
        for (NaaccrDictionary dictionary : List.of(BASE_DICTIONARY, CFD_DICTIONARY, NPCR_DICTIONARY, VPR_DICTIONARY))
            for (NaaccrDictionaryItem item : dictionary.getItems())
                if ("date".equals(item.getDataType()) && !DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                    dateTemp.add(item.getNaaccrNum());
        // Natural ascending order, then a read-only view, so callers cannot reorder or change the
        // shared list; for example, collected numbers 443, 390, 1200 become [390, 443, 1200].
        Collections.sort(dateTemp);
        DATE_ITEM_NUMBERS = Collections.unmodifiableList(dateTemp);
    }

    public static final String APP_TITLE = "NAACCR*Prep";

    public static final String APP_FILE = "naaccr-prep";

    public static final String APP_ERROR = "See the following message for details...\n\n";

    public static final String ERROR_TITLE = "Application Error";

    public static final String INVALID_FILE_MSG = "The file is invalid or incompatible with this version of the software.";

    /**
     * rightPad of an empty string to length 3 yields three spaces, so the result is seven
     * characters: three spaces, the bullet character, three spaces.
     */
    public static final String BULLET = StringUtils.rightPad("", 3) + "\u2022" + StringUtils.rightPad("", 3);

    /**
     * Taken from the java.io.tmpdir system property once, at class initialization; later changes
     * to the property are not seen.
     */
    public static final File TEMP_DIRECTORY = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Groups thousands with no decimals: 1234567 formats as "1,234,567" and 12.6 as "13".
     * DecimalFormat is not synchronized, so this shared instance needs coordination if several
     * threads format at once.
     */
    public static final DecimalFormat NUM_FORMAT = new DecimalFormat("#,###");

    /**
     * Always two decimals and at least one integer digit: 12.3456 gives "12.35" and 0.5 gives
     * "0.50".
     */
    public static final DecimalFormat PCT_00_FORMAT = new DecimalFormat("##0.00");

    public static final Color COLOR_BTN_BLUE = new Color(0, 120, 215);

    public static final Color COLOR_COMPONENT_BORDER = new Color(173, 175, 178);

    public static final Color COLOR_DISABLED = new Color(210, 212, 214);

    public static final Color COLOR_DISABLED_BACKGROUND = new Color(250, 252, 255);

    public static final Color COLOR_DISABLED_BORDER = new Color(173, 175, 179);

    public static final Color COLOR_DISABLED_LABEL = new Color(153, 155, 159);

    public static final Color COLOR_DISABLED_HEADER = new Color(165, 165, 197);

    public static final Color COLOR_DISABLED_TEXT = new Color(109, 111, 115);

    /**
     * The number in each gray's name is close to, but not always equal to, its channel values;
     * COLOR_GRAY_112, for example, is (111, 111, 112).
     */
    public static final Color COLOR_GRAY_070 = new Color(70, 70, 71);

    public static final Color COLOR_GRAY_112 = new Color(111, 111, 112);

    public static final Color COLOR_GRAY_176 = new Color(176, 177, 178);

    public static final Color COLOR_GRAY_192 = new Color(191, 192, 193);

    public static final Color COLOR_GRAY_210 = new Color(209, 210, 211);

    public static final Color COLOR_GRAY_220 = new Color(219, 220, 221);

    public static final Color COLOR_GRAY_225 = new Color(224, 225, 226);

    public static final Color COLOR_GRAY_230 = new Color(229, 230, 232);

    public static final Color COLOR_GRAY_240 = new Color(239, 240, 242);

    public static final Color COLOR_GRAY_244 = new Color(244, 245, 247);

    public static final Color COLOR_GRAY_250 = new Color(250, 251, 252);

    public static final Color COLOR_HIGHLIGHT = new Color(51, 153, 255);

    public static final Color COLOR_TITLE_INFO = new Color(0, 108, 193);

    public static final Color COLOR_TOOL_BORDER = new Color(164, 206, 249);

    public static final Color COLOR_TOOL_BACKGROUND = new Color(232, 239, 247);

    public static final Color COLOR_TABLE_CELL_BORDER = new Color(212, 214, 217);

    /**
     * AWT substitutes a default font when the named family is not installed, so the text still
     * renders, in a different face.
     */
    public static final Font FONT_PRIMARY = new Font("helvetica", Font.PLAIN, 12);

    /**
     * Wrapped as FontUIResource so it can be installed as a look-and-feel default, which the look
     * and feel may replace, unlike a font set directly on a component.
     */
    public static final FontUIResource FONT_PRIMARY_RESOURCE = new FontUIResource(FONT_PRIMARY);

    public static final Font FONT_PRIMARY_BOLD = new Font("helvetica", Font.BOLD, 12);

    /**
     * Built during class initialization, so any failure in UtilityFunctions.getFont here also
     * prevents this class from initializing.
     */
    public static final Font FONT_SEGOE_UI = UtilityFunctions.getFont("segoeui", Font.PLAIN, 12F);

    /**
     * The two help entries are plain titles, with no file extension, unlike the icon names below.
     */
    public static final String HELP_LOCK = "Locking a Configuration File";

    public static final String HELP_UNLOCK = "Unlocking a Configuration File";

    /**
     * Unlike the other icon names, this one includes a subfolder; APP_IMAGE loads it under the
     * "icons/" prefix.
     */
    public static final String ICON_APP = "app/app256.png";

    public static final String ICON_ADD_JOB = "add-job.png";

    public static final String ICON_ADD_JOB_DISABLED = "add-job-disabled.png";

    public static final String ICON_ADD_JOB_SMALL = "add-job-small.png";

    public static final String ICON_ADD_ZIP = "add-zip.png";

    public static final String ICON_ADD_ZIP_DISABLED = "add-zip-disabled.png";

    public static final String ICON_ADD_ZIP_SMALL = "add-zip-small.png";

    public static final String ICON_ARROW_LEFT = "arrow-left.png";

    public static final String ICON_ARROW_LEFT_DISABLED = "arrow-left-disabled.png";

    public static final String ICON_ARROW_RIGHT = "arrow-right.png";

    public static final String ICON_ARROW_RIGHT_DISABLED = "arrow-right-disabled.png";

    public static final String ICON_BIG_ARROW_LEFT = "big-arrow-left.png";

    public static final String ICON_BIG_ARROW_LEFT_DISABLED = "big-arrow-left-disabled.png";

    public static final String ICON_BIG_ARROW_RIGHT = "big-arrow-right.png";

    public static final String ICON_BIG_ARROW_RIGHT_DISABLED = "big-arrow-right-disabled.png";

    /**
     * Like most icons below, this one comes in a normal and a "-disabled" variant, kept as
     * separate names.
     */
    public static final String ICON_CFG = "cfg-small.png";

    public static final String ICON_CFG_DISABLED = "cfg-small-disabled.png";

    public static final String ICON_DECRYPT = "decrypt-small.png";

    public static final String ICON_DECRYPT_DISABLED = "decrypt-small-disabled.png";

    public static final String ICON_EDIT_JOB = "edit-job.png";

    public static final String ICON_EDIT_JOB_DISABLED = "edit-job-disabled.png";

    public static final String ICON_EDIT_JOB_SMALL = "edit-job-small.png";

    public static final String ICON_FIND = "find.png";

    public static final String ICON_FIND_DISABLED = "find-disabled.png";

    public static final String ICON_DICTIONARY = "dictionary.png";

    public static final String ICON_DICTIONARY_DISABLED = "dictionary-disabled.png";

    public static final String ICON_HELP_BOOK_CLOSED = "help-book-closed.png";

    public static final String ICON_HELP_BOOK_OPEN = "help-book-open.png";

    public static final String ICON_HELP_BOOK_PAGE = "help-book-page.png";

    public static final String ICON_INFO = "np-info.png";

    public static final String ICON_INFO_DISABLED = "np-info-disabled.png";

    public static final String ICON_LOCK = "lock.png";

    public static final String ICON_LOCK_DISABLED = "lock-disabled.png";

    public static final String ICON_NEW_CFG = "new-cfg.png";

    public static final String ICON_NEW_CFG_DISABLED = "new-cfg-disabled.png";

    public static final String ICON_OPEN_CFG = "open-cfg.png";

    public static final String ICON_OPEN_CFG_DISABLED = "open-cfg-disabled.png";

    public static final String ICON_REMOVE_JOB = "remove-job.png";

    public static final String ICON_REMOVE_JOB_DISABLED = "remove-job-disabled.png";

    public static final String ICON_REMOVE_ZIP = "remove-zip.png";

    public static final String ICON_REMOVE_ZIP_DISABLED = "remove-zip-disabled.png";

    public static final String ICON_SAVE = "save.png";

    public static final String ICON_SAVE_DISABLED = "save-disabled.png";

    public static final String ICON_SAVE_AS = "save-as.png";

    public static final String ICON_SAVE_AS_DISABLED = "save-as-disabled.png";

    public static final String ICON_START_SESSION = "start-execution.png";

    public static final String ICON_START_SESSION_DISABLED = "start-execution-disabled.png";

    public static final String ICON_SET_INPUT = "input.png";

    public static final String ICON_SET_INPUT_DISABLED = "input-disabled.png";

    public static final String ICON_SET_INPUT_SMALL = "input-small.png";

    public static final String ICON_SET_OUTPUT = "output.png";

    public static final String ICON_SET_OUTPUT_DISABLED = "output-disabled.png";

    public static final String ICON_SORT_GLYPH_ASC = "sort-glyph-asc.png";

    public static final String ICON_SORT_GLYPH_DESC = "sort-glyph-desc.png";

    public static final String ICON_SORT_GLYPH_ASC_DISABLED = "sort-glyph-asc-disabled.png";

    public static final String ICON_SORT_GLYPH_DESC_DISABLED = "sort-glyph-desc-disabled.png";

    public static final String ICON_STOP_SESSION = "stop-execution.png";

    public static final String ICON_STOP_SESSION_DISABLED = "stop-execution-disabled.png";

    public static final String ICON_UNLOCK = "unlock.png";

    public static final String ICON_UNLOCK_DISABLED = "unlock-disabled.png";

    public static final String ICON_X = "x.png";

    public static final String ICON_X_DISABLED = "x-disabled.png";

    public static final String ICON_ZIP = "zip.png";

    public static final String ICON_ZIP_DISABLED = "zip-disabled.png";

    /**
     * Stored without the leading dot; the filters below add "*." only in their descriptions.
     */
    public static final String EXT_CSV = "csv";

    public static final String EXT_GZ = "gz";

    public static final String EXT_PREP = "prep";

    public static final String EXT_RSA = "rsa";

    public static final String EXT_XML = "xml";

    public static final String EXT_ZIP = "zip";

    /**
     * FileNameExtensionFilter matches extensions case-insensitively and also accepts directories,
     * so users can still navigate folders in the chooser.
     */
    public static final FileNameExtensionFilter GZ_EXT_FILTER = new FileNameExtensionFilter("GZip Compressed File (*." + EXT_GZ + ")", EXT_GZ);

    public static final FileNameExtensionFilter PREP_EXT_FILTER = new FileNameExtensionFilter("NAACCR*Prep Configuration File (*." + EXT_PREP + ")", EXT_PREP);

    public static final FileNameExtensionFilter RSA_EXT_FILTER = new FileNameExtensionFilter("RSA Key (*." + EXT_RSA + ")", EXT_RSA);

    public static final FileNameExtensionFilter XML_EXT_FILTER = new FileNameExtensionFilter("NAACCR XML File (*." + EXT_XML + ")", EXT_XML);

    public static final FileNameExtensionFilter ZIP_EXT_FILTER = new FileNameExtensionFilter("Zip Compressed File (*." + EXT_ZIP + ")", EXT_ZIP);

    /**
     * Toolkit.getImage returns at once and loads the pixels asynchronously; a missing resource
     * yields a null URL here.
     */
    public static final Image APP_IMAGE = Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/" + ICON_APP));

    public enum MessageType {APPEND, BACKSPACE, OVERWRITE, PROGRESS}
}

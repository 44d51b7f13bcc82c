/*
 * Checks configuration rules with plain JUnit tests that call ConfigurationDto, FieldPane and
 * UtilityFunctions directly, without starting the program. The field-list test reaches private
 * fields of FieldPane by reflection. It sets the search text and reads the filtered rows back in a
 * single task on the event thread.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The rules the Configuration tab rests on: validation, the configuration file's class filter, the number-range filter
 * of the field lists and the ranges shown in the job tooltips.
 */
class ConfigurationRulesTest {

    @Test
    void validationNamesEveryProblem() {
        ConfigurationDto dto = new ConfigurationDto();
        // A new configuration selects no fields, so this is the only error; its default date
        // options raise nothing.
        assertThat(dto.getValidationErrors()).containsExactly("You haven't selected any fields to retain or calculate.");

        dto.setRetainedFields(Set.of(20, 2230, 4444));
        dto.setCalculatedFields(Set.of(191, 5555));
        dto.setOptionDxBegin("2015");
        dto.setOptionDxEnd("2010");
        // Four errors in a fixed order: the unknown retained 4444, the retained 2230 that lies
        // outside the default Incidence record type, the unknown calculated 5555, and the begin
        // year 2015 after the end year 2010. Item 20 is known and in scope, so it appears in no
        // message.
        List<String> errors = dto.getValidationErrors();
        assertThat(errors).hasSize(4);
        assertThat(errors.get(0)).startsWith("The retained field(s) listed below were not found.").contains("naaccrItemNumber [4444]");
        assertThat(errors.get(1)).contains("outside of the scope of the selected output record type (Incidence)", "Name--Last [2230]").doesNotContain("[20]");
        assertThat(errors.get(2)).startsWith("The calculated field(s) listed below were not found.").contains("[5555]");
        assertThat(errors.get(3)).isEqualTo("The end date for the \"DX Years\" output option precedes the start date.");

        // The Confidential record type brings 2230 into scope, and an end year of 2020 puts the
        // dates back in order, so nothing is left to report.
        dto.setOptionRecordType("Confidential");
        dto.setRetainedFields(Set.of(2230));
        dto.setCalculatedFields(Set.of());
        dto.setOptionDxEnd("2020");
        assertThat(dto.getValidationErrors()).isEmpty();
    }

    @Test
    void aFileHoldingAClassOutsideJavaUtilAndJavaLangIsRefused(@TempDir Path dir) throws Exception {
        // A map holding a java.io.File is written with plain Java serialization; reading it must
        // fail with InvalidClassException naming that class.
        File file = dir.resolve("evil.prep").toFile();
        Map<String, Object> map = new HashMap<>();
        map.put("password", new File("x"));
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(map);
        }
        assertThatThrownBy(() -> ConfigurationDto.readConfiguration(file)).isInstanceOf(InvalidClassException.class).hasMessageContaining("java.io.File");

        ConfigurationDto dto = new ConfigurationDto();
        dto.setRetainedFields(Set.of(20));
        File good = dir.resolve("good.prep").toFile();
        ConfigurationDto.writeConfiguration(dto, good);
        // The same reader accepts a file from writeConfiguration, and the DTO read back equals the
        // one written.
        assertThat(ConfigurationDto.readConfiguration(good)).isEqualTo(dto);
        assertThat(Files.size(good.toPath())).isPositive();
    }

    @Test
    void numberRangesFilterTheFieldListInEitherOrder() throws Exception {
        // With no fields selected, the left NAACCR list shows every item; 5-120 keeps each listed
        // number from 10 up to 110.
        FieldPane pane = new FieldPane(FieldPane.ID.NAACCR_LEFT, Set.of(), e -> {});
        assertThat(filterByNumber(pane, "5-120")).containsExactlyInAnyOrder(10, 20, 30, 40, 45, 50, 80, 89, 90, 94, 95, 96, 97, 100, 110);
        // A reversed range is read low to high and includes both ends, so 80-50 keeps 50 and 80.
        assertThat(filterByNumber(pane, "80-50")).containsExactlyInAnyOrder(50, 80);
        // The incomplete range 10- adds no rows, so only the single number 1750 matches.
        assertThat(filterByNumber(pane, "1750, 10-")).containsExactly(1750);
    }

    private static List<Integer> filterByNumber(FieldPane pane, String text) throws Exception {
        Field field = FieldPane.class.getDeclaredField("_searchByNumberFld");
        field.setAccessible(true);
        SearchField search = (SearchField)field.get(pane);
        Field tableField = FieldPane.class.getDeclaredField("_table");
        tableField.setAccessible(true);
        JTable table = (JTable)tableField.get(pane);
        List<Integer> numbers = new ArrayList<>();
        // Setting the text and reading the rows in one invokeAndWait task keeps both on the event
        // thread, and the assertions expect the filter to have run by the time the rows are read.
        SwingUtilities.invokeAndWait(() -> {
            search.setText(text);
            for (int row = 0; row < table.getRowCount(); row++)
                numbers.add((Integer)table.getValueAt(row, 1));
        });
        return numbers;
    }

    @Test
    void rangesBreakBeforeTheirBreakpoints() {
        // The numbers are sorted and consecutive runs are joined, so 1,2,3 become #1-3 and 7,8
        // become #7-8; each entry that starts at a breakpoint gets a <br> prefix.
        assertThat(UtilityFunctions.generateRanges(List.of(5, 1, 2, 3, 7, 8), List.of(5, 7))).containsExactly("#1-3", "<br>#5", "<br>#7-8");
        // A null breakpoint list adds no breaks, and 140 and 145 are not consecutive, so they stay
        // apart.
        assertThat(UtilityFunctions.generateRanges(List.of(140, 145, 9990, 9991), null)).containsExactly("#140", "#145", "#9990-9991");
    }
}

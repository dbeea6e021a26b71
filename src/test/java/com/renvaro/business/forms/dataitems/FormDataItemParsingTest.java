/*
 * Checks how data items turn text into typed values. TaskDataItem.create picks a subclass from the
 * JSON "type", and setValueString parses form text into the item's value or throws on text it
 * cannot parse. Each test builds its own item, so no state is shared.
 */
package com.renvaro.business.forms.dataitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.exceptions.FormatException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import org.robolectric.RobolectricTestRunner;

/**
 * Form data item parsing rules: typed values from form text and JSON, and bad text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class)
public class FormDataItemParsingTest {

    @Test
    public void dateTimeItemFromJsonKeepsItsValue() throws Exception {
        JSONObject json = new JSONObject()
                .put("name", "Visit").put("type", "dateTime").put("value", "2024/03/05 14:05:09");

        TaskDataItem item = TaskDataItem.create(json);

        assertTrue(item instanceof DateTimeDataItem);
        // Hour 14 shows the time was read on a 24-hour clock, and the saved value equal to the
        // input shows the date-time layout survives the round trip.
        assertEquals(14, ((DateTimeDataItem) item).getValue().getHourOfDay());
        assertEquals("2024/03/05 14:05:09", item.saveToJson().getString("value"));
    }

    @Test
    public void dateTimeTakesDateOnlyText() {
        DateTimeDataItem item = new DateTimeDataItem("Visit");
        item.setValueString("2024/03/05");

        // Date-only text is accepted with midnight filled in, so getValueString still gives the
        // full date and time layout.
        assertEquals("2024/03/05 00:00:00", item.getValueString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void dateTimeRejectsOtherFormats() {
        // Day-first text with dashes and no seconds is not an accepted layout, and it surfaces as
        // IllegalArgumentException rather than FormatException.
        new DateTimeDataItem("Visit").setValueString("05-03-2024 14:05");
    }

    @Test
    public void emptyTextClearsTheValue() {
        IntegerDataItem item = new IntegerDataItem("Rooms");
        item.setValueString("3");
        item.setValueString("");

        // Empty text clears the value to null instead of failing to parse, and it reads back as ""
        // rather than "null".
        assertNull(item.getValue());
        assertEquals("", item.getValueString());
    }

    @Test
    public void decimalAcceptsExponents() {
        DecimalDataItem item = new DecimalDataItem("Area");
        item.setValueString("1.5e3");

        // "1.5e3" parses to exactly 1500.0, so the tolerance can be zero.
        assertEquals(1500.0, item.getValue(), 0.0);
    }

    @Test
    public void integerWithBadTextNamesTheItem() {
        IntegerDataItem item = new IntegerDataItem("Rooms");
        item.setValueString("4");
        try {
            item.setValueString("12x");
            fail("bad integer text was accepted");
        } catch (FormatException e) {
            // The message is also the assertion text, so a failure shows what the exception said.
            assertTrue(e.getMessage(), e.getMessage().contains("Rooms"));
        }
        // The rejected "12x" leaves the earlier value 4 in place, so a bad entry does not wipe
        // what was there.
        assertEquals(Integer.valueOf(4), item.getValue());
    }

    @Test
    public void decimalWithBadTextNamesTheItem() {
        try {
            new DecimalDataItem("Area").setValueString("ten");
            fail("bad decimal text was accepted");
        } catch (FormatException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Area"));
        }
    }
}

/*
 * Keeps schedule entries in document order and answers lookups over their level paths. loadFromXml
 * reads the set's name and one entry per Schedule child, giving each entry this set as parent.
 * findMatchForLevels builds a probe entry from level texts and returns the first stored entry
 * whose leading levels equal the probe's. getChildren returns one entry per distinct value at a
 * level under a given parent path, so callers can step down the levels one at a time.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorstepScheduleItemSet extends ArrayList<DoorstepScheduleItem> {

    private static final long serialVersionUID = 542983153620559810L;

    public static final String XmlElementName = "Schedules";

    private String _name;

    /**
     * True as soon as any member has the same value as item at the given 1-based level;
     * getChildren uses it to keep only the first entry for each value, and an empty set returns
     * false.
     */
    private boolean containsItemWithValueAtThisLevel(
            DoorstepScheduleItem item,
            int level)
    {
        for (DoorstepScheduleItem testItem : this) {

            String value = null;
            String testValue = null;

            switch (level) {
                case 1:
                    value = item.getLevel1();
                    testValue = testItem.getLevel1();
                    break;

                case 2:
                    value = item.getLevel2();
                    testValue = testItem.getLevel2();
                    break;

                case 3:
                    value = item.getLevel3();
                    testValue = testItem.getLevel3();
                    break;

                case 4:
                    value = item.getLevel4();
                    testValue = testItem.getLevel4();
                    break;

                case 5:
                    value = item.getLevel5();
                    testValue = testItem.getLevel5();
                    break;
            }

            if (value.equals(testValue))
                return true;
        }

        return false;
    }

    /**
     * Returns the first entry in list order whose levels 1 up to the probe's deepest level equal
     * the probe's; deeper entries still match, so probe "Kitchen", "Tap" matches "Kitchen", "Tap",
     * "Leak". A probe with no filled level matches the first entry, and no match gives null.
     */
    private DoorstepScheduleItem findCompleteMatchForItem(DoorstepScheduleItem matchItem) {
        int matchItemLevel = matchItem.getDeepestLevel();
        for (DoorstepScheduleItem testItem : this) {

            // An entry with fewer filled levels than the probe cannot hold every probe value, so
            // it is skipped before any comparison.
            if (matchItemLevel > testItem.getDeepestLevel())
                continue;

            boolean match = true;
            for (int level = 1; level <= matchItemLevel; level++) {

                String value = null;
                String testValue = null;

                switch (level) {
                    case 1:
                        value = matchItem.getLevel1();
                        testValue = testItem.getLevel1();
                        break;

                    case 2:
                        value = matchItem.getLevel2();
                        testValue = testItem.getLevel2();
                        break;

                    case 3:
                        value = matchItem.getLevel3();
                        testValue = testItem.getLevel3();
                        break;

                    case 4:
                        value = matchItem.getLevel4();
                        testValue = testItem.getLevel4();
                        break;

                    case 5:
                        value = matchItem.getLevel5();
                        testValue = testItem.getLevel5();
                        break;
                }

                if (!value.equals(testValue)) {
                    match = false;
                    break;
                }
            }
            if (match)
                return testItem;
        }

        return null;
    }

    /**
     * Builds a probe owned by this set from up to five level texts, ignoring extra arguments; a
     * null or empty text leaves that level null, and since getDeepestLevel stops at the first
     * blank, ("Kitchen", "", "Tap") matches on "Kitchen" alone.
     */
    public DoorstepScheduleItem findMatchForLevels(
            String ... levels)
    {
        DoorstepScheduleItem item = new DoorstepScheduleItem(this);

        if (levels.length > 0) {
            String levelValue = levels[0];
            if (levelValue != null) {
                if (!StringUtility.isNullOrEmpty(levelValue))
                    item.setLevel1(levelValue);
                else
                    item.setLevel1(null);
            }
        }
        if (levels.length > 1) {
            String levelValue = levels[1];
            if (levelValue != null) {
                if (!StringUtility.isNullOrEmpty(levelValue))
                    item.setLevel2(levelValue);
                else
                    item.setLevel2(null);
            }
        }
        if (levels.length > 2) {
            String levelValue = levels[2];
            if (levelValue != null) {
                if (!StringUtility.isNullOrEmpty(levelValue))
                    item.setLevel3(levelValue);
                else
                    item.setLevel3(null);
            }
        }
        if (levels.length > 3) {
            String levelValue = levels[3];
            if (levelValue != null) {
                if (!StringUtility.isNullOrEmpty(levelValue))
                    item.setLevel4(levelValue);
                else
                    item.setLevel4(null);
            }
        }
        if (levels.length > 4) {
            String levelValue = levels[4];
            if (levelValue != null) {
                if (!StringUtility.isNullOrEmpty(levelValue))
                    item.setLevel5(levelValue);
                else
                    item.setLevel5(null);
            }
        }

        return findCompleteMatchForItem(item);
    }

    /**
     * Lists, for a 1-based level, the entries that share the parent's values at every lower level
     * and have at least that many levels filled, keeping one per distinct value at that level; the
     * result is a new unnamed set holding the same entry objects, whose parent stays this set.
     */
    public DoorstepScheduleItemSet getChildren(
            DoorstepScheduleItem parent,
            int level)
    {
        DoorstepScheduleItemSet children = new DoorstepScheduleItemSet();

        // A parent with fewer filled levels than level gives null rather than an empty set; for
        // level 1 no parent values are compared, so parent may be null and the result holds one
        // entry per distinct level1.
        if (parent != null && parent.getDeepestLevel() < level)
            return null;

        for (DoorstepScheduleItem testItem : this) {
            boolean matchedParents = true;
            // For each l the parent's level l-1 is compared, so level 3 checks level1 and level2.
            for (int l = 2; l <= level; l++) {
                String parentLevelValue;
                String testLevelValue;

                switch (l) {
                    case 2:
                        parentLevelValue = parent.getLevel1();
                        testLevelValue = testItem.getLevel1();
                        break;
                    case 3:
                        parentLevelValue = parent.getLevel2();
                        testLevelValue = testItem.getLevel2();
                        break;
                    case 4:
                        parentLevelValue = parent.getLevel3();
                        testLevelValue = testItem.getLevel3();
                        break;
                    // Handles l of 5, and any higher l, by comparing level4.
                    default:
                        parentLevelValue = parent.getLevel4();
                        testLevelValue = testItem.getLevel4();
                        break;
                }

                if (!parentLevelValue.equals(testLevelValue)) {
                    matchedParents = false;
                    break;
                }
            }
            // At level 2 with parent "Kitchen > Tap > Leak", entries "Kitchen > Tap > Leak",
            // "Kitchen > Tap > Drip" and "Kitchen > Sink" yield the first and third, since the
            // second repeats "Tap" and the first one seen is kept.
            if (matchedParents
                    && testItem.getDeepestLevel() >= level
                    && !children.containsItemWithValueAtThisLevel(testItem, level))
                children.add(testItem);
        }

        return children;
    }

    public String getName() {
        return _name;
    }

    /**
     * Needs the parser on a Schedules start tag; stores the name attribute, null when absent, and
     * appends entries without clearing those already held.
     */
    public void loadFromXml(XmlPullParser pullParser)
            throws IOException, XmlPullParserException
    {
        int eventType;

        pullParser.require(XmlPullParser.START_TAG, DoorstepSchedules.getXmlNamespace(), XmlElementName);
        _name = pullParser.getAttributeValue(null, "name");

        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (DoorstepSchedules.checkNamespace(pullParser.getNamespace())
                        && DoorstepScheduleItem.XmlElementName.equals(pullParser.getName()))
                {
                    DoorstepScheduleItem item = new DoorstepScheduleItem(this);
                    // The entry reads through its own closing Schedule tag, so the next call here
                    // moves past it and scanning resumes after that entry.
                    item.loadFromXml(pullParser);
                    add(item);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // Only the closing Schedules tag ends the read; other end tags are passed over.
                if (DoorstepSchedules.checkNamespace(pullParser.getNamespace())
                        && XmlElementName.equals(pullParser.getName()))
                    break;
            }
        }
    }

    /**
     * Returns the name attribute, null when the XML gave none.
     */
    @Override
    public String toString() {
        return _name;
    }
}

/*
 * Holds one schedule entry read from XML: up to five hierarchy levels, each with an optional image
 * name, plus text fields and three raise flags. loadFromXml fills the fields from a parser already
 * on a Schedule start tag and returns at the matching end tag, so the owning set can read several
 * entries from one stream. getDeepestLevel counts how many leading levels are filled.
 * getFullDisplayName and the owning set's matching and child-listing code all rely on that count,
 * so a blank level hides every level after it.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorstepScheduleItem {
    /**
     * Tag name that loadFromXml requires on entry and stops at on exit; the owning set also uses
     * it to find each entry among its children.
     */
    public static final String XmlElementName = "Schedule";
    /**
     * Equals the number of level fields and the highest index that getDisplayName,
     * getDisplayImageName and getDeepestLevel handle.
     */
    public static final int MAX_LEVEL = 5;

    private static final String ELEMENT_NAME_CONTRACT = "Contract";
    private static final String ELEMENT_NAME_DESCRIPTION = "Description";
    private static final String ELEMENT_NAME_ID = "ID";
    private static final String ELEMENT_NAME_LEVEL_1 = "Level1";
    private static final String ELEMENT_NAME_LEVEL_1_IMAGE = "Level1ImageFile";
    private static final String ELEMENT_NAME_LEVEL_2 = "Level2";
    private static final String ELEMENT_NAME_LEVEL_2_IMAGE = "Level2ImageFile";
    private static final String ELEMENT_NAME_LEVEL_3 = "Level3";
    private static final String ELEMENT_NAME_LEVEL_3_IMAGE = "Level3ImageFile";
    private static final String ELEMENT_NAME_LEVEL_4 = "Level4";
    private static final String ELEMENT_NAME_LEVEL_4_IMAGE = "Level4ImageFile";
    private static final String ELEMENT_NAME_LEVEL_5 = "Level5";
    private static final String ELEMENT_NAME_LEVEL_5_IMAGE = "Level5ImageFile";
    private static final String ELEMENT_NAME_LOCATION_DATALIST = "LocationDataList";
    private static final String ELEMENT_NAME_LOCATION_REQUIRED = "LocationRequired";
    private static final String ELEMENT_NAME_PRIORITY = "Priority";
    private static final String ELEMENT_NAME_RAISE_ENQUIRY = "RaiseEnquiry";
    private static final String ELEMENT_NAME_RAISE_INSPECTION = "RaiseInspection";
    private static final String ELEMENT_NAME_RAISE_REPAIR = "RaiseRepair";
    private static final String ELEMENT_NAME_SMV = "SMV";
    private static final String ELEMENT_NAME_SOR = "SOR";
    private static final String ELEMENT_NAME_TRADE = "Trade";

    private String contract;
    private String description;
    private String id;
    /**
     * Levels 1 to 5 form a path from broadest to narrowest; a level counts only if it and every
     * level before it are non-empty.
     */
    private String level1;
    private String level1Image;
    private String level2;
    private String level2Image;
    private String level3;
    private String level3Image;
    private String level4;
    private String level4Image;
    private String level5;
    private String level5Image;
    private String locationDataList;
    /**
     * Each boolean field is true only when its element text is "true", in any case, because
     * Boolean.valueOf turns any other text into false; an element that never appears leaves the
     * field false.
     */
    private boolean locationRequired;
    private String priority;
    private boolean raiseEnquiry;
    private boolean raiseInspection;
    private boolean raiseRepair;
    private String smv;
    private String sor;
    private String trade;

    /**
     * Set this entry belongs to, fixed at construction; probe entries built for matching also
     * point at the set that built them.
     */
    private DoorstepScheduleItemSet parent;

    /**
     * Only the parent is set; every string field starts null and every flag false until setters or
     * loadFromXml fill them.
     */
    public DoorstepScheduleItem(
            DoorstepScheduleItemSet parent)
    {
        this.parent = parent;
    }

    public String getContract() {
        return contract;
    }

    /**
     * Walks the levels in order and returns the count before the first null or empty one, so
     * level1 "Kitchen", level2 "" and level3 "Tap" give 1, not 3; 0 means level1 is blank and 5
     * means all are filled.
     */
    public int getDeepestLevel() {
        if ( StringUtility.isNullOrEmpty(level1))
            return 0;
        else if ( StringUtility.isNullOrEmpty(level2))
            return 1;
        else if  ( StringUtility.isNullOrEmpty(level3))
            return 2;
        else if  ( StringUtility.isNullOrEmpty(level4))
            return 3;
        else if  ( StringUtility.isNullOrEmpty(level5))
            return 4;
        else
            return 5;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Maps a 1-based level index to its image name; any index outside 1 to 5 returns null, as does
     * an unset image.
     */
    public String getDisplayImageName(int index) {
        switch (index) {
            case 1:
                return level1Image;

            case 2:
                return level2Image;

            case 3:
                return level3Image;

            case 4:
                return level4Image;

            case 5:
                return level5Image;

            default:
                return null;
        }
    }

    /**
     * Same 1-based mapping as getDisplayImageName, but for the level text; it does not consult
     * getDeepestLevel, so an index past a blank level still returns whatever that level holds.
     */
    public String getDisplayName(int index) {
        switch (index) {
            case 1:
                return level1;

            case 2:
                return level2;

            case 3:
                return level3;

            case 4:
                return level4;

            case 5:
                return level5;

            default:
                return null;
        }
    }

    /**
     * Joins levels 1 up to index with " > ", after capping index at the deepest filled level.
     */
    public String getFullDisplayName(int index) {
        // The cap keeps levels after a blank from showing: with levels "Kitchen", "Tap", "" and
        // index 3, index becomes 2 and the result is "Kitchen > Tap"; an index of 1 or less gives
        // level1 alone.
        index = Math.min(index, getDeepestLevel());

        StringBuilder sb = new StringBuilder();
        sb.append(level1);
        if (index > 1) {
            sb.append(" > ");
            sb.append(level2);
        }
        if (index > 2) {
            sb.append(" > ");
            sb.append(level3);
        }
        if (index > 3) {
            sb.append(" > ");
            sb.append(level4);
        }
        if (index > 4) {
            sb.append(" > ");
            sb.append(level5);
        }

        return sb.toString();
    }

    public String getId() {
        return id;
    }

    public String getLevel1() {
        return level1;
    }

    public String getLevel1Image() {
        return level1Image;
    }

    public String getLevel2() {
        return level2;
    }

    public String getLevel2Image() {
        return level2Image;
    }

    public String getLevel3() {
        return level3;
    }

    public String getLevel3Image() {
        return level3Image;
    }

    public String getLevel4() {
        return level4;
    }

    public String getLevel4Image() {
        return level4Image;
    }

    public String getLevel5() {
        return level5;
    }

    public String getLevel5Image() {
        return level5Image;
    }

    public String getLocationDataList() {
        return locationDataList;
    }

    public DoorstepScheduleItemSet getParent() {
        return this.parent;
    }

    public String getPriority() {
        return priority;
    }

    public String getSmv() {
        return smv;
    }

    public String getSor() {
        return sor;
    }

    public String getTrade() {
        return trade;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public boolean isRaiseEnquiry() {
        return raiseEnquiry;
    }

    public boolean isRaiseInspection() {
        return raiseInspection;
    }

    public boolean isRaiseRepair() {
        return raiseRepair;
    }

    /**
     * Reads child elements until this Schedule's end tag, keeping the last value when a name
     * repeats; start tags with other names are passed over, and fields whose element is absent
     * keep their prior values.
     */
    public void loadFromXml(XmlPullParser pullParser)
            throws IOException, XmlPullParserException {
        int eventType;

        // Throws XmlPullParserException unless the parser sits on a Schedule start tag;
        // getXmlNamespace returns null while namespaces are not required, and a null namespace is
        // not checked.
        pullParser.require(
                XmlPullParser.START_TAG,
                DoorstepSchedules.getXmlNamespace(),
                XmlElementName);

        // If the document ends before the closing Schedule tag, the loop stops at END_DOCUMENT
        // with whatever fields were read.
        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // nextText reads a text-only element and leaves the parser on its end tag, so the
                // loop's next call moves past that tag and it never reaches the END_TAG check; an
                // element holding child elements makes nextText throw.
                if (ELEMENT_NAME_CONTRACT.equals(pullParser.getName()))
                    contract = pullParser.nextText();
                else if (ELEMENT_NAME_DESCRIPTION.equals(pullParser.getName()))
                    description = pullParser.nextText();
                else if (ELEMENT_NAME_ID.equals(pullParser.getName()))
                    id = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_1.equals(pullParser.getName()))
                    level1 = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_2.equals(pullParser.getName()))
                    level2 = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_3.equals(pullParser.getName()))
                    level3 = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_4.equals(pullParser.getName()))
                    level4 = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_5.equals(pullParser.getName()))
                    level5 = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_1_IMAGE.equals(pullParser.getName()))
                    level1Image = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_2_IMAGE.equals(pullParser.getName()))
                    level2Image = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_3_IMAGE.equals(pullParser.getName()))
                    level3Image = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_4_IMAGE.equals(pullParser.getName()))
                    level4Image = pullParser.nextText();
                else if (ELEMENT_NAME_LEVEL_5_IMAGE.equals(pullParser.getName()))
                    level5Image = pullParser.nextText();
                else if (ELEMENT_NAME_LOCATION_DATALIST.equals(pullParser.getName()))
                    locationDataList = pullParser.nextText();
                else if (ELEMENT_NAME_LOCATION_REQUIRED.equals(pullParser.getName()))
                    locationRequired = Boolean.valueOf(pullParser.nextText());
                else if (ELEMENT_NAME_PRIORITY.equals(pullParser.getName()))
                    priority = pullParser.nextText();
                else if (ELEMENT_NAME_RAISE_ENQUIRY.equals(pullParser.getName()))
                    raiseEnquiry = Boolean.valueOf(pullParser.nextText());
                else if (ELEMENT_NAME_RAISE_INSPECTION.equals(pullParser.getName()))
                    raiseInspection = Boolean.valueOf(pullParser.nextText());
                else if (ELEMENT_NAME_RAISE_REPAIR.equals(pullParser.getName()))
                    raiseRepair = Boolean.valueOf(pullParser.nextText());
                else if (ELEMENT_NAME_SOR.equals(pullParser.getName()))
                    sor = pullParser.nextText();
                else if (ELEMENT_NAME_SMV.equals(pullParser.getName()))
                    smv = pullParser.nextText();
                else if (ELEMENT_NAME_TRADE.equals(pullParser.getName()))
                    trade = pullParser.nextText();
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // Only the Schedule end tag ends the read; checkNamespace accepts any namespace
                // while namespaces are not required.
                if (DoorstepSchedules.checkNamespace(pullParser.getNamespace())
                        && XmlElementName.equals(pullParser.getName()))
                    break;
            }
        }
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public void setLevel1Image(String level1Image) {
        this.level1Image = level1Image;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public void setLevel2Image(String level2Image) {
        this.level2Image = level2Image;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }

    public void setLevel3Image(String level3Image) {
        this.level3Image = level3Image;
    }

    public void setLevel4(String level4) {
        this.level4 = level4;
    }

    public void setLevel4Image(String level4Image) {
        this.level4Image = level4Image;
    }

    public void setLevel5(String level5) {
        this.level5 = level5;
    }

    public void setLevel5Image(String level5Image) {
        this.level5Image = level5Image;
    }

    public void setLocationDataList(String locationDataList) {
        this.locationDataList = locationDataList;
    }

    public void setLocationRequired(boolean locationRequired) {
        this.locationRequired = locationRequired;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRaiseEnquiry(boolean raiseEnquiry) {
        this.raiseEnquiry = raiseEnquiry;
    }

    public void setRaiseInspection(boolean raiseInspection) {
        this.raiseInspection = raiseInspection;
    }

    public void setRaiseRepair(boolean raiseRepair) {
        this.raiseRepair = raiseRepair;
    }

    public void setSmv(String smv) {
        this.smv = smv;
    }

    public void setSor(String sor) {
        this.sor = sor;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    /**
     * Labels the entry by id alone, so an entry without an ID element shows "null" after the
     * label.
     */
    @Override
    public String toString() {
        return "Doorstep Schedule ID "+id;
    }
}

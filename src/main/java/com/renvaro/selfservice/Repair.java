/*
 * Builds a serializable snapshot of one repair from a TaskDataItemContainer so it can be carried
 * to the detail screen as an intent extra. The constructor reads ten named items by their display
 * value and substitutes an empty string for any that are missing. It then turns each item group
 * under "Steps" into an inner Step, in group order. After construction the fields change only
 * through the setters, and getSteps hands out the list itself rather than a copy.
 */
package com.renvaro.selfservice;

import com.renvaro.business.forms.dataitems.TaskDataItemContainer;
import com.renvaro.business.forms.dataitems.TaskGroupDataItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a String or the ArrayList of Steps, and Step is itself Serializable, so the whole
 * object graph can be written with standard Java serialization.
 */
public class Repair implements Serializable {
    private String id;
    private String cardPrefix;
    private String cardTitle;
    private String cardSubtitle;
    private String title;
    private String description;
    private String currentStatus;
    private String chaseFormName;
    private String amendFormName;
    private String cancelFormName;

    public Repair(TaskDataItemContainer taskDataItemContainer) {
        // Each lookup calls findItem twice when the item exists; an absent item leaves the field
        // as "" rather than null.
        id = (taskDataItemContainer.findItem("RepairId") != null ? taskDataItemContainer.findItem("RepairId").getDisplayValue() : "");
        cardPrefix = (taskDataItemContainer.findItem("RepairCardPrefix") != null ? taskDataItemContainer.findItem("RepairCardPrefix").getDisplayValue() : "");
        cardTitle = (taskDataItemContainer.findItem("RepairCardTitle") != null ? taskDataItemContainer.findItem("RepairCardTitle").getDisplayValue() : "");
        cardSubtitle = (taskDataItemContainer.findItem("RepairCardSubtitle") != null ? taskDataItemContainer.findItem("RepairCardSubtitle").getDisplayValue() : "");
        title = (taskDataItemContainer.findItem("RepairTitle") != null ? taskDataItemContainer.findItem("RepairTitle").getDisplayValue() : "");
        description = (taskDataItemContainer.findItem("RepairDescription") != null ? taskDataItemContainer.findItem("RepairDescription").getDisplayValue() : "");
        // Compared case-insensitively against each Step's status to decide which step is current;
        // it is "" when the container has no CurrentStatus item.
        currentStatus = (taskDataItemContainer.findItem("CurrentStatus") != null ? taskDataItemContainer.findItem("CurrentStatus").getDisplayValue() : "");
        // Names of the forms offered for chasing, amending and cancelling; an empty name only
        // produces a button if some form's name also compares equal to "".
        chaseFormName = (taskDataItemContainer.findItem("ChaseFormName") != null ? taskDataItemContainer.findItem("ChaseFormName").getDisplayValue() : "");
        amendFormName = (taskDataItemContainer.findItem("AmendFormName") != null ? taskDataItemContainer.findItem("AmendFormName").getDisplayValue() : "");
        cancelFormName = (taskDataItemContainer.findItem("CancelFormName") != null ? taskDataItemContainer.findItem("CancelFormName").getDisplayValue() : "");

        // findGroup gives null when there is no "Steps" group, and steps then stays empty;
        // otherwise one Step is made per item group, in the order getItemGroups yields them.
        TaskGroupDataItem taskGroupDataItem = taskDataItemContainer.findGroup("Steps");
        if(taskGroupDataItem != null) {
            for (TaskDataItemContainer stepDataItemContainer : taskGroupDataItem.getItemGroups()) {
                // steps is set by its field initialiser, which Java runs before the constructor
                // body even though the declaration sits further down, so the list already exists
                // here.
                steps.add(new Step(stepDataItemContainer));
            }
        }
    }

    /**
     * Non-static inner class, so each Step holds a hidden reference to the Repair that built it;
     * serialising a Step also writes that Repair, and a Step can only be created through a Repair
     * instance.
     */
    public class Step implements Serializable {
        private String status;
        private String title;
        private String subtitle;

        public Step(TaskDataItemContainer taskDataItemContainer) {
            // Each lookup falls back to an empty string when a step lacks "StepStatus", "StepTitle"
            // or "StepSubtitle".
            status = (taskDataItemContainer.findItem("StepStatus") != null ? taskDataItemContainer.findItem("StepStatus").getDisplayValue() : "");
            title = (taskDataItemContainer.findItem("StepTitle") != null ? taskDataItemContainer.findItem("StepTitle").getDisplayValue() : "");
            subtitle = (taskDataItemContainer.findItem("StepSubtitle") != null ? taskDataItemContainer.findItem("StepSubtitle").getDisplayValue() : "");
        }

        public String getStatus() {
            return status;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Filled only by the constructor; its insertion order is the order in which the detail screen
     * lists the steps.
     */
    private ArrayList<Step> steps = new ArrayList<Step>();

    public String getAmendFormName()
    {
        return amendFormName;
    }

    public String getCancelFormName()
    {
        return cancelFormName;
    }

    public String getCardPrefix()
    {
        return cardPrefix;
    }

    public String getCardSubtitle()
    {
        return cardSubtitle;
    }

    public String getCardTitle()
    {
        return cardTitle;
    }

    public String getChaseFormName()
    {
        return chaseFormName;
    }

    public String getCurrentStatus()
    {
        return currentStatus;
    }

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Returns the internal list itself, so any change a caller makes alters this Repair's steps.
     */
    public ArrayList<Step> getSteps()
    {
        return steps;
    }

    public String getTitle()
    {
        return title;
    }

    public void setAmendFormName(String amendFormName)
    {
        this.amendFormName = amendFormName;
    }

    public void setCancelFormName(String cancelFormName)
    {
        this.cancelFormName = cancelFormName;
    }

    public void setCardPrefix(String cardPrefix)
    {
        this.cardPrefix = cardPrefix;
    }

    public void setCardSubtitle(String cardSubtitle)
    {
        this.cardSubtitle = cardSubtitle;
    }

    public void setCardTitle(String cardTitle)
    {
        this.cardTitle = cardTitle;
    }

    public void setChaseFormName(String chaseFormName)
    {
        this.chaseFormName = chaseFormName;
    }

    public void setCurrentStatus(String currentStatus)
    {
        this.currentStatus = currentStatus;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}

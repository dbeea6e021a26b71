/*
 * Builds, once per process, the menu of forms a user can open and serves it from memory.
 * refreshForms collects the accessible forms outside the "Invisible" category and, when a
 * MenuLayout.xml resource exists, arranges them in that file's order and categories through the
 * recursive buildList; otherwise it groups them by category and sorts them by name. Both the root
 * list and each category's list hold FormDetails for forms, category-name Strings for sub-menus
 * and null for spacers, and the static helpers read them through getInstance.
 */
package com.renvaro.selfservice;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelfServiceFormManager {
    /**
     * Assigned only after refreshForms has succeeded, so a failed build leaves it null and the
     * next getInstance call tries again.
     */
    private static SelfServiceFormManager _instance;

    /**
     * Root menu entries in display order: FormDetails, category name Strings, or null for a
     * spacer.
     */
    private List _forms;
    /**
     * Entries of each category, shaped like _forms; every category is a key here whatever its
     * depth in the layout, so two Category elements with the same name share one list.
     */
    private Map<String, List> _categories;

    /**
     * Returns the list object refreshForms filled; a later refresh assigns a new list rather than
     * clearing this one.
     */
    public List getForms() {
        synchronized (this) {
            return _forms;
        }
    }

    /**
     * Returns null for a name that is not a key; keys match exactly, including case.
     */
    public List getForms(String category) {
        synchronized (this) {
            return _categories.get(category);
        }
    }

    /**
     * Walks one level of layout elements, appending to forms and recursing into each Category;
     * text nodes, comments and unknown tags are skipped, and visibleForms gathers the lowercased
     * names of the forms placed.
     */
    private void buildList(NodeList nodes, List forms, List<FormDetails> availableForms, Set<String> visibleForms) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currentNode = nodes.item(i);
            if (currentNode instanceof Element) {
                Element element = (Element) currentNode;
                if (element.getTagName().equals("Form")) {
                    FormDetails formDetails = null;

                    for (FormDetails currentFormDetails : availableForms) {
                        // Names match ignoring case, so a layout entry "timesheet" picks up the
                        // form named "Timesheet".
                        if (currentFormDetails.getName().equalsIgnoreCase(element.getAttribute("name"))) {
                            formDetails = currentFormDetails;
                            break;
                        }
                    }

                    // A Form element naming a form that is not in availableForms (unknown, not
                    // accessible or Invisible) adds nothing.
                    if (formDetails != null) {
                        String name = element.getAttribute("name");

                        // Form exists in config - set order in list
                        forms.add(formDetails);
                        visibleForms.add(formDetails.getName().toLowerCase());

                        // Set display name if there is one in the file
                        if (element.hasAttribute("displayName"))
                            formDetails.setDisplayName(element.getAttribute("displayName"));
                    }
                } else if (element.getTagName().equals("Category")) {
                    String category = element.getAttribute("name");
                    // The category name goes in the parent list as the sub-menu entry, and its
                    // forms go in its own list in _categories, so a nested category shows as a
                    // name inside its parent category.
                    forms.add(category);
                    if (!_categories.containsKey(category)) {
                        _categories.put(category, new ArrayList());
                    }
                    this.buildList(element.getChildNodes(), _categories.get(category), availableForms, visibleForms);
                } else if (element.getTagName().equals("Spacer")) {
                    // Add a null entry to represent a spacer
                    forms.add(null);
                }
            }
        }
    }

    /**
     * Searches the root forms and the forms directly inside each root category other than
     * "Invisible", comparing names ignoring case; any exception is logged and gives false.
     */
    public static boolean containsVisibleForm(String formName) {
        //Get all forms that can be accessed

        try {
            ArrayList forms = new ArrayList();

            for(Object form : getInstance().getForms()) {
                if(form instanceof FormDetails)
                    forms.add((FormDetails) form);
                else if(form instanceof String && !((String) form).equalsIgnoreCase("Invisible"))
                    forms.addAll(getInstance().getForms((String) form));
            }

            for(FormDetails formDetails : (ArrayList<FormDetails>) forms) {
               if(formDetails.getName().equalsIgnoreCase(formName))
                   return true;
            }
        } catch (Exception ex) {
            EventLog.logException(ex, "Error finding " + formName + " form");
        }
        return false;
    }

    /**
     * An empty or null category searches the root list, otherwise that category's list, comparing
     * names case-sensitively; the display name is returned when non-empty, and formName in every
     * other case, including no match or a logged error.
     */
    public static String getDisplayName(String formName, String category) {
        try {
            List forms;
            if (StringUtility.isNullOrEmpty(category))
                forms = getInstance().getForms();
            else forms = getInstance().getForms(category);

            for (Object o : forms) {
                if (o instanceof FormDetails) {

                    FormDetails formDetails = (FormDetails) o;
                    if (formDetails.getName().equals(formName)) {
                        if (!StringUtility.isNullOrEmpty(formDetails.getDisplayName())) {
                            return formDetails.getDisplayName();
                        } else {
                            return formName;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Warning, ex, "Error retrieving display name for form " + formName);
        }
        return formName;
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single instance; exceptions
     * from refreshForms reach the caller.
     */
    public static synchronized SelfServiceFormManager getInstance() throws UnknownFormException, IOException {
        if (_instance == null) {
            SelfServiceFormManager instance = new SelfServiceFormManager();
            instance.refreshForms();
            _instance = instance;
        }
        return _instance;
    }

    /**
     * Orders FormDetails by name and Strings by their own value, ignoring case, so forms and
     * category names share one comparator; entries must not be null.
     */
    private void sortFormsList(List formsList)
    {
        Collections.sort(formsList, new Comparator()
        {
            @Override
            public int compare(Object f1, Object f2)
            {
                String name1 = f1 instanceof FormDetails ? ((FormDetails) f1).getName() : (String) f1;
                String name2 = f2 instanceof FormDetails ? ((FormDetails) f2).getName() : (String) f2;
                return name1.compareToIgnoreCase(name2);
            }
        });
    }

    /**
     * Holds the instance lock while both structures are rebuilt, so getForms calls on this
     * instance wait for the refresh to finish.
     */
    public void refreshForms() throws UnknownFormException, IOException {
        synchronized (this) {
            _forms = new ArrayList();
            _categories = new HashMap<String, List>();

            ArrayList<FormDetails> forms = new ArrayList<FormDetails>();
            ArrayList<FormDetails> allForms = new ArrayList<FormDetails>();
            TreeSet<String> visibleForms = new TreeSet<String>();

            //Collect all accessible non-invisible forms
            for(FormDetails key: FormManager.getInstance().getAllFormDetails()) {
                if (key.getCanAccess() && !key.getCategory().equalsIgnoreCase("Invisible"))
                    allForms.add(key);
            }

            // With a layout file, only the forms it names appear, in its order.
            if (ResourceFileManager.resourceExists("MenuLayout.xml")) {
                // Opening the file is outside the try, so a failure to open it is thrown to the
                // caller instead of logged.
                InputStream inputStream = new FileInputStream(ResourceFileManager.getResourceFileName("MenuLayout.xml"));
                try {

                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(inputStream);

                    //Create list of forms based on MenuLayout

                    Node rootNode = doc.getFirstChild();
                    NodeList nodes = rootNode.getChildNodes();

                    // If parsing fails part way, the entries already appended are kept and the
                    // error is only logged.
                    buildList(nodes, _forms, allForms, visibleForms);

                } catch (Exception ex) {
                    // Log the error and carry on
                    EventLog.addLogEntry(LogSeverity.Error, "Error loading menu layout XML: " + ex.getMessage());
                } finally {
                    inputStream.close();
                }
            } else {
                //Menu layout does not exist - just show all menu forms with categories

                for(FormDetails key: FormManager.getInstance().getAllFormDetails()) {
                    if (key.getCanAccess() && !key.getCategory().equalsIgnoreCase("Invisible"))
                        forms.add(key);
                }

                // Without a layout, forms are grouped by category; e.g. Zeta and alpha with no
                // category, Beta in "Reports" and Audit in "Admin" give a root of [alpha, Zeta,
                // "Admin", "Reports"] with Admin holding [Audit] and Reports holding [Beta].
                Map<String, List<FormDetails>> categorisedForms = new HashMap<String, List<FormDetails>>();

                for (FormDetails formDetails : forms) {
                    if(!visibleForms.contains(formDetails.getName().toLowerCase())) {
                        if (!categorisedForms.containsKey(formDetails.getCategory())) {
                            categorisedForms.put(formDetails.getCategory(), new ArrayList<FormDetails>());
                        }

                        categorisedForms.get(formDetails.getCategory()).add(formDetails);
                    }
                }

                ArrayList<String> categoryKeys = new ArrayList<String>();

                for (String key : categorisedForms.keySet()) {
                    List forms2 = categorisedForms.get(key);
                    sortFormsList(forms2);

                    // Forms whose category is the empty string go straight onto the root list
                    // rather than into a sub-menu.
                    if (key.equals(""))
                        _forms.addAll(forms2); // No category - show on root
                    else {
                        if (!_categories.containsKey(key)) {
                            _categories.put(key, new ArrayList());
                            categoryKeys.add(key);
                        }

                        _categories.get(key).addAll(forms2);
                    }
                }

                // Category names are sorted and placed after the uncategorised forms.
                sortFormsList(categoryKeys);
                _forms.addAll(categoryKeys);

                //Remove empty categories
                for(String category : _categories.keySet()) {
                    if(_categories.get(category).size() == 0)
                        _forms.remove(category);
                }
            }
        }
    }
}

package com.renvaro.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletedEventListener;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletionDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.common.Action1;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Guard;
import com.renvaro.common.Pair;
import com.renvaro.common.StringUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This singleton class encapsulates manages form functionality for an application. It is responsible for determining
 * which forms are available, and loading them. This class is intended to hold shared templates of forms - every
 * instance of a particular form did not need to have it's own independent copy of each form.
 */
public class FormManager implements ReferenceUpdateCompletedEventListener, CredentialsStateChangedListener {
    private static final String TAG = "FormManager";

    /**
     * Null until createInstance or setTestInstance is called.
     */
    private static FormManager instance;

    private IFormManagementConfig configuration;

    private String formDefinitionFileExtension = ".htmlform";

    private Set<String> permissionsExemptForms = new HashSet<>();

    /**
     * Keyed by form type id string; the pair's second value is the version from the file name.
     * Null means not built yet or invalidated.
     */
    private HashMap<String, Pair<FormDetails, String>> _formDetails = null;
    private final Object formDetailsSyncLock = new Object();

    /**
     * Events with null data mean the form set is changing; events with a list mean it has changed.
     */
    private final FormSetChangeHandlerSupport formSetChangeListeners;

    /**
     * Extracts the Form element from a form definition file and returns a pull parser positioned on its start tag.
     * @param filename The form definition file to read.
     * @return A pull parser positioned on the Form start tag.
     * @throws XmlPullParserException
     * @throws UnknownFormException
     */
    private XmlPullParser extractFormDefinitionFromFile(File filename) throws UnknownFormException, XmlPullParserException {

        try {
            //Extract the form definition from the file into a string builder
            StringBuilder sb = new StringBuilder();
            extractFormDefinitionFromFile(filename, sb);

            //Create a pull parser on the extracted form definition
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(sb.toString()));
            // next() moves to the first event, and require throws XmlPullParserException if it is
            // not a Form start tag. This includes a file with no "<Form" line, where the input is
            // empty.
            parser.next();
            parser.require(XmlPullParser.START_TAG, null, "Form");
            return parser;

        } catch (IOException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, filename), e);
        }
    }

    /**
     * Gets details of all forms.
     * @return a List<FormDetails> with no duplicates of form type/version
     * @throws UnknownFormException
     * @throws IOException
     */
    public List<FormDetails> getAllFormDetails() throws UnknownFormException, IOException {
        ArrayList<FormDetails> list = new ArrayList<FormDetails>();
        EventLog.addLogEntry(LogSeverity.Information, "*** getAllFormDetails: log 100 ***");

        // The whole rebuild runs under the lock, so concurrent callers wait and then receive the
        // cached list.
        synchronized (formDetailsSyncLock){
            if (_formDetails != null) {
                //if the form list values aren't null then we've already loaded/persisted everything, so just return
                return getDetailsAsList();
            }
            else {
                //_formDetails is null, so initialise it
                _formDetails = new HashMap<String, Pair<FormDetails, String>>();

                // The map is replaced before the rebuild, so within this call a cached entry can
                // only come from an earlier file with the same id. Listeners receive null data
                // here, which FormSetChangeHandlerSupport delivers as onFormSetChanging.
                formSetChangeListeners.fireEventAsync(new DataEventObject<List<FormDetails>>(this, null));
            }

            //build the details from the form files on disk
            List<File> files = getFormDefinitionFiles();
            List<String> normalisedIds = new ArrayList<String>();

            for (File file : files) {
                //grab id and version and add to FormDetails object
                String id = getFormTypeIdFromFileName(file);
                // Holds the version taken from the versioned file name; it is stored as the second
                // value of the cache pair.
                String fileSizeOfFile = ResourceFileManager.getVersionFromVersionedFileName(file.getName());
                normalisedIds.add(id);
                try {
                    FormDetails details;
                    //do we already have this form type id cached?
                    if (_formDetails.containsKey(id.toString())) {
                        //if we've already got it, check to see it's the same version as the one we're checking at the moment
                        Pair<FormDetails, String> detailsPair = _formDetails.get(id);
                        // The version string from the file name, not the form's numeric version
                        // attribute, decides whether cached details can be reused.
                        if (detailsPair.getSecond().equals(fileSizeOfFile)) {
                            //if they're at the same version, just grab the details from the cache
                            details = detailsPair.getFirst();
                            // Access is recomputed on reuse because credentials may have changed
                            // since the details were cached.
                            details.setCanAccess(hasPermission(details.getName()));
                        }
                        else {
                            //if the versions don't match, then we have to take the hit and re-build the details
                            details = createDetailsFromFile(file, id, fileSizeOfFile);
                        }
                    }
                    else {
                        //we don't have this cached, so build up from scratch
                        details = createDetailsFromFile(file, id, fileSizeOfFile);
                    }

                    // The returned list gets one entry per file, while the cache keeps one per id.
                    // Two files with the same id both appear here, but only the last-built details
                    // stay cached.
                    list.add(details);
                } catch (XmlPullParserException xmlPullParserException) {
                    Boolean crashReportingEnabled = ConfigSettings.KnownSettings.isCrashReportingEnabled();
                    boolean crashReportingEnabledBoolean = false;
                    if (crashReportingEnabled != null) {
                        crashReportingEnabledBoolean = crashReportingEnabled;
                    }
                    if (crashReportingEnabledBoolean) {
                        FirebaseCrashlytics.getInstance().recordException(xmlPullParserException);
                    }
                    EventLog.addLogEntry(TAG, LogSeverity.Error, "Failed to load form: " + file +
                            " - will attempt remaining forms");
                } catch (Exception e) {
                    _formDetails = null;
                    throw e;
                }
            }

            // Drops cached ids that have no file on disk. Removal goes through the iterator so the
            // key set can change during iteration.
            for (Iterator<String> iterator = _formDetails.keySet().iterator(); iterator.hasNext(); ) {
                String formTypeId = iterator.next();
                if (!normalisedIds.contains(formTypeId)) {
                    iterator.remove();
                }
            }
            // persistFormDetails also delivers a null-data event to the listeners before it
            // returns, so they hear it before the "changed" event below.
            persistFormDetails();
            // The "changed" event carries the cache contents, one entry per id, which can differ
            // from the returned list.
            formSetChangeListeners.fireEventAsync(new DataEventObject<List<FormDetails>>(this, getDetailsAsList()));
            return list;
        }
    }

    /**
     * Gets the form definition for given form type.
     * @param formTypeId  The form definition's form type id.
     * @return An instance of the form definition requested.
     * @throws com.renvaro.business.forms.exceptions.UnknownFormException
     */
    public IFormDefinition getFormDefinition(UUID formTypeId) throws UnknownFormException, IOException {
        return loadFormDefinition(getFormDefinitionFileName(formTypeId));
    }

    /**
     * Test whether a form definition can be accessed by the current user.
     * @param formDefinition The form definition to query the access to.
     * @return true if the form definition can be accessed, false otherwise.
     */
    public boolean hasPermission(IFormDefinition formDefinition) {
        return hasPermission(formDefinition.getName());
    }

    /**
     * Gets a named form definition for this platform.
     *
     * @param formTypeName The name of the form definition to get.
     * @return An instance of the form definition requested.
     * @throws UnknownFormException
     */
    public IFormDefinition getFormDefinition(String formTypeName) throws UnknownFormException, IOException {
        List<File> forms = getFormDefinitionFiles();

        return getFormDefinitionFromName(forms, formTypeName);
    }

    /**
     * Test whether a form can be accessed by the current user.
     * @param formTypeName The name of the form to query the access to.
     * @return true if the form name can be accessed, false otherwise.
     */
    public boolean hasPermission(String formTypeName) {
        // Exempt names pass before any other check, even the unknown-form name and missing
        // credentials.
        if (permissionsExemptForms.contains(formTypeName)) {
            return true;
        }

        // The localized unknown-form-type name, which getFormName returns for a missing file, is
        // always denied.
        if (formTypeName.equals(ApplicationBase.getGlobalContext().getString(R.string.business_unknown_form_type))) {
            return false;
        }

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // With no current credentials, every non-exempt form is denied.
        if (credentials == null) {
            return false;
        }

        return credentials.hasPermission(UserPermissions.createAccessFormPermission(formTypeName));
    }

    /**
     * Copies the Form element of a form definition file, from the line starting with "<Form" up to the line starting
     * with "</Form", into the given string builder.
     *
     * @param resourceFileName The form definition file to read.
     * @param sb The string builder that receives the form definition.
     * @throws UnknownFormException
     */
    private void extractFormDefinitionFromFile(File resourceFileName, StringBuilder sb) throws UnknownFormException {
        BufferedReader reader = null;
        FileReader fr = null;
        try {
            fr = new FileReader(resourceFileName);
            reader = new BufferedReader(fr);
            String text;

            // read lines until we find the form definition
            do {
                text = reader.readLine();
            } while (text != null && !text.trim().startsWith("<Form"));

            if (text != null) {
                // Lines are joined without line breaks. A file with no "<Form" line leaves sb
                // empty.
                sb.append(text);
                do {
                    text = reader.readLine();
                    if (text != null) {
                        sb.append(text);
                    }
                } while (text != null && !text.trim().startsWith("</Form"));
            }
        } catch (FileNotFoundException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, resourceFileName), e);
        } catch (IOException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, resourceFileName), e);
        } finally {
            // Closing reader also closes fr, so the second close has no further effect. Close
            // errors are ignored so they cannot replace an exception already thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Gets all form details, and runs the given action on each of them. Only forms the current user can access are
     * included in the result set.
     * @param allowRead The action to run on each form's details.
     * @return The FormDetails that can be accessed.
     * @throws UnknownFormException
     * @throws IOException
     */
    public List<FormDetails> getAllFormDetails(Action1<FormDetails> allowRead) throws UnknownFormException, IOException {
        Guard.argumentNotNull(allowRead, "action");

        ArrayList<FormDetails> allowedForms = new ArrayList<FormDetails>();
        // May trigger a full parse of all form files when the cache is empty.
        List<FormDetails> forms = getAllFormDetails();
        for (FormDetails formDetails : forms) {
            if (formDetails.getCanAccess()) {
                allowedForms.add(formDetails);
            }
            // The action runs for every form, including those the user cannot access; only
            // accessible ones are returned.
            allowRead.run(formDetails);
        }
        return allowedForms;
    }

    /**
     * Initialises a new instance of the FormManager class, that uses the specified configuration for form file
     * operations.
     * @param config The configuration object to use to configure this instance.
     */
    public FormManager(IFormManagementConfig config) {
        configuration = config;
        formSetChangeListeners = new FormSetChangeHandlerSupport();
        // Registers this instance for credential changes so cached access flags are refreshed;
        // each new instance registers again.
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
    }

    private FormDetails createDetailsFromFile(File file, String id, String version) throws UnknownFormException, IOException, XmlPullParserException {
        XmlPullParser parser = extractFormDefinitionFromFile(file);
        FormDetails details = createFormDetails(parser, version, file);

        //all info complete, so put in cache
        synchronized (formDetailsSyncLock) {
            _formDetails.put(id, new Pair<FormDetails, String>(details, version));
        }

        return details;
    }

    private FormDetails createFormDetails(XmlPullParser parser, String version, File thisFileName) throws IOException, XmlPullParserException {
        FormDetails details = new FormDetails();
        // The id attribute must be a UUID and version an integer; otherwise a runtime exception is
        // thrown, not XmlPullParserException. A missing showCreationDate reads as false.
        details.setId(UUID.fromString(parser.getAttributeValue(null, "id")));
        details.setName(parser.getAttributeValue(null, "name"));
        details.setNumericVersion(Integer.valueOf(parser.getAttributeValue(null, "version")));
        details.setCategory(parser.getAttributeValue(null, "category"));
        details.setShowCreationDate(Boolean.parseBoolean(parser.getAttributeValue(null, "showCreationDate")));
        details.setFilename(thisFileName);

        int eventType;
        // Scans to the end of the extracted Form element. If several Usage elements exist, the
        // last one sets allowUnscheduled; a missing unscheduled attribute reads as false.
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Usage")) {
                details.setAllowUnscheduled(Boolean.valueOf(parser.getAttributeValue(null, "unscheduled")));
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);

        details.setCanAccess(hasPermission(details.getName()));
        details.setFilenameVersion(version);
        return details;
    }

    /**
     * Creates and sets the singleton instance of the FormManager class.
     * @param config The FormManagerConfig instance to use to configure this instance.
     */
    public static void createInstance(IFormManagementConfig config) {
        // Replaces any previous instance.
        instance = new FormManager(config);
    }

    private void fireFormChangeListeners() {
        new Thread() {
            public void run() {
                // The event source is the FormManager. Null data is delivered as onFormSetChanging.
                formSetChangeListeners.fireEventAsync(new DataEventObject<List<FormDetails>>(FormManager.this, null));
            }
        }.start();
    }

    private List<IFormDefinition> getAllExistingFormDefinitions() throws UnknownFormException, IOException {
        List<IFormDefinition> formDefinitions = new ArrayList<IFormDefinition>();
        for (UUID id : getAllFormTypeIds()) {
            formDefinitions.add(getFormDefinition(id));
        }
        return formDefinitions;
    }

    private List<UUID> getAllFormTypeIds() {
        List<UUID> allFormTypeIds = new ArrayList<UUID>();
        // listFiles returns null when the directory cannot be listed, which gives an empty list
        // here.
        File[] formDefinitionFiles = ResourceFileManager.getResourceDirectory().listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));
        if (formDefinitionFiles != null) {
            for (File formDefinitionFile : formDefinitionFiles) {
                // A file name whose id part is not a UUID makes UUID.fromString throw
                // IllegalArgumentException, which aborts the whole list.
                allFormTypeIds.add(UUID.fromString(getFormTypeIdFromFileName(formDefinitionFile)));
            }
        } else {
            EventLog.addLogEntry(TAG, LogSeverity.Error, "Failed to find any form defs in directory: " + ResourceFileManager.getResourceDirectory());
        }
        
        return allFormTypeIds;
    }

    /**
     * @return an array list, which should (in theory) not contain any duplicates.
     */
    private List<FormDetails> getDetailsAsList() {
        // Gives one entry per cached id, in HashMap order, which is unspecified.
        synchronized (formDetailsSyncLock){
            ArrayList<FormDetails> list = new ArrayList<FormDetails>();
            Collection<Pair<FormDetails, String>> detailsList = _formDetails.values();
            for (Pair<FormDetails, String> details : detailsList) {
                list.add(details.getFirst());
            }
            return list;
        }
    }

    /**
     * Gets all form definition files embedded in the platform.
     * @return the list of File objects representing each form definition file. The list is empty if no form
     * definitions exist in the platform.
     */
    private List<File> getFormDefinitionFiles() {
        // Order follows listFiles and is unspecified; a directory that cannot be listed yields an
        // empty list.
        ArrayList<File> allForms = new ArrayList<File>();
        File formDirectory = ResourceFileManager.getResourceDirectory();
        File[] formDefinitionFiles = formDirectory.listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));
        if (formDefinitionFiles != null) {
            for (File file : formDefinitionFiles) {
                allForms.add(file);
            }
        } else {
            EventLog.addLogEntry(TAG, LogSeverity.Error, "Failed to find any form defs in directory: " + ResourceFileManager.getResourceDirectory());
        }
        return allForms;
    }

    /**
     * Gets a named form definition for this platform by looking up the form's details and parsing the Form element
     * out of its definition file.
     * @param forms The list of form definition files.
     * @param formTypeName  The name of the form definition to get.
     * @return An instance of the form definition requested.
     * @throws UnknownFormException if that form name is not found in the form details.
     */
    private IFormDefinition getFormDefinitionFromName(List<File> forms, String formTypeName) throws UnknownFormException, IOException {
        long time = System.currentTimeMillis();

        List<FormDetails> listDetailsArray = getAllFormDetails();
        for (FormDetails details : listDetailsArray) {
            // Names are compared exactly, and the first matching details win.
            if (formTypeName.equals(details.getName())) {    //we've found the form we're after (quickly!) now go and get the design for it

                // The reader is opened before the try. A missing file therefore escapes as a plain
                // FileNotFoundException rather than UnknownFormException, and the finally below
                // does not run for it.
                BufferedReader br = new BufferedReader(new FileReader(details.getFilename()));
                String line;
                StringBuilder sb = new StringBuilder();
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        if (line.contains("</script>")) {
                            break;
                        }
                    }
                    // Only lines up to the first one containing "</script>" are read, so the whole
                    // Form element must come before that point. If "<Form" is not found, indexOf
                    // returns -1 and substring throws StringIndexOutOfBoundsException, which none
                    // of the catches below handle.
                    String allScriptXML = sb.substring(sb.indexOf("<Form"));
                    // The +7 is the length of "</Form>", so the end tag is kept. For "<Form
                    // a='1'></Form>" the end tag starts at 12, and 12 + 7 = 19 is the full length.
                    // If "</Form>" is missing, indexOf gives -1 and only the first 6 characters
                    // remain, which then fail to parse.
                    String allScriptXMLString = allScriptXML.substring(0, allScriptXML.indexOf("</Form>") + 7);

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setNamespaceAware(false);
                    dbf.setValidating(false);

                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document allScriptDoc = db.parse(new InputSource(new StringReader(allScriptXMLString)));

                    int compareResult = StringUtility.compare(formTypeName, formTypeName, true);
                    if (compareResult == 0) {
                        BasicFormDefinition formDefinition = new BasicFormDefinition();
                        formDefinition.loadFromXml(allScriptDoc);
                        return formDefinition;
                    }
                } catch (ParserConfigurationException e) {
                    throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, formTypeName), e);
                } catch (SAXException e) {
                    throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, formTypeName), e);
                }
                catch (IOException e) {
                    throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, formTypeName), e);
                } finally {

                    // Runs on every exit from the matched branch, logging the elapsed time and
                    // closing the reader.
                    long duration = System.currentTimeMillis() - time;
                    EventLog.addLogEntry(LogSeverity.Information, "Time in getFormDefinitionFromName():  " + duration);
                    br.close();
                }
            }
        }

        throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_form_type_unknown, formTypeName));
    }

    private String getFormTypeIdFromFileName(File file) {

        // Drops the extension and then everything from the last remaining dot, leaving the form
        // type id.
        return StringUtility.substringBeforeLast(FileUtility.getNameWithoutExtension(file), ".");
    }

    /**
     * Gets the installed form manager instance.
     * @return
     */
    public static FormManager getInstance() {
        return instance;
    }

    private String getUnversionedFormDefinitionFileName(UUID formTypeId) {
        // Uses this class's own extension field, not the configuration's, unlike the lookups that
        // list or resolve form files.
        return formTypeId.toString() + formDefinitionFileExtension;
    }

    private String getWildcardExtensionForFormFiles() {
        // Builds "*.extension" from the configured form definition file extension.
        return "*" + configuration.getFormDefinitionFileExtension();
    }

    private IFormDefinition loadFormDefinition(File filename) throws UnknownFormException, IOException {
        EventLog.addLogEntry(LogSeverity.Information, "Loading form definition for " + filename);
        return configuration.loadFormDefinition(filename);
    }

    private void loadPersistedFormDetails() {
        Context c = ApplicationBase.getGlobalContext();

        //read the persisted version (if it exists)
        SharedPreferences sp = c.getSharedPreferences("appcache", Context.MODE_PRIVATE);
        // The stored value is read before getAllFormDetails below rewrites it, so the overlay uses
        // what was persisted before this call.
        String formDetails = sp.getString("CachedFormDetails", null);
        synchronized (formDetailsSyncLock) {
            // With no cache yet, the forms on disk are parsed first. Any failure is only printed,
            // and the persisted entries are then skipped.
            if (_formDetails == null) {
                try {
                    getAllFormDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (formDetails == null || _formDetails == null) {
                return;
            }
            try {
                List<FormDetails> details = null;
                details = ((FormDetails.fromJSONArray(formDetails)));
                // Persisted entries replace disk-built ones only when the id and file name version
                // match; ids with no file on disk are not added.
                for (FormDetails detail : details) {
                    Pair<FormDetails, String> current = _formDetails.get(detail.getId().toString());
                    if (current != null && current.getSecond().equals(detail.getFilenameVersion())) {
                        _formDetails.put(detail.getId().toString(), new Pair<FormDetails, String>(detail, detail.getFilenameVersion()));
                    }
                }
                // Fires a null-data event, so listeners hear onFormSetChanging, not
                // onFormSetChanged.
                fireFormChangeListeners();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void persistFormDetails() {
        Context c = ApplicationBase.getGlobalContext();

        SharedPreferences sp = c.getSharedPreferences("appcache", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        synchronized (formDetailsSyncLock) {
            try {
                ArrayList<FormDetails> list = new ArrayList<FormDetails>(_formDetails.size());
                for (Pair<FormDetails, String> val : _formDetails.values()) {
                    list.add(val.getFirst());
                }
                e.putString("CachedFormDetails", FormDetails.toJSON(list));
                // commit writes synchronously while the lock is held, so the stored copy matches
                // the map at this point.
                e.commit();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
            }
        }
        // Fires a null-data event after every save, including the one at the end of
        // getAllFormDetails.
        formSetChangeListeners.fireEvent(new DataEventObject<List<FormDetails>>(this, null));
    }

    /**
     * *****
     * IMPORTANT: THIS METHOD IS INTENDED FOR THE PURPOSES OF UNIT TESTING THIS CLASS ONLY. IT SHOULD NOT BE USED BY
     * PRODUCTION CODE.
     * *****
     * For unit testing purposes only. Externally configures the singleton instance of the FormManager class. The
     * unit under test must be able to create the instance in isolation of the platform.
     *
     * @param lwieInstance
     */
    public static void setTestInstance(FormManager lwieInstance) {
        instance = lwieInstance;
    }

    private void updateFormCachePermissions() {
        synchronized (formDetailsSyncLock) {
            if (_formDetails == null) {
                //If the cache is empty, don't always go and generate the form cache because if it hasn't been initialised already,
                //permission changes are more than likely about to be overridden by the contents of the cache from the saved cache
                //on flash/storage
                return;
            }
            // Recomputes access for every cached form after a credentials change. The objects are
            // changed in place, so lists already handed out see the new flags.
            Collection<Pair<FormDetails, String>> details = _formDetails.values();
            for (Pair<FormDetails, String> pair : details) {
                FormDetails det = pair.getFirst();
                det.setCanAccess(hasPermission(det.getName()));
            }
            fireFormChangeListeners();
        }
    }

    /**
     * Adds a form to the list of exempt forms
     * @param formName
     */
    public void addPermissionsExemptForm(String formName) {
        // Exempt names bypass every check in hasPermission.
        permissionsExemptForms.add(formName);
    }

    /**
     * Determines if a form definition exists for the specified formTypeId.
     *@param formTypeId The GUID that identifies the form type.
     * @return True if a form definition exists; otherwise, False.
     */
    public boolean doesFormDefinitionExist(UUID formTypeId) {
        String fileName = getUnversionedFormDefinitionFileName(formTypeId);
        return ResourceFileManager.resourceExists(fileName);

    }

    /**
     * Gets all form definitions that the user has permission to use.
     * @return A List<IFormDefinition>
     * @throws UnknownFormException
     * @throws IOException
     */
    public List<IFormDefinition> getAllFormDefinitions() throws UnknownFormException, IOException {
        List<IFormDefinition> formDefinitions = new ArrayList<IFormDefinition>();

        // Every definition is loaded from disk before filtering, including ones the user cannot
        // access.
        List<IFormDefinition> allFormDefinitions = getAllExistingFormDefinitions();
        for (IFormDefinition form : allFormDefinitions) {
            if (hasPermission(form)) {
                formDefinitions.add(form);
            }
        }

        return formDefinitions;
    }

    /**
     * Gets the count of form definitions that are embedded in the installed platform.
     * @return The number of form definitions in the current platform.
     */
    public int getFormCount() {
        File[] forms = ResourceFileManager.getResourceDirectory().listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));

        if (forms == null) {
            return 0;
        }
        return forms.length;
    }

    /**
     * The file extension to append to the end of the form definition file name (form type ID). Example (.htmlForm).
     * @return The extension string.
     */
    public String getFormDefinitionFileExtension() {
        return formDefinitionFileExtension;
    }

    /**
     * The file name of the form definition for the specified form name.
     * @param formTypeId The GUID that identifies the form definition.
     * @return The file name of the form definition.
     * @throws UnknownFormException
     */
    public File getFormDefinitionFileName(UUID formTypeId) throws UnknownFormException {
        try {
            return ResourceFileManager.getResourceFileName(formTypeId.toString() + configuration.getFormDefinitionFileExtension());
        } catch (FileNotFoundException e) {
            // The FileNotFoundException is not attached as the cause.
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, formTypeId));
        }
    }

    /**
     * Gets the form details for the named form.
     * @param formName The form to return details for.
     * @return An instance of FormDetails for the named form, or null if there is none.
     * @throws UnknownFormException
     * @throws IOException
     */
    public FormDetails getFormDetails(String formName) throws UnknownFormException, IOException {
        // May parse every form file when the cache is empty. Matching is by exact, case-sensitive
        // name, and the first match wins.
        List<FormDetails> formDetails = getAllFormDetails();
        for (FormDetails formDetail : formDetails) {
            if (formDetail.getName().equals(formName)) {
                return formDetail;
            }
        }

        return null;
    }

    //<editor-fold desc="Value Retrieval Methods">

    /**
     * Gets the form name from the corresponding form type id.
     * @param formTypeId  The form type id to query.
     * @return  A string representing the name of the form.
     * @throws UnknownFormException
     * @throws IOException
     */
    public String getFormName(UUID formTypeId) throws UnknownFormException, IOException {
        String formTypeName;
        // A cached name avoids loading the whole definition. A missing file gives the
        // unknown-form-type name, which hasPermission always denies unless exempt.
        if (doesFormDefinitionExist(formTypeId)) {
            //load form name from cached formdetails if exists - saves loading the form
            HashMap<String, Pair<FormDetails, String>> cache = _formDetails;
            if (cache != null && cache.containsKey(formTypeId.toString())){
                FormDetails details = cache.get(formTypeId.toString()).getFirst();
                formTypeName = details.getName();
            } else {
                formTypeName = getFormDefinition(formTypeId).getName();
            }
        } else formTypeName = ApplicationBase.getGlobalContext().getString(R.string.business_unknown_form_type);
        return formTypeName;
    }

    /**
     * Gets the file name of the working form definition for the specified form type.
     * @param formTypeId The GUID the identifies the form type.
     * @return The file name of the work form definition.
     * @throws UnknownFormException
     */
    public File getWorkingFormDefinitionFileName(UUID formTypeId) throws UnknownFormException {
        try {
            return ResourceFileManager.getWorkingResourceFileName(getUnversionedFormDefinitionFileName(formTypeId));
        } catch (FileNotFoundException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, formTypeId));
        }
    }

    /**
     * Initialises the FormManager.
     */
    public void initialise() {
        // Always acts on the singleton instance, not necessarily on the object it is called on.
        instance.loadPersistedFormDetails();
    }

    /**
     * Empties the form details cache. The next call to open details will trigger a total reload + cache.
     * This should be called on a background thread, or else the UI might appear to lag a little.
     */
    public void invalidateFormsCache() {
        Context c = ApplicationBase.getGlobalContext();
        synchronized (formDetailsSyncLock) {
            // Clearing both the map and the stored copy under one lock means the next
            // getAllFormDetails rebuilds from disk and no earlier JSON is merged back.
            _formDetails = null;
            SharedPreferences sp = c.getSharedPreferences("appcache", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.remove("CachedFormDetails");
            e.commit();
        }
    }

    @Override
    public void onCredentialsStateChanged(CredentialsState credentialsState) {
        updateFormCachePermissions();
    }

    @Override
    public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails details) {
        // Order matters: clearing the stored copy first leaves loadPersistedFormDetails nothing to
        // overlay, so the cache is rebuilt purely from the files on disk. It is cleared before this
        // returns, so a listener after this one that reads the forms never gets the old ones.
        invalidateFormsCache();
        // Runs on a new thread because the rebuild parses every form file.
        new Thread() {
            public void run() {
                loadPersistedFormDetails();         //reset _formDetails to null and then call again to re-generate (this time with updated reference data)
            }
        }.start();
    }

    public void onReferenceUpdateServiceReady(ReferenceUpdateService service) {
        //Listen to reference updated so we know when we can reset the form details
        service.registerCompletedListener(this);
    }

    public void registerFormSetChangeListener(FormSetChangeListener listener) {
        formSetChangeListeners.registerListener(listener);
    }

    /**
     * Sets the file extension to append to the end of the file name. Example (.htmlForm).
     * @param formDefinitionFileExtension The extension string.
     */
    public void setFormDefinitionFileExtension(String formDefinitionFileExtension) {
        // Only affects names built by getUnversionedFormDefinitionFileName; listing and
        // getFormDefinitionFileName use the configuration's extension.
        this.formDefinitionFileExtension = formDefinitionFileExtension;
    }

    public void unregisterFormSetChangeListener(FormSetChangeListener listener) {
        formSetChangeListeners.unregisterListener(listener);
    }

    //</editor-fold>
}

/*
 * Loads a form definition from an .htmlform file. It takes the first <Form>…</Form> element from
 * the text up to the end of the first script block, parses it as XML and hands the DOM to
 * BasicFormDefinition. Parsing, reading and extraction failures are all rethrown as
 * UnknownFormException, with a localized message naming the file.
 */
package com.renvaro.business;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FormManagementConfigMultiplatform implements IFormManagementConfig
{
    @Override
    public BasicFormDefinition loadFormDefinition(File filename) throws UnknownFormException, IOException
    {
        BasicFormDefinition formDefinition;

        // The file is opened before the try, so a file that can't be opened surfaces as a plain
        // IOException, and no log entry is written.
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        StringBuilder definitionBuilder = new StringBuilder();
        String line;

        try
        {
            // Read up to the end of the first script block, which contains the form definition
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined without separators, so text from consecutive lines runs
                // together; the line containing "</script>" is kept.
                definitionBuilder.append(line);

                if (line.contains("</script>"))
                    break;
            }

            // Everything from the first "<Form" on. Without "<Form", indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException, which is converted to UnknownFormException below.
            String tempDefinition = definitionBuilder.substring(definitionBuilder.indexOf("<Form"));
            // 7 is the length of "</Form>", so the cut ends right after the closing tag. Without a
            // closing tag, indexOf gives -1 and only the first six characters remain, an
            // incomplete fragment for the parser.
            tempDefinition = tempDefinition.substring(0, tempDefinition.indexOf("</Form>") + 7);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(tempDefinition)));

            formDefinition = new BasicFormDefinition();
            formDefinition.loadFromXml(document);

            return formDefinition;
        }
        catch (ParserConfigurationException e)
        {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, filename), e);
        }
        catch (SAXException e)
        {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, filename), e);
        }
        catch (IOException e)
        {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, filename), e);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, filename), e);
        }
        finally
        {
            // Runs after success and after every failure, so the "Done" entry is logged even when
            // the load failed.
            reader.close();

            EventLog.addLogEntry(LogSeverity.Information, "Done loading form definition for " + filename);
        }
    }

    @Override
    public String getFormDefinitionFileExtension()
    {
        // The extension includes the leading dot.
        return ".htmlform";
    }
}

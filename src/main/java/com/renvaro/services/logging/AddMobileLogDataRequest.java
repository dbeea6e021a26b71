/*
 * Carries the arguments of the logging service's AddMobileLogData SOAP call (environment, user and
 * a compressed log file) and exposes them to ksoap2 serialization by index. The setters fill plain
 * fields. getProperty and getPropertyInfo map each index to a named string property and
 * Base64-encode the log bytes, and setProperty decodes them back. getSoapAction supplies the
 * action the client sends with the envelope. The index constants, _count and the three switches
 * must stay in agreement.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.StringUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AddMobileLogDataRequest extends WcfRequestBase {
    private final static String Action = "AddMobileLogData";
    /**
     * This is the full SOAPAction value, while Action is only the operation name passed to the
     * base constructor.
     */
    private final static String SoapAction = "http://tempuri.org/ILoggingService/AddMobileLogData";

    private static final int _environmentIndex = 0;
    private static final int _userNameIndex = 1;
    private static final int _compressedLogFileIndex = 2;

    private static final String _environmentProperty = "environment";
    /**
     * The wire name is "user", not "userName"; LoggingServiceClient fills it from its clientId
     * argument.
     */
    private static final String _userNameProperty = "user";
    private static final String _compressedLogFileProperty = "compressedLogFile";

    /**
     * ksoap2 walks indexes 0 to _count - 1, so this must match the three index constants.
     */
    private static final int _count = 3;

    public AddMobileLogDataRequest() {
        super(Action);
    }

    private String _environment;

    public String getEnvironment() {
        return _environment;
    }

    public void setEnvironment(String value) {
        _environment = value;
    }

    private String _userName;

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String value) {
        _userName = value;
    }

    private byte[] _compressedLogFile;

    public byte[] getCompressedLogFile() {
        return _compressedLogFile;
    }

    public void setCompressedLogFile(byte[] value) {
        _compressedLogFile = value;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _environmentIndex:
                return getEnvironment();
            case _userNameIndex:
                return getUserName();
            case _compressedLogFileIndex:
                byte[] compressedLogFile = getCompressedLogFile();

                // A null log is sent as null instead of being encoded.
                if (compressedLogFile == null) {
                    return null;
                }

                // Flag 0 is Base64.DEFAULT; for example, six bytes become an eight-character
                // string.
                return Base64.encodeToString(compressedLogFile, 0);
        }

        // Any index other than 0 to 2 falls out of the switch to this throw.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _environmentIndex:
                info.name = _environmentProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _userNameIndex:
                info.name = _userNameProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _compressedLogFileIndex:
                info.name = _compressedLogFileProperty;
                // Typed as a string because the bytes travel as Base64 text.
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _environmentIndex:
                setEnvironment((String)value);
                break;
            case _userNameIndex:
                setUserName((String)value);
                break;
            case _compressedLogFileIndex:
                String compressedLogFile = (String)value;
                // Null or empty text gives a null log, so an empty array encoded as "" comes back
                // as null, not as an empty array.
                if (StringUtility.isNullOrEmpty(compressedLogFile)) {
                    setCompressedLogFile(null);
                } else {
                    setCompressedLogFile(Base64.decode(compressedLogFile, 0));
                }
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }
}

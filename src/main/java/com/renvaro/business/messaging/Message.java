/*
 * Holds one message and stores it as an encrypted JSON file in the messaging directory, named by
 * its id plus the "message" extension. The file constructor takes the id from the file name and
 * every other field from the decrypted JSON. save writes the same keys back, and delete removes
 * the file at the same path. getSentAtText turns the send time into a short label relative to
 * today.
 */
package com.renvaro.business.messaging;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.messaging.MessageRecipientStatus;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    /**
     * The part of a file name before its last dot is parsed back as the id, so names must stay
     * "<uuid>.message".
     */
    public static final String FileExtension = "message";

    private UUID _id;
    private MessageRecipientStatus _status;
    private DateTime _sentAt;
    private String _to;
    private String _from;
    private String _subject;
    private String _content;

    /**
     * Only the id and status are known here; the send time, addresses, subject and content stay
     * null until set.
     */
    public Message(UUID id, MessageRecipientStatus status) {
        _id = id;
        _status = status;
    }

    /**
     * A name whose prefix is not a UUID makes UUID.fromString throw IllegalArgumentException;
     * decryption and JSON failures reach the caller unchanged.
     */
    public Message(File file) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IOException, AuthenticationException, EncryptionUnavailableException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, ShortBufferException {
        _id = UUID.fromString(StringUtility.substringBeforeLast(file.getName(), '.'));
        loadFromJsonString(EncryptedDataSerialiser.load(file));
    }

    /**
     * Reads the keys saveToJsonString writes. optString gives an empty string for a missing key,
     * so absent text fields load as "" rather than null, while an empty or unknown Status makes
     * valueOf throw.
     */
    private void loadFromJsonString(String jsonString) throws JsonProcessingException {

        JSONObject json = ApplicationBase.getJSONMapper().readValue(jsonString, JSONObject.class);
        _status = MessageRecipientStatus.valueOf(json.optString("Status"));
        // Uses the same pattern as saveToJsonString; changing one without the other breaks reading
        // files back.
        _sentAt = DateTimeUtility.fromJson(json, "SentAt", "yyyy/MM/dd HH:mm:ss");
        _to = json.optString("To");
        _from = json.optString("From");
        _subject = json.optString("Subject");
        _content = json.optString("Content");

    }

    /**
     * Builds the JSON that loadFromJsonString reads and pretty-prints it through the application's
     * shared mapper; _status must be set or toString throws.
     */
    private String saveToJsonString() throws JSONException, JsonProcessingException {

        JSONObject json = new JSONObject();
        json.put("Status", _status.toString());
        // Guarded because a message created from only an id and status has no send time until its
        // details arrive.
        json.put("SentAt", _sentAt != null ? _sentAt.toString("yyyy/MM/dd HH:mm:ss") : null);
        json.put("To", _to);
        json.put("From", _from);
        json.put("Subject", _subject);
        json.put("Content", _content);

        return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(json);

    }

    public void delete() {
        // Same path as save uses. The boolean from File.delete is not checked, so a file that is
        // already gone raises nothing.
        File file = new File(MessagingManager.getMessagingDirectory(), _id.toString() + "." + FileExtension);
        file.delete();
    }

    public String getContent() {
        return _content;
    }

    public String getFrom() {
        return _from;
    }

    public UUID getId() {
        return _id;
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    /**
     * Throws if the send time is null. Same calendar day gives "HH:mm", such as "09:30"; one to
     * six days apart gives the short weekday and time; seven or more gives day, short month and
     * year.
     */
    public String getSentAtText() {
        LocalDate sentAtDate = getSentAt().toLocalDate();
        LocalDate today = new DateTime().toLocalDate();

        // Whole days between the sent date and today, made positive below
        Days period = Days.daysBetween(sentAtDate.toDateTimeAtStartOfDay(), today.toDateTimeAtStartOfDay());
        // Flipped so a send date after today is measured by its distance, e.g. -3 becomes 3.
        if (period.getDays() < 0) {
            period = period.multipliedBy(-1);
        }

        // Compares the local dates themselves, so any time sent today takes this branch before the
        // day count is checked.
        if (sentAtDate.compareTo(today) == 0) {
            return DateTimeFormat.forPattern("HH:mm").print(getSentAt().toLocalTime());
        } else if (period.getDays() < 7) {
            return getSentAt().toString("E HH:mm");
        } else {
            return DateTimeFormat.forPattern("d MMM yyyy").print(sentAtDate);
        }
    }

    public MessageRecipientStatus getStatus() {
        return _status;
    }

    public String getSubject() {
        return _subject;
    }

    public String getTo() {
        return _to;
    }

    /**
     * Overwrites any existing file for this id with the current field values.
     */
    public void save() throws JSONException, JsonProcessingException {
        File file = new File(MessagingManager.getMessagingDirectory(), _id.toString() + "." + FileExtension);
        EncryptedDataSerialiser.save(saveToJsonString(), file);
    }

    public void setContent(String content) {
        _content = content;
    }

    public void setFrom(String from) {
        _from = from;
    }

    public void setId(UUID id) {
        _id = id;
    }

    public void setSentAt(DateTime sentAt) {
        _sentAt = sentAt;
    }

    public void setStatus(MessageRecipientStatus status) {
        _status = status;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    public void setTo(String to) {
        _to = to;
    }

}

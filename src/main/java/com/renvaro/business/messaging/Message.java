package com.renvaro.business.messaging;

import a8.c_2;
import a8.j_2;
import a8.l_2;
import a8.n_2;
import a8.p_2;

import b8.d_2;
import b8.f_2;

import c8.o_2;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.messaging.MessageRecipientStatus;

import g8.b_2;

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

import org.json.JSONException;

/**
 * A message held in memory and stored as one encrypted JSON file per message. The file is named by
 * the message id plus the "message" extension.
 */
public class Message {

    public static final String FileExtension = "message";

    private UUID _id;
    private MessageRecipientStatus _status;
    private c_2 _sentAt;
    private String _to;
    private String _from;
    private String _subject;
    private String _content;

    public Message(UUID id, MessageRecipientStatus status) {
        _id = id;
        _status = status;
    }

    public Message(File file) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IOException, AuthenticationException, EncryptionUnavailableException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, ShortBufferException {
        // The id comes from the file name, not from the file contents. A name that isn't UUID text
        // plus one extension throws before the file is read.
        _id = UUID.fromString(StringUtility.substringBeforeLast(file.getName(), '.'));
        loadFromJsonString(EncryptedDataSerialiser.load(file));
    }

    private void loadFromJsonString(String jsonString) {

        b_2 json = ApplicationBase.getJSONMapper().readValue(jsonString, b_2.class);
        // Status is stored as the enum constant name, and valueOf throws for any name it doesn't
        // know.
        _status = MessageRecipientStatus.valueOf(json.q("Status"));
        // This format must match the one written in saveToJsonString, or reloaded files will
        // misread the sent time.
        _sentAt = DateTimeUtility.fromJson(json, "SentAt", "yyyy/MM/dd HH:mm:ss");
        _to = json.q("To");
        _from = json.q("From");
        _subject = json.q("Subject");
        _content = json.q("Content");

    }

    private String saveToJsonString() throws JSONException {

        b_2 json = new b_2();
        json.t(_status.toString(), "Status");
        // A message created from a status update has no sent time until its details are
        // downloaded, so null is written.
        json.t(_sentAt != null ? _sentAt.d("yyyy/MM/dd HH:mm:ss") : null, "SentAt");
        json.t(_to, "To");
        json.t(_from, "From");
        json.t(_subject, "Subject");
        json.t(_content, "Content");

        return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(json);

    }

    public void delete() {
        // Builds the same path as save(). The result of File.delete is ignored, so a missing file
        // goes unreported.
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

    public c_2 getSentAt() {
        return _sentAt;
    }

    /**
     * Returns the time alone for today, weekday and time for under seven days, otherwise the date.
     * Requires a sent time.
     */
    public String getSentAtText() {
        d_2 sentAt = getSentAt();
        n_2 sentAtDate = new n_2(sentAt.i, sentAt.j);
        d_2 now = new c_2();
        n_2 today = new n_2(now.i, now.j);
        d_2 sentAtStart = sentAtDate.i();
        d_2 todayStart = today.i();

        // Whole days between the sent date and today, made positive below
        a8.a_2 chronology = sentAtStart.a();
        f_2 period = j_2.a(l_2.q.a(chronology == null ? o_2.P() : chronology).c(todayStart.i, sentAtStart.i));
        if (period.i < 0) {
            int amount = period.i;
            // The negation is done in long because negating Integer.MIN_VALUE doesn't fit an int.
            // That case throws instead of wrapping back to a negative value.
            long negated = (long) amount * -1;
            if (negated < Integer.MIN_VALUE || negated > Integer.MAX_VALUE) {
                throw new ArithmeticException("Multiplication overflows an int: " + amount + " * -1");
            }
            period = j_2.a((int) negated);
        }

        // Zero means the same calendar day, whatever the time of day.
        if (sentAtDate.a(today) == 0) {
            d_2 sentAtTime = getSentAt();
            return e8.a_2.a("HH:mm").c(new p_2(sentAtTime.i, sentAtTime.j));
        } else if (period.i < 7) {
            return getSentAt().d("E HH:mm");
        } else {
            return e8.a_2.a("d MMM yyyy").c(sentAtDate);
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

    public void save() throws JSONException {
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

    public void setSentAt(c_2 sentAt) {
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

/*
 * Serializes a GetUserMessagesRequest holding one random id through WcfSoapEnvelope and checks
 * that the id appears as a guid element in the serialization Arrays namespace, nested in
 * messageIds.
 */
package com.renvaro.services.messaging;

import static org.junit.Assert.assertTrue;

import com.renvaro.services.WcfSoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.kxml2.io.KXmlSerializer;

public class GetUserMessagesRequestTest {
    @Test
    public void messageIdsGoOutAsGuidItemsOfTheMessageIdsElement() throws Exception {
        UUID id = UUID.randomUUID();
        GetUserMessagesRequest request = new GetUserMessagesRequest();
        request.setMessageIds(Arrays.asList(id));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out, "UTF-8");
        new WcfSoapEnvelope(request).write(writer);
        String xml = out.toString("UTF-8");

        // Group 1 allows any prefix on messageIds. Group 2 requires the guid prefix to be declared
        // on the guid element and reused on its end tag. Passing xml as the message prints the
        // output on failure.
        assertTrue(xml, xml.matches(".*<(\\w+:)?messageIds[^>]*><(\\w+):guid xmlns:\\2=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">"
                + id + "</\\2:guid></\\1messageIds>.*"));
    }
}

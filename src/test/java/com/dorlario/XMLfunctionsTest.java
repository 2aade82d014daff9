/*
 * Checks the XMLfunctions helpers: fetching feed text over HTTP, parsing it into a DOM, counting
 * result elements and reading a child tag's text. Feed tests start FeedServer first, which points
 * the JVM's HTTP proxy at a local server answering from stub files, and stop it afterwards.
 */
package com.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlario.stubs.FeedServer;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLfunctionsTest {

    @Test
    public void feedTextComesOneCharPerByteAndItsUtf8BytesGiveTheThaiBack() throws Exception {
        FeedServer feeds = FeedServer.start();
        try {
            String xml = XMLfunctions.getXML("http://feeds.example/dorlario/wnorth.xml");
            Document doc = XMLfunctions.XMLfromString(xml);
            assertEquals(3, XMLfunctions.numResults(doc));
            String name = XMLfunctions.getValue((Element) doc.getElementsByTagName("result").item(0), "name");
            assertTrue(name.chars().allMatch(c -> c < 256));
            assertEquals("เชียงใหม่", new String(name.getBytes("ISO8859_1"), "UTF-8"));
        } finally {
            feeds.stop();
        }
    }

    @Test
    public void aMissingTagGivesEmptyText() {
        Document doc = XMLfunctions.XMLfromString("<results><result><id>1</id></result></results>");
        assertEquals("", XMLfunctions.getValue((Element) doc.getElementsByTagName("result").item(0), "score"));
    }

    @Test
    public void textThatDoesNotParseGivesADocumentWithNoResults() {
        // Unclosed tags must not throw; parsing yields a document that numResults counts as zero.
        assertEquals(0, XMLfunctions.numResults(XMLfunctions.XMLfromString("<results><result>")));
    }

    @Test
    public void anUnreachableOrMissingFeedGivesEmptyText() throws Exception {
        FeedServer feeds = FeedServer.start();
        assertEquals("", XMLfunctions.getXML("http://feeds.example/dorlario/nothing.xml"));
        // After stop the proxy properties still name the closed port, so the fetch fails and
        // getXML returns empty text, as it does for the 404 above.
        feeds.stop();
        assertEquals("", XMLfunctions.getXML("http://feeds.example/dorlario/wnorth.xml"));
    }
}

/*
 * Sends mail through two GreenMail SMTP servers on loopback ports 13025 and 13026, which are
 * started before each test and stopped after it. One test builds a MultiMail with an inline
 * picture referenced by cid and a file attachment. It then checks the received MIME tree: a mixed
 * multipart whose first part is a related multipart of HTML and picture, and whose second part is
 * the attachment. The other test checks that mails built with different ports land only on their
 * own server.
 */
package abu.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Two real SMTP servers on loopback, run in the JVM by GreenMail.
 */
public class MultiMailTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private GreenMail first, second;

	private static GreenMail start(int port) {
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// This is the account the mail classes log in with; both ports get the same user and
		// password, since each server needs it.
		server.setUser("sender@localhost", "sender@localhost", "secret");
		server.start();
		return server;
	}

	@Before
	public void startServers() {
		first = start(13025);
		second = start(13026);
	}

	@After
	public void stopServers() {
		first.stop();
		second.stop();
	}

	@Test
	public void inlinePictureAndAttachment() throws Exception {
		File picture = dir.newFile("logo.png");
		// Only the first bytes of a PNG signature are written, because the picture is carried as a
		// related part and never decoded.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		File annex = dir.newFile("plan.txt");
		Files.write(annex.toPath(), "plan".getBytes());
		MultiMail mail = new MultiMail("127.0.0.1", 13025, "sender@localhost", "secret", "图纸",
				"<b>see</b><img src=\"cid:abc123\">", "to@localhost");
		mail.addRelated("abc123", picture.getPath());
		mail.addAnnex("设计.txt", annex.getPath());
		mail.send();
		mail.save(new File(dir.getRoot(), "saved.eml").getPath());

		MimeMessage received = first.getReceivedMessages()[0];
		assertEquals("图纸", received.getSubject());
		MimeMultipart mixed = (MimeMultipart) received.getContent();
		MimeMultipart related = (MimeMultipart) mixed.getBodyPart(0).getContent();
		assertTrue(related.getBodyPart(0).isMimeType("text/html"));
		// The Content-ID header carries angle brackets, so the cid abc123 given to addRelated
		// comes back as <abc123>.
		assertEquals("<abc123>", ((MimeBodyPart) related.getBodyPart(1)).getContentID());
		BodyPart attachment = mixed.getBodyPart(1);
		// The non-ASCII file name arrives MIME-encoded, so it is decoded before the comparison.
		assertEquals("设计.txt", javax.mail.internet.MimeUtility.decodeText(attachment.getFileName()));
		assertTrue(new File(dir.getRoot(), "saved.eml").length() > 0);
	}

	@Test
	public void eachMailReachesItsOwnServer() throws Exception {
		new TextMail("127.0.0.1", 13025, "sender@localhost", "secret", "one", "1", "a@localhost").send();
		new HtmlMail("127.0.0.1", 13026, "sender@localhost", "secret", "two", "<i>2</i>", "b@localhost").send();
		assertEquals(1, first.getReceivedMessages().length);
		assertEquals("one", first.getReceivedMessages()[0].getSubject());
		assertEquals(1, second.getReceivedMessages().length);
		assertEquals("two", second.getReceivedMessages()[0].getSubject());
	}
}

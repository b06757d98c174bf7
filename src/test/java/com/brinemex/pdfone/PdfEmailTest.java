/*
 * Sends mail through PdfEmailProviderJavaMail to an in-process GreenMail server on a free local
 * port. The tests cover recipients, subject, body and attachments as received, login with a wrong
 * and then the right password, TLS from the first byte, and the exception when no server listens.
 * startServerAndProvider stores the server in a field so stopServer can stop it after each test,
 * and returns a provider whose host, port, sender, one recipient and body are already set. The
 * last test shows that saving with e-mail after save writes the file, then ends in
 * PdfEmailException with no handler call.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class PdfEmailTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by startServerAndProvider; it stays null in tests that start no server, which stopServer
	 * checks.
	 */
	private GreenMail server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the OS pick a free port, and closing the socket frees that port
		// again, either for the server or as a port where nobody listens.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private PdfEmailProviderJavaMail startServerAndProvider(String protocol) throws Exception {
		int port = freePort();
		server = new GreenMail(new ServerSetup(port, "127.0.0.1", protocol));
		server.start();
		PdfEmailProviderJavaMail mail = new PdfEmailProviderJavaMail();
		mail.setHost("127.0.0.1");
		mail.setPortNumber(port);
		mail.setFromAddress("sender@example.org");
		mail.addRecipient(PdfEmailSettings.RECIPIENT_TYPE_TO, "to@example.org");
		mail.setBody("Body", "UTF-8", false);
		return mail;
	}

	@Test
	public void savedDocumentIsMailedToToCcAndBccWithItsBytesAttached() throws Exception {
		File pdf = tmp.newFile("report.pdf");
		// An empty new document saved to disk supplies the attachment bytes.
		new PdfDocument().save(pdf.getPath());
		byte[] extra = "extra attachment".getBytes(StandardCharsets.US_ASCII);

		PdfEmailProviderJavaMail mail = startServerAndProvider("smtp");
		mail.addRecipients(PdfEmailSettings.RECIPIENT_TYPE_TO, new String[] {"second@example.org"});
		mail.addRecipient(PdfEmailSettings.RECIPIENT_TYPE_CC, "cc@example.org");
		mail.addRecipient(PdfEmailSettings.RECIPIENT_TYPE_BCC, "bcc@example.org");
		mail.setSubject("The report");
		mail.setBody("Here it is.", "UTF-8", false);
		// With an empty display name, the received part is named report.pdf, after the file.
		mail.addAttachment(pdf.getPath(), "");
		mail.addAttachment(extra, "notes.txt", "text/plain"); // data, display name, MIME type, as the interface has it
		mail.sendEmail();

		MimeMessage[] got = server.getReceivedMessages();
		assertEquals(4, got.length); // one message, delivered to four mailboxes
		for (MimeMessage m : got) {
			// Every copy carries the same message ID, so the mail was sent once.
			assertEquals(got[0].getMessageID(), m.getMessageID());
		}
		MimeMessage m = got[0];
		assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
		assertEquals("cc@example.org", m.getRecipients(Message.RecipientType.CC)[0].toString());
		// The BCC recipient gets a copy but does not appear in the headers.
		assertNull(m.getRecipients(Message.RecipientType.BCC));
		assertEquals("The report", m.getSubject());
		Multipart parts = (Multipart) m.getContent();
		// The body text comes first, then the attachments in the order they were added.
		assertEquals(3, parts.getCount());
		assertEquals("Here it is.", parts.getBodyPart(0).getContent());
		assertEquals("report.pdf", parts.getBodyPart(1).getFileName());
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), parts.getBodyPart(1).getInputStream().readAllBytes());
		assertEquals("notes.txt", parts.getBodyPart(2).getFileName());
		assertTrue(parts.getBodyPart(2).getContentType(), parts.getBodyPart(2).isMimeType("text/plain"));
		assertArrayEquals(extra, parts.getBodyPart(2).getInputStream().readAllBytes());
	}

	@Test
	public void userNameAndPasswordAreSentWhenAuthenticationIsRequired() throws Exception {
		PdfEmailProviderJavaMail mail = startServerAndProvider("smtp");
		// GreenMail accepts this login and password for the sender's address; the provider has the
		// right user name but at first the wrong password.
		server.setUser("sender@example.org", "user", "secret");
		mail.setAuthenticationRequired(true);
		mail.setUserName("user");
		mail.setPassword("wrong");
		try {
			mail.sendEmail();
			fail();
		} catch (PdfEmailException e) {
			// The failure comes wrapped, with JavaMail's AuthenticationFailedException as its
			// cause.
			assertTrue(e.getCause() instanceof AuthenticationFailedException);
		}
		mail.setPassword("secret");
		// The same provider sends again after only the password changes.
		mail.sendEmail();
		assertEquals(1, server.getReceivedMessages().length);
	}

	@Test
	public void sslEnabledSpeaksTlsFromTheStart() throws Exception {
		PdfEmailProviderJavaMail mail = startServerAndProvider("smtps");
		// SSL from the start matches GreenMail's smtps, which expects TLS before any SMTP command.
		mail.setSSLEnabled(true);
		SSLContext trustAll = SSLContext.getInstance("TLS");
		// This context's trust manager accepts any certificate chain, so GreenMail's own
		// certificate passes.
		trustAll.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		SSLContext old = SSLContext.getDefault();
		// The JVM-wide default is swapped for this send only and restored in finally, so later
		// tests keep the normal default.
		SSLContext.setDefault(trustAll);
		try {
			mail.sendEmail();
		} finally {
			SSLContext.setDefault(old);
		}
		assertEquals(1, server.getReceivedMessages().length);
	}

	@Test
	public void serverNotListeningEndsInPdfEmailException() throws Exception {
		PdfEmailProviderJavaMail mail = new PdfEmailProviderJavaMail();
		mail.setHost("127.0.0.1");
		// A freed port with no server behind it, so the connection fails.
		mail.setPortNumber(freePort());
		mail.setFromAddress("sender@example.org");
		mail.addRecipient(PdfEmailSettings.RECIPIENT_TYPE_TO, "to@example.org");
		mail.setBody("Body", "UTF-8", false);
		try {
			mail.sendEmail();
			fail();
		} catch (PdfEmailException e) {
			// The cause is JavaMail's MessagingException.
			assertTrue(e.getCause() instanceof MessagingException);
		}
	}

	// The provider list is a class-path resource whose name is hidden, so no settings can be made: save writes the
	// whole file, then the e-mail step ends in PdfEmailException before the handler is called.
	@Test
	public void emailAfterSaveWritesTheFileThenStopsAtTheHiddenProviderList() throws Exception {
		File pdf = tmp.newFile("out.pdf");
		PdfDocument doc = new PdfDocument();
		doc.setEmailAfterSave(true);
		// Records each handler call; if it stays empty, the failure came before any of them.
		final StringBuilder calls = new StringBuilder();
		doc.setEmailHandler(new PdfEmailHandler() {
			public void beforeEmail(PdfDocument d, PdfEmailSettings s) {
				calls.append("before ");
			}

			public void afterEmail(PdfDocument d, PdfEmailSettings s, boolean ok) {
				calls.append("after ");
			}

			public void onEmailError(PdfDocument d, PdfEmailSettings s, Throwable t) {
				calls.append("error ");
			}
		});
		try {
			doc.save(pdf.getPath());
			fail();
		} catch (PdfEmailException e) {
			assertEquals("", calls.toString());
		}
		// The file is on disk and not empty even though save threw.
		assertTrue(pdf.length() > 0);
	}
}

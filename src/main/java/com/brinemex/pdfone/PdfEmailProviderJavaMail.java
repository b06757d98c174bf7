/*
 * Builds and sends one email through JavaMail SMTP, with a text body and optional file, byte-array
 * or stream attachments. Callers first configure the instance through its setters and add methods.
 * Some setters also write entries into a shared Properties object that later becomes the session
 * configuration. sendEmail then reads the fields and that object at call time, builds the MIME
 * message, connects and sends it. Recipients and attachments build up in lists and a map and are
 * never cleared, so a second send includes everything added before.
 */
package com.brinemex.pdfone;

import com.sun.mail.smtp.SMTPSSLTransport;
import com.sun.mail.smtp.SMTPTransport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class PdfEmailProviderJavaMail implements PdfEmailProviderInterface
{
	private String password;
	private String host;
	private String fromAddress;
	private String replyTo;
	private String subject;
	private String body;
	private String transportProtocol;
	/**
	 * Raw address strings, kept unparsed until sendEmail, so a malformed address surfaces only as
	 * a send failure; duplicates are kept.
	 */
	private ArrayList toRecipients;
	private ArrayList ccRecipients;
	private ArrayList bccRecipients;
	/**
	 * Maps either a file path (String key) or a two-element {data, MIME type} array to the display
	 * name; insertion order is the order the attachments appear in the message.
	 */
	private LinkedHashMap attachments;
	/**
	 * Becomes the session configuration in sendEmail; the setters for host, port, STARTTLS, SSL,
	 * server-identity checking and authentication write into it as they are called.
	 */
	private Properties properties;
	private boolean sslEnabled;
	private boolean startTLSEnabled;
	private boolean sslCheckServerIdentity;
	private boolean authenticationRequired;
	private String fromName;
	private String bodyEncoding;
	private boolean bodyHTML;
	private int portNumber;
	private String userName = "";
	private boolean debugEnabled;
	private Date sentDate;

	public PdfEmailProviderJavaMail()
	{
		this.password = "";
		this.fromName = "";
		this.fromAddress = "";
		this.replyTo = "";
		this.subject = "";
		this.body = "";
		this.transportProtocol = "";
		this.bodyEncoding = "";
		this.bodyHTML = true;
		// STARTTLS defaults on even though no property is written here, because sendEmail passes
		// this field straight to the transport.
		this.startTLSEnabled = true;
		
		this.toRecipients = new ArrayList();
		this.ccRecipients = new ArrayList();
		this.bccRecipients = new ArrayList();
		this.attachments = new LinkedHashMap();
		this.properties = new Properties();
		// Must run after properties is created; it records the authentication flag, still false at
		// this point.
		this.initProperties();
	}

	@Override
	public void sendEmail() throws PdfEmailException
	{
		try {
			//Create a new mail session.
			Session mailSession = Session.getInstance(
					this.properties,
					new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication()
						{
							// Reads userName and password when the session asks for credentials,
							// so values set after this Authenticator is built are still used.
							return new PasswordAuthentication(userName, password);
						}
					});
			mailSession.setDebug(this.debugEnabled);

			//Create a new message.
			MimeMessage message = new MimeMessage(mailSession);

			//Create the FROM address.
			InternetAddress from = null;
			try {
				// Falls back to the bare address if the display name cannot be encoded, so a bad
				// name never blocks sending.
				from = new InternetAddress(this.fromAddress, this.fromName);
			}
			catch (UnsupportedEncodingException e) {
				//the from name could not be encoded
				//use the address alone
				from = new InternetAddress(this.fromAddress);
			}
			//set from address
			message.setFrom(from);

			//Populate the TO recipients.
			InternetAddress[] toRecipientArray = null;
			if (!this.toRecipients.isEmpty()) {
				toRecipientArray = new InternetAddress[this.toRecipients.size()];
				int addressIndex = 0;
				while (addressIndex < this.toRecipients.size()) {
					// TO addresses use the address-plus-personal constructor with no display name,
					// while CC and BCC below use the single-string form, which parses the text and
					// throws a MessagingException on bad syntax.
					toRecipientArray[addressIndex] = new InternetAddress((String) this.toRecipients.get(addressIndex++), null);
				}
				message.addRecipients(Message.RecipientType.TO, toRecipientArray);
			}

			//Populate the CC recipients.
			if (!this.ccRecipients.isEmpty()) {
				InternetAddress[] ccRecipientArray = new InternetAddress[this.ccRecipients.size()];
				int addressIndex = 0;
				while (addressIndex < this.ccRecipients.size()) {
					ccRecipientArray[addressIndex] = new InternetAddress((String) this.ccRecipients.get(addressIndex++));
				}
				message.addRecipients(Message.RecipientType.CC, ccRecipientArray);
			}

			//Populate the BCC recipients.
			if (!this.bccRecipients.isEmpty()) {
				InternetAddress[] bccRecipientArray = new InternetAddress[this.bccRecipients.size()];
				int addressIndex = 0;
				while (addressIndex < this.bccRecipients.size()) {
					bccRecipientArray[addressIndex] = new InternetAddress((String) this.bccRecipients.get(addressIndex++));
				}
				message.addRecipients(Message.RecipientType.BCC, bccRecipientArray);
			}

			// A blank or whitespace-only replyTo makes replies go to the sender address built
			// above.
			if (!this.replyTo.trim().equals("")) {
				message.setReplyTo(new InternetAddress[] { new InternetAddress(this.replyTo) });
			}
			else {
				message.setReplyTo(new InternetAddress[] { from });
			}
			//set sent date
			if (this.sentDate != null) {
				message.setSentDate(this.sentDate);
			}
			//set subject
			message.setSubject(this.subject);

			//set message body
			MimeBodyPart msgBodyPart = new MimeBodyPart();
			String bodyType = this.bodyHTML ? PdfPrinter.decodeString("") : ArithmeticIntegerDecoder.h("");
			// The body always becomes the first part of the multipart; attachments follow it.
			msgBodyPart.setText(this.body, this.bodyEncoding);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(msgBodyPart);

			//add attachments
			if (!this.attachments.isEmpty()) {
				Object key = null;
				Object attachName = null;
				Iterator it = this.attachments.keySet().iterator();
				while (it.hasNext()) {
					key = it.next();
					attachName = this.attachments.get(key);
					msgBodyPart = new MimeBodyPart();

					// Path keys come from addAttachment(String, String), and array keys come from
					// the byte[] and InputStream overloads; an array whose first element is
					// neither type is skipped without error.
					if (key instanceof String) {
						//create source of the data
						DataSource source = new FileDataSource((String) key);
						//set the handler for the file's content
						msgBodyPart.setDataHandler(new DataHandler(source));
						// With no usable name, the file's base name is used, e.g.
						// "/tmp/out/report.pdf" becomes "report.pdf".
						if (attachName == null || ((String) attachName).trim().equals("")) {
							//set the attachment name to the file name
							msgBodyPart.setFileName(new File((String) key).getName());
						}
						else {
							//set the attachment with custom file name
							msgBodyPart.setFileName((String) attachName);
						}
						multipart.addBodyPart(msgBodyPart);
					}
					else if (key instanceof Object[]) {
						Object[] keys = (Object[]) key;
						String mimeType = (String) keys[1];
						//fall back to a default MIME type if none is given
						if (mimeType == null || mimeType.trim().equals("")) {
							mimeType = PdfPrinter.decodeString("");
						}
						if (keys[0] instanceof byte[]) {
							//create source of the data
							DataSource source = new ByteArrayDataSource((byte[]) keys[0], mimeType);
							//set the handler for the file's content
							msgBodyPart.setDataHandler(new DataHandler(source));
							//set the attachment with custom file name
							msgBodyPart.setFileName((String) attachName);
							multipart.addBodyPart(msgBodyPart);
						}
						else if (keys[0] instanceof InputStream) {
							//create source of the data
							DataSource source = new ByteArrayDataSource((InputStream) keys[0], mimeType);
							//set the handler for the file's content
							msgBodyPart.setDataHandler(new DataHandler(source));
							//set the attachment with custom file name
							msgBodyPart.setFileName((String) attachName);
							multipart.addBodyPart(msgBodyPart);
						}
					}
				}
			}
			message.setContent(multipart);
			// Updates the message headers from the content just set, before the transport writes
			// the message.
			message.saveChanges();

			//Create a new Transport for sending the message
			SMTPTransport transport = this.sslEnabled ? new SMTPSSLTransport(mailSession, null) : (SMTPTransport) mailSession.getTransport(from);
			transport.setStartTLS(this.startTLSEnabled);
			//Send the message
			transport.connect(this.host, this.portNumber, this.authenticationRequired ? this.userName : null, this.authenticationRequired ? this.password : null);
			// The envelope gets every TO, CC and BCC address gathered above.
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
		}
		catch (IOException ie) {
			// Covers file and stream read failures, plus encoding errors, since
			// UnsupportedEncodingException is an IOException.
			throw new PdfEmailException(PdfMessages.getString(ArithmeticIntegerDecoder.h("")), ie);
		}
		catch (MessagingException me) {
			// Covers address parsing, connection, authentication and transmission errors.
			throw new PdfEmailException(PdfMessages.getString(PdfPrinter.decodeString("")), me);
		}
	}

	private void initProperties()
	{
		this.properties.put(ArithmeticIntegerDecoder.h(""), String.valueOf(this.authenticationRequired));
	}

	//Public Properties
	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
		// Keeps the session property in step with the field; sendEmail also passes the field
		// directly to connect.
		this.properties.put(PdfPrinter.decodeString(""), host);
	}

	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getFromAddress()
	{
		return this.fromAddress;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	public String getReplyTo()
	{
		return this.replyTo;
	}

	public void setReplyTo(String replyTo)
	{
		this.replyTo = replyTo;
	}

	public String getBody()
	{
		return this.body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * Sets body, charset and HTML flag together.
	 */
	public void setBody(String body, String bodyEncoding, boolean isHTML)
	{
		this.body = body;
		this.bodyEncoding = bodyEncoding;
		this.bodyHTML = isHTML;
	}

	public String getBodyEncoding()
	{
		return this.bodyEncoding;
	}

	public void setBodyEncoding(String bodyEncoding)
	{
		this.bodyEncoding = bodyEncoding;
	}

	public boolean isBodyHTML()
	{
		return this.bodyHTML;
	}

	public void setBodyHTML(boolean isHTML)
	{
		this.bodyHTML = isHTML;
	}

	public int getPortNumber()
	{
		return this.portNumber;
	}

	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
		// The property entry is written only here. SSL entries copied from the port in
		// setSSLEnabled do not change when this is called later.
		this.properties.put(ArithmeticIntegerDecoder.h(""), String.valueOf(portNumber));
	}

	public String getFromName()
	{
		return this.fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public void addRecipient(int recipientType, String to)
	{
		// Null or blank addresses are dropped silently.
		if (to == null || to.trim().equals("")) {
			return;
		}
		//1 = CC, 2 = BCC, anything else = TO
		switch (recipientType) {
		case 1:
			this.ccRecipients.add(to);
			break;
		case 2:
			this.bccRecipients.add(to);
			break;
		default:
			this.toRecipients.add(to);
		}
	}

	public void addRecipients(int recipientType, String[] to)
	{
		if (to == null || to.length == 0) {
			return;
		}
		int addressIndex = 0;
		while (addressIndex < to.length) {
			// Each element goes through addRecipient, so blank entries inside the array are
			// skipped individually.
			this.addRecipient(recipientType, to[addressIndex++]);
		}
	}

	public void addAttachment(byte[] attachmentData, String attachmentName, String attachmentMimeType)
	{
		//the key holds the data and its MIME type; array keys compare by identity,
		//so the same data can be attached more than once
		Object[] attachmentKeys = new Object[] { attachmentData, attachmentMimeType };
		this.attachments.put(attachmentKeys, attachmentName);
	}

	public void addAttachment(InputStream attachmentData, String attachmentName, String attachmentMimeType)
	{
		//the key holds the data and its MIME type; array keys compare by identity,
		//so the same data can be attached more than once
		Object[] attachmentKeys = new Object[] { attachmentData, attachmentMimeType };
		this.attachments.put(attachmentKeys, attachmentName);
	}

	public void addAttachment(String attachmentFilePath, String attachmentName)
	{
		// String keys compare by value, so adding the same path twice keeps one entry in its first
		// position, with the latest name.
		this.attachments.put(attachmentFilePath, attachmentName);
	}

	//getters and setters for boolean properties
	public boolean isSSLEnabled()
	{
		return this.sslEnabled;
	}

	public void setSSLEnabled(boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
		// portNumber is read at this moment, so enabling SSL before setPortNumber stores "0" as
		// the port value here.
		if (this.sslEnabled) {
			this.properties.put(ArithmeticIntegerDecoder.h(""), "");
			this.properties.put(PdfPrinter.decodeString(""), String.valueOf(this.portNumber));
			this.properties.put(ArithmeticIntegerDecoder.h(""), PdfPrinter.decodeString(""));
			this.properties.put(ArithmeticIntegerDecoder.h(""), PdfPrinter.decodeString(""));
			this.properties.put(ArithmeticIntegerDecoder.h(""), "");
		}
		else {
			//clean up as we are disabling ssl
			this.properties.remove(PdfPrinter.decodeString(""));
			this.properties.remove(ArithmeticIntegerDecoder.h(""));
			this.properties.remove(PdfPrinter.decodeString(""));
		}
	}

	public boolean isStartTLSEnabled()
	{
		return this.startTLSEnabled;
	}

	public void setStartTLSEnabled(boolean startTLSEnabled)
	{
		this.startTLSEnabled = startTLSEnabled;
		// Only the session property follows this setter; the transport call in sendEmail reads the
		// field.
		this.properties.put(PdfPrinter.decodeString(""), String.valueOf(this.startTLSEnabled));
	}

	public boolean isSSLCheckServerIdentity()
	{
		return this.sslCheckServerIdentity;
	}

	public void setSSLCheckServerIdentity(boolean sslCheckServerIdentity)
	{
		this.sslCheckServerIdentity = sslCheckServerIdentity;
		this.properties.put(ArithmeticIntegerDecoder.h(""), String.valueOf(sslCheckServerIdentity));
	}

	public boolean isDebugEnabled()
	{
		return this.debugEnabled;
	}

	public void setDebugEnabled(boolean enableDebug)
	{
		// Takes effect at the next sendEmail, where it is applied to the new session.
		this.debugEnabled = enableDebug;
	}

	public boolean isAuthenticationRequired()
	{
		return this.authenticationRequired;
	}

	public void setAuthenticationRequired(boolean authenticationRequired)
	{
		this.authenticationRequired = authenticationRequired;
		// Mirrors the flag into properties, overwriting the value initProperties stored at
		// construction.
		this.properties.put(ArithmeticIntegerDecoder.h(""), String.valueOf(this.authenticationRequired));
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public Date getSentDate()
	{
		return this.sentDate;
	}

	public void setSentDate(Date sentDate)
	{
		// A null date leaves the sent-date header unset by this class.
		this.sentDate = sentDate;
	}
}
